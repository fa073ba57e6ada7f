package com.quavador.kernel;

import com.quavador.b.LogUtil;

/**
 * Base of the dds interface of Speex: the native engine handle and the check made before each use.
 */
public abstract class Abs {

    /** Handle of the native engine; 0 while none exists. */
    protected long mEngineId = 0;

    protected boolean checkCore(String method) {
        if (mEngineId == 0) {
            LogUtil.e(getClass().getSimpleName(), "core is null when call " + method);
            return false;
        }
        return true;
    }
}
