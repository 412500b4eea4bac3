/*
 * Base for the Robolectric tests: starts SdkServer when the class loads, clears before each test
 * the static fields that hold the app's and SDK's singletons and flags, and offers helpers that
 * launch the game, log in through the web login page's AndroidBox bridge and wait on the main
 * looper. Tests read results from ShadowLog by tag, and Recorder takes the place of the manager's
 * SDK object to capture the calls it receives.
 */
package com.velvato.game;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dalvibex.international.sdk.FqGame;
import com.dalvibex.international.sdk.impl.InitImpl;
import com.dalvibex.international.sdk.impl.LoginImpl;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.facebook.AccessToken;
import com.dalvibex.international.sdk.googlepay.util.IabHelper;
import com.velvato.game.anticheat.AnticheatManager;
import com.velvato.game.sdks.GameSDKInterface;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.SdkServer;

/** Starts the stand-in server and gives every test a fresh SDK: the app's singletons outlive a test in Robolectric. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * JSON handed to loginSuccess in login(); every value, the numbers included, is a string.
     */
    public static final String USER = "{\"uid\":\"10086\",\"sign\":\"s1gn\",\"timestamp\":\"1765950000\",\"isNewUser\":\"1\",\"isShowFloat\":\"0\"}";

    static {
        // In a static block the server starts once when the class loads, not once per test.
        SdkServer.start();
    }

    @Before
    public void resetState() throws Exception {
        String sdk = "com.dalvibex.international.sdk.";
        // Each entry is "class#field": the part before # names the class to load, the part after
        // the static field set to null.
        for (String f : new String[]{"com.velvato.game.sdks.GameSDKManager#_instance", "com.velvato.game.GameActivity#This",
                sdk + "base.BaseGame#instance", sdk + "impl.InitImpl#instance", sdk + "impl.LoginImpl#instance",
                sdk + "impl.PayImpl#instance", sdk + "googlepay.GooglePayHelper#helper", sdk + "utils.ToastUtil#toast",
                sdk + "facebook.FacebookSdk#callbackManager", sdk + "config.MetaConfig#instance",
                sdk + "floatview.FloatManager#logoView", sdk + "floatview.FloatManager#menuView",
                "com.velvato.game.push.MyReceiver#pushItems"}) {
            set(Class.forName(f.split("#")[0]), f.split("#")[1], null);
        }
        set(InitImpl.class, "hasInit", false);
        LoginImpl.isFacebook = false;
        set(Class.forName("com.velvato.game.sdks.GameSDKManager"), "_SDKType", "000064");
        set(AnticheatManager.class, "isRunning", false);
        AnticheatManager.CheatValue = 0;
        AnticheatManager.CheatCount = 0;
        AnticheatManager.myLastTime = 0;
        Field alarm = AnticheatManager.class.getDeclaredField("mAlarmMgr");
        alarm.setAccessible(true);
        // mAlarmMgr is an instance field, so it is cleared on the object create() returns.
        alarm.set(AnticheatManager.create(), null);
        AccessToken.setCurrentAccessToken(null);
        // Purchases go back to declined, web pay off, the float shown and update status "0" with
        // no versions or URL.
        IabHelper.setApprovePurchases(false);
        SdkServer.setWebPay(false);
        SdkServer.setShowFloat(true);
        SdkServer.setUpdate("0", "", "");
    }

    /**
     * For static fields only: null is passed as the target, so an instance field would throw.
     */
    protected static void set(Class<?> owner, String name, Object value) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until done holds: the SDK answers on it from its worker threads. */
    protected static void await(BooleanSupplier done) {
        // At most 400 rounds with 25 ms sleeps, about 10 seconds plus looper time, before the test
        // fails.
        for (int i = 0; i < 400; i++) {
            // The looper runs before each check so callbacks posted from worker threads are
            // delivered when done is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Lets pending work finish, for checks that something did not happen. */
    protected static void settle() {
        // 700 ms of looper rounds; the condition turns true by time alone, so this never times
        // out.
        long end = System.currentTimeMillis() + 700;
        await(() -> System.currentTimeMillis() > end);
    }

    /** Launches the game as the launcher does and waits for the SDK init. */
    protected static GameActivity startGame() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Init answers asynchronously, so the game is returned only once InitImpl reports it is
        // initialised.
        await(InitImpl::isInit);
        return game;
    }

    /** Opens the login page from the game and returns it. */
    protected static WebActivity loginPage(GameActivity game) {
        FqGame.getInstance().login(game);
        // The intent of the activity login started is taken from the shadow and used to build the
        // page.
        Intent page = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(WebActivity.class, page).setup().get();
    }

    /** The page's AndroidBox bridge. */
    protected static WebActivity.AndroidForJs box(WebActivity page) {
        // Looks up the object registered on the page's WebView under the name AndroidBox.
        return (WebActivity.AndroidForJs) shadowOf(webView(page)).getJavascriptInterface("AndroidBox");
    }

    protected static WebView webView(WebActivity page) {
        // The WebView is found through the id named wan_webView, looked up at run time in the
        // page's package.
        return page.findViewById(page.getResources().getIdentifier("wan_webView", "id", page.getPackageName()));
    }

    /** Logs the user in through the login page as the page's script does. */
    protected static WebActivity login(GameActivity game, String user) {
        WebActivity page = loginPage(game);
        box(page).H5GameMutually("loginSuccess", user);
        box(page).H5GameMutually("closeLoginWindow", "{}");
        // Login counts as done only once LoginImpl.hasLogin becomes true, not when the messages
        // are sent.
        await(() -> LoginImpl.getInstance().hasLogin);
        return page;
    }

    /** Messages logged under a tag, oldest first ("Unity" holds what reached the game). */
    protected static List<String> logs(String tag) {
        // Copies only the message text, dropping level and throwable.
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    protected static boolean logged(String tag, String part) {
        for (String msg : logs(tag)) {
            if (msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** Records the calls GameSDKManager hands to the loaded SDK. */
    public static class Recorder extends GameSDKInterface {
        /**
         * Each override appends a short word, so a test compares the whole list with the expected
         * call order.
         */
        public final List<String> calls = new ArrayList<>();
        /**
         * Returned as is by getSdkType and getPushKey; empty until a test sets them.
         */
        public String sdkType = "", pushKey = "";

        @Override public void pause() { calls.add("pause"); }
        @Override public void resume() { calls.add("resume"); }
        @Override public void start() { calls.add("start"); }
        @Override public void stop() { calls.add("stop"); }
        @Override public void restart() { calls.add("restart"); }
        @Override public void destroy() { calls.add("destroy"); }
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result"); }
        @Override public void onRequestPermissionsResult(int code, String[] permissions, int[] results) { calls.add("permissions"); }
        @Override public void onNewIntent(Intent intent) { calls.add("intent"); }
        @Override public void backPressed() { calls.add("back"); }
        @Override public void onWindowFocusChanged(boolean hasFocus) { calls.add("focus"); }
        @Override public void configurationChanged(android.content.res.Configuration c) { calls.add("configuration"); }
        @Override public void saveInstanceState(android.os.Bundle outState) { calls.add("save"); }
        @Override public void auth(String token) { calls.add("auth " + token); }
        @Override public void switchAccount() { calls.add("switch"); }
        @Override public void killGame() { calls.add("kill"); }
        @Override public void userCenter() { calls.add("center"); }
        @Override public void setGoodsCode(String code) { calls.add("goods " + code); }
        @Override public void payFeedback(String location) { calls.add("feedback " + location); }
        /**
         * Only the score is recorded; topnid is ignored.
         */
        @Override public void uploadScore(String topnid, String score) { calls.add("score " + score); }
        @Override public void loginStastic(String value) { calls.add("stastic " + value); }
        @Override public void realNameRegister() { calls.add("realName"); }
        @Override public void setUid(String uid) { calls.add("uid " + uid); }
        @Override public void extFunc(String id, String params) { calls.add("ext " + id); }
        @Override public String getSdkType() { return sdkType; }
        @Override public String getPushKey() { return pushKey; }
    }
}
