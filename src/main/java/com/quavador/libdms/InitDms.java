package com.quavador.libdms;

import com.quavador.libbase.BaseInit;

/**
 * Subclass of BaseInit; each instance builds its own DmsHelper at construction.
 */
public class InitDms extends BaseInit {

    private DmsHelper helper = new DmsHelper();
    public InitDms() {

    }
}
