/*
 * Edits one template clock in place and hands it back to the screen that started it. onCreate
 * reads the clock and the linkage flag from the intent, then copies the clock's fields into the
 * widgets. From then on the widgets and two extra fields (mSoundPathUrl and the snooze label) hold
 * the edited state. The sound and snooze rows open chooser screens, and their answers come back
 * through onActivityResult keyed by the two request codes. saveClock writes the widget state back
 * into mClock and returns it with RESULT_OK; leaving through the title bar returns no result.
 */
package com.callanix.talent.view.add.template;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockSnooze;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.add.SetClockContentListActivity;
import com.callanix.talent.view.add.SetClockSoundActivity;
import com.callanix.talent.view.control.CommonOffOnButton;
import com.zalvedor.R;

/**
 * Edits one clock of a template group: its time, ring, volume, vibration, crescendo and snooze.
 * The edited clock goes back under EXTRA_KEY_CLOCK, with EXTRA_KEY_NEED_LINAAGE_CLOCK as it came,
 * so SelectTemplateClocksActivity knows whether the group's other clocks follow it.
 */
public class TemplateClockEditActivity extends BaseActivity {
	public static final String EXTRA_KEY_CLOCK = "EXTRA_KEY_CLOCK";
	public static final String EXTRA_KEY_NEED_LINAAGE_CLOCK = "EXTRA_KEY_NEED_LINAAGE_CLOCK";
	/**
	 * onActivityResult tells the two chooser answers apart only by these codes, so they must stay
	 * distinct.
	 */
	private static final int REQUEST_CODE_SET_CLOCK_SOUND_SET = 0x10000110;
	private static final int REQUEST_CODE_SET_CLOCK_SNOOZE_SET = 0x10001011;

