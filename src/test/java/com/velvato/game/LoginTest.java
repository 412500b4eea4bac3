/*
 * Robolectric tests of the SDK's login page and related flows against a stub server. The page is
 * driven through its script bridge, box(page).H5GameMutually(name, json), and replies to the page
 * are read as the last javascript: URL loaded into its WebView. Outcomes show up as Unity,
 * Facebook, Adjust and SDK log lines, toasts, started intents, clipboard content and roles stored
 * by the stub server. The tests cover login and its failures, the page's Facebook login, sharing,
 * file picking, downloads and error page, screenshots, the logout paths, role upload, the exit
 * dialog and event counting.
 */
package com.velvato.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvibex.international.sdk.FqGame;
import com.dalvibex.international.sdk.bean.UserInfo;
import com.dalvibex.international.sdk.callback.UserCallback;
import com.dalvibex.international.sdk.http.Api;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.FileUtils;
import com.dalvibex.international.sdk.utils.SpUtil;
import com.facebook.AccessToken;
import com.velvato.game.sdks.GameSDKManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.SdkServer;

public class LoginTest extends SdkTestBase {
    /**
     * A role as the game passes it, with every value a string.
     * createRoleReachesServerAndLaterPages checks how each field is renamed on the server, for
     * example roleName to role_name.
     */
    static final String ROLE = "{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"level\":\"7\",\"serverId\":\"3\",\"serverName\":\"S3\","
            + "\"diamond\":\"50\",\"guildName\":\"G\",\"vipLevel\":\"2\",\"regTime\":\"1765950000\"}";
    /**
     * The Unity log line that every logout path produces; tests count exact matches of it to tell
     * one logout from two.
     */
    static final String LOGOUT = "driver.ShowTencentLoginView(other)";

