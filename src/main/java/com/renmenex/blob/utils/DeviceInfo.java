/*
 * Reads the app's version from the package manager through the application context, and names the
 * device from Build fields. A missing package gives 0 or "" instead of an error.
 */
package com.renmenex.blob.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.renmenex.blob.AppController;

/**
 * The app's version and the device's name.
 */
public class DeviceInfo {

    private static PackageInfo packageInfo() {
        try {
            return AppController.getAppContext().getPackageManager()
                    .getPackageInfo(AppController.getAppContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Callers turn this null into 0 or an empty string, so neither version getter throws.
            return null;
        }
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersion() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
