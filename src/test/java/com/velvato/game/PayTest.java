/*
 * Drives purchases through GameSDKManager.pay, the web pay page's AndroidBox bridge and the
 * offline pay page, then reads the outcome from log tags: Billing for the IabHelper flow, Unity
 * for what reached the game, and Adjust and Facebook for revenue counting.
 * IabHelper.setApprovePurchases decides whether a purchase flow ends paid or canceled, and
 * SdkServer.setWebPay makes pay open a WebActivity instead. The last tests call JsonUtils,
 * PayImpl's private helpers and the two counters directly.
 */
package com.velvato.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.dalvibex.international.sdk.FqGame;
import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.bean.RoleInfo;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.config.Constants;
import com.dalvibex.international.sdk.facebook.FacebookSdk;
import com.dalvibex.international.sdk.googlepay.GooglePayHelper;
import com.dalvibex.international.sdk.googlepay.util.IabHelper;
import com.dalvibex.international.sdk.googlepay.util.IabResult;
import com.dalvibex.international.sdk.googlepay.util.Purchase;
import com.dalvibex.international.sdk.googlepay.util.SkuDetails;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.impl.PayImpl;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.AdjustHelper;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.SpUtil;
import com.velvato.game.sdks.GameSDKManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.SdkServer;

public class PayTest extends SdkTestBase {
    /**
     * The revenue checks expect 0.99 for this order, while amount here is given as 99.
     */
    static final String PAY = "{\"goodsCode\":\"gem_60\",\"amount\":99,\"productNum\":\"1\",\"productName\":\"60 gems\","
            + "\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"1\",\"serverId\":\"3\",\"serverName\":\"S3\"}";

    /** Logs in and waits for the login's purchase check to query billing. */
    static void loggedIn(GameActivity game) {
        login(game, USER);
        await(() -> logged("Billing", "query"));
    }

    static Purchase purchase(String sku, String token, String order) throws Exception {
        // Holds only productId, purchaseToken and developerPayload, the payload carrying the order
        // id that the counters report, plus the fixed signature "sig" that
        // payDataAndCountInfoRules reads back.
        return new Purchase(new JSONObject().put("productId", sku).put("purchaseToken", token)
                .put("developerPayload", order).toString(), "sig");
    }

    static int count(String tag, String part) {
        int n = 0;
        // Counts messages, not occurrences: a message holding part twice still adds 1.
        for (String msg : logs(tag)) n += msg.contains(part) ? 1 : 0;
        return n;
    }

    /** A counter logged "<word> <amount> USD<rest>", compared to the cent. */
    static boolean counted(String tag, String word, double amount, String rest) {
        for (String msg : logs(tag)) {
            // word goes into the pattern as a regex while rest is quoted literally; the amount
            // group accepts only digits and dots.
            Matcher m = Pattern.compile(word + " ([0-9.]+) USD" + Pattern.quote(rest)).matcher(msg);
            // find lets the match sit anywhere in the message, and the half-cent tolerance lets a
            // logged 0.990000 pass for 0.99.
            if (m.find() && Math.abs(Double.parseDouble(m.group(1)) - amount) < 0.005) return true;
        }
        return false;
    }

    @Test
    public void loginRecoversOwnedPurchase() throws Exception {
        GameActivity game = startGame();
        PayInfo info = new PayInfo();
        info.setMoney("0.99");
        info.setProductId("gem_60");
        info.setRoleInfo(new RoleInfo());
        // One-slot arrays carry results out of the callback and the lambdas, which can only
        // capture effectively final locals.
        String[] order = new String[1];
        WanRequestHelper.getOrder(game, info, new HttpCallback() {
            @Override public void onHttpSuccess(String data) { order[0] = JsonUtils.getStringValue(data, "order_id"); }
            @Override public void onHttpError(String msg) { order[0] = "error " + msg; }
        });
        await(() -> order[0] != null);
        Purchase[] bought = new Purchase[1];
        IabHelper.setApprovePurchases(true);
        // The server's order id is passed as the last argument; the revenue check below expects it
        // in the Adjust message.
        new IabHelper(game, "key").launchPurchaseFlow(game, "gem_60", GooglePayHelper.REQUEST_CODE_BUY, (r, p) -> bought[0] = p, order[0]);
        await(() -> bought[0] != null);

        // The order and the approved purchase exist before login, so the purchase is already owned
        // when login runs its purchase check.
        login(game, USER);
        await(() -> logged("Facebook", "purchase"));
        assertTrue(SpUtil.getGooglePayKey().startsWith("gpk-"));
        assertTrue(logged("Billing", "setup"));
        // Login alone must set up billing and consume gem_60 with the token of the earlier
        // purchase, with no "not owned" message.
        assertTrue(logged("Billing", "consume gem_60 token " + bought[0].getToken()));
        assertFalse(logged("Billing", "not owned"));
        // Counted once per counter at 0.99, the Adjust entry naming the order from getOrder.
        assertTrue(counted("Adjust", "revenue", 0.99, " order " + order[0]));
        assertTrue(counted("Facebook", "purchase", 0.99, ""));
    }

