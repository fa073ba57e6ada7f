package com.quavador.companionapp.sdk.global;

/**
 * App-wide state: the device this app is bound to, set by the binding flow.
 */
public class GlobalInfo {
    private static volatile String currentDeviceId;

    public static String getCurrentDeviceId() {
        return currentDeviceId;
    }

    public static void setCurrentDeviceId(String deviceId) {
        currentDeviceId = deviceId;
    }
}
