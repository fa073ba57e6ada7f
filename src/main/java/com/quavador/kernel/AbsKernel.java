/*
 * Base for engines driven through start, feed, stop, cancel, release and set. It holds a native
 * engine handle and a started flag, which subclasses check with two helpers that log an error and
 * return false.
 */
package com.quavador.kernel;

import com.quavador.b.LogUtil;

public abstract class AbsKernel {

	/**
	 * Static, so it is shared by every subclass and instance.
	 */
	protected static boolean mLoadSoOk = false;
	protected static final int ERROR_SO = -1;
	protected static final int ERROR_CORE = -2;
	protected static final int ERROR_START = -3;
	protected static final int ERROR_DATA = -4;

	/**
	 * Zero means no engine exists, and checkCore fails while it is zero.
	 */
	protected long mEngineId = 0;
	protected boolean mIsStarted = false;

	public abstract boolean start(String params);

	public abstract int feed(int buffer_type, byte[] audio_buffer,
			int audio_len);

	public abstract int stop();

	public abstract int cancel();

	public abstract int release();

	public abstract int set(String params);

	protected boolean checkCore(String tag, String method) {
		if (mEngineId == 0) {
			LogUtil.e(tag, "core is null when call " + method);
			return false;
		}
		return true;
	}

	protected boolean checkStart(String tag, String method) {
		if (!mIsStarted) {
			LogUtil.e(tag, "must call realStart before call " + method);
			return false;
		}
		return true;
	}
}
