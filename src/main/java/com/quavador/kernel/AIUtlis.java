/*
 * Loads the native aimisc library once, when the class initializes, and exposes its diff, patch
 * and unzip routines through static wrappers. Each wrapper returns -1 without calling native code
 * if loading failed; otherwise it returns the native method's result.
 */
package com.quavador.kernel;

import com.quavador.b.LogUtil;

public class AIUtlis {
	private static final String TAG = "AIUtlis";
	/**
	 * Set true only after System.loadLibrary returns. It stays false if loading throws
	 * UnsatisfiedLinkError, which is caught so class initialization still completes.
	 */
	private static boolean isSoLoaded = false;
	static {
		try {
			LogUtil.d(TAG,"before load aimisc library");
			System.loadLibrary("aimisc");
			isSoLoaded = true;
			LogUtil.d(TAG,"after load aimisc library");
		}catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			LogUtil.e(TAG, "Please check useful libaimisc.so, and put it in your libs dir!");
		}
	}
	
	public static int doPatch(String old, String patch, String target) {
		// An unlinked native method would throw when called, so -1 is returned instead.
		if (!isSoLoaded) {
			LogUtil.e(TAG, "isSoLoaded failed...");
			return -1;
		}
		return patch(old, patch, target);
	}
	
	public static int doDiff(String old, String target, String patch) {
		if (!isSoLoaded) {
			LogUtil.e(TAG, "isSoLoaded failed...");
			return -1;
		}
		return diff(old, target, patch);
	}

	public static int doUnzip(String oldZip, String target) {
		if (!isSoLoaded) {
			LogUtil.e(TAG, "isSoLoaded failed...");
			return -1;
		}
		return unzip(oldZip, target);
	}
	
	private native static int patch(String old, String patch, String target);
	
	private native static int diff(String old, String target, String patch);

	private native static int unzip(String oldZip, String target);
	
	private native static int zip(String old, String target);
	
}