    /**
     * Only the latest toast is visible, so each check must come right after the action that shows
     * it.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String js(WebActivity page) {
        // Replies to the page arrive as loaded javascript: URLs, so the last loaded URL is the
        // last reply.
        return shadowOf(webView(page)).getLastLoadedUrl();
    }

    static long count(String tag, String msg) {
        // Counts lines equal to msg, so each repeated logout adds one.
        return logs(tag).stream().filter(msg::equals).count();
    }

    @Test
    public void loginFetchesTokenOpensPageAndSendsUserToUnity() {
        GameActivity game = startGame();
        // With no stored token, login has to fetch one before the page can open.
        SpUtil.setSdkToken(null);
        // Clears earlier starts so that the first intent seen is the login page.
        shadowOf(game).clearNextStartedActivities();
        GameSDKManager.login();
        // A one-slot array lets the polling lambda hand out the intent it found.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(game).peekNextStartedActivity()) != null);
        assertFalse(SpUtil.getSdkToken().isEmpty());
        // The page URL is the SDK home URL with the token appended directly.
        assertEquals(Api.URL_SDK_HOME + SpUtil.getSdkToken(), started[0].getStringExtra("WEB_URL"));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, started[0]).setup().get();
        box(page).H5GameMutually("loginSuccess", USER);
        // loginSuccess hands over the user, and closeLoginWindow ends the page; the Unity message
        // arrives after this.
        box(page).H5GameMutually("closeLoginWindow", "{}");
        await(() -> logged("Unity", "OnLoginInfo"));
        // uid, sign and timestamp must match those in USER and are sent as the JSON shown.
        assertTrue(logs("Unity").contains("driver.OnLoginInfo({\"uid\":\"10086\",\"sign\":\"s1gn\",\"timestamp\":\"1765950000\"})"));
        assertTrue(page.isFinishing());
        // The same login also logs registration events to Adjust and Facebook.
        assertTrue(logged("Adjust", "event demoregister"));
        assertTrue(logged("Facebook", "fb_mobile_complete_registration"));
    }

    @Test
    public void loginBeforeInitAndBackOnPageFail() {
        List<String> errors = new ArrayList<>();
        // Collects login errors only; the other callbacks do nothing.
        FqGame.getInstance().setUserCallback(new UserCallback() {
            public void onLogout() {}
            public void onLoginSuccess(UserInfo user) {}
            public void onLoginError(String msg) { errors.add(msg); }
        });
        // This runs before the test starts the game, so the SDK is not initialised and login
        // reports the error through onLoginError instead of opening a page.
        FqGame.getInstance().login(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(Arrays.asList("login error : can't login before sdk init"), errors);

        WebActivity page = loginPage(startGame());
        // Back on the login page counts as a cancelled login: the failure is logged to Unity and
        // the page finishes.
        page.onBackPressed();
        assertTrue(logs("Unity").contains("SDK登录失败cancel"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageFacebookLoginCopyAndExtraDataOfSameOrigin() {
        WebActivity page = loginPage(startGame());
        // Without a current Facebook token, the reply carries result 0.
        box(page).H5GameMutually("facebookLogin", "{\"type\":\"fb\"}");
        await(() -> js(page).startsWith("javascript:facebookLoginResult("));
        assertTrue(js(page).contains("\"result\":0"));
        // A token expiring at Long.MAX_VALUE never runs out, so the second request succeeds with
        // result 1 and the token in the reply.
        AccessToken.setCurrentAccessToken(new AccessToken("fbtoken", Long.MAX_VALUE));
        box(page).H5GameMutually("facebookLogin", "{\"type\":\"fb\"}");
        await(() -> js(page).contains("\"result\":1"));
        assertTrue(js(page).contains("fbtoken"));

        // copy puts the text on the clipboard and confirms with a toast.
        box(page).H5GameMutually("copy", "{\"content\":\"acc-42\"}");
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("acc-42", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to the clipboard", toast());

        WebView view = webView(page);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The page is told it is on a foreign host. getExtraData then goes unanswered, so the last
        // reply stays the Facebook one.
        client.onPageStarted(view, "http://evil.example/home/index", null);
        box(page).H5GameMutually("getExtraData", "{}");
        assertFalse(js(page).contains("getExtraData"));
        // Same origin as the stub server but a different path. The reply does come, so the check
        // is on origin, not path.
        client.onPageStarted(view, SdkServer.start() + "/home/other", null);
        box(page).H5GameMutually("getExtraData", "{}");
        // The extra data goes back inside single quotes as getExtraData's argument.
        assertEquals("javascript:getExtraData('" + page.getIntent().getStringExtra("WEB_EXTRA") + "')", js(page));
    }

    @Test
    public void pageShareFileChooserDownloadAndLoadError() throws Exception {
        WebActivity page = loginPage(startGame());
        box(page).H5GameMutually("facebookShare", "{\"msg\":\"Join me\",\"url\":\"http://x.example/s\"}");
        // Sharing starts a chooser wrapping an ACTION_SEND whose text holds both the message and
        // the link.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Join me"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://x.example/s"));

        WebView view = webView(page);
        List<Uri[]> got = new ArrayList<>();
        ValueCallback<Uri[]> cb = got::add;
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, cb, null);
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri picked = Uri.parse("content://media/picked/1");
        byte[] bytes = {1, 2, 3, 4};
        // The shadow resolver serves these four bytes for the picked Uri.
        shadowOf(page.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes));
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The page receives a file: Uri to a copy rather than the content: Uri, and the copy holds
        // the same bytes.
        assertEquals("file", got.get(0)[0].getScheme());
        assertArrayEquals(bytes, Files.readAllBytes(new File(got.get(0)[0].getPath()).toPath()));
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, cb, null);
        pick = shadowOf(page).getNextStartedActivityForResult().intent;
        // A cancelled pick still calls back, with null, so the page is not left waiting; got then
        // holds two entries.
        shadowOf(page).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(2, got.size());
        assertNull(got.get(1));

        // A download started from the page is handed to DownloadManager as one request.
        shadowOf(view).getDownloadListener().onDownloadStart("http://x.example/f/game.apk", "ua", "", "", 10);
        DownloadManager dm = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("download enqueued", 1, shadowOf(dm).getRequestCount());

        // Only whether the failing request is for the main frame changes the outcome; this error
        // is shared by both calls.
        WebResourceError offline = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "offline"; }
        };
        shadowOf(view).getWebViewClient().onReceivedError(view, request(false), offline);
        // An error in a subresource, where isForMainFrame is false, leaves the page loaded.
        assertNotEquals("an image that fails keeps the page", "file:///android_asset/page/404.html", js(page));
        shadowOf(view).getWebViewClient().onReceivedError(view, request(true), offline);
        // A main-frame error swaps in the bundled 404 page, and its closeErrorPage finishes the
        // activity.
        assertEquals("file:///android_asset/page/404.html", js(page));
        box(page).H5GameMutually("closeErrorPage", "{}");
        assertTrue(page.isFinishing());
    }

    static WebResourceRequest request(boolean mainFrame) {
        // Only isForMainFrame varies; the other answers are fixed.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://x.example/"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void screenshotNeedsStoragePermissionThenSaves() throws Exception {
        GameActivity game = startGame();
        WebActivity page = loginPage(game);
        // On the first call, the storage permission is requested from the game activity, not from
        // the page, with request code 1.
        box(page).H5GameMutually("screenshot", "{\"username\":\"u1\",\"password\":\"p1\"}");
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // With a rationale due, the second call shows the rationale toast.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        box(page).H5GameMutually("screenshot", "{\"username\":\"u1\",\"password\":\"p1\"}");
        assertEquals("Please allow storage access to save the screenshot", toast());
        // The quick-register view is drawn and written as a PNG to the gallery folder; the gallery insert that
        // follows decodes it again, which Robolectric's default graphics mode cannot do, so it stops there.
        Field path = FileUtils.class.getDeclaredField("imgPath");
        // imgPath is private and static, so reflection reads the folder the screenshot is written
        // to.
        path.setAccessible(true);
        File folder = new File((String) path.get(null));
        // Only PNGs stamped at or after this moment count, so files from earlier runs are ignored.
        long before = System.currentTimeMillis();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        box(page).H5GameMutually("screenshot", "{\"username\":\"u1\",\"password\":\"p1\"}");
        // File names are read as milliseconds before the first dot, so a PNG there with a
        // non-numeric name would throw.
        File[] shots = folder.listFiles((dir, name) -> name.endsWith(".png") && Long.parseLong(name.split("\\.")[0]) >= before);
        assertEquals(1, shots.length);
        assertTrue(shots[0].length() > 0);
    }

    @Test
    public void logoutSendsUnityToLoginView() {
        GameActivity game = startGame();
        login(game, USER);
        GameSDKManager.logout();
        // One logout gives exactly one LOGOUT line.
        assertEquals(1, count("Unity", LOGOUT));
    }

    @Test
    public void pageSwitchUserServerErrno2AndTokenInvalidLogOut() {
        GameActivity game = startGame();
        // switchUser from the page logs out once.
        box(login(game, USER)).H5GameMutually("switchUser", "{}");
        assertEquals(1, count("Unity", LOGOUT));

        WebActivity page = login(game, USER);
        // A token the server rejects makes the role upload fail with the token error.
        SpUtil.setSdkToken("stale");
        GameSDKManager.createRole(ROLE);
        await(() -> logged("fqSdk", "upload role info error: token invaild"));
        // Right after the error the count is still 1, because the expired-login logout is delayed.
        assertEquals(1, count("Unity", LOGOUT));
        // Advancing the main looper by two seconds runs the delayed step, which shows a toast and
        // logs the second LOGOUT.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Your login has expired, please log in again", toast());
        assertEquals(2, count("Unity", LOGOUT));

        SpUtil.setSdkToken("t2");
        // tokenInvaild from the page logs out at once and clears the stored token, leaving it null
        // or empty.
        box(page).H5GameMutually("tokenInvaild", "{}");
        assertEquals(3, count("Unity", LOGOUT));
        assertTrue(SpUtil.getSdkToken() == null || SpUtil.getSdkToken().isEmpty());
    }

    @Test
    public void createRoleReachesServerAndLaterPages() throws Exception {
        GameActivity game = startGame();
        login(game, USER);
        // The Java text puts O'Hero \"Neo\" into the JSON, which decodes to O'Hero "Neo": a name
        // with a single quote and double quotes.
        GameSDKManager.createRole(ROLE.replace("Hero", "O'Hero \\\"Neo\\\""));
        await(() -> SdkServer.role("r1") != null);
        JSONObject role = SdkServer.role("r1");
        // The server receives type "1" and the fields under the names in keys, with the decoded
        // name.
        assertEquals("1", role.getString("type"));
        String[] keys = {"role_name", "role_level", "zone_id", "zone_name", "balance", "party_name", "vip", "create_time"};
        String[] values = {"O'Hero \"Neo\"", "7", "3", "S3", "50", "G", "2", "1765950000"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], values[i], role.getString(keys[i]));
        }
        // A float page opened afterwards carries the role in its extra data under
        // roleInfo.role_id.
        WebActivity.openWebFloatView(game, "http://x.example/float");
        Intent intent = shadowOf(game).getNextStartedActivity();
        JSONObject extra = new JSONObject(intent.getStringExtra("WEB_EXTRA"));
        assertEquals("r1", extra.getJSONObject("roleInfo").getString("role_id"));
        // the page script gets the extra data whole, as one quoted string
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        shadowOf(webView(page)).getWebViewClient().onPageStarted(webView(page), "http://x.example/float", null);
        box(page).H5GameMutually("getExtraData", "{}");
        // Strips the javascript:getExtraData('…') wrapper, leaving the quoted argument.
        String quoted = js(page).replaceFirst("^javascript:getExtraData\\('(.*)'\\)$", "$1");
        // Once every backslash pair is removed, no single quote may remain, so the name's quote
        // cannot close the script's string early.
        assertFalse(quoted, quoted.replaceAll("\\\\.", "").contains("'"));
        // Undoing each backslash escape gives back the extra data exactly.
        assertEquals(intent.getStringExtra("WEB_EXTRA"), quoted.replaceAll("\\\\(.)", "$1"));
    }

    @Test
    public void roleBeforeLoginOnlyToasts() {
        startGame();
        // A distinct role id, so the later lookup sees only this attempt.
        GameSDKManager.createRole(ROLE.replace("r1", "r0"));
        // Before login, the role is refused with a toast.
        assertEquals("setRoleInfo error : you haven't login", toast());
        // settle lets any upload happen first, so the null lookup shows that none was sent.
        settle();
        assertNull(SdkServer.role("r0"));
    }

    @Test
    public void exitDialogOkCallsBackAndCancelDismisses() {
        // A plain activity is enough, since the exit dialog needs no game.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        int[] exits = {0};
        FqGame.getInstance().exit(game, () -> exits[0]++);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to quit the game?", shadowOf(dialog).getMessage().toString());
        // OK runs the callback once.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, exits[0]);
        FqGame.getInstance().exit(game, () -> exits[0]++);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel dismisses the dialog without calling back, so the count stays at 1.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, exits[0]);
    }

    @Test
    public void eventCountLogsToFacebookButDropsEmptyName() {
        Bundle params = new Bundle();
        params.putString("level", "5");
        // The event name and each bundle entry appear in one Facebook log line.
        FqGame.getInstance().eventCount("level_up", params);
        assertTrue(logged("Facebook", "event level_up level=5"));
        int before = logs("Facebook").size();
        // An empty name adds no Facebook log line.
        FqGame.getInstance().eventCount("", params);
        assertEquals(before, logs("Facebook").size());
    }
}
