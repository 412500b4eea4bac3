/*
 * Lazy singleton that reports role events. upload tags the RoleInfo with an event type, saves its
 * JSON through SpUtil, then sends it with WanRequestHelper.upRoleInfo. The server's answer is only
 * logged; the caller is not told how the upload went.
 */
package com.dalvibex.international.sdk.impl;

import android.app.Activity;

import com.dalvibex.international.sdk.bean.RoleInfo;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

public class RoleImpl {

    /**
     * Values for upload's type argument, sent as "type" in the role map.
     */
    public static final String TYPE_ROLE_CREATE = "1";
    public static final String TYPE_ROLE_ENTER = "2";
    public static final String TYPE_ROLE_LEVEL_UP = "3";

    private static RoleImpl instance = null;

    private RoleImpl() {
    }

    public static RoleImpl getInstance() {
        if (instance == null) {
            synchronized (RoleImpl.class) {
                if (instance == null) {
                    instance = new RoleImpl();
                }
            }
        }
        return instance;
    }

    public void upload(Activity context, String type, RoleInfo roleInfo) {
        // Changes the caller's RoleInfo, so the type stays set after upload returns.
        roleInfo.setType(type);
        // WebActivity hands this saved role to the web pages
        SpUtil.setRoleInfo(JsonUtils.mapToJsonString(roleInfo.getJson()));
        // The role is saved before the request, so the stored copy is updated even when the upload
        // fails.
        WanRequestHelper.upRoleInfo(context, roleInfo, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                LogUtil.i("upload role info success: " + data);
            }

            @Override
            public void onHttpError(String msg) {
                LogUtil.e("upload role info error: " + msg);
            }
        });
    }
}
