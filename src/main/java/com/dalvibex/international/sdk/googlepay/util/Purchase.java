/*
 * Keeps a purchase's JSON text and signature unchanged, and reads productId, purchaseToken and
 * developerPayload from the JSON at construction. Text that is not JSON makes the constructor
 * throw JSONException; a missing field yields "" through optString.
 */
package com.dalvibex.international.sdk.googlepay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Google Play purchase, read from its original JSON; the signature is kept for the server.
 */
public class Purchase {
    /**
     * Kept exactly as received, because the signature covers this exact text.
     */
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String token;
    private final String developerPayload;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        JSONObject o = new JSONObject(originalJson);
        sku = o.optString("productId");
        token = o.optString("purchaseToken");
        developerPayload = o.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
