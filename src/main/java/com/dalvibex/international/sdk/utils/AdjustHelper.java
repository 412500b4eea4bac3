/*
 * Reports app start, registration and payment events to the Adjust SDK. initApplication reads the
 * app token from ConfigUtil and, only when the token is non-empty, starts Adjust and sets the
 * shared isInit flag. paySuccess and registerSuccess check that flag and log an error instead of
 * reporting until it is set. onResume and onPause pass straight to Adjust without checking it.
 * Event tokens for payment and registration are read from ConfigUtil on each call, so an empty
 * token turns off only that event.
 */
package com.dalvibex.international.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.dalvibex.international.sdk.config.ConfigUtil;

public class AdjustHelper {

    /**
     * Set to true only by a successful initApplication and not reset anywhere in this class;
     * paySuccess and registerSuccess use it as their guard.
     */
    private static boolean isInit = false;


    public static void initApplication(Context context) {
        String appToken = ConfigUtil.instance().getAdjustAppToken();
        if (TextUtils.isEmpty(appToken)) {
            LogUtil.e("adjust init failed, appToken is null!!!");
        } else {
            String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
            // The environment is fixed to production. The trailing true lets the SUPRESS log level
            // set on the next line take effect.
            AdjustConfig config = new AdjustConfig(context, appToken, environment, true);
            config.setLogLevel(LogLevel.SUPRESS);
            Adjust.onCreate(config);
            Adjust.getAdid();

            // Set last, so an exception thrown while Adjust starts leaves the flag false and later
            // events are skipped.
            isInit = true;
        }
    }

    public static void onResume() {
        Adjust.onResume();
    }

    public static void onPause() {
        Adjust.onPause();
    }

    /**
     * The amount may carry a currency sign or unit text. getPrice strips it before the value is
     * parsed as a double. Any exception here is caught and logged, and the event is dropped.
     */
    public static void paySuccess(String amount, String orderId, String currencyCode) {
        try {
            if (!isInit) {
                LogUtil.e("adjust count error: adjust has not init!!!");
                return;
            }
            // Read on every call, so a pay key that is missing from the config only stops revenue
            // events.
            String payKey = ConfigUtil.instance().getAdjustPayKey();
            if (TextUtils.isEmpty(payKey)) {
                LogUtil.e("adjust payKey is null!!!");
            } else {
                // getPrice runs twice, once for this log line. A parse failure in either call
                // jumps to the catch before trackEvent, so no event is sent.
                LogUtil.i("AdjustEvent count: " + Double.valueOf(getPrice(amount))+" "+currencyCode);
                AdjustEvent adjustEvent = new AdjustEvent(payKey);
                adjustEvent.setRevenue(Double.valueOf(getPrice(amount)), currencyCode);
                adjustEvent.setOrderId(orderId);
                Adjust.trackEvent(adjustEvent);
            }
        } catch (Exception e) {
            LogUtil.e("adjust count error: " + e.getMessage());
        }
    }

    /**
     * Keeps only digits and dots, so "US$1,299.00" becomes "1299.00". Empty input gives "0". Input
     * with no digits gives "", which Double.valueOf cannot parse.
     */
    private static String getPrice(String priceWithUnit) {
        if (TextUtils.isEmpty(priceWithUnit)) {
            return "0";
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < priceWithUnit.length(); i++) {
            char c = priceWithUnit.charAt(i);
            // Dots are all kept, so "1.2.3" stays "1.2.3" and fails to parse in paySuccess.
            if (c >= '0' && c <= '9') {
                stringBuilder.append(c);
            } else if (c == '.') {
                stringBuilder.append(c);
            }
        }

        return stringBuilder.toString();
    }

    public static void registerSuccess() {
        if (!isInit) {
            LogUtil.e("adjust count error: adjust has not init!!!");
            return;
        }
        // An empty registration key only logs an error; nothing is sent to Adjust.
        String registerKey = ConfigUtil.instance().getAdjustRegisterKey();
        if (TextUtils.isEmpty(registerKey)) {
            LogUtil.e("adjust register Key is null!!!");
        } else {
            countEvent(registerKey);
        }
    }

    /**
     * Sends an event that has only a token, with no revenue or order id. An empty token is skipped
     * without logging.
     */
    private static void countEvent(String eventToken) {
        if (!TextUtils.isEmpty(eventToken)) {
            AdjustEvent adjustEvent = new AdjustEvent(eventToken);
            Adjust.trackEvent(adjustEvent);
        }
    }
}
