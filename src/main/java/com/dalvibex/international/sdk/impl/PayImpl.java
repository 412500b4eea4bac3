/*
 * Runs an in-app purchase flow with Google Play billing and a server in between. It fetches and
 * caches a billing key, connects to Google Play and settles purchases the user already owns, then
 * asks the server for an order and either starts a Google Play purchase or opens a web payment
 * page. One shared instance holds the activity, the caller's callback, the current PayInfo, the
 * cached key and actionType, and every asynchronous callback reads actionType to pick its next
 * step. In "login" mode failures are only logged and no progress dialog is shown, so the caller's
 * callback is never invoked.
 */
package com.dalvibex.international.sdk.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.callback.PayCallback;
import com.dalvibex.international.sdk.config.Constants;
import com.dalvibex.international.sdk.facebook.FacebookSdk;
import com.dalvibex.international.sdk.googlepay.GooglePayHelper;
import com.dalvibex.international.sdk.googlepay.util.IabHelper;
import com.dalvibex.international.sdk.googlepay.util.IabResult;
import com.dalvibex.international.sdk.googlepay.util.Inventory;
import com.dalvibex.international.sdk.googlepay.util.Purchase;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.AdjustHelper;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayImpl {

    private static PayImpl instance;

    private Activity context;
    private PayCallback payCallback;
    private PayInfo payInfo;
    private String googlePayKey;

    private final String ACTION_LOGIN_PAY = "login";
    private final String ACTION_GET_ORDER = "order";
    private final String ACTION_PAY = "pay";

    /**
     * Flow mode read by every callback: pay() sets "order", loginCheckAndPay() sets "login", and
     * googlePay() switches to "pay" so that the next checkPayInfo pass ends in paySuccess instead
     * of requesting another order.
     */
    private String actionType = ACTION_LOGIN_PAY;

    private ProgressDialog dialog;

    private PayImpl(Activity context) {
        this.context = context;
    }

    /**
     * Lazily created singleton: only the activity passed on the first call is kept, and later
     * calls with a different activity still get that first instance.
     */
    public static PayImpl getInstance(Activity context) {
        if (instance == null) {
            instance = new PayImpl(context);
        }
        return instance;
    }

    public void pay(PayInfo payInfo, PayCallback payCallback) {
        this.payCallback = payCallback;
        this.payInfo = payInfo;
        LogUtil.i(payInfo.toString());
        // Must be set before startPay(), because startPay() and all the nested callbacks branch on
        // it.
        actionType = ACTION_GET_ORDER;
        startPay();
    }

    public void loginCheckAndPay() {
        actionType = ACTION_LOGIN_PAY;
        startPay();
    }

    /**
     * Login mode always fetches a fresh key from the server; the other modes use the key cached in
     * SpUtil and go to the server only when that cache is empty.
     */
    private void startPay() {
        if (actionType.equals(ACTION_LOGIN_PAY)) {
            getPayKey();
        } else {
            googlePayKey = SpUtil.getGooglePayKey();
            if (TextUtils.isEmpty(googlePayKey)) {
                LogUtil.e("google key is null, getting key...");
                getPayKey();
            } else {
                checkPayInfo();
            }
        }
    }

    private void getPayKey() {
        // The cache is cleared first, so a failed request or an empty key leaves nothing stale
        // behind and the next pay() fetches the key again.
        SpUtil.setGooglePayKey("");
        WanRequestHelper.getPayKey(context, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                String key = JsonUtils.getStringValue(data, "google_pay_key");
                if (TextUtils.isEmpty(key)) {
                    String log = "sever return google key is null!!";
                    // A missing key is reported to the caller only during a real payment; the
                    // login check just logs it.
                    if (!actionType.equals(ACTION_LOGIN_PAY)) {
                        payError(log);
                    }
                    LogUtil.e(log);
                } else {
                    SpUtil.setGooglePayKey(key);
                    googlePayKey = key;
                    checkPayInfo();
                }
            }

            @Override
            public void onHttpError(String msg) {
                String log = "get pay key error:" + msg;
                if (!actionType.equals(ACTION_LOGIN_PAY)) {
                    payError(log);
                }
                LogUtil.e(log);
            }
        });
    }

    private void checkPayInfo() {
        // The blocking dialog is shown only for caller-started payments; dialogDismiss() or the
        // pay result methods hide it again.
        if (!actionType.equals(ACTION_LOGIN_PAY)) {
            dialogShow();
        }
        LogUtil.i("connect google Play ... ");
        GooglePayHelper.connect(context, googlePayKey, new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    LogUtil.i("connect failed :" + result);
                    if (!actionType.equals(ACTION_LOGIN_PAY)) {
                        payError(result.getMessage());
                    }
                } else {
                    LogUtil.i("searching purchases... ");
                    GooglePayHelper.searchProductInfo(new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, final Inventory inv) {
                            // When the inventory exists and hasGoods() is true, owned purchases
                            // are first checked with the server; otherwise the flow goes straight
                            // on to the order or the success step.
                            if (inv != null && inv.hasGoods()) {
                                LogUtil.i("have purchases , sever checking... ");
                                // All owned purchases and their SKU details go to the server in
                                // one payload, and the server replies with the purchase tokens it
                                // accepts.
                                String payInfo = JsonUtils.getPayData(inv.getAllPurchases(), inv.getAllSkuDetails());
                                WanRequestHelper.getPayCallback(context, payInfo, new HttpCallback() {
                                    @Override
                                    public void onHttpSuccess(String data) {
                                        List<String> list = JsonUtils.getStringJSONArray(data);
                                        List<Purchase> okPurchase = getCheckedPurchases(list, inv.getAllPurchases());
                                        LogUtil.i("checking finish, taking...");
                                        // Only purchases whose tokens the server confirmed are
                                        // consumed, so unconfirmed ones stay owned and are offered
                                        // again on the next pass.
                                        GooglePayHelper.useAllProduct(okPurchase, new IabHelper.OnConsumeMultiFinishedListener() {
                                            @Override
                                            public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                                                LogUtil.i("taking finish");
                                                // The flow goes on whatever the consume results
                                                // were; reporting to analytics happens only after
                                                // the next step has been started.
                                                if (actionType.equals(ACTION_GET_ORDER)) {
                                                    getOrder();
                                                } else if (actionType.equals(ACTION_PAY)) {
                                                    paySuccess();
                                                }
                                                List<Map<String, String>> okMap = JsonUtils.getPayCountInfo(data);
                                                countPaySuccess(purchases, results, okMap);
                                            }
                                        });
                                    }

                                    // A server error does not block the payment: nothing is
                                    // consumed or counted, and the flow still moves to the order
                                    // or the success step.
                                    @Override
                                    public void onHttpError(String msg) {
                                        LogUtil.i("sever error :" + msg);
                                        if (actionType.equals(ACTION_GET_ORDER)) {
                                            getOrder();
                                        } else if (actionType.equals(ACTION_PAY)) {
                                            paySuccess();
                                        }
                                    }
                                });
                            } else {
                                LogUtil.i("no purchase");
                                if (actionType.equals(ACTION_GET_ORDER)) {
                                    getOrder();
                                } else if (actionType.equals(ACTION_PAY)) {
                                    paySuccess();
                                }
                            }
                        }

                    });
                }

            }

        });
    }

    /**
     * Returns the purchases whose token appears in tokens, in token order; for example tokens [b,
     * a] against purchases with tokens a, b, c gives [purchase b, purchase a]. A repeated token
     * adds the same purchase twice, and an empty token list gives an empty list.
     */
    private List<Purchase> getCheckedPurchases(List<String> tokens, List<Purchase> purchases) {
        List<Purchase> okPurchase = new ArrayList<>();
        if (tokens.size() == 0) {
            LogUtil.i("server callback token list size is 0");
        } else {
            for (String token : tokens) {
                for (Purchase purchase : purchases) {
                    if (token.equals(purchase.getToken())) {
                        okPurchase.add(purchase);
                    }
                }
            }
        }
        return okPurchase;
    }

    /**
     * Pairs results with purchases by index, so results[i] is taken as the outcome for
     * purchases[i]. With results [success, failure] and purchases [p1, p2], only p1 is reported.
     * Each consumed purchase is then matched by purchaseToken against the server's entries, and
     * amount and currency go to Facebook and Adjust with the developer payload as the order id.
     */
    private void countPaySuccess(List<Purchase> purchases, List<IabResult> results, List<Map<String, String>> okMap) {
        if (results != null && results.size() > 0) {
            List<Purchase> takenPurchases = new ArrayList<>();
            int i;
            for (i = 0; i < results.size(); i++) {
                if (results.get(i).isSuccess()) {
                    takenPurchases.add(purchases.get(i));
                }
            }
            if (takenPurchases.size() > 0) {
                LogUtil.i("counting...");
                for (Purchase purchase : takenPurchases) {
                    // The index i is reused here. A purchase whose token matches two server
                    // entries is reported twice.
                    for (i = 0; i < okMap.size(); i++) {
                        String token = okMap.get(i).get("purchaseToken");
                        if (purchase.getToken().equals(token)) {
                            String currencyCode = okMap.get(i).get("currency");
                            String orderId = purchase.getDeveloperPayload();
                            String amount = okMap.get(i).get("amount");
                            FacebookSdk.paySuccess(amount, currencyCode);
                            AdjustHelper.paySuccess(amount, orderId, currencyCode);
                            LogUtil.i("counted :" + orderId
                                    + "  currencyCode:" + currencyCode
                                    + "  amount：" + amount);
                        }
                    }
                }
            }
        }
    }

    private void getOrder() {
        LogUtil.i("getting order...");
        WanRequestHelper.getOrder(context, payInfo, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                String isSwitch = JsonUtils.getStringValue(data, "cut");
                String orderId = JsonUtils.getStringValue(data, "order_id");
                String payUrl = JsonUtils.getStringValue(data, "pay_url");
                // The web payment page is used only when "cut" is exactly "1" and pay_url is
                // non-empty; in every other case the server's order_id and the PayInfo product go
                // to Google Play.
                if ("1".equals(isSwitch) && !TextUtils.isEmpty(payUrl)) {
                    openWeb(payUrl);
                } else {
                    googlePay(orderId, payInfo.getProductId());
                }
            }

            @Override
            public void onHttpError(String msg) {
                LogUtil.i("getting order onHttpError :" + msg);
                payError(msg);
            }
        });
    }

    /**
     * Switching to "pay" here means that, after a successful purchase, checkPayInfo() consumes the
     * new purchase and ends in paySuccess(). The dialog is dismissed before Google Play's purchase
     * screen appears.
     */
    public void googlePay(String orderId, String productId) {
        LogUtil.i("google paying...");
        LogUtil.i("orderId :" + orderId);
        LogUtil.i("productId :" + productId);
        actionType = ACTION_PAY;
        dialogDismiss();
        GooglePayHelper.buyProduct(context, productId, orderId, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                if (result.isFailure()) {
                    LogUtil.i("google pay error:" + result.getMessage());
                    payError(result.getMessage());
                } else {
                    LogUtil.i("success, searching purchase...");
                    checkPayInfo();
                }
            }
        });
    }

    /**
     * The token is appended with "&", so payUrl is expected to already carry a query string.
     */
    private void openWeb(String payUrl) {
        dialogDismiss();
        WebActivity.openWebPayView(context, payUrl + "&token=" + SpUtil.getSdkToken(), payInfo);
    }

    private void dialogShow() {
        // A destroyed activity gets no dialog. Otherwise one non-cancellable dialog is created
        // once and reused, and show() is skipped while it is already visible.
        if (!context.isDestroyed()) {
            if (dialog == null) {
                dialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    private void dialogDismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * Both result methods hide the dialog first, and they do nothing more when pay() was never
     * called and no callback is set.
     */
    public void paySuccess() {
        dialogDismiss();
        if (payCallback != null) {
            payCallback.onSuccess();
        }
    }

    public void payError(String msg) {
        dialogDismiss();
        if (payCallback != null) {
            payCallback.onError(msg);
        }
    }

    /**
     * The stored relative path is joined to Constants.API_BASE with the SDK token appended; when
     * no path is stored, only a log line is written and nothing opens.
     */
    public void payOffline() {
        String payUrl = SpUtil.getPayOfflineUrl();
        if (TextUtils.isEmpty(payUrl)) {
            LogUtil.i("pay offline url is null...");
        } else {
            payUrl = Constants.API_BASE + payUrl + "&token=" + SpUtil.getSdkToken();
            WebActivity.openWebFloatView(context, payUrl);
        }
    }

}
