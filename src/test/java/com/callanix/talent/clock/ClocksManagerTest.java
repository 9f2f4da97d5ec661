package com.callanix.talent.clock;

import static com.callanix.talent.ClockTestSupport.clock;
import static com.callanix.talent.ClockTestSupport.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.calendar.ChineseCalendar;
import com.callanix.talent.common.calendar.LunarDate;
import com.callanix.talent.common.calendar.SolarDate;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.model.HistoryClock;
import com.zalvedor.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The rules the alarms rest on: next times per cycle, snooze arithmetic, finishing a clock. */
@RunWith(RobolectricTestRunner.class)
public class ClocksManagerTest {

    private static final long MINUTE = 60 * 1000L;
    private final ClocksManager mManager = ClocksManager.getInstance();

    /** The next time of a clock set at 07:15 (a date in the past) with the given cycle. */
    private ClockDateTime next(int cycleResId, String days, ClockDateTime clockTime, boolean isLunar) {
        return mManager.adjustClockTime("c", str(cycleResId), clockTime, 0, days, isLunar, true);
    }

    /** Local 07:15 on today + days. */
    private static Calendar at0715(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, 7);
        c.set(Calendar.MINUTE, 15);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static ClockDateTime old0715() {
        return new ClockDateTime(2011, 3, 15, 7, 15, 0, false);
    }

