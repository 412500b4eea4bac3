/*
 * Configures a caller's WebView for remote pages by enabling JavaScript, zoom, DOM and database
 * storage, and caching on its settings. It picks a cache mode from the connectivity at the moment
 * of the call and appends JsName to the default user agent.
 */
package com.dalvibex.international.sdk.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dalvibex.international.sdk.utils.NetUtils;

/**
 * Holds no per-view state; the static JsName is read when init builds the user agent, so changing
 * it affects only later init calls.
 */
public class WebHelper {
    /**
     * js对象名
     */
    public static String JsName = "AndroidBox";
    /**
     * 初始化为远程WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static WebView init(Context context, @NonNull WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 放大按钮
        webSettings.setSupportZoom(true);
        // 重新布局
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 支持多窗口
        webSettings.supportMultipleWindows();
        // 允许访问文件
        webSettings.setAllowFileAccess(true);
        // 显示当前缩放按钮
        webSettings.setBuiltInZoomControls(true);
        // 允许 javascript 自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // 联网时使用默认缓存策略，断网时优先使用缓存
        if (NetUtils.isConnected()) {
            // The cache mode is chosen once, when init runs, and is not updated if connectivity
            // changes afterwards.
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setAppCacheEnabled(true);
        // getDir creates the app-private "appcache" directory if it does not already exist.
        String path = context.getDir("appcache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(path);
        // 开启数据库存储
        webSettings.setDatabaseEnabled(true);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        // 缩放内容以适应屏幕宽度
        webSettings.setLoadWithOverviewMode(true);
        String userAgent = WebSettings.getDefaultUserAgent(context);
        // A default agent of "X" becomes "X/AndroidBox" while JsName keeps its initial value.
        webSettings.setUserAgentString(userAgent + "/" + JsName);
        webSettings.setBlockNetworkImage(false);
        // Returns the same instance it was given, so the call can be chained.
        return webView;
    }
	
}
