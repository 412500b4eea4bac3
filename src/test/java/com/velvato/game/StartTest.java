/*
 * Covers app start: the application and activity types and the SDK picked at launch, what init
 * stores from the server, which package config init uses, the update prompt that the server's
 * status and version ranges raise, and GameActivity passing its lifecycle calls to the installed
 * SDK. prompt resets state and relaunches the game, so each update case starts fresh with its own
 * answer set on SdkServer before launch.
 */
package com.velvato.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dalvibex.international.sdk.FqApplication;
import com.dalvibex.international.sdk.callback.InitCallback;
import com.dalvibex.international.sdk.config.MetaConfig;
import com.dalvibex.international.sdk.impl.InitImpl;
import com.dalvibex.international.sdk.utils.SpUtil;
import com.fq.oversea.lmmyzzg.GameSDK;
import com.velvato.game.sdks.GameSDKManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.SdkServer;

public class StartTest extends SdkTestBase {
    @Test
    public void appStartsGameWithSdkFromMetaData() {
        GameActivity game = startGame();
        assertTrue(game.getApplication() instanceof FqApplication);
        assertSame(game, GameActivity.This);
        assertTrue(GameSDKManager.initInstance() instanceof GameSDK);
        assertTrue(logged("Adjust", "start app demoadjustapp"));
        // The Adjust resume message is checked only after SpUtil holds a non-empty advertising id.
        await(() -> !SpUtil.getGoogleADID().isEmpty());
        assertTrue(logged("Adjust", "resume"));
        // Launch asks for permissions with request code 2, READ_PHONE_STATE among them.
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains("android.permission.READ_PHONE_STATE"));
    }

    @Test
    public void initStoresServerAnswerAndTellsUnity() {
        startGame();
        // The init answer leaves a 32-character SDK token, a non-empty cache, the fq_show_ltd key
        // and the offline pay path.
        assertEquals(32, SpUtil.getSdkToken().length());
        assertFalse(SpUtil.getSdkCache().isEmpty());
        assertTrue(SpUtil.contains("fq_show_ltd"));
        assertEquals("/pay/offline?package_id=1001", SpUtil.getPayOfflineUrl());
        await(() -> logged("Unity", "SDK初始化成功"));
        // Calling init again once the SDK is ready answers the game at once with 1_success.
        GameSDKManager.init();
        assertTrue(logged("Unity", "driver.SDKKitOnResponse(1_success)"));
    }

    @Test
    public void metaDataConfigWinsOverAsset() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        android.content.pm.ApplicationInfo info = shadowOf(a.getPackageManager())
                .getInternalMutablePackageInfo(a.getPackageName()).applicationInfo;
        // metaData may be null, so a Bundle is created before package_config is put in.
        if (info.metaData == null) info.metaData = new Bundle();
        // With packageId 7 in meta-data, init takes the game id 7 from it, and the server answers
        // sign error.
        info.metaData.putString("package_config", "{\"appKey\":\"other\",\"channelAdId\":\"2\",\"packageId\":\"7\"}");
        List<String> seen = new ArrayList<>();
        InitCallback cb = new InitCallback() {
            @Override public void onSuccess() { seen.add("ok"); }
            @Override public void onError(String msg) { seen.add(msg); }
        };
        InitImpl.getInstance().init(a, cb);
        await(() -> !seen.isEmpty());
        assertEquals("7", SpUtil.getGameId());
        assertEquals("server error：sign error", seen.get(0));
        seen.clear();
        set(MetaConfig.class, "instance", null);
        info.metaData.putString("package_config", "{\"appKey\":\"other\",\"channelAdId\":\"2\"}");
        InitImpl.getInstance().init(a, cb);
        // Without packageId init fails at once with the configuration error, and settle shows no
        // second answer follows.
        assertEquals("meta-data parameter configuration error", seen.get(0));
        settle();
        assertEquals(1, seen.size());
    }

    private AlertDialog prompt(String status, String versions, String url) throws Exception {
        // Calls resetState itself because one test runs several prompts, each needing a fresh
        // start.
        resetState();
        ShadowAlertDialog.reset();
        SdkServer.setUpdate(status, versions, url);
        startGame();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // null when no dialog was shown or it is already closed.
        return d != null && d.isShowing() ? d : null;
    }

    @Test
    public void updatePromptDownloadsOpensOrToasts() throws Exception {
        // Status 2 with ranges "5,9;1,1" prompts with a dialog that can't be cancelled; its button
        // enqueues one download for the apk URL and the dialog stays up.
        AlertDialog d = prompt("2", "5,9;1,1", "http://127.0.0.1:1/game.apk");
        assertFalse(shadowOf(d).isCancelable());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DownloadManager dm = GameActivity.This.getSystemService(DownloadManager.class);
        assertEquals("apk enqueued", 1, shadowOf(dm).getRequestCount());
        assertTrue(d.isShowing());

        // Status 1 with a page URL: the button starts an ACTION_VIEW for the URL and the dialog
        // closes.
        d = prompt("1", "1,1", "http://127.0.0.1:1/game");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent view = shadowOf(GameActivity.This).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:1/game", view.getDataString());
        assertFalse(d.isShowing());

        // With an empty URL the button only shows the download url error toast.
        prompt("1", "1,1", "").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("download url error...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateRangeRule() throws Exception {
        // A range "3,1" prompts while "2,9" does not, and a single number or a non-number gives no
        // prompt.
        assertNotNull(prompt("1", "3,1", "u"));
        assertNull(prompt("1", "2,9", "u"));
        assertNull(prompt("1", "1", "u"));
        assertNull(prompt("1", "x,1", "u"));
    }

    @Test
    public void gameActivityForwardsLifecycle() throws Exception {
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
        Recorder r = new Recorder();
        set(GameSDKManager.class, "_instance", r);
        GameActivity g = c.get();
        // restart is followed by start before resume, which is why start sits between restart and
        // resume in the list.
        c.pause().stop().restart().resume();
        g.onBackPressed();
        c.newIntent(new Intent());
        g.onConfigurationChanged(new Configuration());
        c.saveInstanceState(new Bundle());
        c.windowFocusChanged(true);
        g.onActivityResult(1, Activity.RESULT_OK, null);
        g.onRequestPermissionsResult(2, new String[0], new int[0]);
        c.pause().stop().destroy();
        assertEquals(Arrays.asList("pause", "stop", "restart", "start", "resume", "back", "intent", "configuration",
                "save", "focus", "result", "permissions", "pause", "stop", "destroy"), r.calls);
    }
}
