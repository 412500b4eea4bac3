/*
 * Gathers the SDK's shared string constants: the version and tag, the name of the config file and
 * its keys, the API base address, and the names of layout, view, image and text resources the SDK
 * uses. The API base is read from a system property once, when the class loads, so setting the
 * property later has no effect. The private constructor means the class is never instantiated and
 * only serves as a holder for constants.
 */
package com.dalvibex.international.sdk.config;

/**
 * 常量统一类
 */
public class Constants {

    // sdk版本号
    public static final String SDK_VERSION = "1.0.0";
    // sdk标记
    public static final String SDK_TAG = "fq";
    // sdk配置文件名
    public static final String SDK_AS_CONFIG_NAME = "FqConfig";
    // base url: the system property fq.api.base points the SDK at another server (e.g. a local stand-in)
    public static final String API_BASE = System.getProperty("fq.api.base", "https://api.sdk-host.example/v4");
    // 配置名称
    public static final String CONFIG_NAME = "package_config";
    // app key
    public static final String CONFIG_APP_KEY = "appKey";
    // 渠道ID
    public static final String CONFIG_CHANNEL_ID = "channelAdId";
    // 游戏ID
    public static final String CONFIG_GAME_ID = "packageId";

    /****************************** resource id start ******************************/

    // webView ID
    public static final String WEB_VIEW_ID = "wan_webView";
    // update提示
    public static final String STR_UPDATE = "wan_tips_update";
    /**
     * Button texts for the update prompt, beside STR_UPDATE.
     */
    public static final String STR_DOWNLOAD = "wan_tips_download";
    public static final String STR_CANCEL = "wan_tips_cancel";
    // 下载失败提示
    public static final String TOAST_DOWNLOAD_ERROR = "wan_tips_download_error";


    // float logo view
    public static final String LAYOUT_FLOAT_LOGO = "fq_view_float";
    /**
     * Two backgrounds for the float logo, one for each screen edge.
     */
    public static final String IMG_FLOAT_LOGO_LEFT = "wan_img_float_logo_bg_left";
    public static final String IMG_FLOAT_LOGO_RIGHT = "wan_img_float_logo_bg_right";
    // float menu view
    public static final String LAYOUT_FLOAT_MENU = "fq_view_float_menu";
    /**
     * Close images for the float menu, in right and left forms to match the side where the menu
     * opens.
     */
    public static final String IMG_FLOAT_MENU_RIGHT_CLOSE = "wan_img_float_right";
    public static final String IMG_FLOAT_MENU_LEFT_CLOSE = "wan_img_float_left";
    /**
     * The list inside the float menu, with its item layout and the view names that layout holds.
     */
    public static final String RECYCLER_FLOAT_MENU_LIST = "wan_recycler_float_menu";
    public static final String LAYOUT_ADAPTER_FLOAT_MENU = "fq_adapter_float_menu";
    public static final String IMG_FLOAT_MENU_ADAPTER_IMAGE = "wan_img_float_menu";
    public static final String IMG_FLOAT_MENU_ADAPTER_MSG = "wan_img_float_menu_msg";

    // login
    public static final String TOAST_LOGIN_IN_VAIL = "wan_tips_login_in_vail";

    // screen shot
    public static final String LAYOUT_WEB_ACTIVITY = "fq_activity_common";
    /**
     * The names are kept exactly as they are: the screenshot screen uses this layout name as
     * given.
     */
    public static final String LAYOUT_SCREEN_SHOT = "fq_fragment_register";
    /**
     * These are resource names kept as plain strings, not generated R ids, so each must match its
     * resource entry letter for letter.
     */
    public static final String TOAST_PERMISSION_STORAGE = "wan_toast_permission_storage";
    public static final String TOAST_PERMISSION_CAMERA = "wan_toast_permission_camera";
    public static final String ET_SCREEN_SHOT_ACCOUNT = "wan_et_account";
    public static final String ET_SCREEN_SHOT_PASSWORD = "wan_et_password";
    public static final String TOAST_SCREEN_SHOT_OK = "wan_toast_screen_shot_ok";
    public static final String TV_SCREEN_SHOT_TIP_ACCOUNT = "wan_tv_account";
    public static final String TV_SCREEN_SHOT_TIP_PASSWORD = "wan_tv_password";
    public static final String TV_SCREEN_SHOT_TIP_TITLE = "wan_tv_title";
    public static final String TV_SCREEN_SHOT_TIP_FUN = "wan_tv_have_fun";

    /****************************** resource id end ******************************/

    /*
     * 构造器私有化
     */
    private Constants() {
    }
}
