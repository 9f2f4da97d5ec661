/*
 * Keeps a single epoch-millisecond count and derives every field from it on demand. Each getter
 * builds a fresh lenient Calendar, sets it to the stored count and reads one field, so no Calendar
 * state survives between calls. The constructors turn UTC fields, local fields or text into that
 * count. The year, month, week and day adds go through the local Calendar, while the hour, minute
 * and second adds shift the count by fixed millis. Comparisons, equals and hashCode look only at
 * the count, and text output formats it in the default zone.
 */
package com.callanix.talent.common.datetime;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import com.callanix.talent.ZalveDorApp;
import com.zalvedor.R;

/**
 * A moment in time, built from local (device time zone) or UTC fields and read through its local
 * fields. Months are 1..12; week days count from Monday = 1 to Sunday = 7. The add methods change
 * this object and keep the local time of day.
 */
public class ClockDateTime implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Fixed lengths for plain millisecond arithmetic. A day here is always 24 hours, so
	 * MILLIS_OF_DAY does not follow daylight-saving days.
	 */
	public static final long MILLIS_OF_SECOND = 1000L;
	public static final long MILLIS_OF_MINUTE = 60 * MILLIS_OF_SECOND;
	public static final long MILLIS_OF_HOUR = 60 * MILLIS_OF_MINUTE;
	public static final long MILLIS_OF_DAY = 24 * MILLIS_OF_HOUR;

	private static final String UNIVERSAL_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Milliseconds since 1970-01-01 00:00 UTC. */
	private long mTimeInMillis;

	public ClockDateTime() {
		mTimeInMillis = System.currentTimeMillis();
	}

	public ClockDateTime(long utcTimeInMillis) {
		mTimeInMillis = utcTimeInMillis;
	}

	/**
	 * Fields out of range roll over (day 32 of January is February 1).
	 * @param isUTC true when the fields are UTC fields, false for local ones
	 */
	public ClockDateTime(int year, int month, int day, int hour, int minute, int second, boolean isUTC) {
		Calendar calendar = newCalendar(isUTC);
		// getInstance starts at the current time, so clear() zeroes the milliseconds and other
		// fields. Without it, the result would carry the current millisecond.
		calendar.clear();
		// Calendar months are 0-based, so month 5 becomes 4.
		calendar.set(year, month - 1, day, hour, minute, second);
		mTimeInMillis = calendar.getTimeInMillis();
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" (the parts may have one digit; missing time parts are 0), or a
	 * number of milliseconds such as "1357000000000" or "1.357E12". Null or "" gives the moment
	 * 0.
	 * @param isUTC true when the text holds UTC fields, false for local ones
	 */
	public ClockDateTime(String dateTime, boolean isUTC) {
		if (dateTime == null || dateTime.trim().length() == 0) {
			mTimeInMillis = 0;
			return;
		}
		String text = dateTime.trim();
		// Plain or scientific numbers are taken as millis. "-5" and "1.357E12" match, but
		// "2013-01-01" does not, because a dash is only allowed at the start, so it falls through
		// to field parsing.
		if (text.matches("-?[0-9]+(\\.[0-9]*)?([eE][+-]?[0-9]+)?")) {
			// Parsing through double accepts fractions and exponents. The cast then truncates
			// toward zero, so "1.9" gives 1.
			mTimeInMillis = (long) Double.parseDouble(text);
			return;
		}
		// Any run of non-digits separates fields, so "2013/5/3 8:05" gives 2013, 5, 3, 8, 5. A
		// leading separator yields an empty first part, which the length check skips.
		String[] parts = text.split("[^0-9]+");
		int[] fields = new int[6];
		int count = 0;
		for (String part : parts) {
			// Only the first six numbers are kept, and extra ones are ignored. Time fields that
			// are not given stay 0 from the new array.
			if (part.length() > 0 && count < fields.length) {
				fields[count++] = Integer.parseInt(part);
			}
		}
		if (count < 3) {
			throw new IllegalArgumentException("Not a date time: " + dateTime);
		}
		Calendar calendar = newCalendar(isUTC);
		calendar.clear();
		calendar.set(fields[0], fields[1] - 1, fields[2], fields[3], fields[4], fields[5]);
		mTimeInMillis = calendar.getTimeInMillis();
	}

	public static ClockDateTime now() {
		return new ClockDateTime();
	}

	private static Calendar newCalendar(boolean isUTC) {
		// Calendar.getInstance() uses the default time zone at call time, so the next call sees a
		// zone change on the device.
		Calendar calendar = isUTC ? Calendar.getInstance(TimeZone.getTimeZone("UTC")) : Calendar.getInstance();
		// Lenient mode lets out-of-range fields roll over in the constructors instead of throwing.
		calendar.setLenient(true);
		return calendar;
	}

	private Calendar getCalendar(boolean isUTC) {
		Calendar calendar = newCalendar(isUTC);
		calendar.setTimeInMillis(mTimeInMillis);
		return calendar;
	}

	public long getUTCTimeInMillis() {
		return mTimeInMillis;
	}

	/** The same moment; the name says it was built from local fields. */
	public long getLocalTimeInMillis() {
		return mTimeInMillis;
	}

	// ---- local fields

	public int getLocalYear() {
		return getCalendar(false).get(Calendar.YEAR);
	}

	public int getLocalMonth() {
		// The +1 turns Calendar's 0-based month into the 1..12 range used here.
		return getCalendar(false).get(Calendar.MONTH) + 1;
	}

	public int getLocalDay() {
		return getCalendar(false).get(Calendar.DAY_OF_MONTH);
	}

	public int getLocalHour() {
		return getCalendar(false).get(Calendar.HOUR_OF_DAY);
	}

	public int getLocalMinute() {
		return getCalendar(false).get(Calendar.MINUTE);
	}

	public int getLocalSecond() {
		return getCalendar(false).get(Calendar.SECOND);
	}

	/** Monday = 1 ... Sunday = 7. */
	public int getLocalWeekBeginMonday() {
		int dayOfWeek = getCalendar(false).get(Calendar.DAY_OF_WEEK);
		// Calendar counts Sunday = 1 to Saturday = 7. Subtracting one maps Monday 2 to 1 and
		// Saturday 7 to 6, and Sunday is moved to 7.
		return dayOfWeek == Calendar.SUNDAY ? 7 : dayOfWeek - 1;
	}

	/** The week day's name, e.g. "周一". */
	public String getLocalWeekString() {
		switch (getLocalWeekBeginMonday()) {
		case 1:
			return ZalveDorApp.getStringByResId(R.string.calendar_str_monday);
		case 2:
			return ZalveDorApp.getStringByResId(R.string.calendar_str_tuesday);
		case 3:
			return ZalveDorApp.getStringByResId(R.string.calendar_str_wednesday);
		case 4:
			return ZalveDorApp.getStringByResId(R.string.calendar_str_thursday);
		case 5:
			return ZalveDorApp.getStringByResId(R.string.calendar_str_friday);
		case 6:
			return ZalveDorApp.getStringByResId(R.string.calendar_str_saturday);
		// The default branch also covers 7, Sunday.
		default:
			return ZalveDorApp.getStringByResId(R.string.calendar_str_sunday);
		}
	}

	public String getLocalYearStr() {
		return Integer.toString(getLocalYear());
	}

	/** Two digits, e.g. "05". */
	public String getLocalMonthStr() {
		return twoDigits(getLocalMonth());
	}

	public String getLocalDayStr() {
		return twoDigits(getLocalDay());
	}

	public String getLocalHourStr() {
		return twoDigits(getLocalHour());
	}

	public String getLocalMinuteStr() {
		return twoDigits(getLocalMinute());
	}

	private static String twoDigits(int value) {
		// Pads one-digit values, e.g. 5 gives "05" while 12 stays "12".
		return value < 10 ? "0" + value : Integer.toString(value);
	}

	// ---- arithmetic (in place, on the local calendar)

	private void add(int field, int amount) {
		// Going through the local Calendar means adding a day across a daylight-saving change
		// keeps the hour, which adding MILLIS_OF_DAY would not.
		Calendar calendar = getCalendar(false);
		calendar.add(field, amount);
		mTimeInMillis = calendar.getTimeInMillis();
	}

	/** A month end that doesn't exist in the new month becomes that month's last day. */
	public void addYear(int years) {
		add(Calendar.YEAR, years);
	}

	/** Jan 31 + 1 month is Feb 28 (29 in a leap year). */
	public void addMonth(int months) {
		add(Calendar.MONTH, months);
	}

	public void addWeek(int weeks) {
		// Weeks are added as days, so 2 weeks moves 14 local days.
		add(Calendar.DAY_OF_MONTH, weeks * 7);
	}

	public void addDay(int days) {
		add(Calendar.DAY_OF_MONTH, days);
	}

	public void addHour(int hours) {
		// A fixed-length shift of the instant. Across a daylight-saving change the local hour
		// moves by a different amount than the hours added.
		mTimeInMillis += hours * MILLIS_OF_HOUR;
	}

	public void addMinutes(int minutes) {
		mTimeInMillis += minutes * MILLIS_OF_MINUTE;
	}

	public void addSecond(int seconds) {
		mTimeInMillis += seconds * MILLIS_OF_SECOND;
	}

	/** A new ClockDateTime diffSeconds seconds from this one. */
	public ClockDateTime getClockDateTimeWithDiff(int diffSeconds) {
		// Leaves this object unchanged, unlike the add methods. The long constant makes the
		// product long, so large second counts do not overflow int.
		return new ClockDateTime(mTimeInMillis + diffSeconds * MILLIS_OF_SECOND);
	}

	// ---- comparisons

	/** This moment minus the other one. */
	public long getDiffMillseconds(ClockDateTime other) {
		return mTimeInMillis - other.mTimeInMillis;
	}

	/** Local calendar days from the other's date to this one's, e.g. today minus yesterday is 1. */
	public long getDiffDays(ClockDateTime other) {
		return localDayNumber() - other.localDayNumber();
	}

	private long localDayNumber() {
		// Adds the default zone's offset at that instant so the division counts local midnights.
		// For example, 01:00 local at UTC+8 is 17:00 UTC the day before, yet it gets today's day
		// number.
		long localMillis = mTimeInMillis + TimeZone.getDefault().getOffset(mTimeInMillis);
		// floor rather than integer division keeps moments before 1970 on the right day: -1 ms
		// gives day -1, not 0.
		return (long) Math.floor((double) localMillis / MILLIS_OF_DAY);
	}

	public boolean isGreaterThan(ClockDateTime other) {
		return mTimeInMillis > other.mTimeInMillis;
	}

	public boolean isLessEqualsThan(ClockDateTime other) {
		return mTimeInMillis <= other.mTimeInMillis;
	}

	@Override
	public boolean equals(Object o) {
		// Only the instant matters, so objects built from UTC fields and from local fields of the
		// same moment are equal.
		return o instanceof ClockDateTime && ((ClockDateTime) o).mTimeInMillis == mTimeInMillis;
	}

	@Override
	public int hashCode() {
		// Folds the high and low 32 bits together like Long.hashCode, which keeps it consistent
		// with equals.
		return (int) (mTimeInMillis ^ (mTimeInMillis >>> 32));
	}

	// ---- text

	/** Local fields in a SimpleDateFormat pattern, e.g. "HH:mm". */
	public String toLocalString(String pattern) {
		// A new SimpleDateFormat is made on each call because it holds mutable state. Locale.CHINA
		// fixes the language of any month or week-day names in the pattern.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		format.setTimeZone(TimeZone.getDefault());
		return format.format(new Date(mTimeInMillis));
	}

	/** "yyyy-MM-dd HH:mm:ss" in local time. */
	public String toLocalUniversalString() {
		return toLocalString(UNIVERSAL_FORMAT);
	}

	/** "HH:mm" in local time. */
	public String toLocalTimeString() {
		return toLocalString("HH:mm");
	}

	@Override
	public String toString() {
		// The String constructor with isUTC false reads this text back to the same second;
		// milliseconds are lost.
		return toLocalUniversalString();
	}
}
