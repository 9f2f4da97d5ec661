package com.callanix.talent.clock;

import static com.callanix.talent.ClockTestSupport.clock;
import static com.callanix.talent.ClockTestSupport.started;
import static com.callanix.talent.ClockTestSupport.startedServices;
import static com.callanix.talent.ClockTestSupport.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockSounds;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.view.alert.ClockAlertActivity;
import com.zalvedor.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The klaxon's timeouts and the alert screen that stops it. */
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

    @Test
    public void aDismissedSilentClocksTimeoutLeavesTheNextClockRinging() {
        Context context = RuntimeEnvironment.getApplication();
        List<Runnable> timers = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(timers::add);
        Clock silent = clock("静音", R.string.clock_period_once_every_day, "", 0, "");
        silent.setSoundVolume(0);
        silent.createOrUpdate();
        // Dismissed: the alert screen's start with no clock, then the system destroys the service.
        Robolectric.buildService(ClockKlaxonService.class, new Intent(context, ClockKlaxonService.class)
                .putExtra("KEY_SERIALIZABLED_CLOCK", silent)).create().startCommand(0, 1)
                .withIntent(new Intent(context, ClockKlaxonService.class)).startCommand(0, 2).destroy();

        Clock next = clock("下一个", R.string.clock_period_once_every_day, "", 0, "");
        next.createOrUpdate();
        ClockKlaxonService ringing = Robolectric.buildService(ClockKlaxonService.class, new Intent(context,
                ClockKlaxonService.class).putExtra("KEY_SERIALIZABLED_CLOCK", next)).create().startCommand(0, 1).get();
        // The silent clock's timeout: uncancelled, it would snooze the ringing clock two minutes on.
        timers.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ClocksManager.getInstance().getClockById(next.id).getAlertLaterTime());
        assertFalse(shadowOf(ringing).isStoppedBySelf());
    }

    @Test
    public void aClockOfFiveMinutesRingsOnAfterItsFirstPass() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Clock clock = new Clock("五分钟", "默认闹钟组", true, str(R.string.clock_period_once_every_day), "", ClockDateTime.now(),
                0, 0, 5 * 60 * 1000, ClockSounds.getDefaultSoundName(), true, false, 0.67F, "", "", "5m", false);
        clock.createOrUpdate();
        ClockKlaxonService klaxon = Robolectric.buildService(ClockKlaxonService.class, new Intent(context,
                ClockKlaxonService.class).putExtra("KEY_SERIALIZABLED_CLOCK", clock)).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(shadowOf(klaxon).isStoppedBySelf());
        assertEquals(0, ClocksManager.getInstance().getClockById(clock.id).getAlertLaterTime());
    }
}
