/*
 * Checks how ClockBootReceiver resets clocks after a boot, an upgrade of this app and a time
 * change. The reset helper calls onReceive directly, takes the ResetAllClocksService start from
 * the drained service queue and checks its reason. It then runs the service by hand and waits
 * until the service stops itself. The tests finally read the services started by the reset and the
 * stored clock times.
 */
package com.callanix.talent.clock;

import static com.callanix.talent.ClockTestSupport.clock;
import static com.callanix.talent.ClockTestSupport.started;
import static com.callanix.talent.ClockTestSupport.startedServices;
import static com.callanix.talent.ClockTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.service.ClockReceiverService;
import com.callanix.talent.service.ResetAllClocksService;
import com.zalvedor.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** Boot and time change re-alert a clock missed by minutes and move one missed by more. */
@RunWith(RobolectricTestRunner.class)
public class ClockBootReceiverTest {

    private void reset(String action, String expectedReason) {
        new ClockBootReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(action));
        Intent reset = started(startedServices(), ResetAllClocksService.class);
        assertEquals(expectedReason, reset.getStringExtra(ResetAllClocksService.INTENT_KEY_RESET_CLOCK_REASON));
        // startCommand(0, 1) passes no flags and start id 1. The test waits for stopSelf rather
        // than checking right away, so the reset has finished before anything is read.
        final ResetAllClocksService service = Robolectric.buildService(ResetAllClocksService.class, reset)
                .create().startCommand(0, 1).get();
        waitUntil("the reset", () -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void bootReAlertsARecentlyMissedClockAndMovesAnOlderOne() {
        // Offsets of -3 and -30 minutes give one clock missed just now and one missed long before.
        Clock recent = clock("刚错过", R.string.clock_period_once_every_day, "", -3, "");
        recent.createOrUpdate();
        Clock old = clock("早错过", R.string.clock_period_once_every_day, "", -30, "");
        old.createOrUpdate();
        long oldTime = old.getClockTime().getUTCTimeInMillis();

        reset(Intent.ACTION_BOOT_COMPLETED, "no_alert_detect_boot");

        List<Intent> services = startedServices();
        Intent alert = started(services, ClockReceiverService.class);
        assertEquals(ClocksManager.CLOCK_ALERT_ACTION, alert.getAction());
        // The alert intent carries the clock id as its request code, which ties it to the recently
        // missed clock.
        assertEquals(recent.id, alert.getIntExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", -1));
        // Once that alert is removed, no other ClockReceiverService start may remain, so the
        // 30-minute-old clock is not alerted.
        services.remove(alert);
        assertNull(started(services, ClockReceiverService.class));
        long moved = ClocksManager.getInstance().getClockById(old.id).getClockTime().getUTCTimeInMillis();
        // The older clock must now lie in the future but at most one day after its old time, for
        // example the same time on the next day for a daily clock.
        assertTrue(moved > System.currentTimeMillis() && moved - oldTime <= 24 * 60 * 60 * 1000L);
    }

    @Test
    public void upgradeOfThisAppRerunsInitThenResets() {
        // A one-element array lets the lambda below store the intent it finds, because captured
        // locals must be effectively final.
        final Intent[] reset = new Intent[1];
        // The package: data URI carries this app's own package name.
        new ClockBootReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_PACKAGE_REPLACED,
                Uri.parse("package:" + RuntimeEnvironment.getApplication().getPackageName())));
        // Waits instead of checking at once, because the reset start comes only after init runs
        // again.
        waitUntil("the reset", () -> (reset[0] = started(startedServices(), ResetAllClocksService.class)) != null);
        assertEquals("no_alert_detect_appupdate_install", reset[0].getStringExtra(ResetAllClocksService.INTENT_KEY_RESET_CLOCK_REASON));
    }

    @Test
    public void timeChangeResetsOnlyWhenTheWallClockJumped() {
        Clock recent = clock("刚错过", R.string.clock_period_no_repeat, "", -5, "");
        recent.createOrUpdate();
        // Takes a fresh time reference first, so the TIME_CHANGED right after it sees no jump and
        // starts no reset.
        ZalveDorApp.checkAndResetTimeIndicator();
        new ClockBootReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_TIME_CHANGED));
        assertNull(started(startedServices(), ResetAllClocksService.class));

        // Time since boot runs on while the wall clock stays: the wall clock was set back.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        reset(Intent.ACTION_TIME_CHANGED, "no_alert_detect_time");
        // After the reset, the no-repeat clock missed by five minutes is alerted again.
        assertNotNull(started(startedServices(), ClockReceiverService.class));
    }
}
