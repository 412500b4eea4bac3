/*
 * Keeps a product's JSON text and its productId as sku, which Inventory uses as its map key.
 * Invalid JSON throws; a missing productId gives "".
 */
package com.dalvibex.international.sdk.googlepay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details, read from its JSON.
 */
public class SkuDetails {
    private final String json;
    private final String sku;

    public SkuDetails(String json) throws JSONException {
        this.json = json;
        sku = new JSONObject(json).optString("productId");
    }

    public String getSku() {
        return sku;
    }

    public String getJson() {
        return json;
    }
}
