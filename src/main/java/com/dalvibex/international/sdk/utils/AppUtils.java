/*
 * Holds the application context that BaseApplication.onCreate passes to init, and reads app and
 * locale details through it. Every method except the two locale getters uses the stored context,
 * so init must run before they are called.
 */
package com.dalvibex.international.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

public class AppUtils {
    private static Context context;

    public static void init(Context c) {
        // Stores the application context rather than the one passed in, so an activity passed here
        // is not retained.
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    private static PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is installed, so this lookup is not expected to fail; if it
            // does, the error is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName() {
        return packageInfo().versionName;
    }

    public static int getVersionCode() {
        return packageInfo().versionCode;
    }

    public static String getLanguage() {
        // Read from the default locale each call, for example "en"; getCountry gives a region such
        // as "US", or "" for a locale without one.
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getAppName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
