/*
 * create() hands out one shared instance. startWork stores the device id and the pull URL in the
 * private "data" preferences, then arms a repeating alarm that broadcasts ACTION_PULL_DATA to the
 * given receiver class. When that class is a PushReceiver subclass, its onReceive routes this
 * action to onPullData.
 */
package com.velvato.game.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Saves where and for whom to pull, then sends the pull broadcast to the receiver every minute.
 */
public class KJPushManager {

    private static final KJPushManager instance = new KJPushManager();

    private KJPushManager() {
    }

    public static KJPushManager create() {
        return instance;
    }

    public void startWork(Context context, Class<?> receiverClass, String deviceId, String pullUrl) {
        // commit writes synchronously, so both values are stored before the first alarm can fire
        // about 5 seconds later.
        context.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("android_device_id", deviceId)
                .putString("pull_data_url", pullUrl)
                .commit();

        Intent intent = new Intent(context, receiverClass);
        intent.setAction(KJPushConfig.ACTION_PULL_DATA);
        // The same receiver, action and request code 0 give the same PendingIntent. Calling
        // startWork again therefore replaces the earlier alarm instead of adding a second one, and
        // FLAG_UPDATE_CURRENT refreshes its intent.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first broadcast comes about 5000 ms from now, then one every 60,000 ms. RTC_WAKEUP
        // wakes the device, and the platform may deliver repeating alarms inexactly.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, 60 * 1000, operation);
    }
}
