/*
 * Lazily created singleton that runs HTTP requests on the shared normal thread pool and reports
 * through HttpCallback on the main thread. post turns a map into a JSON body, pay sends a
 * ready-made string, and get sends no body; all three lead to postURL. postURL attaches stored
 * cookies, reads the whole response, saves the returned cookies and parses the server's JSON
 * envelope. The errno field decides the outcome: 1 delivers data, 2 reports an invalid token and
 * later marks the login invalid, and any other value reports msg. Once a request reaches the pool,
 * the callback sees start, then success or error, then end.
 */
package com.dalvibex.international.sdk.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.impl.LoginImpl;
import com.dalvibex.international.sdk.thread.ThreadPoolProxyFactory;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.DesTool;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Post请求
 */

public class WanRequest {
    private static WanRequest instance;

    private WanRequest() {
    }

    /**
     * Created on first call; the check inside the lock keeps two racing threads from both
     * constructing an instance.
     */
    public static WanRequest getInstance() {
        if (instance == null) {
            synchronized (WanRequest.class) {
                if (instance == null) {
                    instance = new WanRequest();
                }
            }
        }
        return instance;
    }

    /**
     * A null callback only logs and sends nothing. Null params, or params that serialize to empty,
     * become an empty body.
     */
    public void post(Activity context, final String url, Map<String, Object> params, HttpCallback callback) {
        if (callback == null) {
            LogUtil.i("请求支付回调为空！");
        } else if (TextUtils.isEmpty(url)) {
            onError(callback, "请求地址为空");
        } else {
            String objData = null;
            if (params != null) {
                objData = JsonUtils.mapToJsonString(params);
            }
            if (TextUtils.isEmpty(objData)) {
                objData = "";
            }

            DesTool.getSign(objData);
            postURL(context, url, objData, "POST", callback);
        }
    }

    /**
     * Skips post's callback and url checks; an empty url is still reported by postURL (start then
     * error), and a null callback means no notifications at all.
     */
    public void pay(Context context, final String url, String obj, HttpCallback callback) {
        postURL(context, url, obj, "POST", callback);
    }

    public void get(Activity context, String url, HttpCallback callback) {
        if (callback == null) {
            LogUtil.i("请求支付回调为空！");
        } else if (TextUtils.isEmpty(url)) {
            onError(callback, "请求地址为空");
        } else {
            // GET still goes through postURL; its empty body is not sent.
            postURL(context, url, "", "GET", callback);
        }
    }

