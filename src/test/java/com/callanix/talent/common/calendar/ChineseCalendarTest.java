/*
 * Checks ChineseCalendar's conversions between Gregorian and lunar dates, compared through their
 * toString form of year, month and day with no zero padding. A leap month is numbered as its month
 * plus 12. LunarDate's names for years, months and days are checked, and every day from 1900-01-31
 * to the end of 2100 must round-trip.
 */
package com.callanix.talent.common.calendar;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChineseCalendarTest {

    /**
     * Converts a Gregorian date and compares it with the expected lunar date.
     */
    private static void assertLunar(String expected, int y, int m, int d) {
        assertEquals(expected, ChineseCalendar.convertSolarToLunar(y, m, d).toString());
    }

    /**
     * Converts a lunar date and compares it with the expected Gregorian date.
     */
    private static void assertSolar(String expected, int y, int m, int d) {
        assertEquals(expected, ChineseCalendar.convertLunarToSolar(y, m, d).toString());
    }

    @Test
    public void springFestivalsConvertBothWays() {
        assertLunar("2024-1-1", 2024, 2, 10);
        // The day before the new year is still the 30th of the twelfth month of 2023, so the lunar
        // year changes only at the festival.
        assertLunar("2023-12-30", 2024, 2, 9);
        assertSolar("2024-2-10", 2024, 1, 1);
        assertLunar("2000-1-1", 2000, 2, 5);
        assertLunar("1949-1-1", 1949, 1, 29);
        assertSolar("2030-2-3", 2030, 1, 1);
        assertEquals("甲辰年正月初一", LunarDate.getChineseYear(2024) + LunarDate.getChineseMonth(1)
                + LunarDate.getChineseDay(1));
        // The twelfth month and days 20, 21 and 30 each have their own special forms.
        assertEquals("腊月二十廿一三十", LunarDate.getChineseMonth(12) + LunarDate.getChineseDay(20)
                + LunarDate.getChineseDay(21) + LunarDate.getChineseDay(30));
    }

    @Test
    public void leapMonthIsNumberedAboveTwelve() {
        // 2023 has a leap second month: 二月 starts 2023-02-20, 闰二月 2023-03-22, 三月 2023-04-20
        assertLunar("2023-2-1", 2023, 2, 20);
        // Month 14 is month 2 plus 12, the leap second month.
        assertLunar("2023-14-1", 2023, 3, 22);
        assertLunar("2023-14-29", 2023, 4, 19);
        assertLunar("2023-3-1", 2023, 4, 20);
        assertSolar("2023-3-22", 2023, 14, 1);
        assertSolar("2023-2-20", 2023, 2, 1);
        assertEquals("闰二月", LunarDate.getChineseMonth(14));
        // In 2023 the ordinary second month has 30 days and the leap one 29.
        assertEquals(30, ChineseCalendar.getLunarMonthDays(2023, 2));
        assertEquals(29, ChineseCalendar.getLunarMonthDays(2023, 14));
        // a leap month the year lacks is the ordinary month
        assertSolar("2024-3-10", 2024, 14, 1);
        assertEquals(ChineseCalendar.getLunarMonthDays(2024, 2), ChineseCalendar.getLunarMonthDays(2024, 14));
    }

    @Test
    public void dayThirtyOfA29DayMonthRunsIntoTheNextMonth() {
        assertEquals(29, ChineseCalendar.getLunarMonthDays(2023, 1));
        assertSolar("2023-2-19", 2023, 1, 29);
        // The first lunar month of 2023 has only 29 days, so day 30 turns into the next day,
        // 2023-02-20, the first of month 2.
        assertSolar("2023-2-20", 2023, 1, 30);
    }

    @Test
    public void everyDayOfTheTableRoundTrips() {
        // UTC has no daylight saving, and clear() zeroes the time fields, so each step stays at
        // midnight of one calendar day.
        GregorianCalendar day = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        day.clear();
        day.set(1900, Calendar.JANUARY, 31);
        // The loop starts at 1900-01-31 and runs through the last day of 2100, checking each lunar
        // date against the Gregorian date it came from.
        while (day.get(Calendar.YEAR) <= 2100) {
            int y = day.get(Calendar.YEAR), m = day.get(Calendar.MONTH) + 1, d = day.get(Calendar.DAY_OF_MONTH);
            LunarDate lunar = ChineseCalendar.convertSolarToLunar(y, m, d);
            assertEquals(y + "-" + m + "-" + d,
                    ChineseCalendar.convertLunarToSolar(lunar.iYear, lunar.iMonth, lunar.iDay).toString());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
}
