/*
 * Runs the SDK login flow and tracks whether a user is logged in. login makes sure a token is
 * stored, fetching one behind a progress dialog when SpUtil has none. It then opens the web login
 * page with the token appended to Api.URL_SDK_HOME. Results arrive later through the public
 * loginSuccess, loginFailed and logoutSuccess methods, which update hasLogin and forward to the
 * callback from the latest login call. Success can also fetch and show the floating icon, then
 * calls PayImpl's loginCheckAndPay.
 */
package com.dalvibex.international.sdk.impl;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvibex.international.sdk.bean.FloatInfo;
import com.dalvibex.international.sdk.bean.UserInfo;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.callback.UserCallback;
import com.dalvibex.international.sdk.floatview.FloatImageDownload;
import com.dalvibex.international.sdk.floatview.FloatManager;
import com.dalvibex.international.sdk.http.Api;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.permission.PermissionHelper;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.FileUtils;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.ScreenUtils;
import com.dalvibex.international.sdk.utils.SpUtil;
import com.dalvibex.international.sdk.utils.ToastUtil;

public class LoginImpl {


    public static boolean isFacebook = false;

    private static LoginImpl instance = null;

    private LoginImpl() {

    }

    public static LoginImpl getInstance() {
        if (instance == null) {
            synchronized (LoginImpl.class) {
                if (instance == null) {
                    instance = new LoginImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Both fields are replaced on every login call, including calls ignored while a request is in
     * flight, so later results go to the newest callback and activity.
     */
    private Activity context;
    private UserCallback loginCallback;

    public boolean hasLogin = false;

    public void login(Activity context, UserCallback callback) {
        this.context = context;
        this.loginCallback = callback;
        // isLoading blocks a second login while the token request or page launch is pending; it is
        // cleared in onHttpEnd or startLogin.
        if (isLoading) {
            LogUtil.i("is loading return");
        } else {
            isFacebook = false;
            isLoading = true;
            if (TextUtils.isEmpty(SpUtil.getSdkToken())) {
                LogUtil.i("login getToken");
                getToken();
            } else {
                LogUtil.i("login");
                startLogin();
            }
        }
    }


    private boolean isLoading = false;

    /**
     * Created on the first token request and reused after that; it is not cancelable, so the user
     * waits for the request to end.
     */
    private ProgressDialog dialog;

    private void getToken() {
        WanRequestHelper.getToken(context, new HttpCallback() {
            @Override
            public void onHttpStart() {
                super.onHttpStart();
                if (dialog == null) {
                    dialog = new ProgressDialog(context);
                    dialog.setCancelable(false);
                }
                dialog.show();
            }

            @Override
            public void onHttpSuccess(String json) {
                String token = JsonUtils.getStringValue(json, "token");
                SpUtil.setSdkToken(token);
                startLogin();
            }

            @Override
            public void onHttpError(String json) {
                // Only the failure callback fires here; isLoading and the dialog are reset in
                // onHttpEnd.
                loginFailed("get token failed :" + json);
            }

            @Override
            public void onHttpEnd() {
                super.onHttpEnd();
                isLoading = false;
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void startLogin() {
        // Cleared here as well because the token may already be stored, in which case no request
        // ran to clear it.
        isLoading = false;
        String token = SpUtil.getSdkToken();
        // Logs only whether a token exists, masking its value.
        LogUtil.i("token:" + (TextUtils.isEmpty(token) ? "" : "****"));
        String url = Api.URL_SDK_HOME + token;
        WebActivity.openWebLoginView(context, url);
    }

    /**
     * Clearing the stored token makes the next login fetch a new one before opening the page.
     */
    public void setTokenInVail() {
        SpUtil.setSdkToken(null);
        logout();
    }

    public void logout() {
        logoutSuccess();
    }


    /**
     * 截图快捷注册
     */
    public void shotPhoto(String name, String password) {
        // With storage permission the screenshot is saved at once. Otherwise permission is
        // requested with code 1, unless the system says a rationale should be shown; in that case
        // only a toast explains it and nothing is saved.
        if (PermissionHelper.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            savePhoto(name, password);
        } else {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionHelper.requestPermission(context, 1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                ToastUtil.showShort(context.getString(ResourceUtil.getResStr("wan_toast_permission_storage")));
            }
        }
    }

    private void savePhoto(String name, String password) {
        // Builds the register layout off screen from the app context, fills in the labels and the
        // given account and password, renders it to a bitmap with ScreenUtils.viewShot and saves
        // that image.
        View v = LayoutInflater.from(AppUtils.getContext()).inflate(ResourceUtil.getLayoutId("fq_fragment_register"), null);
        EditText account = v.findViewById(ResourceUtil.getResId("wan_et_account"));
        EditText pwd = v.findViewById(ResourceUtil.getResId("wan_et_password"));

        TextView tv_fast_register = v.findViewById(ResourceUtil.getResId("wan_tv_title"));
        TextView tv_account = v.findViewById(ResourceUtil.getResId("wan_tv_account"));
        TextView tv_password = v.findViewById(ResourceUtil.getResId("wan_tv_password"));
        TextView tv_have_fun = v.findViewById(ResourceUtil.getResId("wan_tv_have_fun"));

        tv_fast_register.setText(context.getResources().getString(ResourceUtil.getResStr("wan_tips_fast_register")));
        tv_account.setText(context.getResources().getString(ResourceUtil.getResStr("wan_tips_account")));
        tv_password.setText(context.getResources().getString(ResourceUtil.getResStr("wan_tips_password")));
        tv_have_fun.setText(context.getResources().getString(ResourceUtil.getResStr("wan_tips_have_fun")));

        account.setText(name);
        pwd.setText(password);

        final Bitmap bitmap = ScreenUtils.viewShot(v);
        FileUtils.saveImage(bitmap);
    }

    /***
     * 获取浮标数据
     */
    private void getFloatData() {
        WanRequestHelper.getFloatIcon(context, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                final FloatInfo floatInfo = new FloatInfo(data);
                // Nothing is shown when the response turns the float off; otherwise all images are
                // downloaded before the view is created.
                if (floatInfo.isShowFloat()) {
                    new FloatImageDownload(floatInfo.getAllImgList(), new FloatImageDownload.OnDownLoadFinishBack() {
                        @Override
                        public void onFinish() {
                            // The view is created inside runOnUiThread, so it is built on the UI
                            // thread whatever thread the download finish runs on.
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FloatManager.createLogoFloatView(context, floatInfo);
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onHttpError(String msg) {
                LogUtil.e("get float icon error :" + msg);
            }
        });
    }

    /**
     * 登录成功
     */
    public void loginSuccess(UserInfo userInfo, boolean isShowFloat) {
        // Relies on a prior login call having set loginCallback and context.
        hasLogin = true;
        loginCallback.onLoginSuccess(userInfo);
        if (isShowFloat) {
            getFloatData();
        }
        // Runs after the login callback, using the activity from the latest login call.
        PayImpl.getInstance(context).loginCheckAndPay();
    }

    /**
     * 登录失败
     */
    public void loginFailed(String json) {
        hasLogin = false;
        if (loginCallback != null) {
            loginCallback.onLoginError(json);
        }
    }

    /**
     * 注销成功
     */
    public void logoutSuccess() {
        hasLogin = false;
        // Removes the floating icon before notifying the callback. Logout needs no server call and
        // works even if login never ran, since the callback is null-checked.
        FloatManager.removeLogoFloatView();
        if (loginCallback != null)
            loginCallback.onLogout();
    }

}
