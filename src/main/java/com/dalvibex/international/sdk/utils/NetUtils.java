/*
 * Reports whether the active network is connected and what kind it is, asking the
 * ConnectivityManager of AppUtils' context on every call. A missing manager or no active network
 * reads as offline.
 */
package com.dalvibex.international.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    private static NetworkInfo info() {
        ConnectivityManager cm = (ConnectivityManager) AppUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo ni = info();
        return ni != null && ni.isConnected();
    }

    // "wifi", "mobile", another type name in lower case, or "none".
    public static String getNetType() {
        NetworkInfo ni = info();
        if (ni == null || !ni.isConnected())
            return "none";
        if (ni.getType() == ConnectivityManager.TYPE_WIFI)
            return "wifi";
        if (ni.getType() == ConnectivityManager.TYPE_MOBILE)
            return "mobile";
        // Any other connected type falls through to the platform's type name, lowercased; a name
        // "ETHERNET" would come back as "ethernet".
        return ni.getTypeName().toLowerCase();
    }
}
