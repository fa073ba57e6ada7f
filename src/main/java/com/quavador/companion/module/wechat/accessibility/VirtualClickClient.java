package com.quavador.companion.module.wechat.accessibility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.quavador.companionapp.sdk.AppSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Drives another app (WeChat) through this app's accessibility service: start opens the target
 * app with a task (e.g. "发微信") and its arguments for the click steps.
 */
public class VirtualClickClient {
    private static final String TAG = "VirtualClickClient";
    public static final String EXTRA_TASK = "com.quavador.companion.module.wechat.accessibility.extra.TASK";
    public static final String EXTRA_ARGS = "com.quavador.companion.module.wechat.accessibility.extra.ARGS";

    private static final Map<String, VirtualClickClient> CLIENTS = new HashMap<>();

    private final String packageName;
    private final String appName;

    private VirtualClickClient(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
    }

    /** The one client of the target app packageName. */
    public static synchronized VirtualClickClient get(String packageName, String appName) {
        VirtualClickClient client = CLIENTS.get(packageName);
        if (client == null) {
            client = new VirtualClickClient(packageName, appName);
            CLIENTS.put(packageName, client);
        }
        return client;
    }

    /** True when the system accessibility setting has a service of this app enabled. */
    public boolean isAccessibilityEnabled() {
        Context context = AppSdk.get().getContext();
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        for (String service : enabled.split(":")) {
            ComponentName name = ComponentName.unflattenFromString(service);
            if (name != null && context.getPackageName().equals(name.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /** Opens the target app with the task and its arguments. */
    public void start(Context context, String task, String[] args) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null) {
            Log.e(TAG, appName + " can not be opened for " + task);
            return;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch.putExtra(EXTRA_TASK, task);
        launch.putExtra(EXTRA_ARGS, args);
        context.startActivity(launch);
    }
}
