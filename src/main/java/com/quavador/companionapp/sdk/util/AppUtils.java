/*
 * Checks whether a package is installed by asking the PackageManager for its info. A
 * NameNotFoundException counts as not installed.
 */
package com.quavador.companionapp.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /** True when the package is installed. */
    public static boolean isAppAvailable(Context context, String packageName) {
        try {
            // Flags 0 asks for the basic package info only.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
