/* Stand-in for the Google Play billing connection (billing is not rebuilt here): buys are unpaid unless a test approves. */
package com.dalvibex.international.sdk.googlepay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IabHelper {
    private static final String TAG = "Billing";
    // The store account outlives helper instances.
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean approvePurchases;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /** Only a test calls this; without it every buy answers unpaid. */
    public static void setApprovePurchases(boolean approve) {
        approvePurchases = approve;
    }

    public IabHelper(Context context, String base64Key) {
        this.context = context;
    }

    /**
     * Always reports success after a post to the main looper, while the real helper binds to the
     * Play billing service and can fail.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        Log.i(TAG, "setup");
        main.post(() -> listener.onIabSetupFinished(new IabResult(0, "Setup successful")));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        main.post(() -> {
            Inventory inv = new Inventory();
            try {
                for (Purchase p : owned) {
                    inv.addPurchase(p);
                    inv.addSkuDetails(new SkuDetails(new JSONObject().put("productId", p.getSku()).toString()));
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            Log.i(TAG, "query: " + owned.size() + " owned");
            listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful"), inv);
        });
    }

    /**
     * No store screen opens here: the result is posted to the main looper with a made-up order and
     * signature, whereas the real flow starts Play's purchase activity and answers through
     * handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String developerPayload) {
        if (!approvePurchases) {
            Log.i(TAG, "buy " + sku + " order " + developerPayload + ": unpaid");
            main.post(() -> listener.onIabPurchaseFinished(new IabResult(1, "User canceled"), null));
            return;
        }
        try {
            String json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", context.getPackageName()).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseToken", UUID.randomUUID().toString())
                    .put("developerPayload", developerPayload).toString();
            Purchase purchase = new Purchase(json, "stand-in-signature");
            owned.add(purchase);
            Log.i(TAG, "buy " + sku + " order " + developerPayload + ": paid, token " + purchase.getToken());
            main.post(() -> listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String developerPayload) {
        launchPurchaseFlow(act, sku, requestCode, listener, developerPayload);
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
        main.post(() -> {
            List<IabResult> results = new ArrayList<>();
            for (Purchase p : purchases) {
                owned.removeIf(o -> o.getToken().equals(p.getToken()));
                Log.i(TAG, "consume " + p.getSku() + " token " + p.getToken());
                results.add(new IabResult(0, "Consumed " + p.getSku()));
            }
            listener.onConsumeMultiFinished(purchases, results);
        });
    }

    /**
     * Always false here; the real helper claims results whose request code matches its purchase
     * flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        Log.i(TAG, "dispose");
    }
}
