package com.dalvibex.international.sdk.http;

import android.content.Context;
import android.webkit.CookieManager;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Keeps the server's cookies in the WebView CookieManager, so the web pages share them.
 */
public class CookieUtil {

    public static String getCookie(Context context, String url) {
        String cookie = CookieManager.getInstance().getCookie(url);
        return cookie == null ? "" : cookie;
    }

    public static void setCookie(Context context, HttpURLConnection connection) {
        String url = connection.getURL().toString();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // header name case differs between HTTP stacks
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String value : header.getValue()) {
                    CookieManager.getInstance().setCookie(url, value);
                }
            }
        }
    }
}
