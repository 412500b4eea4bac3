/*
 * Wraps one shared IabHelper billing helper in static methods that connect, query inventory,
 * launch consumable or subscription purchases, route activity results and consume purchases.
 * connect must run first: it disposes any earlier helper, builds a new one from the public key and
 * starts its setup. Each later billing call reads that shared helper. When the helper or a
 * required argument is null, the call only logs an error and returns, and the caller's listener is
 * never invoked. disConnect clears the helper, and getGoogleAdId separately fetches the
 * advertising ID on a background pool and caches it in SpUtil.
 */
package com.dalvibex.international.sdk.googlepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.dalvibex.international.sdk.googlepay.util.IabHelper;
import com.dalvibex.international.sdk.googlepay.util.Purchase;
import com.dalvibex.international.sdk.thread.ThreadPoolProxyFactory;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

import java.util.List;

/**
 * Google支付初始化
 */

public class GooglePayHelper {
    /**
     * Request code shared by both purchase flows; the hosting activity's onActivityResult must
     * pass its results to onPayResult so the helper sees this code.
     */
    public static final int REQUEST_CODE_BUY = 1010;
    /**
     * The single shared helper: connect replaces it, disConnect nulls it, and every other method
     * reads it, so all calls act on the most recent connection.
     */
    private static volatile IabHelper helper;

    /**
     * Only non-empty messages are logged; callers get no callback for these failures.
     */
    private static void onError(String msg) {
        if (!TextUtils.isEmpty(msg)){
            LogUtil.e(msg);
        }
    }

    //连接Google服务
    public static IabHelper connect(Context context, String publicKey, IabHelper.OnIabSetupFinishedListener listener){
        // This local shadows the static field and stays null when any argument check fails, so a
        // failed connect returns null and leaves any earlier helper untouched.
        IabHelper helper = null;
        if (context == null) {
            onError("GooglePayHelper connect fail : context is null!");
        } else if (TextUtils.isEmpty(publicKey)) {
            onError("GooglePayHelper connect fail : publicKey is null!");
        } else if (listener == null) {
            onError("GooglePayHelper connect fail : listener is null!");
        } else {
            // The previous helper is disposed before it is replaced, so only one live connection
            // is kept.
            if (GooglePayHelper.helper != null){
                disConnect();
            }
            GooglePayHelper.helper = new IabHelper(context, publicKey);
            // The caller's listener goes straight to startSetup; the returned object is the same
            // one now stored in the static field.
            GooglePayHelper.helper.startSetup(listener);
            helper = GooglePayHelper.helper;
        }
        return helper;
    }

    //消耗品查询商品信息
    public static void searchProductInfo(IabHelper.QueryInventoryFinishedListener listener) {
        if (helper == null) {
            onError("GooglePayHelper searchProductInfo fail : helper is null!");
        } else if (listener == null){
            onError("GooglePayHelper searchProductInfo fail : listener is null!");
        } else {
            // Does nothing but log if connect never ran or disConnect has since cleared the
            // helper.
            helper.queryInventoryAsync(listener);
        }
    }

    //消耗品购买商品
    public static void buyProduct(Activity context,  String productId, String orderId, IabHelper.OnIabPurchaseFinishedListener listener){
        if (helper == null){
            onError("GooglePayHelper buyProduct fail : helper is null!");
        } else if (listener == null){
            onError("GooglePayHelper buyProduct fail : listener is null!");
        } else if (productId == null){
            onError("GooglePayHelper buyProduct fail : productId is null!");
        } else if (orderId == null) {
            onError("GooglePayHelper buyProduct fail : orderId is null!");
        } else {
            // Only null is rejected, so empty productId or orderId strings still launch the flow;
            // orderId is passed as the last argument.
            helper.launchPurchaseFlow(context, productId, REQUEST_CODE_BUY, listener, orderId);
        }
    }

    //订阅商品 buy subs
    public static void buySubs(Activity context,  String productId, String orderId, IabHelper.OnIabPurchaseFinishedListener listener){
        if (helper == null){
            onError("GooglePayHelper buyProduct fail : helper is null!");
        }  else if (listener == null){
            onError("GooglePayHelper buyProduct fail : listener is null!");
        } else if (productId == null){
            onError("GooglePayHelper buyProduct fail : productId is null!");
        } else if (orderId == null) {
            onError("GooglePayHelper buyProduct fail : orderId is null!");
        } else {
            // Same checks and the same log texts as buyProduct, but this starts the subscription
            // flow under the same request code.
            helper.launchSubscriptionPurchaseFlow(context, productId, REQUEST_CODE_BUY, listener, orderId);
        }
    }

    //onActivityResult中调用此方法
    public static void onPayResult(int requestCode, int resultCode, Intent data){
        // handleActivityResult is reached only when a helper exists; a true result means the
        // helper took the result, and that is logged through onError.
        if (helper != null && helper.handleActivityResult(requestCode, resultCode, data)){
            onError("onActivityResult handled by IABUtil.");
        }
    }

    //使用商品
    public static void useAllProduct(List<Purchase> purchase, IabHelper.OnConsumeMultiFinishedListener listener) {
        if (helper == null) {
            onError("GooglePayHelper useProduct fail : helper is null!");
        } else if (listener == null){
            onError("GooglePayHelper useProduct fail : listener is null!");
        } else if (purchase == null){
            onError("GooglePayHelper useProduct fail : purchase is null!");
        } else {
            // The whole list is consumed in one async call; an empty list passes the null check.
            helper.consumeAsync(purchase, listener);
        }
    }

    //断开连接
    public static void disConnect() {
        try {
            // helper is set to null even when dispose throws (the catch does the same), so a later
            // connect always starts fresh.
            if (helper != null) helper.dispose();
            helper = null;
        } catch (Exception e) {
            helper = null;
            onError("GooglePayHelper disConnect fail : " + e.getMessage());
        }
    }

    //获取谷歌广告ID
    public static void getGoogleAdId() {
        // The lookup runs on the shared normal thread pool; the method returns at once, and its
        // only result is the value stored in SpUtil.
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                String id = "";
                AdvertisingIdClient.Info adInfo = null;
                try {
                    // Any exception leaves adInfo null, so id stays "" and nothing is stored.
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppUtils.getContext());
                } catch (Exception e) {
                    e.getMessage();
                }
                boolean limitAdTrackingEnabled = false;
                if (adInfo != null && adInfo.isLimitAdTrackingEnabled()) {
                    limitAdTrackingEnabled = true;
                }
                LogUtil.i(" Google ad id isLimitAdTrackingEnabled :" + limitAdTrackingEnabled);

                if (adInfo != null)
                    id = adInfo.getId();
                LogUtil.e("GID: " + id);
                // Only a non-empty id overwrites the cached value, so a failed lookup keeps
                // whatever was stored before.
                if (!TextUtils.isEmpty(id)) {
                    SpUtil.setGoogleADID(id);
                }
            }
        });
    }
}
