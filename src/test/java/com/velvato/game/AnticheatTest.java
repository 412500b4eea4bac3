/*
 * Robolectric tests of AnticheatManager's late-tick detection. One helper fakes the running-task
 * list so that a chosen activity is on top. Another backdates AnticheatManager.myLastTime so that
 * the next check broadcast looks late by a chosen amount. Reports are read back as
 * "driver.OnCheatGet(" lines in the Unity log. The cases are a report after two late ticks, a
 * reset by an on-time tick, silence while the game is not on top, and disabling with 0.
 */
package com.velvato.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dalvibex.international.sdk.ui.WebActivity;
import com.velvato.game.anticheat.AnticheatManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnticheatTest extends SdkTestBase {
    /**
     * Each test assigns this from startGame before calling the helpers, which all read it.
     */
    private GameActivity game;

    private void front(Class<?> top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // One fake task whose top activity is the given class in this app's package, which is what
        // a getRunningTasks(1) check such as HaoyueUtils.isForeground reads.
        task.topActivity = new ComponentName(game, top);
        shadowOf(game.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    private void tick(long late) {
        // Puts the last check one full interval plus late ms in the past. With late 4000, the next
        // check sees about interval + 4000 ms elapsed, which is 4000 ms over.
        AnticheatManager.myLastTime = System.currentTimeMillis() - AnticheatManager.ANTICHEAT_CHECK_INTERVAL - late;
        game.sendBroadcast(new Intent(AnticheatManager.ACTION_ANTICHEAT_CHECK));
        // Idling the main looper delivers the broadcast before tick returns, so the assertions
        // that follow see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> reports() {
        List<String> out = new ArrayList<>();
        for (String m : logs("Unity")) {
            // Only lines with this prefix count, so other Unity log output cannot change the
            // tally.
            if (m.startsWith("driver.OnCheatGet(")) {
                out.add(m);
            }
        }
        return out;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(game.getSystemService(AlarmManager.class));
    }

    @Test
    public void twoLateTicksInFrontReportCheat() {
        game = startGame();
        front(GameActivity.class);
        // A nonzero argument arms the alarm; zeroDisablesChecks shows that 0 does not.
        AnticheatManager.create().startWork(50);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The alarm repeats at the check interval and fires the same action that the ticks send by
        // hand.
        assertEquals(AnticheatManager.ANTICHEAT_CHECK_INTERVAL, alarm.interval);
        assertEquals(AnticheatManager.ACTION_ANTICHEAT_CHECK, shadowOf(alarm.operation).getSavedIntent().getAction());
        tick(4000);
        // One late tick alone reports nothing; the second late tick in a row produces the first
        // report.
        assertTrue(reports().isEmpty());
        tick(4000);
        assertEquals(1, reports().size());
        // Dropping every non-digit leaves the single number in the message, the lateness in ms.
        // This relies on the line holding no other digits.
        long late = Long.parseLong(reports().get(0).replaceAll("\\D", ""));
        // At least the 4000 ms that were backdated, and under 4500 to allow for the time between
        // tick setting myLastTime and the check running.
        assertTrue(late + "", late >= 4000 && late < 4500);
        AnticheatManager.create().cancelRequestAlarm();
        // Cancelling removes the repeating alarm entirely.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    /** An on-time tick resets the count; late ticks with another activity in front report nothing. */
    @Test
    public void onTimeTickResetsAndBackgroundIsQuiet() {
        game = startGame();
        front(GameActivity.class);
        AnticheatManager.create().startWork(50);
        tick(4000);
        // Had the late count survived tick(0), the next tick would be the second late one in a row
        // and would report, as in the first test.
        tick(0);
        tick(4000);
        assertTrue(reports().isEmpty());
        front(WebActivity.class);
        tick(4000);
        tick(4000);
        assertTrue(reports().isEmpty());
    }

    @Test
    public void zeroDisablesChecks() {
        game = startGame();
        front(GameActivity.class);
        AnticheatManager.create().startWork(0);
        // With 0, no alarm is scheduled at all.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // tick still delivers the broadcast directly, so these lines check that checking is
        // switched off, not merely unscheduled.
        tick(4000);
        tick(4000);
        assertTrue(reports().isEmpty());
        // CheatCount staying 0 shows that the late ticks were not even counted, not just left
        // unreported.
        assertEquals(0, AnticheatManager.CheatCount);
    }
}
