/*
 * A front door for the game that checks each call's arguments and SDK state, then hands the work
 * to the singletons InitImpl, LoginImpl, RoleImpl, PayImpl and ExitImpl. Calls must come in order:
 * init first, then setUserCallback and login, which refuses until InitImpl reports init done, and
 * only then setRoleInfo, pay and payOffline, which all need LoginImpl.hasLogin. The only state
 * kept here is the singleton itself and the user callback stored by setUserCallback and read by
 * login. The lifecycle methods pass activity events on to the permission, Facebook app link, float
 * view and Google Pay helpers.
 */
package com.dalvibex.international.sdk.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.applinks.AppLinkData;
import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.bean.RoleInfo;
import com.dalvibex.international.sdk.callback.ExitCallback;
import com.dalvibex.international.sdk.callback.InitCallback;
import com.dalvibex.international.sdk.callback.PayCallback;
import com.dalvibex.international.sdk.callback.UserCallback;
import com.dalvibex.international.sdk.facebook.FacebookSdk;
import com.dalvibex.international.sdk.floatview.FloatManager;
import com.dalvibex.international.sdk.googlepay.GooglePayHelper;
import com.dalvibex.international.sdk.impl.ExitImpl;
import com.dalvibex.international.sdk.impl.InitImpl;
import com.dalvibex.international.sdk.impl.LoginImpl;
import com.dalvibex.international.sdk.impl.PayImpl;
import com.dalvibex.international.sdk.impl.RoleImpl;
import com.dalvibex.international.sdk.permission.PermissionHelper;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.ToastUtil;

/**
 * 功能：游戏必需用到的接口
 *
 */
public class BaseGame {

    /**
     * Created lazily by getInstance, which always builds a plain BaseGame, never a subclass such
     * as FqGame.
     */
    private static BaseGame instance;
    // 登录回调
    private UserCallback userCallback;

    /**
     * 禁止使用new实例化，通过getInstance()实例化
     */
    protected BaseGame() {}

