/*
 * Saves a countdown of ten minutes and checks that its alarm falls ten minutes after the save,
 * that it does not repeat, and that reopening it shows the time left. The test uses the wheel,
 * save and assertAlarm helpers from ClockAddEditActivityTest; editing passes the stored clock's id
 * as a string extra.
 */
package com.callanix.talent.view.add.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.view.add.ClockAddEditActivityTest;
import com.zalvedor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A countdown of 0 h 10 min 0 s goes off ten minutes after it is saved; editing shows what is left. */
@RunWith(RobolectricTestRunner.class)
public class ClockAddCountDownActivityTest {

    @Test
    public void countdownOfTenMinutesGoesOffTenMinutesLater() {
        ClockAddCountDownActivity screen = Robolectric.buildActivity(ClockAddCountDownActivity.class).setup().get();
        // The minute wheel starts at 0 on a new countdown.
        assertEquals(0, ClockAddEditActivityTest.wheel(screen, R.id.common_date_time_wheel_view_minute).getValue());
        ClockAddEditActivityTest.wheel(screen, R.id.common_date_time_wheel_view_minute).setValue(10);
        // before and after bracket the save, so the alert time must lie between before + 600000 ms
        // and after + 600000 ms (10 × 60 × 1000).
        long before = ClockDateTime.now().getUTCTimeInMillis();
        ClockAddEditActivityTest.save(screen, true, true);
        long after = ClockDateTime.now().getUTCTimeInMillis();

        // assertAlarm is given the countdown clock name and null and returns the stored clock.
        Clock countdown = ClockAddEditActivityTest.assertAlarm(Clock.CLOCK_NAME_COUNTDOWN, null);
        long alert = countdown.getClockAlertTime().getUTCTimeInMillis();
        assertTrue(alert >= before + 10 * 60 * 1000L && alert <= after + 10 * 60 * 1000L);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.clock_period_no_repeat), countdown.getCycleType());

        Intent edit = new Intent(RuntimeEnvironment.getApplication(), ClockAddCountDownActivity.class);
        // The id is passed as a String extra, not an int.
        edit.putExtra(ClockAddCountDownActivity.EXTRA_KEY_CLOCK_ID, String.valueOf(countdown.id));
        screen = Robolectric.buildActivity(ClockAddCountDownActivity.class, edit).setup().get();
        assertEquals(0, ClockAddEditActivityTest.wheel(screen, R.id.common_date_time_wheel_view_hour).getValue());
        // Time left in seconds, from minutes × 60 + seconds; for 9 min 58 s that is 598.
        int left = ClockAddEditActivityTest.wheel(screen, R.id.common_date_time_wheel_view_minute).getValue() * 60
                + ClockAddEditActivityTest.wheel(screen, R.id.common_date_time_wheel_view_second).getValue();
        // Some time has passed since the save, so the remainder is above 540 s (9 min) and at most
        // 600 s.
        assertTrue(left > 9 * 60 && left <= 10 * 60);
    }
}
