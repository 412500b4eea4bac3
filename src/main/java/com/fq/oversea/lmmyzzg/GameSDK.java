/*
 * Bridges the Unity game layer to the FqGame SDK on Android and sends SDK results back to Unity
 * through UnityPlayer.UnitySendMessage and HaoyueUtils. The constructor captures
 * GameActivity.This, and every later call uses that activity. init2 initializes the SDK and
 * registers the user callback, so login and logout results reach Unity only after it has run. The
 * role fields are shared state: createRole, enterScene and roleUpgrade overwrite them from JSON,
 * and getRoleInfo and pay read them back into a RoleInfo. Nearly every SDK call is posted to the
 * UI thread with runOnUiThread.
 */
package com.fq.oversea.lmmyzzg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.velvato.game.GameActivity;
import com.velvato.game.HaoyueUtils;
import com.velvato.game.sdks.GameSDKInterface;
import com.velvato.game.sdks.GameSDKManager;
import com.unity3d.player.UnityPlayer;
import com.dalvibex.international.sdk.FqGame;
import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.bean.RoleInfo;
import com.dalvibex.international.sdk.bean.UserInfo;
import com.dalvibex.international.sdk.callback.ExitCallback;
import com.dalvibex.international.sdk.callback.InitCallback;
import com.dalvibex.international.sdk.callback.PayCallback;
import com.dalvibex.international.sdk.callback.UserCallback;
import com.dalvibex.international.sdk.impl.RoleImpl;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSDK extends GameSDKInterface {


    private String TAG = "Unity";
    /**
     * When true, showLog shows each message as a short Toast instead of writing it to logcat under
     * TAG. With the default of false, messages go only to logcat.
     */
    private boolean isDebug = false;

    /**
     * Posts SDK setup to the UI thread in three steps: onCreate, then init with a callback that
     * only logs, then the user callback. Init and login failures are only logged, and nothing is
     * sent to Unity for them.
     */
    @Override
    public void init2(Bundle bundle) {
        showLog("---OnCreate---");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FqGame.getInstance().onCreate(activity);
                FqGame.getInstance().init(activity, new InitCallback() {
                    @Override
                    public void onSuccess() {
                        showLog("SDK初始化成功");
                    }

                    @Override
                    public void onError(String msg) {
                        showLog("SDK初始化失败" + msg);
                    }
                });
                FqGame.getInstance().setUserCallback(new UserCallback() {
                    @Override
                    public void onLogout() {
                        showLog("SDK登出成功回调");
                        // On an SDK logout, tells the Unity object "driver" to show its login
                        // view, passing "other" as the argument.
                        UnityPlayer.UnitySendMessage("driver", "ShowTencentLoginView", "other");
                    }

                    @Override
                    public void onLoginSuccess(UserInfo user) {
                        // uid, sign and timestamp are forwarded unchanged to Unity through
                        // HaoyueUtils, but the log line leaves out the sign.
                        String uid = user.getUid();
                        String sign = user.getSign();
                        String timestamp = user.getTimeStamp();
                        showLog("SDK登录成功回调:uid=" + uid + ",time=" + timestamp);
                        HaoyueUtils.unitySendLoginInfo(uid, sign, timestamp);
                    }

                    @Override
                    public void onLoginError(String msg) {
                        showLog("SDK登录失败" + msg);
                    }
                });
            }
        });
    }


    /**
     * Set once in the constructor, and used by every method for runOnUiThread and SDK calls. If
     * GameActivity.This is null at construction, those calls throw a NullPointerException.
     */
    private Activity activity = null;

    public GameSDK() {
        this.activity = GameActivity.This;
    }

    /**
     * All role fields start as empty strings. Until a role event parses successfully, getRoleInfo
     * and the extra RoleInfo values in pay carry empty strings.
     */
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String serverId = "";
    private String serverName = "";
    private String diamond = "";
    private String guildName = "";
    private String vipLevel = "";
    private String regTime = "";

    /**
     * Does not touch the SDK: it reports "1_success" to Unity's SDKKitOnResponse immediately. The
     * real SDK initialization happens in init2.
     */
    @Override
    public void init() {
        showLog("---init---");
        showLog("游戏初始化成功");
        UnityPlayer.UnitySendMessage("driver", "SDKKitOnResponse", 1 + "_" + "success");
    }

    @Override
    public void login() {
        showLog("---login---");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The UI-thread runnable only starts a background thread, so the one-second sleep
                // never blocks the UI. The SDK login is then called from that background thread.
                // If the sleep is interrupted, login is skipped and only a stack trace is printed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            FqGame.getInstance().login(activity);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }
        });
    }

    @Override
    public void logout() {
        showLog("---logout---");
        // The logout result comes back through the onLogout callback registered in init2, which
        // sends Unity to its login view.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //调用切换账号接口
                FqGame.getInstance().logout(activity);
            }
        });

    }


    @Override
    public void quitGame() {
        showLog("---quitGame---");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is finished and the process exits with status 0 only when the exit
                // callback reports success. No other outcome is handled, so otherwise the game
                // keeps running.
                FqGame.getInstance().exit(activity, new ExitCallback() {
                    @Override
                    public void onSuccess() {
                        showLog("SDK退出成功回调");
                        activity.finish();
                        System.exit(0);
                    }
                });
            }
        });
    }

    /**
     * data must be a JSON object with the string keys goodsCode, productNum, productName, roleId,
     * roleName, roleLevel, serverId and serverName, plus an integer amount. A missing key or a
     * non-integer amount throws JSONException. That exception is logged, no payment starts, and
     * nothing is sent to Unity.
     */
    @Override
    public void pay(final String data) {
        showLog("---pay---");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(data);
                    showLog("支付->data:" + data);
                    String productId = json.getString("goodsCode");
                    String order = UUID.randomUUID().toString().trim().replaceAll("-", "");
                    int amount = json.getInt("amount");   //分单位
                    String productNum = json.getString("productNum");
                    String productName = json.getString("productName");
                    // These locals shadow the role fields of the same names, so the role identity
                    // for the payment comes from the pay JSON, not from the last role event.
                    String roleId = json.getString("roleId");
                    String roleName = json.getString("roleName");
                    String roleLevel = json.getString("roleLevel");
                    String serverId = json.getString("serverId");
                    String serverName = json.getString("serverName");
                    // Joins roleId, serverId and the SDK type with underscores. For example,
                    // roleId "1001" and serverId "3" give "1001_3_" followed by the value of
                    // getSDKType.
                    String extParam = roleId + "_" + serverId + "_" + GameSDKManager.getSDKType();
                    // Converts cents to a float string. For example, 600 becomes "6.0", 99 becomes
                    // "0.99" and 1 becomes "0.01".
                    String price = String.valueOf(amount / 100f);
                    Log.e(TAG, "支付参数->productId:" + productId
                            + ",order:" + order
                            + ",amount:" + amount
                            + ",productNum:" + productNum
                            + ",productName:" + productName
                            + ",roleId:" + roleId
                            + ",roleName:" + roleName
                            + ",roleLevel:" + roleLevel
                            + ",serverId:" + serverId
                            + ",serverName:" + serverName
                            + ",extParam:" + extParam
                            + ",price:" + price
                    );

                    // Mixes two sources. Balance, create time, party name and VIP come from the
                    // fields set by the last createRole, enterScene or roleUpgrade, while id,
                    // name, level and zone come from the pay JSON.
                    RoleInfo roleInfo = new RoleInfo();
                    roleInfo.setBalance(diamond);
                    roleInfo.setCreateTime(regTime);
                    // Current time in whole epoch seconds, from integer division of milliseconds
                    // by 1000.
                    roleInfo.setLevelTime(String.valueOf(System.currentTimeMillis() / 1000));
                    roleInfo.setPartyName(guildName);
                    roleInfo.setRoleId(roleId);
                    roleInfo.setRoleLevel(roleLevel);
                    roleInfo.setRoleName(roleName);
                    roleInfo.setVip(vipLevel);
                    roleInfo.setZoneId(serverId);
                    roleInfo.setZoneName(serverName);

                    PayInfo payInfo = new PayInfo();
                    payInfo.setExtraInfo(extParam);
                    payInfo.setMoney(price);
                    payInfo.setProductId(productId);
                    payInfo.setProductName(productName);
                    payInfo.setDesc(productName);
                    payInfo.setRoleInfo(roleInfo);

                    // The success and error callbacks only log. No payment result is forwarded to
                    // Unity.
                    FqGame.getInstance().pay(activity, payInfo, new PayCallback() {
                        @Override
                        public void onSuccess() {
                            showLog("SDK支付成功回调");
                        }

                        @Override
                        public void onError(String error) {
                            showLog("SDK支付失败回调" + error);
                        }
                    });

                } catch (JSONException e) {
                    Log.e(TAG, "支付数据解析异常->data:" + data);
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Builds a RoleInfo entirely from the shared fields, with the level time set to the current
     * epoch second. It reflects whatever the most recent role event stored.
     */
    private RoleInfo getRoleInfo() {
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setBalance(diamond);
        roleInfo.setPartyName(guildName);
        roleInfo.setRoleId(roleId);
        roleInfo.setRoleLevel(roleLevel);
        roleInfo.setRoleName(roleName);
        roleInfo.setVip(vipLevel);
        roleInfo.setZoneId(serverId);
        roleInfo.setZoneName(serverName);
        roleInfo.setCreateTime(regTime);
        roleInfo.setLevelTime(String.valueOf(System.currentTimeMillis() / 1000));
        return roleInfo;
    }

    /**
     * Parses the role JSON, whose "level" key fills roleLevel, into the shared fields and reports
     * a role-creation event. Fields are assigned one at a time, so if a later key is missing, the
     * earlier fields stay updated, JSONException skips setRoleInfo, and the error is only logged.
     */
    @Override
    public void createRole(final String data) {
        showLog("---createRole---");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(data);

                    showLog("创建角色->data:" + data);

                    roleId = obj.getString("roleId");
                    roleName = obj.getString("roleName");
                    roleLevel = obj.getString("level");
                    serverId = obj.getString("serverId");
                    serverName = obj.getString("serverName");
                    diamond = obj.getString("diamond");
                    guildName = obj.getString("guildName");
                    vipLevel = obj.getString("vipLevel");
                    regTime = obj.getString("regTime");

                    showLog("createRole->roleId:" + roleId
                            + ",roleName:" + roleName
                            + ",roleLevel:" + roleLevel
                            + ",serverId:" + serverId
                            + ",serverName:" + serverName
                            + ",diamond:" + diamond
                            + ",vipLevel:" + vipLevel
                            + ",regTime:" + regTime
                            + ",guildName:" + guildName
                    );
                    // getRoleInfo runs after all nine assignments, so the SDK receives the values
                    // just parsed.
                    FqGame.getInstance().setRoleInfo(activity, RoleImpl.TYPE_ROLE_CREATE, getRoleInfo());
                } catch (JSONException e) {
                    Log.e(TAG, "创建角色异常->data:" + data);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same parsing as createRole, with the same partial-update behavior on a missing key. It
     * reports the role entering the game with TYPE_ROLE_ENTER.
     */
    @Override
    public void enterScene(final String data) {
        showLog("---enterScene---");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(data);

                    showLog("进入游戏->data:" + data);

                    roleId = obj.getString("roleId");
                    roleName = obj.getString("roleName");
                    roleLevel = obj.getString("level");
                    serverId = obj.getString("serverId");
                    serverName = obj.getString("serverName");
                    diamond = obj.getString("diamond");
                    guildName = obj.getString("guildName");
                    vipLevel = obj.getString("vipLevel");
                    regTime = obj.getString("regTime");

                    showLog("enterScene->roleId:" + roleId
                            + ",roleName:" + roleName
                            + ",roleLevel:" + roleLevel
                            + ",serverId:" + serverId
                            + ",serverName:" + serverName
                            + ",diamond:" + diamond
                            + ",vipLevel:" + vipLevel
                            + ",regTime:" + regTime
                            + ",guildName:" + guildName
                    );
                    FqGame.getInstance().setRoleInfo(activity, RoleImpl.TYPE_ROLE_ENTER, getRoleInfo());
                } catch (JSONException e) {
                    Log.e(TAG, "进入游戏异常->data:" + data);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same parsing as createRole, reported as a level-up with TYPE_ROLE_LEVEL_UP. Each call
     * replaces every shared field, not only the level.
     */
    @Override
    public void roleUpgrade(final String data) {
        showLog("---roleUpgrade---");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(data);

                    showLog("角色升级->data:" + data);

                    roleId = obj.getString("roleId");
                    roleName = obj.getString("roleName");
                    roleLevel = obj.getString("level");
                    serverId = obj.getString("serverId");
                    serverName = obj.getString("serverName");
                    diamond = obj.getString("diamond");
                    guildName = obj.getString("guildName");
                    vipLevel = obj.getString("vipLevel");
                    regTime = obj.getString("regTime");

                    showLog("roleUpgrade->roleId:" + roleId
                            + ",roleName:" + roleName
                            + ",roleLevel:" + roleLevel
                            + ",serverId:" + serverId
                            + ",serverName:" + serverName
                            + ",diamond:" + diamond
                            + ",vipLevel:" + vipLevel
                            + ",regTime:" + regTime
                            + ",guildName:" + guildName
                    );
                    FqGame.getInstance().setRoleInfo(activity, RoleImpl.TYPE_ROLE_LEVEL_UP, getRoleInfo());
                } catch (JSONException e) {
                    Log.e(TAG, "角色升级异常->data:" + data);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Every log message in this class passes through here, so flipping isDebug changes all of them
     * between a Toast and Log.d.
     */
    private void showLog(String message) {
        if (isDebug)
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        else
            Log.d(TAG, message);
    }

    /**
     * Runs the base class teardown first, then lets the SDK release its per-activity state.
     */
    @Override
    public void destroy() {
        super.destroy();
        FqGame.getInstance().onDestroy(activity);
    }

    /**
     * Forwards every activity result to the SDK after the base class handles it, so the SDK can
     * finish flows it started from this activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FqGame.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
