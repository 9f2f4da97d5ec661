/*
 * Lets the user choose one alarm action among app, website, call and message, starting from the
 * action string passed in under SET_CLOCK_ACTION_DEFAULT_KEY and returning the edited one.
 * onCreate parses that string with Clock to preload one box and its detail, then wires the shared
 * check listener, the row clicks and the website watcher. The fields mAppAction, mTaTelName and
 * mTaMessageName hold the targets the pickers chose. getAction reads them together with the check
 * boxes when the right title button is pressed. Picker results arrive in onActivityResult, told
 * apart by the three request codes.
 */
package com.callanix.talent.view.add.action;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets what a clock does when it goes off: nothing, open an app, open a website, call or message
 * someone. At most one is checked; the right button returns its action string (as Clock parses
 * it, "" for nothing) under RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY.
 */
public class SetClockActionActivity extends BaseActivity {

	public static final String SET_CLOCK_ACTION_DEFAULT_KEY = "SetClockActionActivity.SET_CLOCK_ACTION_DEFAULT_KEY";
	public static final String RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY = "RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY";

	/**
	 * Distinct codes let onActivityResult tell the pickers apart; the call and message pickers
	 * open the same activity and differ only by code.
	 */
	private static final int REQUEST_CODE_SELECT_APP = 0x10002001;
	private static final int REQUEST_CODE_SELECT_TA_TEL = 0x10002002;
	private static final int REQUEST_CODE_SELECT_TA_MESSAGE = 0x10002003;

	private TitleBarView mTitleBarView;
	private CheckBox mAppCheckBox;
	private CheckBox mWebsiteCheckBox;
	private CheckBox mTaTelCheckBox;
	private CheckBox mTaMessageCheckBox;
	private TextView mAppDetailTextView;
	private TextView mTaTelDetailTextView;
	private TextView mTaMessageDetailTextView;
	private EditText mWebsiteEditText;

