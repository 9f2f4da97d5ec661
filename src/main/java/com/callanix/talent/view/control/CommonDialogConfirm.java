/*
 * Builds a confirm dialog from one layout that holds a two-button row and a single alert button.
 * The constructor fills every text and then shows either the button row or the alert button, based
 * on isAlertDialog. Callers attach click listeners afterwards with the setters. A button without a
 * listener does nothing when tapped; the dialog does not close itself.
 */
package com.callanix.talent.view.control;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvedor.R;

/**
 * Dialog: two buttons, or one (isAlertDialog true: OK only, with right button text).
 */
public class CommonDialogConfirm extends Dialog {

	private TextView mTitleTextView;
	private TextView mContentTextView;
	private Button mLeftButton;
	private Button mRightButton;
	private Button mAlertButton;

	public CommonDialogConfirm(Context context, int dialogId, String title, String content,
			String leftButtonText, String rightButtonText, boolean isAlertDialog) {
		super(context, R.style.common_dialogue_style);
		setContentView(R.layout.common_dialog_confirm);

		mTitleTextView = (TextView) findViewById(R.id.common_dialog_confirm_title_textview);
		mContentTextView = (TextView) findViewById(R.id.common_dialog_confirm_contect_textview);
		mLeftButton = (Button) findViewById(R.id.common_dialog_confirm_btn_left);
		mRightButton = (Button) findViewById(R.id.common_dialog_confirm_btn_right);
		mAlertButton = (Button) findViewById(R.id.common_dialog_confirm_btn_alert);

		mTitleTextView.setText(title);
		mContentTextView.setText(content);
		mLeftButton.setText(leftButtonText);
		mRightButton.setText(rightButtonText);
		// The alert button shares the right button's text, because in alert mode it stands in for
		// the right button.
		mAlertButton.setText(rightButtonText);

		if (isAlertDialog) {
			// Alert mode hides the whole row, which covers both the left and right buttons.
			// mAlertButton is made visible in case the layout starts it hidden.
			findViewById(R.id.common_dialog_confirm_btn_layout).setVisibility(View.GONE);
			mAlertButton.setVisibility(View.VISIBLE);
		} else {
			mAlertButton.setVisibility(View.GONE);
		}
	}

	public void setDialogTitle(String title) {
		mTitleTextView.setText(title);
	}

	/**
	 * Replaces the body text, not the title, which setDialogTitle handles.
	 */
	public void setDialogContext(String content) {
		mContentTextView.setText(content);
	}

	public void setLeftButtonClick(View.OnClickListener listener) {
		mLeftButton.setOnClickListener(listener);
	}

	public void setRightButtonClick(View.OnClickListener listener) {
		mRightButton.setOnClickListener(listener);
	}

	public void setAlertButtonClick(View.OnClickListener listener) {
		mAlertButton.setOnClickListener(listener);
	}

	/**
	 * These take View visibility constants such as View.GONE. In alert mode, showing a single
	 * button inside the hidden row still leaves it hidden.
	 */
	public void setLeftButtonVisable(int visibility) {
		mLeftButton.setVisibility(visibility);
	}

	public void setRightButtonVisable(int visibility) {
		mRightButton.setVisibility(visibility);
	}

	public void setAlertButtonVisable(int visibility) {
		mAlertButton.setVisibility(visibility);
	}
}
