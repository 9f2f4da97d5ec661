/*
 * Lets the user pick a countdown on three number wheels for hours, minutes and seconds. The
 * constructor limits each wheel to its range and clamps the starting values into it.
 * getClockDateTime turns the wheels into an absolute time by adding them to the current moment.
 */
package com.callanix.talent.view.control.wheel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.callanix.talent.common.datetime.ClockDateTime;
import com.zalvedor.R;

/**
 * Hours, minutes and seconds of a countdown; the time it gives is now plus that span.
 */
public class CountDownWheelView extends LinearLayout implements IClockWheelView {

	private NumberPicker mHourPicker;
	private NumberPicker mMinutePicker;
	private NumberPicker mSecondPicker;

	/**
	 * Negative parts (a countdown already past) start at 0.
	 */
	public CountDownWheelView(Context context, int hour, int minute, int second) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.common_countdown_wheel_view, this);
		// Added by its screen without layout params: fill the width.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mHourPicker = (NumberPicker) findViewById(R.id.common_date_time_wheel_view_hour);
		mMinutePicker = (NumberPicker) findViewById(R.id.common_date_time_wheel_view_minute);
		mSecondPicker = (NumberPicker) findViewById(R.id.common_date_time_wheel_view_second);
		initPicker(mHourPicker, 99, hour);
		initPicker(mMinutePicker, 59, minute);
		initPicker(mSecondPicker, 59, second);
	}

	private void initPicker(NumberPicker picker, int max, int value) {
		picker.setMinValue(0);
		picker.setMaxValue(max);
		// Starting values are clamped into the wheel's range. Worked example: an hour of 120 shows
		// 99, and -5 shows 0.
		picker.setValue(Math.max(0, Math.min(max, value)));
		// Blocking descendant focus keeps the picker's inner text field from taking input, so
		// values change only by scrolling.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	}

	@Override
	public ClockDateTime getClockDateTime() {
		// The current moment is read on every call, so two calls with the same wheel values give
		// different times.
		ClockDateTime dateTime = ClockDateTime.now();
		dateTime.addHour(mHourPicker.getValue());
		dateTime.addMinutes(mMinutePicker.getValue());
		dateTime.addSecond(mSecondPicker.getValue());
		return dateTime;
	}
}
