/*
 * Checks how ClockCycleType turns a cycle name and a ClockDateTime into the summary line, and how
 * it maps cycle keywords to display names and to the weekday strings a repeat rule stores. The
 * summary depends on both the cycle and the lunar flag. The default time zone is pinned for each
 * test and restored afterwards.
 */
package com.callanix.talent.clock.entity;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.callanix.talent.common.datetime.ClockDateTime;

@RunWith(RobolectricTestRunner.class)
public class ClockCycleTypeTest {
    /**
     * Holds the zone that was the default before the test, so tearDown can put it back.
     */
    private TimeZone mDefaultZone;

    @Before
    public void setUp() {
        mDefaultZone = TimeZone.getDefault();
        // The default zone is process-wide, so pinning it keeps the expected weekday and date
        // strings fixed wherever the test runs.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        // Restoring the zone stops the pinned one from leaking into later tests in the same JVM.
        TimeZone.setDefault(mDefaultZone);
    }

    @Test
    public void summaryDependsOnCycleAndCalendar() {
        // 2024-02-10 is the lunar new year of 2024, and 2023-03-22 is the first day of the leap
        // second month.
        ClockDateTime springFestival = new ClockDateTime(2024, 2, 10, 7, 5, 0, false);
        ClockDateTime leapMonthDay = new ClockDateTime(2023, 3, 22, 18, 30, 0, false);

        // A non-repeating clock shows the full date with its weekday, and 2024-02-10 falls on a
        // Saturday.
        assertEquals("2024-2-10 周六 07:05", ClockCycleType.getClockTimeStrByDateTime("不重复", springFestival, false));
        assertEquals("农历甲辰年正月初一 07:05", ClockCycleType.getClockTimeStrByDateTime("不重复", springFestival, true));
        assertEquals("07:05", ClockCycleType.getClockTimeStrByDateTime("每天", springFestival, true));
        assertEquals("每月10日, 07:05", ClockCycleType.getClockTimeStrByDateTime("每月", springFestival, false));
        // The lunar monthly summary names only the day, so the leap month of leapMonthDay does not
        // appear; the yearly one two lines down does include it.
        assertEquals("每月农历初一, 18:30", ClockCycleType.getClockTimeStrByDateTime("每月", leapMonthDay, true));
        assertEquals("每年2月10日, 07:05", ClockCycleType.getClockTimeStrByDateTime("每年", springFestival, false));
        assertEquals("每年农历闰二月初一, 18:30", ClockCycleType.getClockTimeStrByDateTime("每年", leapMonthDay, true));
        // The hourly cycle shows only the minute, here 05.
        assertEquals("每时 05分", ClockCycleType.getClockTimeStrByDateTime("每小时", springFestival, false));
        assertEquals("07:05", ClockCycleType.getClockTimeStrByDateTime("工作日", springFestival, false));
    }

    @Test
    public void keywordsMapToDisplayNamesAndWeekDays() {
        assertEquals("不重复", ClockCycleType.getDisplayCycleString("none"));
        assertEquals("每周多天", ClockCycleType.getDisplayCycleString("customize"));
        assertEquals("每年", ClockCycleType.getDisplayCycleString("yearly"));
        assertEquals("每天", ClockCycleType.getDisplayCycleString("每天"));
        // The default cycle maps to Monday through Friday, with days numbered from 1 for Monday.
        assertEquals("1-2-3-4-5", ClockCycleType.getTrigerDaysOfWeekByCycleType(ClockCycleType.getDefaultCycleType()));
        assertEquals("6-7", ClockCycleType.getTrigerDaysOfWeekByCycleType("周末"));
        // The weekly cycle uses today's weekday, so the expected value is taken from now() rather
        // than written out.
        assertEquals(Integer.toString(ClockDateTime.now().getLocalWeekBeginMonday()),
                ClockCycleType.getTrigerDaysOfWeekByCycleType("每周"));
        assertEquals("", ClockCycleType.getTrigerDaysOfWeekByCycleType("每月"));
        // With the flag set, the list is cut down to these three cycles, in this order.
        assertEquals(Arrays.asList("不重复", "每月", "每年"), ClockCycleType.getClockCycleNameList(true));
    }
}