    @Test
    public void googlePayFailsUnpaidAndSucceedsApproved() {
        GameActivity game = startGame();
        loggedIn(game);
        // Purchases are declined after resetState, so this pay ends in the failure callback with
        // reason User canceled and no revenue is counted.
        GameSDKManager.pay(PAY);
        await(() -> logged("Unity", "SDK支付失败回调"));
        assertTrue(logged("Unity", "SDK支付失败回调User canceled"));
        assertFalse(logged("Adjust", "USD"));

        IabHelper.setApprovePurchases(true);
        GameSDKManager.pay(PAY);
        await(() -> logged("Unity", "SDK支付成功回调"));
        // The order id is cut from the Billing message "buy gem_60 order <id>: paid", starting 6
        // characters after "order " begins and ending at ": paid".
        String buy = logs("Billing").stream().filter(m -> m.contains(": paid")).findFirst().get();
        String order = buy.substring(buy.indexOf("order ") + 6, buy.indexOf(": paid"));
        assertTrue(logged("Billing", "consume gem_60"));
        assertTrue(counted("Adjust", "revenue", 0.99, " order " + order));
        assertTrue(counted("Facebook", "purchase", 0.99, ""));
    }

    /** Pays with web pay on and returns the pay page's intent. */
    static Intent payPageIntent(GameActivity game) {
        SdkServer.setWebPay(true);
        loggedIn(game);
        // Clearing first makes the next started activity the one pay opens rather than one left
        // from login.
        shadowOf(game).clearNextStartedActivities();
        GameSDKManager.pay(PAY);
        // peek leaves the intent queued so getNextStartedActivity below can still take it.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void webPayPageCountsClosesAndCancels() throws Exception {
        GameActivity game = startGame();
        Intent intent = payPageIntent(game);
        // The pay page intent carries the web type and a JSON orderInfo whose product_id is the
        // paid goods code.
        assertEquals(WebActivity.TYPE_PAY, intent.getStringExtra("WEB_TYPE"));
        JSONObject extra = new JSONObject(intent.getStringExtra("WEB_EXTRA"));
        assertEquals("gem_60", extra.getJSONObject("orderInfo").getString("product_id"));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        // paySuccess from the page counts revenue by itself, taking amount 0.99 and order o9 from
        // its JSON.
        box(page).H5GameMutually("paySuccess", "{\"amount\":\"0.99\",\"orderId\":\"o9\",\"currencyCode\":\"USD\"}");
        assertTrue(counted("Adjust", "revenue", 0.99, " order o9"));
        assertTrue(counted("Facebook", "purchase", 0.99, ""));
        // Back on the pay page reports cancel to the game and finishes the page.
        page.onBackPressed();
        assertTrue(logged("Unity", "SDK支付失败回调cancel"));
        assertTrue(page.isFinishing());
        // A second page from the same intent shows that closePayWindow also finishes it.
        page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        box(page).H5GameMutually("closePayWindow", "{}");
        assertTrue(page.isFinishing());
    }

    @Test
    public void payPageGooglePayBuysThePageOrder() {
        GameActivity game = startGame();
        Intent intent = payPageIntent(game);
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The order the page was opened for is the order_id query parameter of its URL; googlePay
        // passes it back so the Billing buy carries the same id.
        String order = Uri.parse(intent.getStringExtra("WEB_URL")).getQueryParameter("order_id");
        IabHelper.setApprovePurchases(true);
        box(page).H5GameMutually("googlePay", "{\"productId\":\"gem_60\",\"orderId\":\"" + order + "\"}");
        await(() -> logged("Unity", "SDK支付成功回调"));
        assertTrue(logged("Billing", "buy gem_60 order " + order + ": paid"));
        assertTrue(logged("Billing", "consume gem_60"));
        assertTrue(counted("Adjust", "revenue", 0.99, " order " + order));
    }

