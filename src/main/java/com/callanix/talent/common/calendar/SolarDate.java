/*
 * Gregorian result type of ChineseCalendar.convertLunarToSolar, adding nothing to MyDate.
 */
package com.callanix.talent.common.calendar;

/**
 * A Gregorian date; iMonth is 1..12.
 */
public class SolarDate extends MyDate {

	public SolarDate(int year, int month, int day) {
		super(year, month, day);
	}
}
