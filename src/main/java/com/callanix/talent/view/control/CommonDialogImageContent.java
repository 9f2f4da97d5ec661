/*
 * Builds a dialog with a title, an optional image and two buttons, all set up in the constructor.
 * Click behaviour is attached afterwards through the two setters.
 */
package com.callanix.talent.view.control;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvedor.R;

/**
 * Image dialog: title, image, left and right buttons.
 */
public class CommonDialogImageContent extends Dialog {

	private Button mLeftButton;
	private Button mRightButton;

	/**
	 * The right button's text comes before the left one's in the parameter list, the reverse of
	 * the button order.
	 */
	public CommonDialogImageContent(Context context, int dialogId, String title, int contentImageResId,
			String rightButtonText, String leftButtonText) {
		super(context, R.style.common_dialogue_style);
		setContentView(R.layout.common_dialog_image_content);

		((TextView) findViewById(R.id.common_dialog_image_content_title_textview)).setText(title);
		ImageView imageView = (ImageView) findViewById(R.id.common_dialog_image_content_image_view);
		// A resource id of 0 means no image, so the layout's own image stays.
		if (contentImageResId != 0) {
			imageView.setImageResource(contentImageResId);
		}
		mLeftButton = (Button) findViewById(R.id.common_dialog_image_content_left_btn);
		mRightButton = (Button) findViewById(R.id.common_dialog_image_content_right_btn);
		mLeftButton.setText(leftButtonText);
		mRightButton.setText(rightButtonText);
	}

	public void setLeftButtonClick(View.OnClickListener listener) {
		mLeftButton.setOnClickListener(listener);
	}

	public void setRightButtonClick(View.OnClickListener listener) {
		mRightButton.setOnClickListener(listener);
	}
}
