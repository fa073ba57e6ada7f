package com.quavador.companion.module.wechat.repo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings. Speaking received WeChat messages (voice "wechat.set") and receiving them
 * ("wechat.received.list") are one switch, on by default.
 */
public class AppSettings {
    private static final String PREFS = "app_settings";
    private static final String KEY_SPEAK_WECHAT_MSG = "speak_wechat_msg";

    private final SharedPreferences prefs;

    public AppSettings(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setSpeakWechatMsg(boolean on) {
        prefs.edit().putBoolean(KEY_SPEAK_WECHAT_MSG, on).apply();
    }

    public boolean isReceiveWechatMsg() {
        return prefs.getBoolean(KEY_SPEAK_WECHAT_MSG, true);
    }
}