    @Test
    public void solarCyclesMoveToTheFirstTimeAfterNow() {
        long now = System.currentTimeMillis();
        ClockDateTime past = old0715();
        assertEquals(past.getUTCTimeInMillis(), next(R.string.clock_period_no_repeat, "", past, false).getUTCTimeInMillis());

        Calendar day = at0715(0);
        if (day.getTimeInMillis() <= now) day.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(day.getTimeInMillis(), next(R.string.clock_period_once_every_day, "", old0715(), false).getUTCTimeInMillis());

        ClockDateTime hourly = next(R.string.clock_period_once_every_hour, "", old0715(), false);
        assertTrue(hourly.getUTCTimeInMillis() > now && hourly.getUTCTimeInMillis() <= now + 60 * MINUTE);
        assertEquals(15, hourly.getLocalMinute());

        // Weekly: the trigger day is that of today + 3 days.
        Calendar in3 = at0715(3);
        String weekDay = String.valueOf((in3.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
        assertEquals(in3.getTimeInMillis(), next(R.string.clock_period_once_every_week, weekDay, old0715(), false).getUTCTimeInMillis());

        Calendar month = at0715(0);
        month.set(Calendar.DAY_OF_MONTH, 15);
        if (month.getTimeInMillis() <= now) month.add(Calendar.MONTH, 1);
        assertEquals(month.getTimeInMillis(), next(R.string.clock_period_once_every_month, "", old0715(), false).getUTCTimeInMillis());

        Calendar year = at0715(0);
        year.set(Calendar.MONTH, Calendar.MARCH);
        year.set(Calendar.DAY_OF_MONTH, 15);
        if (year.getTimeInMillis() <= now) year.add(Calendar.YEAR, 1);
        assertEquals(year.getTimeInMillis(), next(R.string.clock_period_once_every_year, "", old0715(), false).getUTCTimeInMillis());
    }

    @Test
    public void lunarMonthAndYearKeepTheLunarDay() {
        long now = System.currentTimeMillis();
        // 2024-09-17 is lunar 2024-08-15 (Mid-Autumn).
        ClockDateTime midAutumn = new ClockDateTime(2024, 9, 17, 7, 15, 0, false);

        ClockDateTime monthly = next(R.string.clock_period_once_every_month, "", midAutumn, true);
        LunarDate lunar = ChineseCalendar.convertSolarToLunar(monthly.getLocalYear(), monthly.getLocalMonth(), monthly.getLocalDay());
        assertEquals(15, lunar.iDay);
        assertTrue(monthly.getUTCTimeInMillis() > now && monthly.getUTCTimeInMillis() < now + 31 * 24 * 60 * MINUTE);
        assertEquals(7, monthly.getLocalHour());

        ClockDateTime yearly = next(R.string.clock_period_once_every_year, "", new ClockDateTime(2024, 9, 17, 7, 15, 0, false), true);
        lunar = ChineseCalendar.convertSolarToLunar(yearly.getLocalYear(), yearly.getLocalMonth(), yearly.getLocalDay());
        assertEquals(8, lunar.iMonth);
        assertEquals(15, lunar.iDay);
        assertTrue(yearly.getUTCTimeInMillis() > now && yearly.getUTCTimeInMillis() < now + 390 * 24 * 60 * MINUTE);
        SolarDate check = ChineseCalendar.convertLunarToSolar(lunar.iYear, 8, 15);
        assertEquals(check.iDay, yearly.getLocalDay());
    }

    @Test
    public void weekdayListsPickTheFirstListedDayAfterNow() {
        int[] cycles = { R.string.clock_period_mutiple_one_week, R.string.clock_period_workday, R.string.clock_period_weekend };
        String[] lists = { "1-3-5", "1-2-3-4-5", "6-7" };
        for (int i = 0; i < cycles.length; i++) {
            Calendar expected = null;
            for (int d = 0; expected == null; d++) {
                Calendar c = at0715(d);
                String weekDay = String.valueOf((c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
                if (c.getTimeInMillis() > System.currentTimeMillis() && ("-" + lists[i] + "-").contains("-" + weekDay + "-")) {
                    expected = c;
                }
            }
            assertEquals(lists[i], expected.getTimeInMillis(), next(cycles[i], lists[i], old0715(), false).getUTCTimeInMillis());
        }
    }

    @Test
    public void snoozeCountsFromNowOnceTheClockTimeHasPassed() {
        // Ahead 10 minutes and snoozed twice: ringing again 2 minutes after its clock time.
        Clock late = clock("迟到", R.string.clock_period_once_every_day, "", -2, "");
        late.setAheadTime(10 * MINUTE);
        late.setAlertLaterTime(10 * MINUTE);
        late.createOrUpdate();
        long before = System.currentTimeMillis();
        mManager.snoozeClockAction(late);
        long after = System.currentTimeMillis();
        Clock stored = mManager.getClockById(late.id);
        long alert = stored.getClockAlertTime().getUTCTimeInMillis();
        assertTrue(alert >= before + 5 * MINUTE && alert <= after + 5 * MINUTE);
        assertEquals(stored.getClockAlertTime().getUTCTimeInMillis(), alarms().getNextScheduledAlarm().triggerAtTime);

        // A clock ringing ahead of its time: the snooze is added to the alert time.
        Clock ahead = clock("提前", R.string.clock_period_once_every_day, "", 8, "");
        ahead.setAheadTime(10 * MINUTE);
        ahead.createOrUpdate();
        mManager.snoozeClockAction(ahead);
        stored = mManager.getClockById(ahead.id);
        assertEquals(5 * MINUTE, stored.getAlertLaterTime());
        assertEquals(ahead.getClockTime().getUTCTimeInMillis() - 5 * MINUTE, stored.getClockAlertTime().getUTCTimeInMillis());
    }

    @Test
    public void doneClockMovesARepeatingClockAndRemovesAOneOff() {
        Clock daily = clock("每天", R.string.clock_period_once_every_day, "", -1, "");
        daily.setAlertLaterTime(5 * MINUTE);
        daily.createOrUpdate();
        ClockDateTime time = daily.getClockTime();
        mManager.doneClock(daily, false);
        Clock stored = mManager.getClockById(daily.id);
        assertEquals(0, stored.getAlertLaterTime());
        assertEquals(new ClockDateTime(time.getLocalYear(), time.getLocalMonth(), time.getLocalDay() + 1,
                time.getLocalHour(), time.getLocalMinute(), 0, false).getUTCTimeInMillis(), stored.getClockTime().getUTCTimeInMillis());
        assertNotNull(HistoryClock.getLatestHistoryClock(daily.id));
        assertEquals(1, alarms().getScheduledAlarms().size());

        Clock once = clock("单次", R.string.clock_period_no_repeat, "", -1, "");
        once.createOrUpdate();
        mManager.doneClock(once, false);
        assertNull(mManager.getClockById(once.id));
        HistoryClock history = HistoryClock.getLatestHistoryClock(once.id);
        assertTrue(history.isPassed());
        assertFalse(mManager.isClockExist(once.id));
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }
}
