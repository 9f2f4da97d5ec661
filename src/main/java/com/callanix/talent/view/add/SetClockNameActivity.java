/*
 * Name editor: prefilled from the caller's current name, it returns the trimmed text on the right
 * button and cancels with no data on the left.
 */
package com.callanix.talent.view.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.zalvedor.R;

/**
 * Edits a clock's name. The title bar's right button returns the text under
 * RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY; an empty name is not returned.
 */
public class SetClockNameActivity extends BaseActivity {

	public static final String SET_CLOCK_CONTENT_SELECTED_KEY = "SetClockTitleActivity.SET_CLOCK_CONTENT_SELECTED_KEY";
	/**
	 * Same string as the other add-clock editors' result key.
	 */
	public static final String RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY = "RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY";

	private TitleBarView mTitleBarView;
	private EditText mNameEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_clock_name);

		mTitleBarView = (TitleBarView) findViewById(R.id.add_clock_name_activity_title_bar);
		mNameEditText = (EditText) findViewById(R.id.add_clock_name_activity_clock_title_edittext);

		String name = getIntent().getStringExtra(SET_CLOCK_CONTENT_SELECTED_KEY);
		if (!StrUtils.isEmpty(name)) {
			mNameEditText.setText(name);
			// Puts the cursor after the prefilled text so typing appends to it.
			mNameEditText.setSelection(name.length());
		}

		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		mTitleBarView.setRightBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming first means a name of only spaces counts as empty and is refused with a
				// toast, leaving the screen open.
				String text = mNameEditText.getText().toString().trim();
				if (StrUtils.isEmpty(text)) {
					showToast(getString(R.string.clock_title_input_introduce));
					return;
				}
				Intent data = new Intent();
				// Only the trimmed text is sent, so surrounding spaces never reach the caller.
				data.putExtra(RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY, text);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
