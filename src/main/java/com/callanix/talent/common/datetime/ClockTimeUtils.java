/*
 * Helpers over ClockDateTime's local fields for display: comparing times of day, naming the day a
 * moment falls on relative to now, and turning an advance time into milliseconds.
 */
package com.callanix.talent.common.datetime;

import com.callanix.talent.common.utils.StrUtils;

public class ClockTimeUtils {

	/**
	 * Compares the local hour and minute only: 1 when first is later, 0 when equal, -1 when
	 * earlier.
	 */
	public static int isHourMinuteGreater(ClockDateTime first, ClockDateTime second) {
		// Counts minutes since local midnight, e.g. 08:05 is 485, so the dates of the two values
		// never matter.
		int firstMinutes = first.getLocalHour() * 60 + first.getLocalMinute();
		int secondMinutes = second.getLocalHour() * 60 + second.getLocalMinute();
		if (firstMinutes > secondMinutes) {
			return 1;
		} else if (firstMinutes == secondMinutes) {
			return 0;
		}
		return -1;
	}

	/**
	 * Which day dateTime falls on, seen from today: "今天", "明天", "后天", else its date, e.g.
	 * "5月3日". Ends with a space.
	 */
	public static String getDaySpanString(ClockDateTime dateTime) {
		// getDiffDays counts local midnights crossed, so tomorrow at 00:01 gives 1 even when it is
		// only minutes away. Past days are negative and fall through to the date text.
		long days = dateTime.getDiffDays(ClockDateTime.now());
		if (days == 0) {
			return "今天 ";
		} else if (days == 1) {
			return "明天 ";
		} else if (days == 2) {
			return "后天 ";
		}
		return dateTime.toLocalString("M月d日 ");
	}

	/**
	 * An advance time written as a time of day, "H:mm[:ss]", in milliseconds, e.g. "0:30" is
	 * 30 minutes. Text that isn't such a time gives 0.
	 */
	public static long getAdvacedTime(String time) {
		if (StrUtils.isEmpty(time)) {
			return 0;
		}
		String[] parts = StrUtils.split(time.trim(), ':');
		long millis = 0;
		long[] units = { ClockDateTime.MILLIS_OF_HOUR, ClockDateTime.MILLIS_OF_MINUTE, ClockDateTime.MILLIS_OF_SECOND };
		try {
			for (int i = 0; i < parts.length && i < units.length; i++) {
				if (parts[i].length() > 0) {
					// Positions map to hours, minutes and seconds. An empty part, as in "1::30",
					// counts as 0, and parts beyond the third are ignored.
					millis += Integer.parseInt(parts[i]) * units[i];
				}
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return millis;
	}
}
