/*
 * Pins the JVM default zone to Asia/Shanghai, which is UTC+8 with no daylight saving, so that
 * local and UTC conversions of ClockDateTime have fixed expected values. The zone is restored
 * afterwards. The tests cover calendar arithmetic with month-end clamping and rollover,
 * Monday-based weekday numbers, and the fact that the field, text and millisecond constructors all
 * describe the same instant.
 */
package com.callanix.talent.common.datetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClockDateTimeTest {
    /**
     * TimeZone.setDefault changes the whole JVM, so the previous zone is kept here to be put back
     * after each test.
     */
    private TimeZone mDefaultZone;

    @Before
    public void setUp() {
        mDefaultZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mDefaultZone);
    }

    private static void assertDate(String expected, ClockDateTime dt) {
        assertEquals(expected, dt.toLocalString("yyyy-MM-dd HH:mm:ss"));
    }

    @Test
    public void monthAndYearArithmeticKeepsTimeAndClampsToTheMonthEnd() {
        // The final false marks the fields as local time; true, as used below, marks them as UTC.
        ClockDateTime dt = new ClockDateTime(2024, 1, 31, 7, 30, 0, false);
        dt.addMonth(1);
        // January 31 plus one month clamps to the last day of February, which is the 29th in leap
        // year 2024.
        assertDate("2024-02-29 07:30:00", dt);      // leap February
        dt.addYear(1);
        // Adding a year to Feb 29 2024 clamps again to Feb 28 2025, keeping the time of day.
        assertDate("2025-02-28 07:30:00", dt);
        ClockDateTime jan = new ClockDateTime(2023, 1, 31, 7, 30, 0, false);
        jan.addMonth(1);
        assertDate("2023-02-28 07:30:00", jan);
        ClockDateTime leapDay = new ClockDateTime(2024, 2, 29, 9, 0, 0, false);
        leapDay.addYear(4);
        assertDate("2028-02-29 09:00:00", leapDay);

        ClockDateTime yearEnd = new ClockDateTime(2023, 12, 31, 23, 59, 0, false);
        yearEnd.addDay(1);
        // Adding a day rolls the year over and keeps the time at 23:59.
        assertDate("2024-01-01 23:59:00", yearEnd);
        yearEnd.addWeek(-1);
        yearEnd.addHour(1);
        yearEnd.addMinutes(1);
        yearEnd.addSecond(2);
        // Trace: 2024-01-01 23:59 minus one week is 2023-12-25 23:59, plus one hour is 12-26
        // 00:59, plus one minute is 01:00, and plus two seconds is 01:00:02.
        assertDate("2023-12-26 01:00:02", yearEnd);

        // fields out of range roll over, as CheckThirdPartAppService adds days to the day field
        assertDate("2024-03-02 09:00:00", new ClockDateTime(2024, 2, 31, 9, 0, 0, false));
    }

    @Test
    public void weekDaysCountFromMonday() {
        // 2024-02-10 is a Saturday (6), the 11th a Sunday (7) and the 12th a Monday (1), so Monday
        // starts the week at 1.
        assertEquals(6, new ClockDateTime(2024, 2, 10, 8, 0, 0, false).getLocalWeekBeginMonday());
        assertEquals(7, new ClockDateTime(2024, 2, 11, 8, 0, 0, false).getLocalWeekBeginMonday());
        assertEquals(1, new ClockDateTime(2024, 2, 12, 0, 0, 0, false).getLocalWeekBeginMonday());
        assertEquals("周六", new ClockDateTime(2024, 2, 10, 8, 0, 0, false).getLocalWeekString());
        // 2024-02-11 23:30 UTC is already Monday in Shanghai
        assertEquals(1, new ClockDateTime(2024, 2, 11, 23, 30, 0, true).getLocalWeekBeginMonday());
    }

    @Test
    public void localAndUtcFieldsAndTextDescribeTheSameMoment() {
        ClockDateTime local = new ClockDateTime(2024, 5, 3, 7, 5, 0, false);
        // 07:05 on May 3 in Shanghai is eight hours after 23:05 UTC on May 2, so these are equal
        // instants.
        assertEquals(local, new ClockDateTime(2024, 5, 2, 23, 5, 0, true));
        assertEquals(local, new ClockDateTime("2024-05-02 23:05:00", true));
        // The text parser also accepts single-digit month, day and hour and a missing seconds
        // part.
        assertEquals(local, new ClockDateTime("2024-5-3 7:05", false));
        // The text constructor also accepts epoch milliseconds written by Double.toString, and
        // gives back the same instant.
        assertEquals(local, new ClockDateTime(Double.toString(local.getUTCTimeInMillis()), true));
        assertEquals("05", local.getLocalMonthStr());
        assertEquals("07", local.getLocalHourStr());
        assertEquals("07:05", local.toLocalTimeString());

        ClockDateTime later = new ClockDateTime(local.getUTCTimeInMillis() + 90 * 60 * 1000L);
        // The difference is this time minus the argument: 90 minutes is 5,400,000 ms, and the
        // result is positive because later comes first.
        assertEquals(90 * 60 * 1000L, later.getDiffMillseconds(local));
        assertTrue(later.isGreaterThan(local));
        assertFalse(later.isLessEqualsThan(local));
        assertTrue(local.isLessEqualsThan(new ClockDateTime(local.getUTCTimeInMillis())));
        // 23:50 to 00:10 of the next day is one calendar day
        assertEquals(1, new ClockDateTime(2024, 5, 4, 0, 10, 0, false)
                .getDiffDays(new ClockDateTime(2024, 5, 3, 23, 50, 0, false)));
        // Only hour and minute are compared: 08:01 beats 07:05 despite the 2020 date, and 07:05:59
        // ties because the seconds are ignored.
        assertEquals(1, ClockTimeUtils.isHourMinuteGreater(new ClockDateTime(2020, 1, 1, 8, 1, 0, false), local));
        assertEquals(0, ClockTimeUtils.isHourMinuteGreater(new ClockDateTime(2030, 1, 1, 7, 5, 59, false), local));
        // "01:30:00" is read as 90 minutes, that is 5,400,000 ms.
        assertEquals(90 * 60 * 1000L, ClockTimeUtils.getAdvacedTime("01:30:00"));
    }
}