    /**
     * The first null check skips locking once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each building their own instance.
     */
    public static BaseGame getInstance() {
        if (instance == null) {
            synchronized (BaseGame.class) {
                if (instance == null) {
                    instance = new BaseGame();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化SDK
     *
     * @param context      ：可建议使用MainActivity的context
     * @param initCallback ：初始化回调
     */
    public void init(Activity context, InitCallback initCallback) {
        // A null context is only logged and the callback is never called, so the caller gets no
        // init result at all.
        if (context == null) {
            LogUtil.e("init error : context is null");
            return;
        }
        // With no callback there is nowhere to send an error, so it is shown as a toast instead.
        if (initCallback == null) {
            ToastUtil.showShort("init error : initCallback is null");
            return;
        }

        InitImpl.getInstance().init(context, initCallback);
    }

    /**
     * 设置全局的用户回调，登录功能要用到。
     *
     * @param userCallback ：用户回调
     */
    public void setUserCallback(UserCallback userCallback) {
        // Stored for later use by login; passing null makes every later login stop at its toast
        // check.
        this.userCallback = userCallback;
    }

    /**
     * 登录功能，必须在SDK初始化后才能使用
     *
     * @param context ：可建议使用MainActivity的context
     */
    public void login(Activity context) {
        if (context == null) {
            LogUtil.e("login error : context is null");
            return;
        }
        // The checks run in order: context, then callback, then init state. Only the last can
        // report through the callback, because only then is one known to exist.
        if (userCallback == null) {
            ToastUtil.showShort("login error : userCallback is null");
            return;
        }
        if (!InitImpl.isInit()) {
            userCallback.onLoginError("login error : can't login before sdk init");
            return;
        }
        LoginImpl.getInstance().login(context, userCallback);
    }

    /**
     * 设置玩家资料，上传账号详细信息，必须登陆成功后才调用
     *
     * @param context  ：可建议使用MainActivity的context
     * @param type     ：数据类型
     * @param roleInfo ：玩家信息
     */
    public void setRoleInfo(Activity context, String type, RoleInfo roleInfo) {
        if (context == null) {
            LogUtil.e("setRoleInfo error : context is null");
            return;
        }
        if (roleInfo == null) {
            ToastUtil.showShort("setRoleInfo error : RoleInfo is null");
            return;
        }
        // This method takes no callback, so each failure is shown only as a log line or a toast.
        if (!LoginImpl.getInstance().hasLogin) {
            ToastUtil.showShort("setRoleInfo error : you haven't login");
            return;
        }
        RoleImpl.getInstance().upload(context, type, roleInfo);
    }

    /**
     * 玩家登出
     *
     * @param context ：可建议使用MainActivity的context
     */
    public void logout(Activity context) {
        if (context == null) {
            LogUtil.e("logout error : context is null");
            return;
        }
        // Unlike the other calls, logout does not check login state, so it can be called at any
        // time.
        LoginImpl.getInstance().logout();
    }

    /**
     * 充值功能，必须登陆成功后才调用
     *
     * @param context     ：建议使用MainActivity的context
     * @param payInfo     ：充值信息对象
     * @param payCallback ：充值回调
     */
    public void pay(Activity context, PayInfo payInfo, PayCallback payCallback) {
        if (context == null) {
            LogUtil.e("pay error : context is null");
            return;
        }
        if (payCallback == null) {
            ToastUtil.showShort("pay error : payCallback is null");
            return;
        }
        // A payment before login is reported through payCallback.onError rather than a toast, so
        // the game can react to it.
        if (!LoginImpl.getInstance().hasLogin) {
            payCallback.onError("pay error : u can't pay before sdk login");
            return;
        }
        PayImpl.getInstance(context).pay(payInfo, payCallback);
    }

    /**
     * 充值掉单补回的功能：必须登陆成功后才能调用
     *
     * @param context ：建议使用MainActivity的context
     */
    public void payOffline(Activity context) {
        if (context == null) {
            LogUtil.e("pay offline error : context is null");
            return;
        }
        // With no callback to report to, failures here are only logged and the user sees nothing.
        if (!LoginImpl.getInstance().hasLogin) {
            LogUtil.e("pay offline error : u can't pay before sdk login");
            return;
        }
        PayImpl.getInstance(context).payOffline();
    }

    /**
     * facebook事件统计
     *
     * @param event  ：事件名
     * @param params ：自定义参数
     */
    public void eventCount(String event, Bundle params) {
        // No checks happen here; FacebookSdk.eventCount itself ignores an empty or null event
        // name.
        FacebookSdk.eventCount(event, params);
    }

    /**
     * 退出
     *
     * @param context        ：可建议使用MainActivity的context
     * @param fqExitCallback ：退出回调
     */
    public void exit(Activity context, ExitCallback fqExitCallback) {
        if (context == null) {
            LogUtil.e("exit error : context is null");
            return;
        }
        if (fqExitCallback == null) {
            ToastUtil.showShort("exit error : fqExitCallback is null");
            return;
        }

        ExitImpl.getInstance().exit(context, fqExitCallback);
    }

    /**
     * 游戏activity的onCreate生命周期
     */
    public void onCreate(Activity context) {
        // Asks for both permissions under request code 2 as soon as the game activity is created.
        PermissionHelper.requestPermission(context, 2, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // 获取Facebook延迟深度链接，结果不做处理
        AppLinkData.fetchDeferredAppLinkData(context,
                new AppLinkData.CompletionHandler() {
                    // Left empty on purpose: the deferred link is fetched, but the data it returns
                    // is thrown away.
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    }
                });
    }

    /**
     * 游戏activity的onDestroy生命周期
     */
    public void onDestroy(Activity context) {
        // 移除悬浮窗
        FloatManager.removeLogoFloatView();
        // Removes the float view and disconnects Google Pay; the context argument is not used.
        GooglePayHelper.disConnect();
    }

    /**
     * 游戏activity的onActivityResult生命周期
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only Google Pay gets the result here, so any other activity result passed in is handled
        // by GooglePayHelper alone.
        GooglePayHelper.onPayResult(requestCode, resultCode, data);
    }
}
