/*
 * Shows toasts through one shared Toast, created from the AppUtils context on the first call. A
 * later message replaces the text and duration of that same Toast instead of queuing a new one.
 */
package com.dalvibex.international.sdk.utils;

import android.widget.Toast;

public class ToastUtil {
    private static Toast toast;

    private ToastUtil() {
    }

    public static void showShort(String msg) {
        if (toast == null) {
            toast = Toast.makeText(AppUtils.getContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static void showLong(String msg) {
        if (toast == null) {
            toast = Toast.makeText(AppUtils.getContext(), msg, Toast.LENGTH_LONG);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }


}
