/*
 * Writes SDK messages to Logcat under one tag with a fixed prefix. Output happens only while
 * isDebug is false, which is its initial value.
 */
package com.dalvibex.international.sdk.utils;

import android.util.Log;

public class LogUtil {

    private static String TAG = "fqSdk";
    private static boolean isDebug = false;

    private LogUtil() {
    }

    public static void e(String msg) {
        if (!isDebug) {
            Log.e(TAG, "fq --> : " + msg);
        }
    }

    public static void i(String msg) {
        if (!isDebug) {
            Log.i(TAG, "fq --> : " + msg);
        }
    }

}
