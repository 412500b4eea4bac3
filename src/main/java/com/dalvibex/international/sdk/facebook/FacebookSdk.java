/*
 * Wraps the Facebook SDK for the game: app event logging for purchases, sign-ups and custom
 * events, login with a nickname cached through SpUtil, Graph API requests, link sharing and the
 * app's key hash. Every event logger is built with the app id read from the string resource
 * facebook_app_id. The one shared state is the static CallbackManager: login registers its result
 * handler on it, and onActivityResult passes results into it. So the host activity must forward
 * its activity results here, or login never finishes.
 */
package com.dalvibex.international.sdk.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Currency;

import org.json.JSONObject;

/**
 * Facebook相关的功能
 *
 */
public class FacebookSdk {

    //  facebook回调
    private static CallbackManager callbackManager;

    /**
     * Created on first use, which in practice happens when login registers its handler. Until then
     * onActivityResult drops every result.
     */
    public static CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    /**
     * 支付成功统计:money->价格  currency->币种
     *
     * @param money
     * @param currency
     */
    public static void paySuccess(String money, String currency) {
        try {
            // The app id is read again from resources on each call; if the resource is missing,
            // the exception is caught below and no purchase is logged.
            String appId = AppUtils.getContext().getResources().getString(ResourceUtil.getResStr("facebook_app_id"));
            AppEventsLogger logger = AppEventsLogger.newLogger(AppUtils.getContext(), appId);
            // Only digits and dots are kept, so "US$4.99" gives "4.99" and "1,299.00" gives
            // "1299.00". If the result is "" or "1.2.3", new BigDecimal throws and nothing is
            // counted.
            String price = getPrice(money);
            // The price is parsed twice, once to log it and once to report it.
            // Currency.getInstance needs an upper-case ISO 4217 code such as "USD": for "usd" it
            // throws IllegalArgumentException, and for null a NullPointerException, and both end
            // in the catch.
            LogUtil.i("facebook count: " + new BigDecimal(price) + " " + Currency.getInstance(currency));
            logger.logPurchase(new BigDecimal(price), Currency.getInstance(currency));
        } catch (Exception e) {
            LogUtil.e("facebook count error: " + e.getMessage());
        }
    }

    /**
     * 只保留价格中的数字和小数点
     *
     * @param price
     * @return
     */
    private static String getPrice(String price) {
        // An empty or null price becomes "0", so a purchase of zero is logged rather than an
        // error.
        if (TextUtils.isEmpty(price)) {
            return "0";
        } else {
            StringBuilder r = new StringBuilder();
            // Minus signs and commas are dropped, not read: "-5" becomes "5", and "1,5" written
            // with a decimal comma becomes "15".
            for (int i = 0; i < price.length(); ++i) {
                char c = price.charAt(i);
                if (c >= '0' && c <= '9') {
                    r.append(c);
                } else if (c == '.') {
                    r.append(c);
                }
            }

            return r.toString();
        }
    }

    /**
     * 注册
     */
    public static void registerSuccess() {
        AppUtils.getContext().getResources().getString(ResourceUtil.getResStr("facebook_app_id"));
        Bundle parameters = new Bundle();
        // The registration method is always reported as "Account", whatever way the user actually
        // signed up.
        parameters.putString("fb_registration_method", "Account");
        eventCount("fb_mobile_complete_registration", parameters);
    }

    /**
     * 事件统计
     *
     * @param event:事件名
     * @param params：自定义参数
     */
    public static void eventCount(String event, Bundle params) {
        // An empty or null event name returns at once, so nothing is logged for it.
        if (TextUtils.isEmpty(event)) return;
        LogUtil.i("count event: " + event);
        String appId = AppUtils.getContext().getResources().getString(ResourceUtil.getResStr("facebook_app_id"));
        // When params is null, the overload without parameters is used, so the event is logged
        // with no extra data.
        if (params != null) {
            AppEventsLogger.newLogger(AppUtils.getContext(), appId).logEvent(event, params);
        } else {
            AppEventsLogger.newLogger(AppUtils.getContext(), appId).logEvent(event);
        }
    }

