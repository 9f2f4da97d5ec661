/*
 * Shows one time picker as the header of a template group and reports each user change by
 * broadcast. The constructor reads the parent's group var once to choose between clock-time mode
 * and advance-time mode, then fills the picker through updateSelectedTime. Callers read the result
 * with getClockDateTime in clock-time mode or getAheadTime in advance-time mode. Every change made
 * from code goes through setPicker, whose mIsUpdating flag keeps it from broadcasting.
 */
package com.callanix.talent.view.add.template;

import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.ClockTemplate;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.zalvedor.R;

/**
 * Time header of a template group whose clocks share one time ($group_time, $clock_time) or one
 * advance time ($advance_time, $clock_advanced_time). Each change the user makes is broadcast
 * with ZalveDorApp.BROADCAST_ADJUST_TIME_VIEW_STOP_SCROLL, and SelectTemplateClocksActivity then copies the
 * value to the group's clocks.
 */
public class SetClockTimeView extends LinearLayout {
	private TimePicker mTimePicker;
	/**
	 * getClockDateTime takes its year, month and day from this value. Only the ClockDateTime
	 * overload of updateSelectedTime replaces it.
	 */
	private ClockDateTime mBaseDateTime;
	/**
	 * Fixed in the constructor; it picks the title and which updateSelectedTime overload fills the
	 * picker.
	 */
	private boolean mIsAheadTime;
	/**
	 * Set while the picker is moved from code, so that no broadcast goes out.
	 */
	private boolean mIsUpdating = false;

	/**
	 * @param clockTemplate the clock template whose time the header starts from
	 * @param parentTemplate the group, whose group var tells a time from an advance time
	 */
	public SetClockTimeView(Context context, ClockTemplate clockTemplate, ClockTemplate parentTemplate) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_adjust_time_add_template_clocks, this);
		TextView titleTextView = (TextView) findViewById(R.id.view_adjust_time_add_template_clocks_adjust_time_title_text);
		LinearLayout adjustTimeLayout = (LinearLayout) findViewById(R.id.view_adjust_time_add_template_clocks_adjust_time_layout);

		String groupVar = parentTemplate.getGroupVar();
		// The constants are the receivers of equals, so a null group var gives clock-time mode
		// instead of throwing.
		mIsAheadTime = ClockTemplate.GROUP_VAR_GROUP_ADVANCE_TIME.equals(groupVar)
				|| ClockTemplate.GROUP_VAR_CLOCK_ADVANCE_TIME.equals(groupVar);
		// Set before either branch, so in advance-time mode getClockDateTime still has a date to
		// build on.
		mBaseDateTime = clockTemplate.getTriggerDateTime();

		// the Holo theme gives the compact spinner picker
		mTimePicker = new TimePicker(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light));
		mTimePicker.setIs24HourView(true);
		adjustTimeLayout.addView(mTimePicker);
		if (mIsAheadTime) {
			titleTextView.setText(R.string.clock_add_clock_please_set_template_clock_ahead_time);
			// In advance-time mode the picker starts from the clock's advance time, and
			// mBaseDateTime keeps the trigger date set above.
			updateSelectedTime(clockTemplate.getTriggerTimeAdvanceTime());
		} else {
			titleTextView.setText(R.string.clock_add_clock_please_set_template_clock_begin_time);
			updateSelectedTime(mBaseDateTime);
		}

		// The listener is attached after the first setPicker call, so building the view sends no
		// broadcast.
		mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				if (!mIsUpdating) {
					getContext().sendBroadcast(new Intent(ZalveDorApp.BROADCAST_ADJUST_TIME_VIEW_STOP_SCROLL));
				}
			}
		});
	}

	/**
	 * The selected time on the date the header started from.
	 */
	public ClockDateTime getClockDateTime() {
		return new ClockDateTime(mBaseDateTime.getLocalYear(), mBaseDateTime.getLocalMonth(),
				mBaseDateTime.getLocalDay(), mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute(), 0, false);
	}

	/**
	 * The selected hours and minutes as an advance time in milliseconds.
	 */
	public long getAheadTime() {
		// Worked example: a picker at 1:30 gives 1 * MILLIS_OF_HOUR + 30 * MILLIS_OF_MINUTE. The
		// span never reaches 24 hours, because the picker tops out at 23:59.
		return mTimePicker.getCurrentHour() * ClockDateTime.MILLIS_OF_HOUR
				+ mTimePicker.getCurrentMinute() * ClockDateTime.MILLIS_OF_MINUTE;
	}

	public void updateSelectedTime(ClockDateTime clockTime) {
		// This also moves the base date, so later getClockDateTime calls use this time's day.
		mBaseDateTime = clockTime;
		setPicker(clockTime.getLocalHour(), clockTime.getLocalMinute());
	}

	public void updateSelectedTime(long aheadTime) {
		// Worked example: 90 minutes gives hour 1 and minute 30. A span of 25 hours wraps to hour
		// 1 through the % 24, since the picker cannot show more than 23.
		long minutes = aheadTime / ClockDateTime.MILLIS_OF_MINUTE;
		setPicker((int) (minutes / 60) % 24, (int) (minutes % 60));
	}

	private void setPicker(int hour, int minute) {
		// Both setters can fire onTimeChanged. The flag turns those calls into silent updates, and
		// it is cleared only after the second setter has run.
		mIsUpdating = true;
		mTimePicker.setCurrentHour(hour);
		mTimePicker.setCurrentMinute(minute);
		mIsUpdating = false;
	}
}
