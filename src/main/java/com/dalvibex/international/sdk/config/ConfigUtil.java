/*
 * Lazy singleton. The constructor reads the whole asset, decodes it as UTF-8 and parses it. The
 * getters look up either keys from Constants or literal tracking-token keys. Because json starts
 * as an empty object, a read or parse failure leaves lookups returning null instead of throwing.
 * AppUtils.init must have run before the first instance() call.
 */
package com.dalvibex.international.sdk.config;

import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the JSON asset file Constants.SDK_AS_CONFIG_NAME once; a missing key or file gives null.
 */
public class ConfigUtil {

    private static ConfigUtil instance;
    /**
     * Starts empty so that get() still works when the constructor fails.
     */
    private JSONObject json = new JSONObject();

    private ConfigUtil() {
        try {
            InputStream in = AppUtils.getContext().getAssets().open(Constants.SDK_AS_CONFIG_NAME);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1. Decoding waits until all bytes are
            // collected, so a UTF-8 character split across chunks still decodes correctly.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            json = new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            LogUtil.e("read " + Constants.SDK_AS_CONFIG_NAME + " failed: " + e.getMessage());
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized ConfigUtil instance() {
        if (instance == null) {
            instance = new ConfigUtil();
        }
        return instance;
    }

    private String get(String key) {
        // The has check keeps absent and empty apart: a key present with "" returns "", while a
        // missing key returns null.
        return json.has(key) ? json.optString(key) : null;
    }

    public String getChannelKey() {
        return get(Constants.CONFIG_APP_KEY);
    }

    public String getChannelId() {
        return get(Constants.CONFIG_CHANNEL_ID);
    }

    public String getGameId() {
        return get(Constants.CONFIG_GAME_ID);
    }

    public String getAdjustAppToken() {
        return get("adjustAppToken");
    }

    public String getAdjustPayKey() {
        return get("adjustPayToken");
    }

    public String getAdjustRegisterKey() {
        return get("adjustRegisterToken");
    }
}
