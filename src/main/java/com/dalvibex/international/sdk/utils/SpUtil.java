/*
 * Keeps SDK settings and device identifiers in one private SharedPreferences file named by
 * DATA_KEY. A generic put/get pair picks the typed accessor from each value's runtime type.
 * Per-user values such as role info and float-menu state add the current getUserId value to their
 * key, so setUserId has to run first for them to stay separate per user. Device identifiers are
 * fetched from DeviceUtils once and then cached, while brand, model and API level fall back to
 * live device values when nothing is stored. Every write goes through SharedPreferencesCompat,
 * which prefers apply over commit.
 */
package com.dalvibex.international.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.dalvibex.international.sdk.config.ConfigUtil;

import java.lang.reflect.Method;

public class SpUtil {
    public static final String CHANNEL_KEY = "fq_channel_key";
    public static final String CHANNEL_ID = "fq_channel_id";
    public static final String PERMISSION_CAMERA = "fq_permission_camera";
    public static final String GAME_ID = "fq_game_id";
    private final static String DATA_KEY = "fq_game_hw_info";
    private final static String PHONE_BRAND = "fq_brand";
    private final static String PHONE_MODEL = "fq_model";
    private final static String PHONE_API = "fq_sdk_version";
    private static final String TAG = "fq";
    private static final String SDK_CACHE = "fq_sdk_cache";
    private static final String SDK_TOKEN = "fq_sdk_token";
    private final static String PHONE_IMEI = "fq_iMei";
    private final static String PHONE_MAC = "fq_mac";
    private final static String PHONE_RANDOM_ID = "fq_randomId";
    private final static String USER_ID = "fq_user_id";
    private final static String FLOAT_MSG = "fq_floatMsg";
    private final static String ROLE_INFO = "fq_role_info";
    private final static String FACEBOOK_NIKE_NAME = "fq_facebook_nike_name";
    private static final String GOOGLE_AD_ID = "fq_google_ad_id";
    private static final String GOOGLE_PAY_KEY = "fq_google_pay_key";
    private final static String LOGO_SHOW = "fq_show_ltd";
    private final static String  PAY_OFFLINE_URL = "fq_pay_offline_url";

    private SpUtil() {
    }

    public static void setPayOfflineUrl(String url) {
        put(PAY_OFFLINE_URL, url);
    }

    public static String getPayOfflineUrl() {
        return (String) get(PAY_OFFLINE_URL, "");
    }

    public static void setFacebookNikeName(String nikeName){
        put(FACEBOOK_NIKE_NAME, nikeName);
    }

    public static String getFacebookNikeName(){
        return (String) get(FACEBOOK_NIKE_NAME,"");
    }

    public static void setRoleInfo(String roleInfo){
        // With user id "123" the key is "fq_role_info123". Before any id is set, "" is appended,
        // so every user shares "fq_role_info".
        put(ROLE_INFO + getUserId(), roleInfo);
    }

    public static String getRoleInfo(){
        return (String) get(ROLE_INFO + getUserId(),"");
    }
    public static void setUserId(String userId){
        put(USER_ID, userId);
    }

    public static String getUserId(){
        return (String) get(USER_ID, "");
    }

    public static void setLogoShowMsg(String show_ltd){
        put(LOGO_SHOW, show_ltd);
    }

    public static String getLogoShow(){
        return (String) get(LOGO_SHOW, "0");
    }

    /**
     * An empty or "0" time gives false. A time that differs from the stored one is saved, resets
     * the click flag and gives true. The same time gives true until setFloatMenuClick(type, true).
     * Example: stored "100", call with "200": "200" is stored and the call returns true, and later
     * calls with "200" keep returning true until a click is recorded.
     */
    public static boolean hasFloatMenuMsg(String type, String time) {
        String localTime = getFloatMenuMsgTime(type);
        if (TextUtils.isEmpty(time) || "0".equals(time)) {
            return false;
        } else if (!time.equals(localTime)) {
            setFloatMenuMsgTime(type, time);
            setFloatMenuClick(type, false);
            return true;
        } else {
            return !isFloatMenuClick(type);
        }
    }

    private static String getFloatMenuMsgTime(String type) {
        // Key is type, "_time" and the user id, such as "gift_time123"; the default "0" matches no
        // real time passed to hasFloatMenuMsg.
        return (String) get(type + "_time" + getUserId(), "0");
    }

    private static void setFloatMenuMsgTime(String type, String time) {
        put(type + "_time" + getUserId(), time);
    }

    private static boolean isFloatMenuClick(String type) {
        return (boolean) get(type + "_click" + getUserId(), false);
    }

    public static void setFloatMenuClick(String type, boolean isClick){
        put(type + "_click" + getUserId(), isClick);
    }