	private Clock mClock;
	private boolean mNeedLinkage;
	private TimePicker mTimePicker;
	private TextView mSoundTextView;
	/**
	 * The sound's location is kept apart from the file name that the text view shows. Only a sound
	 * chooser result changes it.
	 */
	private String mSoundPathUrl;
	private SeekBar mSoundVolumeSeekBar;
	private CommonOffOnButton mVibrateOffOnButton;
	private CommonOffOnButton mCrescendoOffOnButton;
	private TextView mSnoozeTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template_clock_edit);
		mClock = (Clock) getIntent().getSerializableExtra(EXTRA_KEY_CLOCK);
		mNeedLinkage = getIntent().getBooleanExtra(EXTRA_KEY_NEED_LINAAGE_CLOCK, false);
		// Without a clock there is nothing to edit, so the screen closes. The return keeps the
		// view setup below from touching a null mClock.
		if (mClock == null) {
			finish();
			return;
		}

		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.clock_template_edit_activity_title_bar);
		titleBarView.setTitleName(mClock.getClockTemplateListName());
		titleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The time of a clock whose template makes it read-only can't be changed here.
		// the Holo theme gives the compact spinner picker
		mTimePicker = new TimePicker(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light));
		mTimePicker.setIs24HourView(true);
		mTimePicker.setCurrentHour(mClock.getClockTime().getLocalHour());
		mTimePicker.setCurrentMinute(mClock.getClockTime().getLocalMinute());
		// This is a substring test on the read-only list. The picker stays enabled when the list
		// is empty or does not mention trigger_time.
		mTimePicker.setEnabled(StrUtils.isEmpty(mClock.getReadOnlyItems())
				|| !mClock.getReadOnlyItems().contains("trigger_time"));
		((LinearLayout) findViewById(R.id.clock_template_edit_activity_adjust_time_layout)).addView(mTimePicker);

		((TextView) findViewById(R.id.clock_template_edit_activity_title)).setText(mClock.getClockTemplateListName());
		((TextView) findViewById(R.id.clock_template_edit_activity_period)).setText(mClock.getCycleType());
		((TextView) findViewById(R.id.clock_template_edit_activity_remark)).setText(mClock.getClockNote());

		mSoundTextView = (TextView) findViewById(R.id.clock_template_edit_activity_sound_path);
		mSoundTextView.setText(mClock.getClockSoundFileName());
		mSoundPathUrl = mClock.getClockSoundPathUrl();
		mSoundVolumeSeekBar = (SeekBar) findViewById(R.id.clock_template_edit_activity_sound_volume);
		// The clock stores volume as a fraction and the seek bar works in hundredths. Worked
		// example: 0.75 becomes progress 75, and the cast truncates, so 0.757 also becomes 75.
		mSoundVolumeSeekBar.setProgress((int) (mClock.getSoundVolume() * 100));
		mVibrateOffOnButton = (CommonOffOnButton) findViewById(R.id.clock_template_edit_activity_sound_vibrate);
		mVibrateOffOnButton.setCurrentStatusOn(mClock.isVibrator());
		mCrescendoOffOnButton = (CommonOffOnButton) findViewById(R.id.clock_template_edit_activity_sound_crescendo);
		mCrescendoOffOnButton.setCurrentStatusOn(mClock.isSoundCrescendo());
		mSnoozeTextView = (TextView) findViewById(R.id.clock_template_edit_activity_snooze_type);
		// From here on the snooze is kept only as this label. saveClock turns it back into
		// milliseconds with getMillsByClockSnoozeStr.
		mSnoozeTextView.setText(ClockSnooze.getClockSnoozeStrByMills(mClock.getAlertLaterConfiguredTime()));

		findViewById(R.id.clock_template_edit_activity_sound_path_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TemplateClockEditActivity.this, SetClockSoundActivity.class);
				intent.putExtra("SetClockSoundActivity.SET_CLOCK_IS_EIDT_TEMPLATE_CLOCK_KEY", true);
				// The chooser gets the current name, location and volume, so it can open on what
				// is already selected.
				intent.putExtra("SetClockSoundActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mSoundTextView.getText().toString());
				intent.putExtra("SetClockSoundActivity.SET_CLOCK_SOUND_SELECTED_URI_KEY", mSoundPathUrl);
				// Progress is turned back into a fraction, as saveClock does, so the chooser and
				// the saved clock see the same volume.
				intent.putExtra("SetClockSoundActivity.SET_CLOCK_SOUND_VOLUME_KEY", mSoundVolumeSeekBar.getProgress() / 100f);
				startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_SOUND_SET);
			}
		});
		findViewById(R.id.clock_template_edit_activity_snooze_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TemplateClockEditActivity.this, SetClockContentListActivity.class);
				// The snooze chooser gets the full list of snooze labels plus the label shown now.
				// Its answer comes back as the new label text.
				intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_LIST_KEY", ClockSnooze.getClockSnoozeList());
				intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mSnoozeTextView.getText().toString());
				intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_BIG_TITLE_KEY", getString(R.string.clock_add_activity_set_clock_snooze));
				startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_SNOOZE_SET);
			}
		});

		((Button) findViewById(R.id.clock_template_edit_activity_save_clock_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveClock();
			}
		});
	}

	private void saveClock() {
		// The clock keeps its original date. Only hour and minute come from the picker, and
		// seconds are reset to 0.
		ClockDateTime clockTime = mClock.getClockTime();
		mClock.setClockTime(new ClockDateTime(clockTime.getLocalYear(), clockTime.getLocalMonth(), clockTime.getLocalDay(),
				mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute(), 0, false));
		mClock.setClockSoundFileName(mSoundTextView.getText().toString());
		mClock.setClockSoundPathUrl(mSoundPathUrl);
		mClock.setSoundVolume(mSoundVolumeSeekBar.getProgress() / 100f);
		mClock.setVibrator(mVibrateOffOnButton.isCurrentStatusOn());
		mClock.setSoundCrescendo(mCrescendoOffOnButton.isCurrentStatusOn());
		// If the label does not map back to a duration, the result is whatever
		// getMillsByClockSnoozeStr returns for an unknown label.
		mClock.setAlertLaterConfiguredTime(ClockSnooze.getMillsByClockSnoozeStr(mSnoozeTextView.getText().toString()));

		Intent data = new Intent();
		data.putExtra(EXTRA_KEY_CLOCK, mClock);
		// The linkage flag is passed back unchanged, so the caller can decide whether to copy this
		// clock's changes to the rest of the group.
		data.putExtra(EXTRA_KEY_NEED_LINAAGE_CLOCK, mNeedLinkage);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser, or one that returns no data, leaves every field as it was.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		// Both choosers answer under the same title key. An empty title is ignored for both, so a
		// chooser cannot blank a row.
		String title = data.getStringExtra("RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY");
		if (StrUtils.isEmpty(title)) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_SET_CLOCK_SOUND_SET:
			mSoundTextView.setText(title);
			// The sound chooser also returns the new location. If that extra is absent,
			// mSoundPathUrl becomes null even though the name changed.
			mSoundPathUrl = data.getStringExtra("RESPONSE_VALUE_SOUND_PATH_URL");
			break;
		case REQUEST_CODE_SET_CLOCK_SNOOZE_SET:
			mSnoozeTextView.setText(title);
			break;
		default:
			break;
		}
	}
}
