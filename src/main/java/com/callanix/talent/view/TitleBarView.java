/*
 * Compound view that inflates common_title_bar into itself and configures it once from XML
 * attributes; afterwards screens change the title, click listeners and right button visibility
 * through the setters.
 */
package com.callanix.talent.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvedor.R;

/**
 * Title bar: left button, title, right button. Text/background set via TitleBarView attrs;
 * right button hidden if it has neither.
 */
public class TitleBarView extends RelativeLayout {

	private Button mLeftButton;
	private Button mRightButton;
	private TextView mTitleTextView;

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this makes the layout's views children of this RelativeLayout, so the
		// findViewById calls below find them; the layout must contain all three ids.
		LayoutInflater.from(context).inflate(R.layout.common_title_bar, this, true);
		mLeftButton = (Button) findViewById(R.id.title_bar_left_button);
		mRightButton = (Button) findViewById(R.id.title_bar_right_button);
		mTitleTextView = (TextView) findViewById(R.id.title_bar_screen_title);

		// The right button stays GONE unless right text or a right background is set; e.g. a bar
		// with only leftButtonText hides it, while text alone or background alone shows it.
		boolean hasRightButton = false;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView);
			String leftText = a.getString(R.styleable.TitleBarView_leftButtonText);
			if (leftText != null) {
				mLeftButton.setText(leftText);
			}
			String rightText = a.getString(R.styleable.TitleBarView_rightButtonText);
			if (rightText != null) {
				mRightButton.setText(rightText);
				hasRightButton = true;
			}
			String title = a.getString(R.styleable.TitleBarView_screenTitleText);
			if (title != null) {
				mTitleTextView.setText(title);
			}
			// A resource id of 0 means the attribute is absent, so the layout's own background is
			// kept.
			int leftBg = a.getResourceId(R.styleable.TitleBarView_leftButtonBackground, 0);
			if (leftBg != 0) {
				mLeftButton.setBackgroundResource(leftBg);
			}
			int rightBg = a.getResourceId(R.styleable.TitleBarView_rightButtonackground, 0);
			if (rightBg != 0) {
				mRightButton.setBackgroundResource(rightBg);
				hasRightButton = true;
			}
			int titleBg = a.getResourceId(R.styleable.TitleBarView_screenTitleackground, 0);
			if (titleBg != 0) {
				mTitleTextView.setBackgroundResource(titleBg);
			}
			// The TypedArray must be recycled after use and not read afterwards.
			a.recycle();
		}
		mRightButton.setVisibility(hasRightButton ? View.VISIBLE : View.GONE);
	}

	public void setTitleName(String title) {
		mTitleTextView.setText(title);
	}

	public void setLeftBtnListener(View.OnClickListener listener) {
		mLeftButton.setOnClickListener(listener);
	}

	public void setRightBtnListener(View.OnClickListener listener) {
		mRightButton.setOnClickListener(listener);
	}

	/**
	 * Takes a View visibility constant and overrides the choice made from the attributes.
	 */
	public void setRightBtnVisable(int visibility) {
		mRightButton.setVisibility(visibility);
	}
}
