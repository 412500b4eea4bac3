/*
 * Endpoint URLs are fixed at class load by appending paths to Constants.API_BASE. Each URL ends in
 * an open query parameter that WanRequestHelper fills in.
 */
package com.dalvibex.international.sdk.http;

import com.dalvibex.international.sdk.config.Constants;

/**
 * 接口
 */

public class Api {
    /**
     * Base Path.
     */
    private static final String BASE_URL = Constants.API_BASE;

    /**
     * Only these two URLs end in sign=; WanRequestHelper appends DesTool.getSign of the JSON
     * params to them, while the others get the stored SDK token.
     */
    public static final String URL_SDK_INIT = BASE_URL + "/game/init?sign=";
    public static final String URL_SDK_GET_TOKEN = BASE_URL + "/game/token?sign=";
    public static final String URL_SDK_GET_ICON_LIST = BASE_URL + "/home/iconlist?token=";
    public static final String URL_SDK_UP_USER_INFO = BASE_URL + "/user/create_role?token=";
    public static final String URL_SDK_HOME = BASE_URL + "/home/index?token=";
    public static final String URL_SDK_PAY_KEY = BASE_URL + "/sdk/setting?token=";
    public static final String URL_SDK_PAY_CALLBACK = BASE_URL + "/pay/verify/google?token=";
    public static final String URL_SDK_PAY_INIT = BASE_URL + "/pay/init?token=";
}
