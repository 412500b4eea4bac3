/*
 * Receives a Facebook login result: access token and nickname, or error text.
 */
package com.dalvibex.international.sdk.facebook;

/**
 * Facebook登录回调
 *
 */
public interface FacebookLoginCallback {
    void onSuccess(String token, String nikeName);

    void onError(String errorStr);
}
