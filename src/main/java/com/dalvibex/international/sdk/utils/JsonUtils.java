/*
 * Converts between JSON text and the values the Google Play payment code uses, with org.json.
 * getPayData bundles purchases with their matching SKU details into one JSON array text.
 * getStringJSONArray and getPayCountInfo read arrays of purchase records back into a token list or
 * a list of maps. A JSONException is caught and printed, and the method returns what it had
 * gathered before the error, or null in the case of getStringValue.
 */
package com.dalvibex.international.sdk.utils;

import android.support.annotation.NonNull;

import com.dalvibex.international.sdk.googlepay.util.Purchase;
import com.dalvibex.international.sdk.googlepay.util.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Returns null when the text is not a JSON object or the key is absent. A number or boolean
     * value comes back in its string form, because getString converts it.
     */
    public static String getStringValue(@NonNull String JsonInfo, @NonNull String key) {
        String value = null;
        try {
            JSONObject json = new JSONObject(JsonInfo);
            value = json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;

    }

    public static String mapToJsonString(@NonNull Map map) {
        return new JSONObject(map).toString();
    }

    /**
     * Returns null for a null or empty purchase list. Otherwise each purchase becomes an object
     * holding its parsed purchase JSON, its signature and, when found, its SKU details.
     */
    public static String getPayData(List<Purchase> payList, List<SkuDetails> skuDetails) {
        if (payList == null || payList.size() == 0) {
            return null;
        }
        JSONArray payInfo = new JSONArray();
        try {
            for (Purchase purchase : payList) {
                JSONObject data = new JSONObject();
                JSONObject payJson = new JSONObject(purchase.getOriginalJson());
                data.put("INAPP_PURCHASE_DATA", payJson);
                data.put("INAPP_DATA_SIGNATURE", purchase.getSignature());
                // skuDetails must not be null once payList has entries. If several details share a
                // SKU the last one wins, because put overwrites the key. If none match,
                // INAPP_ORDER_DETAIL is left out.
                for (SkuDetails details : skuDetails) {
                    if (details.getSku().equals(purchase.getSku())) {
                        JSONObject orderJson = new JSONObject(details.getJson());
                        data.put("INAPP_ORDER_DETAIL", orderJson);
                    }
                }
                payInfo.put(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payInfo.toString();
    }

    public static List<String> getStringJSONArray(@NonNull String data) {
        List<String> productTokens = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                // Each element must be a JSON object; the cast is outside what the JSONException
                // catch covers. An element without purchaseToken ends the loop and keeps the
                // tokens read so far.
                JSONObject subData = (JSONObject) array.get(i);
                productTokens.add(subData.getString("purchaseToken"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return productTokens;
    }

    public static List<Map<String, String>> getPayCountInfo(@NonNull String data) {
        List<Map<String, String>> dataList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                Map<String, String> subDataMap = new HashMap<>();
                JSONObject subData = (JSONObject) array.get(i);
                // All three keys are required. A missing one ends parsing at that element, and
                // earlier maps are kept.
                subDataMap.put("purchaseToken", subData.getString("purchaseToken"));
                subDataMap.put("amount", subData.getString("amount"));
                subDataMap.put("currency", subData.getString("currency"));
                dataList.add(subDataMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataList;
    }

}
