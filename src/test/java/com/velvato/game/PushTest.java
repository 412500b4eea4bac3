/*
 * Tests MyReceiver's pull-and-notify cycle: ACTION_PULL_DATA broadcasts pull push items from the
 * URL stored in the "data" preferences into the static pushItems list and post due items as
 * notifications. trigger calls onReceive directly, queued reads pushItems by reflection, and notes
 * lists what NotificationManager posted. Items are added to SdkServer per device id with a time in
 * seconds compared against now.
 */
package com.velvato.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velvato.game.push.KJPushConfig;
import com.velvato.game.push.MyReceiver;
import com.velvato.game.sdks.GameSDKManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.net.ServerSocket;
import java.util.List;

import stubserver.SdkServer;

public class PushTest extends SdkTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * In seconds, the unit of the item times passed to addPush.
     */
    private final long now = System.currentTimeMillis() / 1000;

    private SharedPreferences data() {
        return app.getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    private void device(String id, String url) {
        data().edit().putString("android_device_id", id).putString("pull_data_url", url).commit();
    }

    private void trigger() {
        new MyReceiver().onReceive(app, new Intent(KJPushConfig.ACTION_PULL_DATA));
    }

    private static int queued() {
        try {
            java.lang.reflect.Field f = MyReceiver.class.getDeclaredField("pushItems");
            f.setAccessible(true);
            List<?> items = (List<?>) f.get(null);
            // -1 tells a list never created apart from an empty one.
            return items == null ? -1 : items.size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private List<Notification> notes() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void startPushPullsThenNotifies() throws Exception {
        startGame();
        SdkServer.addPush("dev1", 1, "Hello", "World", now - 60);
        // StartPush stores the device id and pull URL and schedules a repeating alarm every 60000
        // ms; sending the alarm's operation runs the receiver as the alarm would.
        GameSDKManager.extFunc("StartPush", "{\"deviceId\":\"dev1\",\"pullDataUrl\":\"" + SdkServer.pushUrl() + "\"}");
        assertEquals("dev1", data().getString("android_device_id", null));
        assertEquals(SdkServer.pushUrl(), data().getString("pull_data_url", null));
        ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(60000, alarm.interval);
        alarm.operation.send();
        // The first send pulls the item into the queue and the second posts it, since it was due
        // 60 seconds ago.
        await(() -> queued() == 1);
        alarm.operation.send();
        await(() -> notes().size() == 1);
        assertEquals("Hello", notes().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("World", notes().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** No device id, the rate limit, duplicate ids, items not yet due, and a failed pull retried. */
    @Test
    public void pullRules() throws Exception {
        data().edit().putString("pull_data_url", SdkServer.pushUrl()).commit();
        // With no device id nothing is pulled: last_pull_time stays unset and pushItems stays
        // null.
        trigger();
        assertFalse(data().contains("last_pull_time"));
        assertEquals(-1, queued());

        device("rate", SdkServer.pushUrl());
        SdkServer.addPush("rate", 1, "a", "a", now + 3600);
        trigger();
        await(() -> queued() == 1);
        SdkServer.addPush("rate", 2, "b", "b", now + 3600);
        // A pull sets last_pull_time, so this trigger right after fetches nothing although item 2
        // waits on the server.
        trigger();
        settle();
        assertEquals(1, queued());
        data().edit().remove("last_pull_time").commit();
        // With the time removed the pull runs again; the queue settling at 2 shows item 1, fetched
        // again, is not queued twice.
        trigger();
        await(() -> queued() >= 2);
        settle();
        assertEquals(2, queued());
        // Both items are due an hour ahead, so they are queued but not shown.
        assertTrue(notes().isEmpty());

        int closed;
        // Binding port 0 and closing the socket yields a local port with nothing listening.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        device("fail", "http://127.0.0.1:" + closed + "/push/pull");
        data().edit().remove("last_pull_time").commit();
        trigger();
        // A failed pull writes 0 rather than the current time, so the next trigger pulls again
        // without any reset.
        await(() -> data().getLong("last_pull_time", -1) == 0);
        SdkServer.addPush("fail", 3, "c", "c", now + 3600);
        device("fail", SdkServer.pushUrl());
        trigger();
        // 3 means the two items from the rate device are still queued beside the new one.
        await(() -> queued() == 3);
    }

    /** At most 10 notifications a trigger, and nothing at or before the last shown time. */
    @Test
    public void notifyRules() {
        device("many", SdkServer.pushUrl());
        for (int i = 1; i <= 12; i++) {
            // Times run from now-99 for item 1 to now-88 for item 12, all due, oldest first.
            SdkServer.addPush("many", i, "t" + i, "c", now - 100 + i);
        }
        trigger();
        await(() -> queued() == 12);
        // One trigger posts at most 10 notifications; the 2 left are posted on the next.
        trigger();
        assertEquals(10, notes().size());
        assertEquals(2, queued());
        trigger();
        assertEquals(12, notes().size());

        // Item 13 has the same time as the newest shown item, now-88, so it is queued and then
        // dropped without a notification.
        SdkServer.addPush("old", 13, "t", "c", now - 88);
        device("old", SdkServer.pushUrl());
        data().edit().remove("last_pull_time").commit();
        trigger();
        await(() -> queued() == 1);
        trigger();
        assertEquals(0, queued());
        assertEquals(12, notes().size());
    }
}
