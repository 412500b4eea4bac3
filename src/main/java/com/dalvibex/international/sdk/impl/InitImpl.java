/*
 * Initializes the SDK in two steps. It first reads the app key, package id and channel id, taking
 * them from MetaConfig's JSON when present and otherwise from ConfigUtil, and stores them in
 * SpUtil. It then sends the init request through WanRequestHelper. On success it marks the SDK
 * initialized, notifies the callback and stores the token, cache, company-info flag and offline
 * pay URL from the response, which can also ask for an update dialog. A missing channel value or a
 * request error reports through the same callback and leaves the SDK uninitialized.
 */
package com.dalvibex.international.sdk.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.callback.InitCallback;
import com.dalvibex.international.sdk.config.ConfigUtil;
import com.dalvibex.international.sdk.config.MetaConfig;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.FileUtils;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.SpUtil;
import com.dalvibex.international.sdk.utils.ToastUtil;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class InitImpl {

    /**
     * True only after a successful init response; a later error resets it to false.
     */
    public static boolean isInit() {
        return instance != null && hasInit;
    }

    private static InitImpl instance = null;

    private InitImpl() {
    }

    private static boolean hasInit = false;


    public static InitImpl getInstance() {
        if (instance == null) {
            synchronized (InitImpl.class) {
                if (instance == null) {
                    instance = new InitImpl();
                }
            }
        }
        return instance;
    }

    private InitCallback initCallback;

    /**
     * Stores the callback before checking config, because a config error reports through it; the
     * request starts only when all three values are present.
     */
    public void init(final Activity context, InitCallback initCallback) {
        this.initCallback = initCallback;
        if (getChannelInfo())
            initStart(context);
    }


    /**
     * 获取渠道基本信息 appKey channelId gameId
     */
    private boolean getChannelInfo() {
        String channelKey;
        String channelId;
        String gameId;
        // The MetaConfig source wins whenever its JSON loaded; ConfigUtil is used only as the
        // fallback, and values from the two are never mixed.
        if (MetaConfig.instance().getJson() != null) {
            LogUtil.i("on metaConfig file");
            channelKey = MetaConfig.instance().getString("appKey");
            gameId = MetaConfig.instance().getString("packageId");
            channelId = MetaConfig.instance().getString("channelAdId");
        } else {
            LogUtil.i("on ConfigUtil file");
            channelKey = ConfigUtil.instance().getChannelKey();
            channelId = ConfigUtil.instance().getChannelId();
            gameId = ConfigUtil.instance().getGameId();
        }
        // Only null counts as missing here; an empty string passes and is stored.
        if (channelId == null || channelKey == null || gameId == null) {
            initError("meta-data parameter configuration error");
            return false;
        } else {
            SpUtil.put("fq_channel_key", channelKey);
            SpUtil.put("fq_channel_id", channelId);
            SpUtil.put("fq_game_id", gameId);
            LogUtil.i("gameId :" + gameId);
            LogUtil.i("appKey :" + channelKey);
            LogUtil.i("channelId :" + channelId);
        }
        return true;
    }


    /**
     * 开始初始化
     */
    private void initStart(final Activity context) {
        WanRequestHelper.init(context, new HttpCallback() {
            @Override
            public void onHttpSuccess(String json) {
                // Success is reported before the response fields are stored, so the callback runs
                // before the new token and settings reach SpUtil.
                initSuccess();
                String token = JsonUtils.getStringValue(json, "token");
                String sdkCache = JsonUtils.getStringValue(json, "sdk_cache");
                String showCompanyInfo = JsonUtils.getStringValue(json, "show_ltd");
                String offlineUrl = JsonUtils.getStringValue(json, "pay_offline_url");

                SpUtil.setSdkCache(sdkCache);
                SpUtil.setSdkToken(token);
                SpUtil.setLogoShowMsg(showCompanyInfo);
                SpUtil.setPayOfflineUrl(offlineUrl);
                String updateStatus = JsonUtils.getStringValue(json, "update_status");
                // An empty or "0" update_status means no update; "2" makes the update mandatory,
                // and any other value makes it optional.
                if (!TextUtils.isEmpty(updateStatus) && !"0".equals(updateStatus)) {
                    showUpdateDialog(context, updateStatus, json);
                }
            }

            @Override
            public void onHttpError(String json) {
                initError(json);
            }
        });
    }

    private void showUpdateDialog(final Activity context, String updateStatus, String json) {
        final String updateUrl = JsonUtils.getStringValue(json, "update_url");
        String updateVersion = JsonUtils.getStringValue(json, "update_versions");
        // The dialog appears only when the installed version code falls in one of the listed
        // ranges.
        if (TextUtils.isEmpty(updateVersion) || !isUpdate(updateVersion)) {
            return;
        }
        final boolean isMustUpdate = "2".equals(updateStatus);
        String updateMsg = JsonUtils.getStringValue(json, "update_notice");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(ResourceUtil.getResStr("wan_tips_update")));
        builder.setMessage(updateMsg);
        // A mandatory update can't be closed by back press and gets no Cancel button.
        if (isMustUpdate) {
            builder.setCancelable(false);
        } else {
            builder.setCancelable(true);
        }
        // The null listener is replaced after show() below. A listener set directly on the button
        // stops the dialog from closing by itself, which keeps a mandatory dialog open after the
        // download starts. getButton returns the button only once the dialog is shown.
        builder.setPositiveButton(context.getString(ResourceUtil.getResStr("wan_tips_update")), null);
        if (!isMustUpdate) {
            builder.setNegativeButton(context.getString(ResourceUtil.getResStr("wan_tips_cancel")), null);
        }
        final AlertDialog dialog = builder.create();
        dialog.show();
        Button btnOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(updateUrl)) {
                    ToastUtil.showShort("download url error...");
                } else {
                    // A URL ending in .apk is downloaded by FileUtils; any other URL opens in
                    // whatever app handles ACTION_VIEW.
                    if (updateUrl.endsWith(".apk")) {
                        FileUtils.download(updateUrl);
                    } else {
                        Uri uri = Uri.parse(updateUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                    if (!isMustUpdate) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Parses updateVersion as semicolon-separated pairs "a,b" and returns true when the app's
     * version code lies in any pair's inclusive range, in either order. For "100,120;210,200",
     * version 205 matches the second pair. A pair without exactly two parts returns false at once,
     * even if a later pair would match; a non-numeric part throws, is logged, and gives false.
     */
    private boolean isUpdate(String updateVersion) {
        try {
            int versionCode = AppUtils.getVersionCode();
            List<String> version = Arrays.asList(updateVersion.split(";"));
            int min;
            int max;
            for (String item : version) {
                List<String> items = Arrays.asList(item.split(","));
                if (items.size() != 2) {
                    return false;
                }
                int code1 = Integer.valueOf(items.get(0));
                int code2 = Integer.valueOf(items.get(1));
                min = code1 < code2 ? code1 : code2;
                max = code1 > code2 ? code1 : code2;
                if (min <= versionCode && versionCode <= max) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtil.e("init update error: " + e.getMessage());
        }
        return false;
    }


    /**
     * Both result methods dereference initCallback, so they rely on init having stored one.
     */
    public void initError(String initData) {
        hasInit = false;
        initCallback.onError(initData);
    }

    public void initSuccess() {
        hasInit = true;
        initCallback.onSuccess();
    }


}