    @Test
    public void payOfflineOpensFloatPageAfterLoginOnly() {
        GameActivity game = startGame();
        shadowOf(game).clearNextStartedActivities();
        // Before login, pay fails at once with the pay-before-login reason and payOffline starts
        // no activity.
        GameSDKManager.pay(PAY);
        assertTrue(logged("Unity", "SDK支付失败回调pay error : u can't pay before sdk login"));
        FqGame.getInstance().payOffline(game);
        assertNull(shadowOf(game).getNextStartedActivity());

        login(game, USER);
        FqGame.getInstance().payOffline(game);
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(WebActivity.TYPE_FLOAT, page.getStringExtra("WEB_TYPE"));
        // The URL is API_BASE, then the offline path init stored, then &token= and the stored SDK
        // token.
        assertEquals(Constants.API_BASE + "/pay/offline?package_id=1001&token=" + SpUtil.getSdkToken(),
                page.getStringExtra("WEB_URL"));
        // With the stored path emptied, payOffline again starts nothing even though the user is
        // logged in.
        SpUtil.setPayOfflineUrl("");
        FqGame.getInstance().payOffline(game);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void payDataAndCountInfoRules() throws Exception {
        // Two empty lists give null, not an empty JSON array.
        assertNull(JsonUtils.getPayData(Collections.emptyList(), Collections.emptyList()));
        SkuDetails big = new SkuDetails("{\"productId\":\"gem_300\",\"price\":\"$4.99\"}");
        // Each purchase becomes one entry with its data and signature; only gem_300, the product
        // with a SkuDetails, also gets INAPP_ORDER_DETAIL.
        JSONArray data = new JSONArray(JsonUtils.getPayData(
                Arrays.asList(purchase("gem_60", "t1", "p1"), purchase("gem_300", "t2", "p2")), Arrays.asList(big)));
        assertEquals("t1", data.getJSONObject(0).getJSONObject("INAPP_PURCHASE_DATA").getString("purchaseToken"));
        assertEquals("sig", data.getJSONObject(0).getString("INAPP_DATA_SIGNATURE"));
        assertFalse(data.getJSONObject(0).has("INAPP_ORDER_DETAIL"));
        assertEquals("$4.99", data.getJSONObject(1).getJSONObject("INAPP_ORDER_DETAIL").getString("price"));

        // Of three entries only t1 is kept: t2 has no amount and t3 is dropped as well.
        List<Map<String, String>> counted = JsonUtils.getPayCountInfo(
                "[{\"purchaseToken\":\"t1\",\"amount\":\"0.99\",\"currency\":\"USD\"},{\"purchaseToken\":\"t2\",\"currency\":\"USD\"},"
                + "{\"purchaseToken\":\"t3\",\"amount\":\"1\",\"currency\":\"USD\"}]");
        assertEquals(1, counted.size());
        assertEquals("0.99", counted.get(0).get("amount"));
    }

    @Test
    public void checkedPurchasesAndCountOnlyConsumed() throws Exception {
        PayImpl pay = PayImpl.getInstance(null);
        Purchase a = purchase("gem_60", "t1", "p1"), b = purchase("gem_60", "t2", "p2");
        // PayImpl's private helpers are reached by reflection on the instance getInstance(null)
        // returns.
        Method checked = PayImpl.class.getDeclaredMethod("getCheckedPurchases", List.class, List.class);
        checked.setAccessible(true);
        // Keeps purchases whose token is in the first list: t2 matches b and t9 matches nothing;
        // an empty token list keeps none.
        assertEquals(Arrays.asList(b), checked.invoke(pay, Arrays.asList("t2", "t9"), Arrays.asList(a, b)));
        assertEquals(Collections.emptyList(), checked.invoke(pay, Collections.emptyList(), Arrays.asList(a, b)));

        Method count = PayImpl.class.getDeclaredMethod("countPaySuccess", List.class, List.class, List.class);
        count.setAccessible(true);
        // Results pair with purchases by position: a got response 0 and is counted with order p1,
        // while b got 8 "Item not owned" and is not counted although the count info lists t2.
        count.invoke(pay, Arrays.asList(a, b), Arrays.asList(new IabResult(0, "ok"), new IabResult(8, "Item not owned")),
                JsonUtils.getPayCountInfo("[{\"purchaseToken\":\"t1\",\"amount\":\"0.99\",\"currency\":\"USD\"},"
                        + "{\"purchaseToken\":\"t2\",\"amount\":\"0.99\",\"currency\":\"USD\"}]"));
        assertTrue(counted("Adjust", "revenue", 0.99, " order p1"));
        assertFalse(logged("Adjust", "order p2"));
        assertEquals(1, count("Facebook", "purchase"));
    }

    @Test
    public void countersParsePrices() {
        // The currency prefix and thousands comma are stripped, so "US$1,299.00" counts as 1299.0,
        // while a price holding no digits counts nothing.
        AdjustHelper.paySuccess("US$1,299.00", "o1", "USD");
        assertTrue(counted("Adjust", "revenue", 1299.0, " order o1"));
        AdjustHelper.paySuccess("USD", "o2", "USD");
        assertFalse(logged("Adjust", "order o2"));
        FacebookSdk.paySuccess("US$4.99", "USD");
        assertTrue(counted("Facebook", "purchase", 4.99, ""));
        // The call with currency DOLLAR adds no purchase message, leaving the count at one.
        FacebookSdk.paySuccess("4.99", "DOLLAR");
        assertEquals(1, count("Facebook", "purchase"));
    }
}
