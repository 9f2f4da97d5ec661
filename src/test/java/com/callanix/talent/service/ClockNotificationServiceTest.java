/*
 * Starts ClockNotificationService through a ServiceController and reads its foreground
 * notification from the shadow. The text must name the earliest enabled clock, and a later
 * startCommand must rebuild it after the clocks change. The rebuild can finish after startCommand
 * returns, so the refreshed bar is polled with waitUntil rather than read at once.
 */
package com.callanix.talent.service;

import static com.callanix.talent.ClockTestSupport.add;
import static com.callanix.talent.ClockTestSupport.clock;
import static com.callanix.talent.ClockTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.zalvedor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The ongoing notification names the next enabled clock and follows changes. */
@RunWith(RobolectricTestRunner.class)
public class ClockNotificationServiceTest {

    @Test
    public void ongoingNotificationShowsTheNextEnabledClock() {
        // The second clock at +30 minutes comes before this one at +120, so it is the one the bar
        // must name first.
        add(clock("晚饭", R.string.clock_period_once_every_day, "", 120, ""));
        Clock sooner = add(clock("喝水", R.string.clock_period_once_every_day, "", 30, ""));
        ServiceController<ClockNotificationService> controller =
                Robolectric.buildService(ClockNotificationService.class).create().startCommand(0, 1);
        Notification bar = shadowOf(controller.get()).getLastForegroundNotification();
        // The text is the clock's name followed by a fixed suffix.
        assertEquals("喝水即将生效，点击可编辑闹钟", bar.extras.getString(Notification.EXTRA_TEXT));
        // Masking leaves just the ongoing bit, so extra flags on the notification do not break the
        // check.
        assertEquals(Notification.FLAG_ONGOING_EVENT, bar.flags & Notification.FLAG_ONGOING_EVENT);

        // Switching the next clock off moves the bar to the one after it.
        ClocksManager.getInstance().disableClock(RuntimeEnvironment.getApplication(), sooner);
        // A new start id makes the service recompute the next enabled clock, which is now the +120
        // clock.
        controller.startCommand(0, 2);
        final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The refreshed bar is looked up in the notification manager under the foreground
        // notification's id.
        final int id = shadowOf(controller.get()).getLastForegroundNotificationId();
        waitUntil("the refreshed bar", () -> shadowOf(nm).getNotification(id) != null && "晚饭即将生效，点击可编辑闹钟"
                .equals(shadowOf(nm).getNotification(id).extras.getString(Notification.EXTRA_TEXT)));
    }

    @Test
    public void aStartWithNoEnabledClockShowsTheBarOnceAClockIsAdded() {
        // At this start no clock exists, so there is nothing for the bar to show yet.
        final ServiceController<ClockNotificationService> controller =
                Robolectric.buildService(ClockNotificationService.class).create().startCommand(0, 1);
        add(clock("喝水", R.string.clock_period_once_every_day, "", 30, ""));
        // The restart the add screen's refresh sends.
        controller.startCommand(0, 2);
        // Polls until the service has put up a foreground bar naming the new clock.
        waitUntil("the bar", () -> shadowOf(controller.get()).getLastForegroundNotification() != null
                && "喝水即将生效，点击可编辑闹钟".equals(shadowOf(controller.get()).getLastForegroundNotification()
                        .extras.getString(Notification.EXTRA_TEXT)));
    }
}
