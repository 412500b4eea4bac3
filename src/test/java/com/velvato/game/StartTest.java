package com.velvato.game;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalvibex.international.sdk.FqApplication;
import com.fq.oversea.lmmyzzg.GameSDK;
import com.velvato.game.sdks.GameSDKManager;

import org.junit.Test;

public class StartTest extends SdkTestBase {
    @Test
    public void appStartsGameWithSdkFromMetaData() {
        GameActivity game = startGame();
        assertTrue(game.getApplication() instanceof FqApplication);
        assertSame(game, GameActivity.This);
        assertTrue(GameSDKManager.initInstance() instanceof GameSDK);
    }
}
