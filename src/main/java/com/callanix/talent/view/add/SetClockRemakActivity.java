/*
 * Remark editor with the same prefill, cancel and result flow as the name editor, except that it
 * never refuses input.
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
 * Edits a clock's remark. The right button returns the text (possibly empty, which clears the
 * remark) under RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY.
 */
public class SetClockRemakActivity extends BaseActivity {

	public static final String SET_CLOCK_REMARK_DEFAULT_KEY = "SetClockRemakActivity.SET_CLOCK_REMARK_DEFAULT_KEY";
	/**
	 * Same key string as the other add-clock editors, so the result is read the same way.
	 */
	public static final String RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY = "RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY";

	private TitleBarView mTitleBarView;
	private EditText mRemarkEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_clock_remark);

		mTitleBarView = (TitleBarView) findViewById(R.id.add_clock_remark_activity_title_bar);
		mRemarkEditText = (EditText) findViewById(R.id.add_clock_remark_activity_clock_title_edittext);

		String remark = getIntent().getStringExtra(SET_CLOCK_REMARK_DEFAULT_KEY);
		// A null or empty default leaves the field empty; otherwise the cursor is placed after it.
		if (!StrUtils.isEmpty(remark)) {
			mRemarkEditText.setText(remark);
			mRemarkEditText.setSelection(remark.length());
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
				Intent data = new Intent();
				// Trimming means a remark of only spaces comes back as "", which clears it;
				// RESULT_OK is set even when nothing changed.
				data.putExtra(RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY, mRemarkEditText.getText().toString().trim());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