    /**
     * 获取应用签名的key hash
     */
    public static String getKeyHash(Activity context) {
        String keyHash = "";
        try {
            // MessageDigest "SHA" is SHA-1. When there are several signatures, the hash of the
            // last one is returned.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // digest()会重置摘要，只能取一次
                String hash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.e("KeyHash:", hash);
                keyHash = hash;
            }
        } catch (Exception e) {
            // If an exception is thrown, the result is "" when it comes before the first hash, or
            // else the hash of the last signature that finished.
            Log.e("KeyHash:", e.getMessage());
        }
        return keyHash;
    }

    /**
     * 回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before the manager exists are dropped on purpose, since no login
        // handler could be waiting for them yet.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 登录
     *
     * @param context:建议使用MainActivity的context
     * @param facebookCallback：facebook回调
     */
    public static void login(final Activity context, final FacebookLoginCallback facebookCallback) {
        // A null callback is only logged, because there would be nowhere to send the result.
        if (facebookCallback == null) {
            LogUtil.i("Login: param loginCallback id null");
            return;
        }
        // 如果已登录，则读取用户昵称
        if (isLogin()) {
            // 获取昵称
            String facebookNikeName = SpUtil.getFacebookNikeName();
            // An empty saved nickname, which getNikeName stores when Graph returns no user object,
            // makes the next login ask the API again.
            if (TextUtils.isEmpty(facebookNikeName)) {
                // 本地没有存，则重新From API获取，并存入本地
                getNikeName(facebookCallback);
            } else {
                // 本地有存，直接回调登录结果
                facebookCallback.onSuccess(AccessToken.getCurrentAccessToken().getToken(), facebookNikeName);
            }
            // Returning here means an already logged-in user never sees the Facebook login screen
            // again.
            return;
        }
        // 如果没有登录，则重新登录
        LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList("public_profile"));
        // The handler is registered after the login starts; this works because the result comes
        // back later through onActivityResult.
        LoginManager.getInstance().registerCallback(getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // 获取昵称
                getNikeName(facebookCallback);
            }

            @Override
            public void onCancel() {
                // The cancel and error texts are in Chinese and are passed to the game as they
                // are.
                facebookCallback.onError("登录取消");
            }

            @Override
            public void onError(FacebookException e) {
                facebookCallback.onError("登录失败：" + e.toString());
            }
        });
    }

    /**
     * 获取昵称
     *
     * @param facebookCallback：facebook回调
     */
    private static void getNikeName(final FacebookLoginCallback facebookCallback) {
        // 请求Facebook Graph API获取用户信息
        final GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // If Graph returns no object, login still reports success with an empty
                        // nickname, and that empty value is saved.
                        String nikeName = "";
                        if (object != null) {
                            // 获取用户名
                            nikeName = object.optString("name");
                        }
                        // 存入本地
                        SpUtil.setFacebookNikeName(nikeName);

                        // 回调登录结果
                        facebookCallback.onSuccess(AccessToken.getCurrentAccessToken().getToken(), nikeName);
                    }
                });
        // Runs in the background; the callback fires later, after login has already returned.
        request.executeAsync();
    }

    /**
     * 是否登录
     *
     * @return
     */
    public static boolean isLogin() {
        // Logged in means a current access token exists and has not expired.
        return AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired();
    }

    /**
     * 登出
     */
    public static void logout() {
        // logOut is called only when a valid token exists, so calling logout while logged out does
        // nothing.
        if (isLogin()) {
            LoginManager.getInstance().logOut();
            LogUtil.i("logout: facebook");
        }
    }

    /**
     * 获取基本信息
     */
    public static void getApiInfo(String msg, final GraphRequest.GraphJSONObjectCallback callback) {
        // msg is passed as the Graph "fields" parameter, so it is a field list such as "id,name".
        if (TextUtils.isEmpty(msg)) {
            LogUtil.i("getFacebookApiInfo: param msg is null");
            return;
        }
        if (callback == null) {
            LogUtil.i("getFacebookApiInfo: param callback is null");
            return;
        }

        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), callback);

        //需要参数 将会返回在 request回调中
        Bundle parameters = new Bundle();
        parameters.putString("fields", msg);
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * 分享功能
     *
     * @param url：分享的url
     */
    public static void share(final Activity context, String msg, String url) {
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .setQuote(msg)
                .build();
        // When the share dialog cannot be shown, nothing happens and the caller is not told.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareDialog.show(context, shareLinkContent);
        }
    }
}
