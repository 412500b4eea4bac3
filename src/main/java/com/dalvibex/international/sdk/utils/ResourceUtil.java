/*
 * Turns resource names into ids at run time through Resources.getIdentifier, scoped to the package
 * of AppUtils' context, with one public method for each resource type. A name with no match gives
 * 0.
 */
package com.dalvibex.international.sdk.utils;

import android.content.Context;

public class ResourceUtil {

    private static int getId(String name, String type) {
        Context c = AppUtils.getContext();
        return c.getResources().getIdentifier(name, type, c.getPackageName());
    }

    public static int getResStr(String name) {
        return getId(name, "string");
    }

    public static int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public static int getResId(String name) {
        return getId(name, "id");
    }

    public static int getDrawableId(String name) {
        return getId(name, "drawable");
    }
}
