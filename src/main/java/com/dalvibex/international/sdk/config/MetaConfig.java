/*
 * Lazy singleton that reads a JSON string from the app's manifest meta-data. Unlike ConfigUtil,
 * json starts as null, so after a failed read getJson returns null. getString needs json to be
 * non-null, because it calls json.has directly.
 */
package com.dalvibex.international.sdk.config;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.LogUtil;

import org.json.JSONObject;

/**
 * The JSON in the application meta-data named Constants.CONFIG_NAME; getJson() is null when absent.
 */
public class MetaConfig {

    private static MetaConfig instance;
    private JSONObject json;

    private MetaConfig() {
        try {
            Context context = AppUtils.getContext();
            // Any failure here is caught below and leaves json null: no meta-data, no such key, or
            // text that is not JSON.
            String value = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(Constants.CONFIG_NAME);
            json = new JSONObject(value);
        } catch (Exception e) {
            LogUtil.i("no meta config " + Constants.CONFIG_NAME + ": " + e.getMessage());
        }
    }

    public static synchronized MetaConfig instance() {
        if (instance == null) {
            instance = new MetaConfig();
        }
        return instance;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getString(String key) {
        return json.has(key) ? json.optString(key) : null;
    }
}