    //请求
    private void postURL(final Context context, final String url, final String json, String requestMethod, final HttpCallback callback) {
        // Normalizes the method: null or empty becomes POST, and anything other than exactly
        // "POST" becomes GET, so "post" in lowercase is sent as GET.
        final String method;
        // onStart is posted before the url check, so an empty url yields start then error with no
        // end.
        onStart(callback);
        if (TextUtils.isEmpty(requestMethod)) {
            method = "POST";
        } else {
            method = !requestMethod.equals("POST")? "GET":"POST";
        }

        if (TextUtils.isEmpty(url)){
            onError(callback, "url is null");
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        URL mUrl = new URL(url);
                        HttpURLConnection httpURLConnection = (HttpURLConnection) mUrl.openConnection();
                        //设置请求方法
                        httpURLConnection.setRequestMethod(method);
                        //设置头部编码格式
                        httpURLConnection.setRequestProperty("Charset", "UTF-8");
                        //设置请求时间
                        httpURLConnection.setConnectTimeout(5000);
                        //设置可输出 (a body turns the request into POST, so GET sends none)
                        httpURLConnection.setDoOutput(method.equals("POST"));
                        //取消缓存
                        httpURLConnection.setUseCaches(false);

                        /*
                        * 设置cookie
                        * */
                        String cookie = CookieUtil.getCookie(context, url);
                        httpURLConnection.setRequestProperty("Cookie", cookie);

                        //写入请求体
                        if (method.equals("POST")) {
                            OutputStream outputStream = httpURLConnection.getOutputStream();
                            // A null body from pay throws here and is reported as a local error by
                            // the catch below.
                            outputStream.write(json.getBytes());
                            outputStream.flush();
                            outputStream.close();
                        }

                        // For an HTTP error status, getInputStream throws, so 4xx and 5xx
                        // responses surface as "local error" rather than server errors.
                        BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"), 8192);
                        String result = null;
                        StringBuilder resultBuffer = new StringBuilder("");
                        // readLine strips line breaks, so the body is joined into one line; JSON
                        // parsing is unaffected.
                        while ((result = br.readLine()) != null)
                            resultBuffer.append(result);
                        br.close();

                        /**
                         * 缓存cookie
                         */
                        CookieUtil.setCookie(context, httpURLConnection);

                        //处理返回结果
                        String data = resultBuffer.toString();
                        // An empty body gives error and then, after the try, end.
                        if (TextUtils.isEmpty(data)) {
                            onError(callback, "data is null");
                        } else {
                            JSONObject responseJson = new JSONObject(data);
                            // getInt throws if errno is missing or not numeric, which sends
                            // control to the catch.
                            int errorCode = responseJson.getInt("errno");
                            if (errorCode == 1) {
                                // getString returns an object or array value as its JSON text,
                                // e.g. {"errno":1,"data":{"a":1}} delivers {"a":1}.
                                String dataField = responseJson.getString("data");
                                if (TextUtils.isEmpty(dataField)) {
                                    String errorInfo = "data error：json value of data is null";
                                    LogUtil.e(errorInfo);
                                    onError(callback, errorInfo);
                                    onEnd(callback);
                                    // The early return skips the onEnd after the try, so end is
                                    // posted exactly once.
                                    return;
                                }
                                //判断是否返回[]
                                Object object = new JSONTokener(dataField).nextValue();
                                if (object instanceof JSONArray) {
                                    JSONArray jsonArray = (JSONArray) object;
                                    if (jsonArray.length() == 0) {
                                        dataField = "{}";
                                    }
                                }
                                onSuccess(callback, dataField);
                            } else if (errorCode == 2) {
                                //重新登陆
                                onError(callback, "token invaild");
                                // The token error is posted first, and the delayed re-login
                                // handling follows it on the main thread.
                                loginInVail();
                            } else {
                                // If msg is missing, getString throws and the catch reports a
                                // local error instead.
                                String errorInfo = "server error：" + responseJson.getString("msg");
                                LogUtil.e(errorInfo);
                                onError(callback, errorInfo);
                            }
                        }
                    } catch (Exception e) {
                        // URL, network and JSON failures all end here with a "local error:"
                        // prefix, and onEnd still follows.
                        onError(callback, "local error:" + e.getMessage());
                    }

                    onEnd(callback);
                }
            };
            ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(runnable);
        }
    }

    //token失效
    private void loginInVail() {
        // After 2000 ms on the main looper, shows the localized tip and marks the token invalid in
        // LoginImpl.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showLong(AppUtils.getContext().getString(ResourceUtil.getResStr("wan_tips_login_in_vail")));
                LoginImpl.getInstance().setTokenInVail();
            }
        }, 2000);
    }

    /**
     * Bound to the main looper, so every callback and the re-login toast run on the UI thread in
     * the order they were posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each helper posts only when a callback exists, so a null callback silently drops every
     * notification.
     */
    private void onStart(final HttpCallback callBack) {
        if (callBack != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onHttpStart();
                }
            });
    }

    private void onSuccess(final HttpCallback callBack, final String data) {
        if (callBack != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onHttpSuccess(data);
                }
            });
    }

    private void onError(final HttpCallback callBack, final String msg) {
        if (callBack != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onHttpError(msg);
                }
            });
    }

    private void onEnd(final HttpCallback callBack) {
        if (callBack != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onHttpEnd();
                }
            });
    }

}
