/*
 * A switch view that holds one boolean and shows it as one of two drawables. Its first state and
 * both drawables can come from layout attributes, and a tap or setCurrentStatusOn flips or sets
 * the state. Every state change goes through updateImage, so the image always matches
 * mIsCurrentStatusOn.
 */
package com.callanix.talent.view.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvedor.R;

/**
 * A switch drawn as an on or an off image. A tap flips it while it is enabled and clickable.
 * Layout attributes (CommonOffOnButtonView): isDefaultStatusOn, onBtnIcon, offBtnIcon.
 */
public class CommonOffOnButton extends LinearLayout {

	private ImageView mButtonImageView;
	private boolean mIsCurrentStatusOn;
	private int mOnBtnIcon = R.drawable.switch_on;
	private int mOffBtnIcon = R.drawable.switch_off;

	public CommonOffOnButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_button_off_on_view, this);
		mButtonImageView = (ImageView) findViewById(R.id.common_offon_button);

		// When built without attributes, the switch starts off and uses the default switch_on and
		// switch_off icons.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonOffOnButtonView);
			mIsCurrentStatusOn = a.getBoolean(R.styleable.CommonOffOnButtonView_isDefaultStatusOn, false);
			// getResourceId falls back to the current field value, so an icon left out of the
			// layout keeps its default.
			mOnBtnIcon = a.getResourceId(R.styleable.CommonOffOnButtonView_onBtnIcon, mOnBtnIcon);
			mOffBtnIcon = a.getResourceId(R.styleable.CommonOffOnButtonView_offBtnIcon, mOffBtnIcon);
			// The TypedArray is recycled as soon as it has been read; nothing reads from it after
			// this point.
			a.recycle();
		}

		setClickable(true);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap only flips the state while the view is enabled. setCurrentStatusOn called
				// from code ignores the enabled state.
				if (isEnabled()) {
					setCurrentStatusOn(!mIsCurrentStatusOn);
				}
			}
		});
		// Draws the starting state. Before this call the image view shows whatever the inflated
		// layout gives it.
		updateImage();
	}

	public boolean isCurrentStatusOn() {
		return mIsCurrentStatusOn;
	}

	public void setCurrentStatusOn(boolean isOn) {
		mIsCurrentStatusOn = isOn;
		updateImage();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Dimming to half opacity is the only sign that the switch is disabled. The state itself
		// is left as it was.
		mButtonImageView.setAlpha(enabled ? 1.0F : 0.5F);
	}

	private void updateImage() {
		mButtonImageView.setImageResource(mIsCurrentStatusOn ? mOnBtnIcon : mOffBtnIcon);
	}
}
