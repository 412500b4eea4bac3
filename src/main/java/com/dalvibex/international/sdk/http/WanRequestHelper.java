/*
 * Static builders that gather parameters for each SDK server endpoint and pass them to the
 * WanRequest singleton. getToken and init sign the JSON of their parameter map with DesTool and
 * append the signature to the URL; the others append the SDK token held in SpUtil. init reads
 * device and app details when it runs, so gadid is whatever GooglePayHelper.getGoogleAdId has
 * stored in SpUtil by then. Results reach the caller's HttpCallback on the main thread.
 */
package com.dalvibex.international.sdk.http;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.bean.RoleInfo;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.config.Constants;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.DesTool;
import com.dalvibex.international.sdk.utils.DeviceUtils;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.SpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求
 */

public class WanRequestHelper {

    /**
     * 获取Token
     *
     * @param context
     * @param callBackListener
     */
    public static void getToken(Activity context, HttpCallback callBackListener) {
        Map<String, Object> params = new HashMap<>();
        params.put("package_id", SpUtil.getGameId()); //游戏id
        params.put("client", "1");//平台号
        params.put("sdk_cache", SpUtil.getSdkCache());  //复用参数

        String url = Api.URL_SDK_GET_TOKEN;
        // The signature covers the JSON of the same map that post then serializes again as the
        // body; the map is not changed between the two steps.
        String sign = JsonUtils.mapToJsonString(params);
        sign = DesTool.getSign(sign);
        url = url + sign;
        WanRequest.getInstance().post(context, url, params, callBackListener);
    }

    /**
     * 初始化调用sdk server
     */
    public static void init(Activity context, HttpCallback callBackListener) {
        Map<String, Object> params = new HashMap<>();
        params.put("package_id", SpUtil.getGameId()); //游戏id
        params.put("ad_id", SpUtil.getChannelId());           //渠道参数
        params.put("sdk_cache", SpUtil.getSdkCache());  //复用参数
        params.put("client", "1");            //平台号 Android:1
        params.put("imei", SpUtil.getPhoneIMei());             //登陆手机 IMEI
        // The MAC address is read through DeviceUtils each time init runs, unlike most fields
        // here, which come from SpUtil.
        params.put("mac", DeviceUtils.getMacAddressFromIp());               //mac 地址

        params.put("gadid", SpUtil.getGoogleADID());                   //谷歌广告id
        params.put("random_id", SpUtil.getPhoneRandomId());             //Android:androidid
        params.put("brand", SpUtil.getPhoneBrand());                 //品牌
        params.put("model", SpUtil.getPhoneModel());                 //型号

        params.put("net_type", SpUtil.getPhoneNetType());             //网络类型
        params.put("game_version", AppUtils.getVersionName());              //应用 apk 版本号
        params.put("sdk_version", Constants.SDK_VERSION);             //sdk 版本当前版本号为 1.0.0
        params.put("os_version", SpUtil.getPhoneApi());             //Android 系统版本号
        params.put("language", AppUtils.getLanguage());                    //语言
        params.put("country", AppUtils.getCountry());                    //国家

        String url = Api.URL_SDK_INIT;
        String sign = JsonUtils.mapToJsonString(params);
        sign = DesTool.getSign(sign);
        url = url + sign;
        WanRequest.getInstance().post(context, url, params, callBackListener);
    }

    /**
     * 获取Icon列表
     *
     * @param context
     * @param callBackListener
     */
    public static void getFloatIcon(Activity context, HttpCallback callBackListener) {
        String url = Api.URL_SDK_GET_ICON_LIST;
        // Uses GET, so nothing but the token in the URL reaches the server.
        url = url + SpUtil.getSdkToken();
        WanRequest.getInstance().get(context, url, callBackListener);
    }

    /**
     * 角色信息上传
     *
     * @param context
     * @param callBackListener
     */
    public static void upRoleInfo(Activity context, RoleInfo roleInfo, HttpCallback callBackListener) {
        //拼接userData
        Map<String, Object> params = new HashMap<>();
        // roleInfo must not be null; its getJson entries are copied into a new map and posted
        // unsigned, with the token in the URL.
        params.putAll(roleInfo.getJson());

        String url = Api.URL_SDK_UP_USER_INFO;
        url = url + SpUtil.getSdkToken();
        WanRequest.getInstance().post(context, url, params, callBackListener);
    }

    /**
     * 获取支付 key
     *
     * @param context
     * @param callBackListener
     */
    public static void getPayKey(Activity context, HttpCallback callBackListener) {
        String url = Api.URL_SDK_PAY_KEY;
        url = url + SpUtil.getSdkToken();

        Map<String, Object> params = new HashMap<>();
        // The only parameter sent is type "google".
        params.put("type", "google");

        WanRequest.getInstance().post(context, url, params, callBackListener);
    }

    /**
     * 支付订单回调
     *
     * @param context
     * @param callBackListener
     */
    public static void getPayCallback(Activity context, String params, HttpCallback callBackListener) {
        String url = Api.URL_SDK_PAY_CALLBACK;
        url = url + SpUtil.getSdkToken();

        // params is already the body string, so it goes through pay, which skips post's checks and
        // does no map serialization.
        WanRequest.getInstance().pay(context, url, params, callBackListener);
    }

    /**
     * 获取订单
     *
     * @param context
     * @param callBackListener
     */
    public static void getOrder(Activity context, @NonNull PayInfo payInfo, HttpCallback callBackListener) {
        Map<String, Object> params = new HashMap<>();
        params.put("extra_info", payInfo.getExtraInfo());
        params.put("amount", payInfo.getMoney());
        params.put("product_name", payInfo.getProductName());
        params.put("product_id", payInfo.getProductId());
        // role_info is nested as a JSON string inside the outer JSON, so the body carries it
        // escaped, e.g. "role_info":"{\"k\":\"v\"}"; getRoleInfo must not return null.
        params.put("role_info", JsonUtils.mapToJsonString(payInfo.getRoleInfo().getJson()));

        String url = Api.URL_SDK_PAY_INIT;
        url = url + SpUtil.getSdkToken();
        WanRequest.getInstance().post(context, url, params, callBackListener);
    }
}