	/**
	 * Picked targets are kept apart from the check boxes, so a choice survives unchecking and
	 * rechecking its box; while one is empty, checking its box opens the picker.
	 */
	private String mAppAction = "";
	private String mTaTelName = "";
	private String mTaMessageName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_clock_action);

		mTitleBarView = (TitleBarView) findViewById(R.id.add_clock_action_activity_title_bar);
		mAppCheckBox = (CheckBox) findViewById(R.id.add_clock_action_activity_app_checkbox);
		mWebsiteCheckBox = (CheckBox) findViewById(R.id.add_clock_action_activity_website_checkbox);
		mTaTelCheckBox = (CheckBox) findViewById(R.id.add_clock_action_activity_ta_call_checkbox);
		mTaMessageCheckBox = (CheckBox) findViewById(R.id.add_clock_action_activity_ta_message_checkbox);
		mAppDetailTextView = (TextView) findViewById(R.id.add_clock_action_activity_app_detail);
		mTaTelDetailTextView = (TextView) findViewById(R.id.add_clock_action_activity_ta_call_detail);
		mTaMessageDetailTextView = (TextView) findViewById(R.id.add_clock_action_activity_ta_message_detail);
		mWebsiteEditText = (EditText) findViewById(R.id.add_clock_action_activity_clock_title_edittext);

		// Fill in the clock's current action.
		Clock clock = new Clock();
		// Only the first non-empty list is used, in the order app, website, call, message, and for
		// website or contact only its first entry.
		clock.setClockAction(getIntent().getStringExtra(SET_CLOCK_ACTION_DEFAULT_KEY));
		if (clock.getClockActionAppsList().size() > 0) {
			// The whole incoming action string is kept, not just the app list, so pressing the
			// right button without picking again returns it unchanged.
			mAppAction = clock.getClockAction();
			mAppDetailTextView.setText(Clock.getClockActionAppDisplayString(clock.getClockActionAppsList()));
			mAppCheckBox.setChecked(true);
		} else if (clock.getClockActionWebsiteList().size() > 0) {
			mWebsiteEditText.setText(clock.getClockActionWebsiteList().get(0));
			mWebsiteCheckBox.setChecked(true);
		} else if (clock.getClockActionTaTelList().size() > 0) {
			mTaTelName = clock.getClockActionTaTelList().get(0);
			mTaTelDetailTextView.setText(mTaTelName);
			mTaTelCheckBox.setChecked(true);
		} else if (clock.getClockActionTaMessageList().size() > 0) {
			mTaMessageName = clock.getClockActionTaMessageList().get(0);
			mTaMessageDetailTextView.setText(mTaMessageName);
			mTaMessageCheckBox.setChecked(true);
		}

		// Checking one box clears the others; a box without its app or contact yet opens the picker.
		CompoundButton.OnCheckedChangeListener onlyOneListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// Unchecking is ignored; this early return also stops the setChecked(false) calls
				// made by uncheckOthers from re-entering this listener.
				if (!isChecked) {
					return;
				}
				uncheckOthers(button);
				// A box whose target is already known just becomes the checked one; the website
				// box never opens a picker because its target is typed in.
				if (button == mAppCheckBox && StrUtils.isEmpty(mAppAction)) {
					selectApp();
				} else if (button == mTaTelCheckBox && StrUtils.isEmpty(mTaTelName)) {
					selectTa(REQUEST_CODE_SELECT_TA_TEL);
				} else if (button == mTaMessageCheckBox && StrUtils.isEmpty(mTaMessageName)) {
					selectTa(REQUEST_CODE_SELECT_TA_MESSAGE);
				}
			}
		};
		// Attached only after the preload above, so its setChecked calls neither clear other boxes
		// nor open a picker.
		mAppCheckBox.setOnCheckedChangeListener(onlyOneListener);
		mWebsiteCheckBox.setOnCheckedChangeListener(onlyOneListener);
		mTaTelCheckBox.setOnCheckedChangeListener(onlyOneListener);
		mTaMessageCheckBox.setOnCheckedChangeListener(onlyOneListener);

		// Tapping a row always opens its picker, even with a target already chosen, so the user
		// can change it; the box follows in onActivityResult.
		findViewById(R.id.add_clock_action_activity_app_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectApp();
			}
		});
		findViewById(R.id.add_clock_action_activity_ta_call_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTa(REQUEST_CODE_SELECT_TA_TEL);
			}
		});
		findViewById(R.id.add_clock_action_activity_ta_message_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTa(REQUEST_CODE_SELECT_TA_MESSAGE);
			}
		});
		mWebsiteEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing anything but blanks checks the website box, which clears the others
				// through the shared listener; emptying the text leaves it checked, and getAction
				// then returns "".
				if (s.toString().trim().length() > 0) {
					mWebsiteCheckBox.setChecked(true);
				}
			}
		});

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
				// getAction is read at the moment of pressing, from whichever box is checked then.
				data.putExtra(RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY, getAction());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/**
	 * Keeps at most one box checked; the box passed in is left as it is.
	 */
	private void uncheckOthers(CompoundButton checked) {
		CheckBox[] boxes = { mAppCheckBox, mWebsiteCheckBox, mTaTelCheckBox, mTaMessageCheckBox };
		for (CheckBox box : boxes) {
			if (box != checked) {
				box.setChecked(false);
			}
		}
	}

	private void selectApp() {
		startActivityForResult(new Intent(this, SetClockActionAppActivity.class), REQUEST_CODE_SELECT_APP);
	}

	/**
	 * The title extra uses the same key string as
	 * SetClockActionTaActivity.SET_CLOCK_ACTION_TITLE_NAME, which that screen reads to replace its
	 * default title.
	 */
	private void selectTa(int requestCode) {
		Intent intent = new Intent(this, SetClockActionTaActivity.class);
		intent.putExtra("SetClockActionTaActivity.SET_CLOCK_ACTION_TITLE_NAME", getString(R.string.clock_add_action_activity_select_contact));
		startActivityForResult(intent, requestCode);
	}

	/**
	 * The checked action with its app, website or contact; "" when none is checked or it lacks
	 * its target.
	 */
	private String getAction() {
		List<String> entries = new ArrayList<String>();
		if (mAppCheckBox.isChecked()) {
			// mAppAction is already a full action string, from the picker or from the incoming
			// action, so it is returned as is, and empty when nothing was picked.
			return mAppAction;
		} else if (mWebsiteCheckBox.isChecked()) {
			// Blank or all-space text gives "" rather than a website action; otherwise one entry,
			// e.g. "example.org" goes to getClockActionString with ACTION_TYPE_WEBSITE as the list
			// ["example.org"].
			String url = mWebsiteEditText.getText().toString().trim();
			if (StrUtils.isEmpty(url)) {
				return "";
			}
			entries.add(url);
			return Clock.getClockActionString(Clock.ACTION_TYPE_WEBSITE, entries);
		} else if (mTaTelCheckBox.isChecked() && !StrUtils.isEmpty(mTaTelName)) {
			entries.add(mTaTelName);
			return Clock.getClockActionString(Clock.ACTION_TYPE_TA_TEL, entries);
		} else if (mTaMessageCheckBox.isChecked() && !StrUtils.isEmpty(mTaMessageName)) {
			entries.add(mTaMessageName);
			return Clock.getClockActionString(Clock.ACTION_TYPE_TA_MESSAGE, entries);
		}
		return "";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or one that returned no data counts as no choice.
		boolean ok = resultCode == RESULT_OK && data != null;
		switch (requestCode) {
		case REQUEST_CODE_SELECT_APP:
			// The target is stored before the box is checked, so the listener sees it set and does
			// not open the picker again; checking also clears the other boxes.
			if (ok && !StrUtils.isEmpty(data.getStringExtra(SetClockActionAppActivity.RESPONSE_VALUE_SET_CLOCK_ACTION_KEY))) {
				mAppAction = data.getStringExtra(SetClockActionAppActivity.RESPONSE_VALUE_SET_CLOCK_ACTION_KEY);
				mAppDetailTextView.setText(Clock.getClockActionAppDisplayString(Clock.getClockActionAppsList(mAppAction)));
				mAppCheckBox.setChecked(true);
			} else if (StrUtils.isEmpty(mAppAction)) {
				mAppCheckBox.setChecked(false);
			}
			break;
		case REQUEST_CODE_SELECT_TA_TEL:
			// Same rules as the app case, with the contact name shown as its detail.
			if (ok && !StrUtils.isEmpty(data.getStringExtra(SetClockActionTaActivity.RESPONSE_VALUE_CONTACTS))) {
				mTaTelName = data.getStringExtra(SetClockActionTaActivity.RESPONSE_VALUE_CONTACTS);
				mTaTelDetailTextView.setText(mTaTelName);
				mTaTelCheckBox.setChecked(true);
			} else if (StrUtils.isEmpty(mTaTelName)) {
				mTaTelCheckBox.setChecked(false);
			}
			break;
		case REQUEST_CODE_SELECT_TA_MESSAGE:
			if (ok && !StrUtils.isEmpty(data.getStringExtra(SetClockActionTaActivity.RESPONSE_VALUE_CONTACTS))) {
				mTaMessageName = data.getStringExtra(SetClockActionTaActivity.RESPONSE_VALUE_CONTACTS);
				mTaMessageDetailTextView.setText(mTaMessageName);
				mTaMessageCheckBox.setChecked(true);
			} else if (StrUtils.isEmpty(mTaMessageName)) {
				mTaMessageCheckBox.setChecked(false);
			}
			break;
		default:
			break;
		}
	}
}
