package com.quavador.libbase.b;

import android.app.ActivityThread;

import java.io.File;

/**
 * Where DDS keys files live: the app's files folder.
 */
public class b {

    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    public String a(String name) {
        return new File(ActivityThread.currentApplication().getFilesDir(), name).getPath();
    }
}
