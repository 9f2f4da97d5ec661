/*
 * Builds the date and time wheels for a clock and converts between what they show and a solar
 * ClockDateTime. The constructor decides which wheels are visible from the cycle type, sets their
 * ranges, and loads the starting date through setDateWheels. In lunar mode the year, month and day
 * wheels hold lunar values, and the month wheel lists the months of that lunar year from
 * mLunarMonths. getMonth, updateDayWheel and getClockDateTime read the wheels through that array.
 * When the year or month changes, updateDayWheel runs again so the day wheel always fits the
 * chosen month. setChineseCalendarClock reads the date in the old mode, then loads it in the new
 * one.
 */
package com.callanix.talent.view.control.wheel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.common.calendar.ChineseCalendar;
import com.callanix.talent.common.calendar.LunarDate;
import com.callanix.talent.common.calendar.SolarDate;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.zalvedor.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Date and time wheels of a clock. The cycle type decides which wheels show: no repeat shows
 * year, month, day, hour and minute; yearly month, day and time; monthly day and time; hourly the
 * minute; every other cycle hour and minute. In lunar mode the date wheels hold a lunar date; the
 * time given back is always the solar one.
 */
public class DateTimeWheelView extends LinearLayout implements IClockWheelView {

	private String mCycleType;
	/**
	 * This is the mode the wheels are in right now, and the switch can change it after
	 * construction.
	 */
	private boolean mIsChineseCalendarClock;
	private boolean mIsNeedSecond;
	/**
	 * This is true only when the day wheel is visible. The lunar switch is shown only in that
	 * case.
	 */
	private boolean mIsDateShown;

	private NumberPicker mYearPicker;
	private NumberPicker mMonthPicker;
	private NumberPicker mDayPicker;
	private NumberPicker mHourPicker;
	private NumberPicker mMinutePicker;
	private NumberPicker mSecondPicker;
	private TextView mLunarSwitchTextView;
	/** Lunar mode: the months of the wheel's lunar year in order, a leap month (month + 12) after its month. */
	private int[] mLunarMonths;

