package com.callanix.talent.clock;

import static com.callanix.talent.ClockTestSupport.clock;
import static com.callanix.talent.ClockTestSupport.started;
import static com.callanix.talent.ClockTestSupport.startedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.view.alert.ClockAlertActivity;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** J9, J10: the klaxon of a silent clock and the alert screen that stops it. */
@RunWith(RobolectricTestRunner.class)
public class ClockKlaxonServiceTest {

    @Test
    public void aSilentClockStoppedOnTheAlertScreenIsNotSnoozedOnceItsTimeoutPasses() {
        Context context = RuntimeEnvironment.getApplication();
        // The vibrate-only timer is held back: the test plays its timeout below.
        List<Runnable> timers = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(timers::add);
        Clock clock = clock("静音", R.string.clock_period_once_every_day, "", 0, "");
        clock.setSoundVolume(0);
        clock.createOrUpdate();
        ServiceController<ClockKlaxonService> klaxon = Robolectric.buildService(ClockKlaxonService.class,
                new Intent(context, ClockKlaxonService.class).putExtra("KEY_SERIALIZABLED_CLOCK", clock))
                .create().startCommand(0, 1);
        assertEquals(1, timers.size());

        ActivityController<ClockAlertActivity> alert = Robolectric.buildActivity(ClockAlertActivity.class,
                new Intent(context, ClockAlertActivity.class).putExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", clock.id)).setup();
        startedServices();
        alert.get().findViewById(R.id.clock_alert_activity_stop_clock_button_layout).performClick();
        alert.pause().stop().destroy();
        // What the alert screen asked of the klaxon (a start or a stop), as the system delivers it.
        Intent asked = started(startedServices(), ClockKlaxonService.class);
        if (asked != null) {
            klaxon.withIntent(asked).startCommand(0, 2);
        } else {
            klaxon.destroy();
        }

        ClockKlaxonService.CheckVibratorThread timeout = new ClockKlaxonService.CheckVibratorThread();
        timeout.startVibratorTime = new ClockDateTime(System.currentTimeMillis() - 3 * 60 * 1000L);
        timeout.doInBackground();
        // Done, not snoozed: its next time is tomorrow's.
        long next = ClocksManager.getInstance().getClockById(clock.id).getClockAlertTime().getUTCTimeInMillis();
        assertTrue(next > System.currentTimeMillis() + 60 * 60 * 1000L);
    }
}
