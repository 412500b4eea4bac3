/* Stand-in for the Adjust SDK (attribution is not rebuilt here): logs what would be tracked. */
package com.adjust.sdk;

import android.util.Log;

import java.util.UUID;

public class Adjust {
    private static String adid;

    public static void onCreate(AdjustConfig config) {
        adid = UUID.randomUUID().toString();
        Log.i("Adjust", "start app " + config.appToken + " (" + config.environment + ")");
    }

    public static String getAdid() {
        return adid;
    }

    public static void onResume() {
        Log.i("Adjust", "resume");
    }

    public static void onPause() {
        Log.i("Adjust", "pause");
    }

    /**
     * Only logs; the real Adjust SDK sends tracked events to Adjust's servers.
     */
    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "event " + event.token + " revenue " + event.revenue + " " + event.currency + " order " + event.orderId);
    }
}
