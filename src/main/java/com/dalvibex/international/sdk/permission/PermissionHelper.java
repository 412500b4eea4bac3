/*
 * Runtime-permission helpers built on Activity.requestPermissions and Context.checkSelfPermission.
 */
package com.dalvibex.international.sdk.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    // Asks only for the permissions not granted yet.
    public static void requestPermission(Activity activity, int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions)
            if (!hasPermission(activity, p))
                missing.add(p);
        // When everything is already granted, no request is made, so onRequestPermissionsResult is
        // not called for this requestCode.
        if (!missing.isEmpty())
            activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
