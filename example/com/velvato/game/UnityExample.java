/*
 * Drives a full game session under Robolectric. It starts SdkServer, builds GameActivity, then
 * calls GameSDKManager's init, login, createRole, pay and logout in that order, each through
 * step(). Login starts a WebActivity, which the test builds from the started intent. It then takes
 * the JavaScript object registered as "AndroidBox" on that activity's WebView and calls
 * H5GameMutually as the login page would. step() shares the printed counter across calls, so each
 * step prints only the log lines under tag "Unity" that appeared since the previous one.
 */
package com.velvato.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dalvibex.international.sdk.ui.WebActivity;
import com.velvato.game.sdks.GameSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import stubserver.SdkServer;

/**
 * Plays the Unity game's part: starts the stand-in server and GameActivity, then calls GameSDKManager
 * as the game's scripts do, and prints what reaches Unity and the SDK's callbacks (tag "Unity").
 * Run: mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    /**
     * Index into ShadowLog's "Unity" list of the next line not yet printed; it is kept across
     * steps so earlier output is not repeated.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        System.out.println("server: " + SdkServer.start());
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        step("init", () -> GameSDKManager.init());

        step("login", () -> GameSDKManager.login());
        // The intent that login fired from GameActivity; the web activity is built from it so it
        // gets the same extras, including "WEB_URL".
        Intent page = shadowOf(game).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        System.out.println("login page: " + page.getStringExtra("WEB_URL"));
        // The WebView id is looked up by its resource name "wan_webView" at runtime, and the
        // bridge object is the one registered under the name "AndroidBox".
        WebActivity.AndroidForJs box = (WebActivity.AndroidForJs) shadowOf((WebView) web.findViewById(
                web.getResources().getIdentifier("wan_webView", "id", web.getPackageName()))).getJavascriptInterface("AndroidBox");
        // Calls the bridge as the login page would: first the login result JSON, then the request
        // to close the window.
        step("the login page reports success", () -> {
            box.H5GameMutually("loginSuccess", "{\"uid\":\"10086\",\"sign\":\"s1gn\",\"timestamp\":\"1765950000\",\"isNewUser\":\"1\",\"isShowFloat\":\"0\"}");
            box.H5GameMutually("closeLoginWindow", "{}");
        });
        String role = "{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"level\":\"1\",\"serverId\":\"3\",\"serverName\":\"S3\","
                + "\"diamond\":\"0\",\"guildName\":\"\",\"vipLevel\":\"0\",\"regTime\":\"1765950000\"}";
        step("createRole", () -> GameSDKManager.createRole(role));
        step("pay", () -> GameSDKManager.pay("{\"goodsCode\":\"gem_60\",\"amount\":99,\"productNum\":\"1\",\"productName\":\"60 gems\","
                + "\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"1\",\"serverId\":\"3\",\"serverName\":\"S3\"}"));
        step("logout", () -> GameSDKManager.logout());
    }

    /** Runs one call, lets the SDK's threads and the main looper finish, and prints the new Unity lines. */
    private void step(String name, Runnable call) throws InterruptedException {
        System.out.println("== " + name);
        call.run();
        // Thirty rounds of idling the main looper and sleeping 100 ms give background threads
        // about three seconds to post their work back to the main thread.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // One more idle runs whatever was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        for (; printed < logs.size(); printed++) {
            System.out.println("  " + logs.get(printed).msg);
        }
    }
}
