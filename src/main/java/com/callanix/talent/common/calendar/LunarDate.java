/*
 * Lunar date value plus static formatters that turn a lunar year, month or day number into its
 * Chinese name from the fixed character tables.
 */
package com.callanix.talent.common.calendar;

/**
 * A Chinese lunar date. iMonth is 1..12, or the month plus 12 for a leap month (闰二月 is 14).
 */
public class LunarDate extends MyDate {

	private static final String[] GAN = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸" };
	private static final String[] ZHI = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };
	private static final String[] MONTH_NAMES = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] DAY_NUMBERS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	public LunarDate(int year, int month, int day) {
		super(year, month, day);
	}

	/** The year's stem and branch, e.g. 2024 gives "甲辰年". */
	public static String getChineseYear(int year) {
		// Year 4 is the first of the 60-year cycle; the second modulo keeps years below 4
		// non-negative. For 2024 the index is 40, giving stem 0 and branch 4.
		int index = ((year - 4) % 60 + 60) % 60;
		return GAN[index % 10] + ZHI[index % 12] + "年";
	}

	/** E.g. 1 gives "正月", 12 gives "腊月", 14 (leap 2nd) gives "闰二月". */
	public static String getChineseMonth(int month) {
		String prefix = "";
		if (month > 12) {
			prefix = "闰";
			month -= 12;
		}
		// Values outside 1..12 after the leap offset is removed give an empty string.
		if (month < 1 || month > 12) {
			return "";
		}
		return prefix + MONTH_NAMES[month - 1] + "月";
	}

	/** E.g. 1 gives "初一", 20 gives "二十", 21 gives "廿一", 30 gives "三十". */
	public static String getChineseDay(int day) {
		if (day < 1 || day > 30) {
			return "";
		}
		if (day <= 10) {
			return "初" + DAY_NUMBERS[day - 1];
		} else if (day < 20) {
			// Days 11..19 read 十 plus the unit, so 15 gives 十五.
			return "十" + DAY_NUMBERS[day - 11];
		} else if (day == 20) {
			return "二十";
		} else if (day < 30) {
			return "廿" + DAY_NUMBERS[day - 21];
		}
		return "三十";
	}
}
