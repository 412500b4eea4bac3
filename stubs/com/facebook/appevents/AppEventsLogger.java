/* Stand-in for the Facebook SDK's AppEventsLogger (analytics are not rebuilt here): logs what was counted. */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private final String appId;

    private AppEventsLogger(String appId) {
        this.appId = appId;
    }

    /**
     * The context is unused here, and events below are only logged, never sent to Facebook.
     */
    public static AppEventsLogger newLogger(Context context, String appId) {
        return new AppEventsLogger(appId);
    }

    public void logEvent(String event) {
        Log.i("Facebook", appId + " event " + event);
    }

    public void logEvent(String event, Bundle params) {
        StringBuilder b = new StringBuilder();
        for (String k : params.keySet()) b.append(' ').append(k).append('=').append(params.get(k));
        Log.i("Facebook", appId + " event " + event + b);
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Log.i("Facebook", appId + " purchase " + amount + " " + currency.getCurrencyCode());
    }
}
