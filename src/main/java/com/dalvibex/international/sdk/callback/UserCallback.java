/*
 * Account events: logout, login success carrying the UserInfo, or login failure carrying a
 * message.
 */
package com.dalvibex.international.sdk.callback;

import com.dalvibex.international.sdk.bean.UserInfo;

public interface UserCallback {
    void onLogout();

    void onLoginSuccess(UserInfo userInfo);

    void onLoginError(String msg);
}
