/*
 * Snoozes a daily clock and takes the intent saved in its notification. ClockReScheduleService
 * then handles that intent directly on the test thread. Afterwards the notification must be gone,
 * the snooze offset reset, the clock time moved past the next hour, and a history row written.
 */
package com.callanix.talent.service;

import static com.callanix.talent.ClockTestSupport.clock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.model.HistoryClock;
import com.zalvedor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tapping a snoozed clock's notification finishes the clock and clears the notification. */
@RunWith(RobolectricTestRunner.class)
public class ClockReScheduleServiceTest {

    @Test
    public void tappingTheSnoozeNotificationFinishesTheClock() {
        // Offset 0 puts the clock at now, so finishing it has to move it to a later day.
        Clock clock = clock("午睡", R.string.clock_period_once_every_day, "", 0, "");
        // Saving assigns the id that the snooze notification is then posted under.
        clock.createOrUpdate();
        ClocksManager.getInstance().snoozeClockAction(clock);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The tap is the intent inside the notification's PendingIntent, which is what the system
        // would deliver.
        Intent tap = shadowOf(shadowOf(nm).getNotification(clock.id).contentIntent).getSavedIntent();
        // create() runs onCreate first; onHandleIntent then runs synchronously instead of on a
        // worker thread.
        Robolectric.buildService(ClockReScheduleService.class, tap).create().get().onHandleIntent(tap);

        assertNull(shadowOf(nm).getNotification(clock.id));
        Clock stored = ClocksManager.getInstance().getClockById(clock.id);
        assertEquals(0, stored.getAlertLaterTime());
        // More than an hour ahead shows that the daily clock moved on rather than staying at its
        // old time plus a snooze.
        assertTrue(stored.getClockTime().getUTCTimeInMillis() > System.currentTimeMillis() + 60 * 60 * 1000L);
        assertNotNull(HistoryClock.getLatestHistoryClock(clock.id));
    }
}
