/*
 * Posts a request body to a URL asynchronously through one OkHttpClient shared by all calls, so
 * connections and threads are pooled. enqueue returns at once, and the outcome reaches the given
 * Callback on an OkHttp worker thread rather than on the caller's thread.
 */
package com.velvato.game.push;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ApiHttpClient {

    private static final OkHttpClient client = new OkHttpClient();

    public static void asyncPostRequest(String url, RequestBody body, Callback callback) {
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(callback);
    }
}
