package com.quavador.companionapp.sdk;

import android.content.Context;

/**
 * The app's SDK-wide context; the Application sets it at start with AppSdk.get().init(context).
 */
public class AppSdk {
    private static final AppSdk INSTANCE = new AppSdk();

    private volatile Context context;

    public static AppSdk get() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
