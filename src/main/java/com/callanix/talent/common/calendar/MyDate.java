/*
 * Mutable year, month and day shared by SolarDate and LunarDate; toString joins them unpadded, as
 * in 2024-2-9.
 */
package com.callanix.talent.common.calendar;

/**
 * A year, month and day of some calendar.
 */
public class MyDate {

	public int iYear;
	public int iMonth;
	public int iDay;

	public MyDate(int year, int month, int day) {
		iYear = year;
		iMonth = month;
		iDay = day;
	}

	@Override
	public String toString() {
		return iYear + "-" + iMonth + "-" + iDay;
	}
}
