package com.quavador.b;

import android.util.Log;

/**
 * Log helper of the kernel classes: a debug and an error line.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
