package com.quavador.companion.module.phone;

import android.content.Context;

/**
 * The phone-call skill's set-up for DDS. Its dialog lists and icons are drawn by SkillCore; here
 * it only keeps the application context the skill works with.
 */
public final class PhonePlugin {
    private static Context appContext;

    private PhonePlugin() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
