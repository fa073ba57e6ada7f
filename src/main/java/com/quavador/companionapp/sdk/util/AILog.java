package com.quavador.companionapp.sdk.util;

import android.util.Log;

/** The app's log: hands each line on to android.util.Log. */
public final class AILog {

    private AILog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
