/*
 * Hosts the SDK's login, floating-menu and payment screens in a WebView and bridges the page's
 * script calls back into the native login, payment and event-reporting code. Callers use one of
 * three static openers, which pack a URL, a screen type and a JSON blob of player and device data
 * into an Intent. onCreate then loads that URL with page, download and file-chooser callbacks
 * attached. The page talks back through H5GameMutually, which dispatches on an action string, and
 * it receives data or login results via callJsMethod. The screen type in webType decides what Back
 * and cancel do, and userInfo, set by the page's loginSuccess action, decides whether closing the
 * login screen reports success or failure.
 */
package com.dalvibex.international.sdk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.bean.UserInfo;
import com.dalvibex.international.sdk.facebook.FacebookLoginCallback;
import com.dalvibex.international.sdk.facebook.FacebookSdk;
import com.dalvibex.international.sdk.impl.LoginImpl;
import com.dalvibex.international.sdk.impl.PayImpl;
import com.dalvibex.international.sdk.utils.AdjustHelper;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.FileUtils;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.PhotoUtils;
import com.dalvibex.international.sdk.utils.SpUtil;
import com.dalvibex.international.sdk.utils.ToastUtil;
import com.dalvibex.international.sdk.web.WanWebChromeClient;
import com.dalvibex.international.sdk.web.WanWebViewClient;
import com.dalvibex.international.sdk.web.WebHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity {

    /**
     * Intent extra keys that carry the URL, screen type and JSON payload from openWebActivity to
     * initView.
     */
    private static final String TAG_URL = "WEB_URL";
    private static final String TAG_TYPE = "WEB_TYPE";
    private static final String TAG_EXTRA = "WEB_EXTRA";
    /**
     * Screen types. doBack compares webType against these with equals, so a type outside them
     * makes Back do nothing.
     */
    public static final String TYPE_LOGIN = "WEB_LOGIN";
    public static final String TYPE_FLOAT = "WEB_FLOAT";
    public static final String TYPE_PAY = "WEB_PAY ";

    private String webType;
    private AndroidForJs androidForJs;
    private String extraData;
    private PhotoUtils photoUtils;
    /**
     * Pending file-chooser callbacks from the page: uploadMessage for the single-Uri
     * openFileChooser forms, uploadMessageAboveL for onShowFileChooser. onActivityResult answers
     * whichever is set and clears it, so the page's chooser is not left waiting.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * JSON the page reports with loginSuccess. A non-empty value means a login completed, which
     * changes how closing and cancelling the login screen behave.
     */
    private String userInfo;
    private ProgressDialog progressDialog;
    /**
     * Set when a main-frame load fails and the bundled error page is shown, so a further failure
     * does not load that page again. The page's closeErrorPage action clears it.
     */
    private boolean isError = false;
    private String webUrl;
    /**
     * URL of the page now loading. onPageStarted writes it on the UI thread and the script bridge
     * reads it on another thread, hence volatile. getExtraData uses it to gate the payload.
     */
    private volatile String pageUrl;


    /**
     * 用浏览器打开登陆界面
     */
    public static void openWebLoginView(Activity context, @NonNull String url) {
        openWebActivity(context, url, TYPE_LOGIN, null);
    }

    /**
     * 用浏览器打开浮标界面
     */
    public static void openWebFloatView(Activity context, @NonNull String url) {
        openWebActivity(context, url, TYPE_FLOAT, null);
    }


    /**
     * 用浏览器打开支付方式选择界面
     */
    public static void openWebPayView(Activity context, @NonNull String url, @NonNull PayInfo payInfo) {
        // The pay screen gets the order JSON under orderInfo, on top of the common player fields
        // that openWebActivity adds.
        Map<String, Object> map = new HashMap<>();
        map.put("orderInfo", payInfo.getJson()); //给浏览器充值界面传入的交易数据
        openWebActivity(context, url, TYPE_PAY, map);
    }


    /**
     * 在WebView中打开指定url的页面
     *
     * @param context  上下文
     * @param url      链接
     * @param type     页面类型  不同的页面类型和游戏方交互不同
     * @param extraMap 传递过去的数据
     */
    private static void openWebActivity(Activity context, @NonNull String url, @NonNull String type, Map<String, Object> extraMap) {
        // An empty URL stops here with a toast, so no activity starts.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showShort("sever data error...");
            return;
        }

        Map<String, Object> data = new HashMap<>();
        // Caller-supplied entries go in first, so the common keys put below overwrite any entry
        // with the same name.
        if (extraMap != null)
            data.putAll(extraMap);
        //除登陆界面不需要，其它界面默认都要传入以下数据
        if (!type.equals(TYPE_LOGIN)) {
            //玩家id
            data.put("uid", SpUtil.getUserId());

            //facebook登陆后传入昵称,如果有
            if (LoginImpl.isFacebook && !TextUtils.isEmpty(SpUtil.getFacebookNikeName()))
                data.put("nikeName", SpUtil.getFacebookNikeName());

            //角色信息
            String roleInfo = SpUtil.getRoleInfo();
            // Role info is stored as a JSON string. If it does not parse, roleInfo is left out
            // rather than sent as raw text.
            JSONObject roleObj = null;
            try {
                roleObj = new JSONObject(roleInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (roleObj != null)
                data.put("roleInfo", roleObj);//角色信息

        }

        //普通登陆的token
        data.put("token", SpUtil.getSdkToken());
        //应用名
        data.put("appName", AppUtils.getAppName());
        //logo闪屏显示
        data.put("show_ltd", SpUtil.getLogoShow());
        //获取语言代号
        data.put("language", AppUtils.getLanguage());
        //获取国家代号
        data.put("country", AppUtils.getCountry());

        // All fields become one JSON string that the page can later fetch through the getExtraData
        // action. A login screen gets token, app name, logo flag, language and country, but no
        // uid, nickname or role.
        String extra = JsonUtils.mapToJsonString(data);

        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(TAG_URL, url);
        intent.putExtra(TAG_TYPE, type);
        intent.putExtra(TAG_EXTRA, extra);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and, below, the WebView are looked up by resource name through BaseActivity
        // helpers.
        setContentView(getLayoutId("fq_activity_common"));
        initView();
    }

    private void initView() {
        //获取页面的类型
        webType = getIntent().getStringExtra(TAG_TYPE);
        extraData = getIntent().getStringExtra(TAG_EXTRA);

        // A missing URL closes the activity at once, before any WebView setup.
        String url = getIntent().getStringExtra(TAG_URL);
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showShort("web url is null!");
            finish();
            return;
        }
        webUrl = url;

        //实例化 Js交互对象
        if (androidForJs == null)
            androidForJs = new AndroidForJs();

        fq_webView = findViewById(getResId("wan_webView"));
        WebHelper.init(context, fq_webView);
        //设置透明背景
        fq_webView.setBackgroundColor(Color.parseColor("#00000000"));

        //注册js交互回调
        fq_webView.addJavascriptInterface(androidForJs, WebHelper.JsName);
        //设置页面加载回调
        fq_webView.setWebViewClient(new WanWebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recording the URL first keeps isSameOrigin checking the page that is now in the
                // view.
                pageUrl = url;
                // One dialog is built lazily and reused for every later page load. Cancelling it
                // with Back runs doBack, so dismissing the spinner acts like leaving the screen.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                            doBack();
                        }
                    });
                }
                dialogShow();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // Only the first main-frame failure swaps in the bundled 404 page. Failing
                // subresources such as images leave the page as it is, and isError stops the
                // fallback from being reloaded if it fails too.
                if (!isError && request.isForMainFrame()) {
                    isError = true;
                    fq_webView.loadUrl("file:///android_asset/page/404.html");
                }
                dialogDismiss();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dialogDismiss();
            }
        });
        //设置文件下载
        fq_webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                //下载
                ToastUtil.showShort("downloading...");
                // Downloads are handed to FileUtils instead of the WebView, and the current page
                // stays where it is.
                FileUtils.download(url);
            }
        });
        //设置文件选择器支持页面
        fq_webView.setWebChromeClient(new WanWebChromeClient() {

            // These openFileChooser overloads carry no @Override. Each one stores the single-Uri
            // callback and opens the same album picker.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                choosePhoto();
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                choosePhoto();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                choosePhoto();

            }

            // Returning true tells the WebView this client owns the chooser and will call
            // filePathCallback later, which onActivityResult does.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                choosePhoto();
                return true;
            }
        });


        //加载页面
        fq_webView.loadUrl(url);
    }

    //当前页面是否与打开的页面同源
    private boolean isSameOrigin(String url) {
        // Origin here means scheme and host compared case-insensitively, plus an exact port match.
        // Uri.getPort gives -1 when no port is written, so a page URL that spells out port 443
        // against an opening URL without a port yields 443 versus -1 and counts as a different
        // origin.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(webUrl))
            return false;
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(webUrl);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(base.getHost())
                && page.getPort() == base.getPort();
    }

    //页面加载loading取消显示
    private void dialogDismiss() {
        // The check avoids touching the dialog on a finishing or destroyed activity, since page
        // callbacks can still arrive after the user has left.
        if (context != null && !context.isDestroyed() && !context.isFinishing()
                && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    //页面加载显示loading
    private void dialogShow() {

        if (context != null && !context.isDestroyed() && !context.isFinishing()
                && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 选择图片
     */
    private void choosePhoto() {
        // PhotoUtils is created on first use. The result of openAlbum comes back through
        // onActivityResult.
        if (photoUtils == null)
            photoUtils = PhotoUtils.getInstance(context);
        photoUtils.openAlbum();
    }


    /**
     * facebook 登陆,通知JS 登录
     *
     * @param type 登陆类型
     */
    private void facebookLogin(String type) {
        // Both callbacks share this map, so type is echoed back to the page together with either
        // result 1, the token and an optional nickname, or result 0.
        final Map<String, Object> map = new HashMap<>(20);
        map.put("type", type);

        FacebookSdk.login(this, new FacebookLoginCallback() {
            @Override
            public void onSuccess(String token, String nikeName) {
                map.put("userToken", token);
                map.put("result", 1);
                if (!TextUtils.isEmpty(nikeName))
                    map.put("nikeName", nikeName);

                String info = JsonUtils.mapToJsonString(map);
                //触发页面回调
                LoginImpl.isFacebook = true;
                callJsMethod("facebookLoginResult", info);

            }

            @Override
            public void onError(String msg) {
                map.put("result", 0);

                String info = JsonUtils.mapToJsonString(map);
                callJsMethod("facebookLoginResult", info);
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Facebook login results also arrive here, so they are forwarded first, whatever the
        // request code.
        FacebookSdk.onActivityResult(requestCode, resultCode, data);

        // A successful album pick is answered as a file Uri. The array callback takes precedence
        // when both callbacks are set.
        if (photoUtils != null && photoUtils.isSuccess(requestCode, resultCode, data)) {
            Uri path = Uri.fromFile(new File(photoUtils.getPhotoPath()));
            if (uploadMessageAboveL != null) {
                Uri[] result = new Uri[]{path};
                uploadMessageAboveL.onReceiveValue(result);
                uploadMessageAboveL = null;
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(path);
                uploadMessage = null;
            }
        }

        // Any result that isSuccess rejects answers the pending choosers with null, so the page
        // can open a chooser again.
        if (photoUtils != null && !photoUtils.isSuccess(requestCode, resultCode, data)) {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    private void doBack() {
        // Back behaviour by screen. The float screen just closes. The login screen reports a
        // cancel and closes only while no login has been reported; otherwise Back is ignored. The
        // pay screen reports a cancel to PayImpl and closes.
        if (webType.equals(TYPE_FLOAT)) {
            finish();
        } else if (webType.equals(TYPE_LOGIN)) {
            if (TextUtils.isEmpty(userInfo)) {
                LoginImpl.getInstance().loginFailed("cancel");
                finish();
            }

        } else if (webType.equals(TYPE_PAY)) {
            PayImpl.getInstance(context).payError("cancel");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling is replaced entirely, so Back never walks the WebView history.
        doBack();
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed here so it does not outlive the window it is attached
        // to.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }


    ///////////////////////////////////////////////////////////////////////////
    // H5 和 android 交互
    ///////////////////////////////////////////////////////////////////////////
    public class AndroidForJs {

        @JavascriptInterface
        public void H5GameMutually(String action, String json) {
            switch (action) {

                // Closing the login window reports success if loginSuccess stored user info
                // earlier, and otherwise a failure carrying the given message.
                case "closeLoginWindow":
                    loginClose("h5 error..");
                    break;
                case "closeFloatWindow":
                    closeWebView();
                    break;
                case "closePayWindow":
                    closeWebView();
                    break;
                // This only stores the data. Success is reported when the page later closes the
                // login window.
                case "loginSuccess":
                    userInfo = json;
                    break;
                case "screenshot":
                    screenshot(json);
                    break;
                case "facebookLogin":
                    String type = JsonUtils.getStringValue(json, "type");
                    facebookLogin(type);
                    break;
                case "copy":
                    String info = JsonUtils.getStringValue(json, "content");

                    LogUtil.i(info);
                    copy(info);
                    break;
                case "switchUser":
                    logout();
                    break;
                case "googlePay":
                    String productId = JsonUtils.getStringValue(json, "productId");
                    String orderId = JsonUtils.getStringValue(json, "orderId");
                    PayImpl.getInstance(context).googlePay(orderId, productId);
                    break;
                case "paySuccess":
                    LogUtil.i("web paySuccess...");
                    String amount = JsonUtils.getStringValue(json, "amount");
                    // orderId reuses the local declared in the googlePay case, because all cases
                    // share one switch scope; it is only assigned here.
                    orderId = JsonUtils.getStringValue(json, "orderId");
                    String currencyCode = JsonUtils.getStringValue(json, "currencyCode");
                    // Purchase events go to both reporting SDKs only when an amount is present.
                    if (!TextUtils.isEmpty(amount)) {
                        FacebookSdk.paySuccess(amount, currencyCode);
                        AdjustHelper.paySuccess(amount, orderId, currencyCode);
                        LogUtil.i("counted :" + orderId + "  currencyCode:" + currencyCode + "  amount：" + amount);
                    } else
                        LogUtil.i("web paySuccess: amount is null");
                    break;
                case "tokenInvaild":
                    LoginImpl.getInstance().setTokenInVail();
                    finish();
                    break;
                case "getExtraData":
                    // The extra JSON holds the token and player data, so it is sent only to a page
                    // on the same origin as the URL the screen was opened with.
                    if (isSameOrigin(pageUrl))
                        callJsMethod("getExtraData", extraData);
                    break;
                case "closeErrorPage":
                    isError = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    break;

                case "facebookShare":
                    String msg = JsonUtils.getStringValue(json, "msg");
                    String url = JsonUtils.getStringValue(json, "url");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FacebookSdk.share(context, msg, url);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        /**
         * Called only from the closeLoginWindow action.
         */
        public void loginClose(String failMsg) {
            if (!TextUtils.isEmpty(userInfo))
                loginSuccess(userInfo);
            else
                LoginImpl.getInstance().loginFailed(failMsg);
            closeWebView();
        }

        private void closeWebView() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        /**
         * Fields are read from the page's JSON as strings. isNewUser and isShowFloat count as true
         * only when exactly "1", so "0", empty or missing all give false.
         */
        private void loginSuccess(String userInfo) {
            String isNewUser = JsonUtils.getStringValue(userInfo, "isNewUser");
            String uid = JsonUtils.getStringValue(userInfo, "uid");
            String timeStamp = JsonUtils.getStringValue(userInfo, "timestamp");
            String sign = JsonUtils.getStringValue(userInfo, "sign");
            String isShowFloat = JsonUtils.getStringValue(userInfo, "isShowFloat");
            LogUtil.i("isNewUser:" + isNewUser + " \nuid:" + uid + " \ntimeStamp:" + timeStamp + " \nsign:" + sign + " \nisShowFloat:" + isShowFloat);

            //注册事件上报
            if ("1".equals(isNewUser)) {
                // Registration events are sent only for new accounts.
                AdjustHelper.registerSuccess();
                FacebookSdk.registerSuccess();
            }

            //保存uid
            SpUtil.setUserId(uid);

            // The uid is saved before LoginImpl is notified, so anything that handler triggers can
            // already read it from SpUtil.
            UserInfo user = new UserInfo();
            user.setSign(sign);
            user.setTimeStamp(timeStamp);
            user.setUid(uid);
            boolean showFloat = !TextUtils.isEmpty(isShowFloat) && "1".equals(isShowFloat);
            LoginImpl.getInstance().loginSuccess(user, showFloat);
        }

        /**
         * Credentials come from the page's JSON under username and password and go to
         * LoginImpl.shotPhoto unchanged.
         */
        private void screenshot(String json) {
            String name = JsonUtils.getStringValue(json, "username");
            String password = JsonUtils.getStringValue(json, "password");
            LoginImpl.getInstance().shotPhoto(name, password);
        }

        /**
         * Invoked by the switchUser action. The web screen stays open afterwards.
         */
        private void logout() {
            LoginImpl.getInstance().logoutSuccess();
        }
    }
}
