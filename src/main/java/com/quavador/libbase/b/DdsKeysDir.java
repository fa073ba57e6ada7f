package com.quavador.libbase.b;

import android.app.ActivityThread;

import java.io.File;

/**
 * Where DDS keys files live: the app's files folder.
 */
public class DdsKeysDir {

    private static final DdsKeysDir INSTANCE = new DdsKeysDir();

    public static DdsKeysDir getInstance() {
        return INSTANCE;
    }

    public String getPath(String name) {
        return new File(ActivityThread.currentApplication().getFilesDir(), name).getPath();
    }
}
