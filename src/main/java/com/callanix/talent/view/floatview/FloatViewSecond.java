/*
 * Shows the current time and the next enabled clock in a floating window that the user can drag.
 * The constructor inflates the layout and wires the switch button. refresh fills the texts from
 * ClockDateTime.now and ClocksManager. onTouchEvent moves the window through the WindowManager.
 * setParams must hand over the window's layout params before the first drag, because each move
 * writes into that same object and passes it back to updateViewLayout.
 */
package com.callanix.talent.view.floatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.zalvedor.R;

/**
 * The big floating window: the time now and the next enabled clock with the minutes until it.
 * Its switch goes back to the small window; a drag moves it.
 */
public class FloatViewSecond extends LinearLayout {

	private WindowManager mWindowManager;
	/**
	 * The window's layout params. They are null until setParams is called, and every drag move
	 * changes them in place.
	 */
	private WindowManager.LayoutParams mParams;
	private int mViewWidth;
	private int mViewHeight;

	private TextView mNowTimeTextView;
	private TextView mNextClockTitleTextView;
	private TextView mNextClockHourTextView;
	private TextView mNextClockMinutesTextView;

	/**
	 * Touch point inside the view, saved at ACTION_DOWN. Keeping this offset means the window
	 * stays under the same spot of the finger while it is dragged.
	 */
	private float mXInView;
	private float mYInView;

	public FloatViewSecond(Context context) {
		super(context);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.float_view_image_second, this);
		View view = findViewById(R.id.float_view_second_layout);
		// Size comes from the inflated layout's declared params, not from a measure pass. It is
		// exposed through getViewWidth and getViewHeight.
		mViewWidth = view.getLayoutParams().width;
		mViewHeight = view.getLayoutParams().height;

		mNowTimeTextView = (TextView) findViewById(R.id.float_view_big_now_time);
		mNextClockTitleTextView = (TextView) findViewById(R.id.float_view_big_next_clock_layout_title);
		mNextClockHourTextView = (TextView) findViewById(R.id.float_view_big_next_clock_layout_hour);
		mNextClockMinutesTextView = (TextView) findViewById(R.id.float_view_big_next_clock_layout_minutes);

		findViewById(R.id.float_view_big_next_clock_layout_switch).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Hands over to FloatViewMonitorManager to swap this window for the small
						// one. This view never removes itself.
						FloatViewMonitorManager.switchView(getContext(), true);
					}
				});
	}

	/**
	 * Called once the window is on screen.
	 */
	public void onShowView() {
		refresh();
	}

	public void refresh() {
		// One now value serves both the shown time and the countdown, so the two always agree.
		ClockDateTime now = ClockDateTime.now();
		mNowTimeTextView.setText(now.toLocalString("HH:mm"));

		Clock nextClock = ClocksManager.getInstance().getNextEnabledClock();
		if (nextClock == null) {
			mNextClockTitleTextView.setText("没有下一个闹钟");
			mNextClockHourTextView.setText("");
			mNextClockMinutesTextView.setText("");
		} else {
			ClockDateTime alertTime = nextClock.getClockAlertTime();
			// Example: 61 s to go gives (61000 + 59999) / 60000 = 2 minutes, exactly 60 s gives 1,
			// and an alert time at or before now gives 0.
			long diffMillis = alertTime.getLocalTimeInMillis() - now.getLocalTimeInMillis();
			// Part of a minute counts as a whole one.
			long minutes = diffMillis > 0 ? (diffMillis + 59999) / 60000 : 0;
			mNextClockTitleTextView.setText(nextClock.getClockName());
			mNextClockHourTextView.setText(alertTime.toLocalString("HH:mm"));
			mNextClockMinutesTextView.setText(minutes + "分钟后");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mXInView = event.getX();
			mYInView = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The window position is the raw screen point minus the touch offset. y also drops the
			// status bar height: raw y 300, offset 20 and bar 50 give 230.
			mParams.x = (int) (event.getRawX() - mXInView);
			mParams.y = (int) (event.getRawY() - mYInView - FloatViewMonitorManager.getStatusBarHeight(getContext()));
			mWindowManager.updateViewLayout(this, mParams);
			break;
		}
		// Consuming every event, ACTION_DOWN included, is what keeps the following MOVE events
		// coming to this view.
		return true;
	}

	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	public int getViewWidth() {
		return mViewWidth;
	}

	public int getViewHeight() {
		return mViewHeight;
	}
}