	/**
	 * @param isNeedSecond shows a seconds wheel; without it the seconds are 0
	 * @param canAdjustYearMonthDay false locks the date wheels and the lunar switch
	 * @param canAdjustHourMinute false locks the hour and minute wheels
	 * @param canAdjustDayOfWeek the weekdays are picked outside the wheels; kept for the callers
	 * @param canAdjustDayOfMonth false locks the day wheel
	 * @param isNeedLunarSwitchButton shows the solar/lunar switch when date wheels are shown
	 */
	public DateTimeWheelView(Context context, String cycleType, ClockDateTime clockDateTime, boolean isNeedSecond,
			boolean canAdjustYearMonthDay, boolean canAdjustHourMinute, boolean canAdjustDayOfWeek,
			boolean canAdjustDayOfMonth, boolean isChineseCalendarClock, boolean isNeedLunarSwitchButton) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.common_date_time_wheel_view, this);
		// Added by its screen without layout params: fill the width.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mCycleType = cycleType;
		mIsChineseCalendarClock = isChineseCalendarClock;
		mIsNeedSecond = isNeedSecond;

		mYearPicker = (NumberPicker) findViewById(R.id.common_date_time_wheel_view_year);
		mMonthPicker = (NumberPicker) findViewById(R.id.common_date_time_wheel_view_month);
		mDayPicker = (NumberPicker) findViewById(R.id.common_date_time_wheel_view_day);
		mHourPicker = (NumberPicker) findViewById(R.id.common_date_time_wheel_view_hour);
		mMinutePicker = (NumberPicker) findViewById(R.id.common_date_time_wheel_view_minute);
		mSecondPicker = (NumberPicker) findViewById(R.id.common_date_time_wheel_view_second);
		mLunarSwitchTextView = (TextView) findViewById(R.id.common_date_time_wheel_view_title_chinese_calendar_onoff_textview);

		if (clockDateTime == null) {
			// With no clock time given, the wheels start from the current moment.
			clockDateTime = ClockDateTime.now();
		}

		boolean showYear = false;
		boolean showMonth = false;
		boolean showDay = false;
		boolean showHour = true;
		// The cycle type is matched against the localized label strings, so it must be one of
		// those labels exactly. An unknown type falls through to showing hour and minute only.
		if (is(R.string.clock_period_no_repeat)) {
			showYear = true;
			showMonth = true;
			showDay = true;
		} else if (is(R.string.clock_period_once_every_year)) {
			showMonth = true;
			showDay = true;
		} else if (is(R.string.clock_period_once_every_month)) {
			showDay = true;
		} else if (is(R.string.clock_period_once_every_hour)) {
			showHour = false;
		}
		mIsDateShown = showDay;

		findViewById(R.id.common_date_time_wheel_view_year_layout).setVisibility(showYear ? View.VISIBLE : View.GONE);
		findViewById(R.id.common_date_time_wheel_view_month_layout).setVisibility(showMonth ? View.VISIBLE : View.GONE);
		findViewById(R.id.common_date_time_wheel_view_day_layout).setVisibility(showDay ? View.VISIBLE : View.GONE);
		findViewById(R.id.common_date_time_wheel_view_hour_layout).setVisibility(showHour ? View.VISIBLE : View.GONE);
		findViewById(R.id.common_date_time_wheel_view_second_layout).setVisibility(isNeedSecond ? View.VISIBLE : View.GONE);

		int nowYear = ClockDateTime.now().getLocalYear();
		int minYear = Math.min(nowYear, clockDateTime.getLocalYear()) - 1;
		// Worked example: with the current year Y and a clock year of Y + 2, the year wheel spans
		// Y - 1 to Y + 32.
		int maxYear = Math.max(nowYear, clockDateTime.getLocalYear()) + 30;
		initPicker(mYearPicker, minYear, maxYear);
		initPicker(mMonthPicker, 1, 12);
		initPicker(mDayPicker, 1, 31);
		initPicker(mHourPicker, 0, 23);
		initPicker(mMinutePicker, 0, 59);
		initPicker(mSecondPicker, 0, 59);

		mHourPicker.setValue(clockDateTime.getLocalHour());
		mMinutePicker.setValue(clockDateTime.getLocalMinute());
		mSecondPicker.setValue(isNeedSecond ? clockDateTime.getLocalSecond() : 0);
		// Hour, minute and second are set first. The date goes through setDateWheels, which
		// converts it to lunar when in lunar mode.
		setDateWheels(clockDateTime.getLocalYear(), clockDateTime.getLocalMonth(), clockDateTime.getLocalDay());

		NumberPicker.OnValueChangeListener monthLengthListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Another lunar year may have another leap month.
				if (picker == mYearPicker && mIsChineseCalendarClock) {
					// The old month is read through mLunarMonths before setLunarMonths replaces
					// that array. This keeps the same month, or its plain month if the new year
					// has no matching leap month.
					setLunarMonths(newVal, mLunarMonths[mMonthPicker.getValue() - 1]);
				}
				updateDayWheel();
			}
		};
		mYearPicker.setOnValueChangedListener(monthLengthListener);
		mMonthPicker.setOnValueChangedListener(monthLengthListener);

		mYearPicker.setEnabled(canAdjustYearMonthDay);
		mMonthPicker.setEnabled(canAdjustYearMonthDay);
		// The day wheel can be changed only when both flags allow it. The seconds wheel follows
		// the hour and minute flag.
		mDayPicker.setEnabled(canAdjustYearMonthDay && canAdjustDayOfMonth);
		mHourPicker.setEnabled(canAdjustHourMinute);
		mMinutePicker.setEnabled(canAdjustHourMinute);
		mSecondPicker.setEnabled(canAdjustHourMinute);

		if (isNeedLunarSwitchButton && mIsDateShown) {
			mLunarSwitchTextView.setVisibility(View.VISIBLE);
			mLunarSwitchTextView.setEnabled(canAdjustYearMonthDay);
			mLunarSwitchTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setChineseCalendarClock(!mIsChineseCalendarClock);
				}
			});
		} else {
			mLunarSwitchTextView.setVisibility(View.GONE);
		}
		// This runs even when the switch is hidden, so its drawable and selected state match the
		// starting mode.
		updateLunarSwitch();
	}

	private boolean is(int cycleResId) {
		// Compares the localized label for the resource with mCycleType.
		return ZalveDorApp.getStringByResId(cycleResId).equals(mCycleType);
	}

	private void initPicker(NumberPicker picker, int min, int max) {
		// Old displayed names are cleared before the range changes, so a name array from an
		// earlier range never has to fit the new one.
		picker.setDisplayedValues(null);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setWrapSelectorWheel(true);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	}

	/**
	 * Puts a solar date on the date wheels, as a lunar one in lunar mode.
	 */
	private void setDateWheels(int year, int month, int day) {
		if (mIsChineseCalendarClock) {
			LunarDate lunar = ChineseCalendar.convertSolarToLunar(year, month, day);
			// A lunar year can be one lower than the solar year near the start of a year, which is
			// why the year wheel may need to widen below.
			year = lunar.iYear;
			month = lunar.iMonth;
			day = lunar.iDay;
		} else {
			// Leaving lunar mode puts back the plain 1 to 12 months in place of the lunar names.
			initPicker(mMonthPicker, 1, 12);
		}
		if (year < mYearPicker.getMinValue() || year > mYearPicker.getMaxValue()) {
			// The year wheel only ever widens, so that the converted year can always be selected.
			initPicker(mYearPicker, Math.min(year, mYearPicker.getMinValue()), Math.max(year, mYearPicker.getMaxValue()));
		}
		// The year is set before the months and days, because both month lengths and lunar leap
		// months depend on it.
		mYearPicker.setValue(year);
		if (mIsChineseCalendarClock) {
			setLunarMonths(year, month);
		} else {
			mMonthPicker.setValue(month);
		}
		updateDayWheel();
		// updateDayWheel has already fitted the day range, so the day is clamped to it. Worked
		// example: a 30th in a 29-day lunar month becomes 29.
		mDayPicker.setValue(Math.min(day, mDayPicker.getMaxValue()));
	}

	/**
	 * Puts the months of a lunar year on the month wheel, a leap month after its month, and
	 * selects the given one (its plain month when the year has no such leap month).
	 */
	private void setLunarMonths(int lunarYear, int lunarMonth) {
		int leapMonth = ChineseCalendar.getLeapMonth(lunarYear);
		int count = leapMonth == 0 ? 12 : 13;
		int plainMonth = lunarMonth > 12 ? lunarMonth - 12 : lunarMonth;
		int value = 0;
		mLunarMonths = new int[count];
		String[] names = new String[count];
		for (int i = 0; i < count; i++) {
			if (leapMonth == 0 || i < leapMonth) {
				mLunarMonths[i] = i + 1;
			} else {
				// Worked example with leap month 4: the wheel holds 1, 2, 3, 4, 16, 5, ... 12.
				// Index 4 holds 4 + 12, and later indexes i hold month i.
				mLunarMonths[i] = i == leapMonth ? leapMonth + 12 : i;
			}
			names[i] = LunarDate.getChineseMonth(mLunarMonths[i]);
			// An exact match wins over a plain one. Asking for 16 in a year with leap month 4
			// first matches 4 at wheel value 4, then 16 at value 5. In a year with no leap 4 it
			// keeps value 4.
			if (mLunarMonths[i] == lunarMonth || (value == 0 && mLunarMonths[i] == plainMonth)) {
				value = i + 1;
			}
		}
		// The range matches count, which is the length of names, before those names are set.
		initPicker(mMonthPicker, 1, count);
		mMonthPicker.setDisplayedValues(names);
		mMonthPicker.setValue(value);
	}

	/**
	 * The chosen month; in lunar mode a leap month is month + 12.
	 */
	private int getMonth() {
		return mIsChineseCalendarClock ? mLunarMonths[mMonthPicker.getValue() - 1] : mMonthPicker.getValue();
	}

	/**
	 * Fits the day wheel to the length of the chosen month.
	 */
	private void updateDayWheel() {
		int year = mYearPicker.getValue();
		int month = getMonth();
		int days;
		// Lunar month lengths come from the lunar year and month, with a leap month passed as
		// month + 12.
		if (mIsChineseCalendarClock) {
			days = ChineseCalendar.getLunarMonthDays(year, month);
		} else {
			// GregorianCalendar counts months from 0, hence month - 1. Worked example: year Y,
			// month 2 gives 28 or 29.
			days = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		// The old day is read before the range shrinks. Worked example: January 31 moved to a
		// 28-day February gives 28.
		int day = Math.min(mDayPicker.getValue(), days);
		mDayPicker.setDisplayedValues(null);
		mDayPicker.setMaxValue(days);
		if (mIsChineseCalendarClock) {
			String[] dayNames = new String[days];
			for (int i = 0; i < days; i++) {
				dayNames[i] = LunarDate.getChineseDay(i + 1);
			}
			// Lunar day names are set only after the maximum is set, so there is exactly one name
			// for each day from 1 to days.
			mDayPicker.setDisplayedValues(dayNames);
		}
		mDayPicker.setValue(day);
	}

	private void updateLunarSwitch() {
		mLunarSwitchTextView.setCompoundDrawablesWithIntrinsicBounds(
				mIsChineseCalendarClock ? R.drawable.chinese_calendar_on : R.drawable.chinese_calendar_off, 0, 0, 0);
		mLunarSwitchTextView.setSelected(mIsChineseCalendarClock);
	}

	/**
	 * Switches the date wheels between solar and lunar, keeping the same day.
	 */
	public void setChineseCalendarClock(boolean isChineseCalendarClock) {
		if (isChineseCalendarClock == mIsChineseCalendarClock) {
			return;
		}
		// The date is read while the old mode still holds, because flipping the flag first would
		// make the wheel values be read in the wrong calendar.
		ClockDateTime current = getClockDateTime();
		mIsChineseCalendarClock = isChineseCalendarClock;
		setDateWheels(current.getLocalYear(), current.getLocalMonth(), current.getLocalDay());
		updateLunarSwitch();
	}

	public boolean isChineseCalendarClock() {
		return mIsChineseCalendarClock;
	}

	@Override
	public ClockDateTime getClockDateTime() {
		// When the date wheels are hidden they still hold the starting date, so that date is what
		// gets returned.
		int year = mYearPicker.getValue();
		int month = getMonth();
		int day = mDayPicker.getValue();
		if (mIsChineseCalendarClock) {
			SolarDate solar = ChineseCalendar.convertLunarToSolar(year, month, day);
			year = solar.iYear;
			month = solar.iMonth;
			day = solar.iDay;
		}
		// Without a seconds wheel, the seconds are always 0.
		int second = mIsNeedSecond ? mSecondPicker.getValue() : 0;
		return new ClockDateTime(year, month, day, mHourPicker.getValue(), mMinutePicker.getValue(), second, false);
	}
}
