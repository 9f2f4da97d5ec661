/*
 * Runs the touch handling for a small floating window that the window manager shows. A gesture is
 * a tap unless the finger leaves a slop box of 4 density-independent pixels. A tap asks
 * FloatViewMonitorManager to switch to the big view. A drag moves the window by rewriting mParams
 * and handing them to updateViewLayout. The owner must call setParams with the window's layout
 * params before the first drag, and the view must already be added to the window manager. The
 * view's fixed width and height are read from the layout for that owner.
 */
package com.callanix.talent.view.floatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zalvedor.R;

/**
 * The small floating window. A tap switches to the big window; a drag moves it.
 */
public class FloatViewFirst extends LinearLayout {

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams;
	private int mViewWidth;
	private int mViewHeight;
	private int mTouchSlop;

	/* finger position on the screen and inside the view when it went down */
	private float mDownRawX;
	private float mDownRawY;
	private float mXInView;
	private float mYInView;
	private boolean mIsMoved;

	public FloatViewFirst(Context context) {
		super(context);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.float_view_image_first, this);
		View view = findViewById(R.id.float_view_layout);
		// These are the sizes declared in the layout, read without measuring, so they only hold
		// when the layout gives fixed sizes.
		mViewWidth = view.getLayoutParams().width;
		mViewHeight = view.getLayoutParams().height;
		// Worked example: at density 2 the slop is 8 pixels.
		mTouchSlop = (int) (4 * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownRawX = event.getRawX();
			mDownRawY = event.getRawY();
			// The finger's offset inside the view is kept so that a drag moves the window without
			// jumping to the touch point.
			mXInView = event.getX();
			mYInView = event.getY();
			mIsMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once the slop is passed on either axis, the gesture counts as a drag until the next
			// down event. Returning inside the slop box does not turn it back into a tap.
			if (Math.abs(event.getRawX() - mDownRawX) > mTouchSlop
					|| Math.abs(event.getRawY() - mDownRawY) > mTouchSlop) {
				mIsMoved = true;
			}
			if (mIsMoved) {
				updateViewPosition(event);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only a gesture that never passed the slop box counts as a tap.
			if (!mIsMoved) {
				FloatViewMonitorManager.switchView(getContext(), false);
			}
			break;
		}
		// Every event is consumed, so this view receives the whole gesture from down to up.
		return true;
	}

	private void updateViewPosition(MotionEvent event) {
		// The window's x is set so the finger stays at the same point in the view.
		mParams.x = (int) (event.getRawX() - mXInView);
		// The status bar height is subtracted from the raw screen y to put the window where the
		// finger is.
		mParams.y = (int) (event.getRawY() - mYInView - FloatViewMonitorManager.getStatusBarHeight(getContext()));
		mWindowManager.updateViewLayout(this, mParams);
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
