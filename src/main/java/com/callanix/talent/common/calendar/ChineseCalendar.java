/*
 * Converts between Gregorian and Chinese lunar dates by counting days from lunar 1900-1-1. Year
 * and month lengths come from LUNAR_INFO through info, which rejects years outside
 * MIN_YEAR..MAX_YEAR. convertSolarToLunar subtracts whole years and then months from a day count.
 * convertLunarToSolar adds the same lengths up and reads the sum back as a Gregorian date. In
 * both, a leap month always sits right after its ordinary month.
 */
package com.callanix.talent.common.calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Gregorian / Chinese lunar conversion for the lunar years 1900 to 2100. Lunar months are 1..12;
 * a leap month is given as its month plus 12 (闰二月 is 14).
 */
public class ChineseCalendar {

	public static final int MIN_YEAR = 1900;
	public static final int MAX_YEAR = 2100;

	/**
	 * One entry per lunar year from 1900 (the published table): bits 0-3 the leap month (0: none),
	 * bits 4-15 the months 12 down to 1 (bit 15 is month 1; set: 30 days, clear: 29), bit 16 the
	 * leap month's length (set: 30 days).
	 */
	private static final int[] LUNAR_INFO = {
		0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
		0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
		0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
		0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
		0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
		0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
		0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
		0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
		0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
		0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990
		0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
		0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
		0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
		0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
		0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
		0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
		0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
		0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
		0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
		0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
		0x0d520 // 2100
	};

	/** Lunar 1900-1-1 is 1900-01-31. */
	private static final long BASE_DAY = dayNumber(1900, 1, 31);

	/**
	 * Days since 1970-01-01. clear() sets the time to midnight and UTC has no daylight shifts, so
	 * the milliseconds are an exact multiple of a day and the division leaves no remainder, also
	 * for dates before 1970.
	 */
	private static long dayNumber(int year, int month, int day) {
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		calendar.clear();
		calendar.set(year, month - 1, day);
		return calendar.getTimeInMillis() / (24L * 60 * 60 * 1000);
	}

	private static int info(int lunarYear) {
		if (lunarYear < MIN_YEAR || lunarYear > MAX_YEAR) {
			throw new IllegalArgumentException("Lunar year out of range: " + lunarYear);
		}
		return LUNAR_INFO[lunarYear - MIN_YEAR];
	}

	/** The leap month of the year, 0 when it has none. */
	public static int getLeapMonth(int lunarYear) {
		return info(lunarYear) & 0xf;
	}

	private static int getLeapMonthDays(int lunarYear) {
		if (getLeapMonth(lunarYear) == 0) {
			return 0;
		}
		return (info(lunarYear) & 0x10000) != 0 ? 30 : 29;
	}

	/**
	 * The mask walks down from bit 15, as the table layout above gives: month 1 tests 0x8000 and
	 * month 12 tests 0x10.
	 */
	private static int getNormalMonthDays(int lunarYear, int month) {
		return (info(lunarYear) & (0x10000 >> month)) != 0 ? 30 : 29;
	}

	/**
	 * The 12 ordinary months plus the leap month, if the year has one.
	 */
	private static int getLunarYearDays(int lunarYear) {
		int days = 0;
		for (int month = 1; month <= 12; month++) {
			days += getNormalMonthDays(lunarYear, month);
		}
		return days + getLeapMonthDays(lunarYear);
	}

	/**
	 * Days of a lunar month, 29 or 30. A leap month (month + 12) the year doesn't have counts as
	 * the ordinary month.
	 */
	public static int getLunarMonthDays(int lunarYear, int month) {
		// Example: in a year whose leap month is 2, 14 answers with the leap month's own length;
		// in a year without a leap 2nd month, 14 answers with month 2's length.
		if (month > 12) {
			if (getLeapMonth(lunarYear) == month - 12) {
				return getLeapMonthDays(lunarYear);
			}
			month -= 12;
		}
		return getNormalMonthDays(lunarYear, month);
	}

	/**
	 * @param month 1..12, 13..24 for a leap month
	 */
	public static LunarDate convertSolarToLunar(int year, int month, int day) {
		// Day distance from lunar 1900-1-1; 1900-01-31 gives 0, and anything earlier is rejected.
		long offset = dayNumber(year, month, day) - BASE_DAY;
		if (offset < 0) {
			throw new IllegalArgumentException("Date before the lunar table: " + year + "-" + month + "-" + day);
		}
		int lunarYear = MIN_YEAR;
		// Strips whole lunar years; a date past the table's last year makes info throw.
		while (offset >= getLunarYearDays(lunarYear)) {
			offset -= getLunarYearDays(lunarYear);
			lunarYear++;
		}
		int leapMonth = getLeapMonth(lunarYear);
		int lunarMonth = 1;
		// Walks the months in order and takes the leap month right after its ordinary month; a
		// leapMonth of 0 matches no month. Example: offset 1 in a year whose month 1 has 29 days
		// stops at month 1 and gives day 2.
		while (true) {
			int days = getNormalMonthDays(lunarYear, lunarMonth);
			if (offset < days) {
				break;
			}
			offset -= days;
			if (lunarMonth == leapMonth) {
				days = getLeapMonthDays(lunarYear);
				if (offset < days) {
					return new LunarDate(lunarYear, lunarMonth + 12, (int) offset + 1);
				}
				offset -= days;
			}
			lunarMonth++;
		}
		return new LunarDate(lunarYear, lunarMonth, (int) offset + 1);
	}

	/**
	 * A day beyond the month's length runs on into the following month. A leap month (month + 12)
	 * the year doesn't have counts as the ordinary month.
	 */
	public static SolarDate convertLunarToSolar(int lunarYear, int month, int day) {
		// Only a leap month the year really has sets isLeap; otherwise month - 12 is used as the
		// ordinary month, so 14 becomes month 2.
		boolean isLeap = false;
		if (month > 12) {
			month -= 12;
			isLeap = getLeapMonth(lunarYear) == month;
		}
		long offset = 0;
		// Days of all lunar years before this one; a year below 1900 adds nothing here and is
		// rejected by the getLeapMonth calls.
		for (int y = MIN_YEAR; y < lunarYear; y++) {
			offset += getLunarYearDays(y);
		}
		int leapMonth = getLeapMonth(lunarYear);
		// Months before the target month, each followed by its leap month when the year has one.
		for (int m = 1; m < month; m++) {
			offset += getNormalMonthDays(lunarYear, m);
			if (m == leapMonth) {
				offset += getLeapMonthDays(lunarYear);
			}
		}
		// A leap month follows its ordinary month, so that month's whole length is skipped first.
		if (isLeap) {
			offset += getNormalMonthDays(lunarYear, month);
		}
		// Day 1 adds nothing; a day beyond the month's length simply continues into the next
		// month.
		offset += day - 1;

		// Reads the day count back in UTC, matching dayNumber, so the fields give the same
		// calendar date.
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		calendar.clear();
		calendar.setTimeInMillis((BASE_DAY + offset) * 24L * 60 * 60 * 1000);
		return new SolarDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
	}
}
