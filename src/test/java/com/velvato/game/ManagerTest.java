/*
 * Checks GameSDKManager's static calls: how it pads the SDK type and puts it into a pay request,
 * where push keys come from, and that calls reach the object held in its _instance field. A
 * Recorder set there by reflection answers and records in place of the SDK object.
 */
package com.velvato.game;

import static org.junit.Assert.assertEquals;

import com.velvato.game.sdks.GameSDKManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class ManagerTest extends SdkTestBase {
    @Test
    public void sdkTypeIsPaddedAndCarriedInPay() throws Exception {
        // A type longer than six characters stays as is, while "64" is left-padded with zeros to
        // "000064".
        GameSDKManager.setSDKType("1234567");
        assertEquals("1234567", GameSDKManager.getSDKType());
        GameSDKManager.setSDKType("64");
        assertEquals("000064", GameSDKManager.getSDKType());

        GameActivity game = startGame();
        login(game, USER);
        GameSDKManager.setSDKType("7");
        GameSDKManager.pay("{\"goodsCode\":\"g1\",\"amount\":99,\"productNum\":\"1\",\"productName\":\"Gems\",\"roleId\":\"r1\","
                + "\"roleName\":\"Ann\",\"roleLevel\":\"5\",\"serverId\":\"3\",\"serverName\":\"S3\"}");
        // The roleId r1, serverId 3 and the padded type "7" are joined with underscores as
        // r1_3_000007.
        await(() -> logged("Unity", "extParam:r1_3_000007"));

        Recorder r = new Recorder();
        r.sdkType = "990001";
        set(GameSDKManager.class, "_instance", r);
        // Once an instance is installed, getSDKType answers from it and not from what setSDKType
        // was given.
        GameSDKManager.setSDKType("64");
        assertEquals("990001", GameSDKManager.getSDKType());
    }

    @Test
    public void pushKeysAndOtherCallsReachInstance() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        assertEquals("demo_appkey", GameSDKManager.getPushKey());
        assertEquals("demo_appid", GameSDKManager.getPushAppId());
        Recorder r = new Recorder();
        r.pushKey = "own";
        set(GameSDKManager.class, "_instance", r);
        assertEquals("own", GameSDKManager.getPushKey());

        GameSDKManager.auth("t");
        GameSDKManager.switchAccount();
        GameSDKManager.killGame();
        GameSDKManager.userCenter();
        GameSDKManager.setGoodsCode("g");
        GameSDKManager.payFeedback("l");
        GameSDKManager.uploadScore("top", "9");
        GameSDKManager.loginStastic("v");
        GameSDKManager.realNameRegister();
        GameSDKManager.setUid("u");
        GameSDKManager.extFunc("X", "{}");
        // One entry per call, in call order; uploadScore records only the score and extFunc only
        // the id.
        assertEquals(Arrays.asList("auth t", "switch", "kill", "center", "goods g", "feedback l", "score 9",
                "stastic v", "realName", "uid u", "ext X"), r.calls);
    }
}