    public static boolean hasFloatMsg(){
        return (boolean) get(FLOAT_MSG + getUserId(), false);
    }

    public static void setFloatMsg(boolean hasMsg){
        put(FLOAT_MSG + getUserId(), hasMsg);
    }

    public static String getGoogleADID() {
        return (String) get(GOOGLE_AD_ID, "");
    }

    public static void setGoogleADID(String googleADID) {
        put(GOOGLE_AD_ID, googleADID);
    }

    public static String getGooglePayKey(){
        return (String) get(GOOGLE_PAY_KEY, "");
    }
    public static void setGooglePayKey(String payKey){
        put(GOOGLE_PAY_KEY, payKey);
    }

    public static String getGameId() {
        return (String) get(GAME_ID, "");
    }
    public static String getChannelId() {
        return (String) get(CHANNEL_ID, "");
    }

    public static String getFqAppKey() {
        String appKey = ConfigUtil.instance().getChannelKey();
        // A stored channel key wins; the ConfigUtil value is only the default.
        return (String) get(CHANNEL_KEY, appKey);
    }

    public static String getSdkToken() {
        return (String) get(SDK_TOKEN, "");
    }
    public static void setSdkToken(String sdkToken) {
        put(SDK_TOKEN, sdkToken);
    }

    public static String getSdkCache() {
        return (String) get(SDK_CACHE, "");
    }

    public static void setSdkCache(String sdkCache) {
        put(SDK_CACHE, sdkCache);
    }

    public static String getPhoneBrand() {
        String brand = DeviceUtils.getManufacturer();
        return (String) get(PHONE_BRAND, brand);
    }

    public static String getPhoneModel() {
        String model = DeviceUtils.getModel();
        return (String) get(PHONE_MODEL, model);
    }

    public static int getPhoneApi() {
        Integer sdkInt = Build.VERSION.SDK_INT;
        // The Integer default makes get use getInt, so whatever is stored under PHONE_API must be
        // an int.
        return (int) get(PHONE_API, sdkInt);
    }

    public static String getPhoneIMei() {
        String iMei = (String) get(PHONE_IMEI, "");
        // The value is fetched again and stored whenever the key is absent or holds an empty
        // string, so an empty result from DeviceUtils is retried on the next call.
        if (!contains(PHONE_IMEI) || TextUtils.isEmpty(iMei)) {
            iMei = DeviceUtils.getIMei();
            put(PHONE_IMEI, iMei);
        }
        return iMei;
    }

    public static String getPhoneMac() {
        String mac = (String) get(PHONE_MAC, "");
        if (!contains(PHONE_MAC) || TextUtils.isEmpty(mac)) {
            mac = DeviceUtils.getMac();
            put(PHONE_MAC, mac);
        }
        return mac;
    }

    public static String getPhoneRandomId() {
        String randomId = (String) get(PHONE_RANDOM_ID, "");
        if (!contains(PHONE_RANDOM_ID) || TextUtils.isEmpty(randomId)) {
            randomId = DeviceUtils.getRandomId();
            put(PHONE_RANDOM_ID, randomId);
        }
        return randomId;
    }

    public static String getPhoneNetType() {
        return NetUtils.getNetType();
    }

    private static SharedPreferences getSpInstance() {
        // Looked up on every call, so AppUtils must already hold a Context.
        return AppUtils.getContext().getSharedPreferences(DATA_KEY, Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return getSpInstance().contains(key);
    }

    public static void remove(String key) {
        SharedPreferences sp = getSpInstance();
        // An absent key is skipped, so no write is made.
        if (sp.contains(key)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            SharedPreferencesCompat.apply(editor);
        }
    }

    /**
     * The branch is chosen by the runtime type. Passing null calls putString with null, which
     * SharedPreferences treats as removing the key. Any other type is stored as its toString text,
     * so a Double 1.5 becomes "1.5".
     */
    public static void put(String key, Object object) {
        SharedPreferences sp = getSpInstance();
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object == null) {
            editor.putString(key, null);
        } else {
            editor.putString(key, object.toString());
        }
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * The type of the default picks the accessor, so callers must pass a default of the stored
     * type; get(key, 0) reads with getInt. A null default or one of another type, such as a
     * Double, returns null without reading. The casts in the getters above rely on this.
     */
    public static Object get(String key, Object defaultObject) {
        SharedPreferences sp = getSpInstance();
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            return null;
        }
    }


    /**
     * Finds Editor.apply by reflection once, when the class loads, and uses commit when apply is
     * missing or fails.
     */
    private static class SharedPreferencesCompat {
        private static final Method sApplyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            // A null result here makes apply below go straight to commit.
            return null;
        }

        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (Exception e) {
            }
            // Reached only when apply is absent or threw; commit writes synchronously.
            editor.commit();
        }
    }
}
