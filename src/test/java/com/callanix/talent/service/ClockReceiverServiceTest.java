/*
 * Follows a clock from its scheduled broadcast to the service that acts on it. Ring mode must
 * start ClockKlaxonService and the alert screen, then the klaxon must play and vibrate.
 * Notification-bar mode must post text fetched from a stub server, link the tap to the detail
 * screen, write history and move the clock to its next day. Service work runs off the test thread,
 * so completion is polled with waitUntil.
 */
package com.callanix.talent.service;

import static com.callanix.talent.ClockTestSupport.add;
import static com.callanix.talent.ClockTestSupport.clock;
import static com.callanix.talent.ClockTestSupport.started;
import static com.callanix.talent.ClockTestSupport.startedServices;
import static com.callanix.talent.ClockTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;

import com.callanix.stub.ClockServer;
import com.callanix.talent.ClockTestSupport;
import com.callanix.talent.clock.ClockKlaxonService;
import com.callanix.talent.clock.ClockReceiver;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockSounds;
import com.callanix.talent.model.HistoryClock;
import com.callanix.talent.view.alert.ClockAlertActivity;
import com.callanix.talent.view.detail.ClockShowActivity;
import com.zalvedor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The scheduled broadcast reaches ClockReceiverService, which rings or posts a notification. */
@RunWith(RobolectricTestRunner.class)
public class ClockReceiverServiceTest {

    @Before
    public void clearRestCache() throws Exception {
        // Clears cached ids so nothing an earlier test cached carries into the server test.
        ClockTestSupport.clearRestCache();
    }

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Set by ShadowMediaPlayer's create listener when the klaxon builds its player.
     */
    private MediaPlayer mPlayer;

    /** Fires the clock's alarm and returns the intent ClockReceiver starts the service with. */
    private Intent fire(Clock clock) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
        // Peeking leaves the alarm queued; its trigger time must equal the clock's alert time,
        // which shows add() scheduled it.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(clock.getClockAlertTime().getUTCTimeInMillis(), alarm.triggerAtTime);
        // Firing sends the alarm's broadcast; draining the main looper lets ClockReceiver run and
        // start the service.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = started(startedServices(), ClockReceiverService.class);
        // The clock id travels as the request code extra; the -1 default makes a missing extra
        // fail.
        assertEquals(clock.id, intent.getIntExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", -1));
        return intent;
    }

    @Test
    public void ringModeStartsTheKlaxonAndTheAlertScreen() {
        // A new clock's ring: the bundled one.
        Clock clock = clock("起床", R.string.clock_period_once_every_day, "", 1, "早起");
        // Uses the bundled default sound, so no file on storage is needed.
        clock.setClockSoundFileName(ClockSounds.getDefaultSoundName());
        add(clock);
        Intent intent = fire(clock);
        // The service finishes its work asynchronously and then stops itself, so that stop marks
        // the end of its work.
        final ClockReceiverService service = Robolectric.buildService(ClockReceiverService.class, intent).create().startCommand(0, 1).get();
        waitUntil("the alert", () -> shadowOf(service).isStoppedBySelf());

        Intent klaxon = started(startedServices(), ClockKlaxonService.class);
        assertEquals(clock.id, ((Clock) klaxon.getSerializableExtra("KEY_SERIALIZABLED_CLOCK")).id);
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ClockAlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals(clock.id, alert.getIntExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", -1));

        // The shadow player needs media info for the source: a 3000 ms duration with no
        // preparation delay, so it can reach the started state.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayer = player);
        Robolectric.buildService(ClockKlaxonService.class, klaxon).create().startCommand(0, 1);
        // Starting the klaxon with the intent from the receiver service must leave the player
        // started and the device vibrating.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mPlayer).getState());
        assertTrue(shadowOf((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void notificationBarModePostsTheServersTextAndFinishesTheClock() throws Exception {
        // Starts the stub server; the finally block stops it even when an assertion fails.
        ClockServer server = ClockTestSupport.startServer();
        try {
            // Its time has just come: the broadcast reaches the receiver.
            Clock clock = clock("头条", R.string.clock_period_once_every_day, "", 0, ClockTestSupport.NEWS_NOTE);
            // "nbar" selects a notification-bar post instead of ringing.
            clock.setNotificationMode("nbar");
            clock.createOrUpdate();
            // The original time is kept so that the rescheduled time can be compared with it.
            long time = clock.getClockTime().getUTCTimeInMillis();
            // The receiver is called directly with the alert action and the clock id, as the
            // scheduled broadcast would deliver them.
            new ClockReceiver().onReceive(mContext, new Intent(ClocksManager.CLOCK_ALERT_ACTION)
                    .putExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", clock.id));
            Intent intent = started(startedServices(), ClockReceiverService.class);
            Robolectric.buildService(ClockReceiverService.class, intent).create().startCommand(0, 1);

            final NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            final int id = clock.id;
            // The notification is posted under the clock's id once the server reply arrives, so
            // this polls for the expected text.
            waitUntil("the server's text", () -> shadowOf(nm).getNotification(id) != null && ClockTestSupport.NEWS_1
                    .equals(shadowOf(nm).getNotification(id).extras.getString(Notification.EXTRA_TEXT)));
            assertEquals("头条", shadowOf(nm).getNotification(id).extras.getString(Notification.EXTRA_TITLE));
            Intent tap = shadowOf(shadowOf(nm).getNotification(id).contentIntent).getSavedIntent();
            assertEquals(ClockShowActivity.class.getName(), tap.getComponent().getClassName());
            // The tap opens the detail screen with the clock id; the 0 default makes a missing
            // extra fail.
            assertEquals(id, tap.getIntExtra(ClockShowActivity.KEY_CLOCK_UU_ID, 0));
            assertNotNull(HistoryClock.getLatestHistoryClock(id));
            long next = ClocksManager.getInstance().getClockById(id).getClockTime().getUTCTimeInMillis();
            // The next time must be in the future and at most one day after the original, which is
            // the next daily occurrence.
            assertTrue(next > System.currentTimeMillis() && next - time <= 24 * 60 * 60 * 1000L);
        } finally {
            ClockTestSupport.stopServer(server);
        }
    }
}
