/*
 * Opens ClockAlertActivity for stored clocks and checks what each control does to the clock: stop,
 * snooze, shaking the phone, the action row and the detail row. show stores the clock first and
 * passes its id as the request-code extra, which the screen uses to look the clock up. storedTime
 * and the other checks read the clock back through ClocksManager and HistoryClock, so they see
 * what the screen saved, not the test's own copy.
 */
package com.callanix.talent.view.alert;

import static com.callanix.talent.ClockTestSupport.clock;
import static com.callanix.talent.ClockTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.model.HistoryClock;
import com.callanix.talent.model.SocialClock;
import com.callanix.talent.model.SocialClockGroup;
import com.callanix.talent.service.ClockReScheduleService;
import com.callanix.talent.view.detail.ClockShowActivity;
import com.zalvedor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The alert screen's stop, snooze, shake-to-stop and detail. */
@RunWith(RobolectricTestRunner.class)
public class ClockAlertActivityTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /** A daily clock whose time has just come, shown as ClockReceiverService shows it. */
    private ClockAlertActivity show(Clock clock) {
        // Stored before the screen opens, so the lookup by id finds it.
        clock.createOrUpdate();
        Intent intent = new Intent(mContext, ClockAlertActivity.class)
                .putExtra("DIALOG_ID_SELECT_ALERT_LATER_TIME", true)
                .putExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", clock.id);
        return Robolectric.buildActivity(ClockAlertActivity.class, intent).setup().get();
    }

    private long storedTime(Clock clock) {
        // Reads the clock back by id, so the time checked is the stored one after the screen has
        // updated it.
        return ClocksManager.getInstance().getClockById(clock.id).getClockTime().getUTCTimeInMillis();
    }

    @Test
    public void stopFinishesTheClockAndMovesItToItsNextTime() {
        Clock clock = clock("起床", R.string.clock_period_once_every_day, "", 0, "记得吃早饭");
        ClockAlertActivity activity = show(clock);
        assertEquals("起床", ((TextView) activity.findViewById(R.id.alert_activity_clock_name)).getText().toString());
        assertEquals("记得吃早饭", ((TextView) activity.findViewById(R.id.alert_activity_clock_note)).getText().toString());

        activity.findViewById(R.id.clock_alert_activity_stop_clock_button_layout).performClick();
        assertTrue(activity.isFinishing());
        assertNotNull(HistoryClock.getLatestHistoryClock(clock.id));
        // A daily clock that was stopped is moved to its next time, which lies after now.
        assertTrue(storedTime(clock) > System.currentTimeMillis());
    }

    @Test
    public void snoozeReschedulesAndNotifies() {
        Clock clock = clock("午睡", R.string.clock_period_once_every_day, "", 0, "");
        ClockAlertActivity activity = show(clock);
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.clock_alert_activity_snooze_clock_button).performClick();
        long after = System.currentTimeMillis();
        assertTrue(activity.isFinishing());

        long alert = ClocksManager.getInstance().getClockById(clock.id).getClockAlertTime().getUTCTimeInMillis();
        // Snoozing sets the alert five minutes on: 300000 ms added to a moment between before and
        // after.
        assertTrue(alert >= before + 5 * 60 * 1000L && alert <= after + 5 * 60 * 1000L);
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The snooze notification is posted under the clock's id; its tap intent starts
        // ClockReScheduleService.
        Intent tap = shadowOf(shadowOf(nm).getNotification(clock.id).contentIntent).getSavedIntent();
        assertEquals(ClockReScheduleService.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void shakingLongEnoughStopsTheClockAndCountsAChallengeWin() {
        SensorManager sm = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added to the shadow sensor manager so the screen can register for
        // shake samples.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        Clock clock = clock("摇一摇", R.string.clock_period_once_every_day, "", 0, "");
        // Closing by shaking needs 5000 ms in all.
        clock.setClockCloseModeMills(5000);
        clock.socialType = "qichuang";
        // Stored again after setting the shake time and social type, then added to the qichuang
        // group, so a win can be counted.
        clock.createOrUpdate();
        SocialClockGroup.addSoicalClock(clock, "qichuang");
        ClockAlertActivity activity = show(clock);

        // Each strong sample takes 350 ms off 5 s: the 15th one closes the clock.
        for (int i = 0; i < 14; i++) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] { 20, 0, 0 }).build());
        }
        assertFalse(activity.isFinishing());
        assertEquals("1", ((TextView) activity.findViewById(
                R.id.clock_alert_activity_stop_clock_shake_second_countdown_textview)).getText().toString());
        // A strong sample on the z axis counts too; the 15th brings the total to 5250 ms, past
        // 5000, and closes the clock.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] { 0, 0, 20 }).build());
        assertTrue(activity.isFinishing());
        assertNotNull(HistoryClock.getLatestHistoryClock(clock.id));
        // Closing by shaking records one success for the clock's challenge.
        assertEquals(1, SocialClock.getSocialClock(clock).success_count);
    }

    @Test
    public void actionRowRunsTheClocksActionAndFinishesIt() {
        Clock clock = clock("查天气", R.string.clock_period_once_every_day, "", 0, "");
        // The action is stored as "website:" followed by the address.
        clock.setClockAction("website:weather.example");
        ClockAlertActivity activity = show(clock);
        final TextView action = (TextView) activity.findViewById(R.id.alert_activity_clock_action);
        // The action row is filled in after setup, so the test polls for its label.
        waitUntil("the action row", () -> "打开网站：weather.example".equals(action.getText().toString()));
        activity.findViewById(R.id.alert_activity_clock_action_layout).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://weather.example", web.getDataString());
        assertTrue(activity.isFinishing());
        assertNotNull(HistoryClock.getLatestHistoryClock(clock.id));
    }

    @Test
    public void anAlertForADeletedClockClosesTheScreen() {
        Clock clock = clock("已删除", R.string.clock_period_once_every_day, "", 0, "");
        clock.createOrUpdate();
        // The clock is removed before the screen opens, so setup finds no clock for the id.
        clock.remove();
        Intent intent = new Intent(mContext, ClockAlertActivity.class).putExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", clock.id);
        // The screen finishes during setup, with no user input.
        assertTrue(Robolectric.buildActivity(ClockAlertActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void detailFinishesTheClockAndOpensItsNote() {
        Clock clock = clock("读书", R.string.clock_period_no_repeat, "", 0, "第三章");
        ClockAlertActivity activity = show(clock);
        activity.findViewById(R.id.alert_activity_clock_detail_layout).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClockShowActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the clock's id as an int extra.
        assertEquals(clock.id, detail.getIntExtra(ClockShowActivity.KEY_CLOCK_UU_ID, 0));
        // Opening the detail finishes a no-repeat clock: it is gone from ClocksManager, but a
        // history row stays.
        assertFalse(ClocksManager.getInstance().isClockExist(clock.id));
        assertNotNull(HistoryClock.getLatestHistoryClock(clock.id));
    }
}
