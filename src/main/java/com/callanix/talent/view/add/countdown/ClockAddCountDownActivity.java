/*
 * A screen that creates or edits a countdown alarm: a wheel sets hours, minutes and seconds, and
 * other rows set the name, sound, volume, vibrate and crescendo. onCreate binds the views. The
 * first onResume then runs initClock, setClockInfoView, initAdjustTimeView and
 * initViewOnClickListener in that order, because the later steps read the clock and id that
 * initClock loads. Saving copies the view state into the shared mClock through getClock. A
 * background task then updates the clock, or adds it to the default group. When the task ends, it
 * finishes the screen through a static reference to the live instance.
 */
package com.callanix.talent.view.add.countdown;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.SoundPlayer;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockCycleType;
import com.callanix.talent.clock.entity.ClockGroup;
import com.callanix.talent.clock.entity.ClockSounds;
import com.callanix.talent.common.database.ClockGroupDbUtils;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.sharedpreferences.CommonSharePreference;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.add.SetClockNameActivity;
import com.callanix.talent.view.add.SetClockSoundActivity;
import com.callanix.talent.view.control.CommonOffOnButton;
import com.callanix.talent.view.control.wheel.CountDownWheelView;
import com.callanix.talent.view.main.MainScreenUIHandler;
import com.zalvedor.R;

import java.util.ArrayList;

/**
 * 
 * 类描述：增加一个倒计时闹钟，通过滚轮控件设置倒计时时间
 * 
 */
public class ClockAddCountDownActivity extends BaseActivity {
	public static final String LOG_TAG = "ClockAddCountDownActivity";
	/**
	 * Intent extra holding the clock id as a string; a non-empty value switches every method to
	 * edit mode.
	 */
	public static final String EXTRA_KEY_CLOCK_ID = "EXTRA_KEY_CLOCK_ID";
	/**
	 * Group name from the intent; initClock applies it only when editing an existing clock.
	 */
	public static final String EXTRA_KEY_CLOCK_GROUP_NAME = "EXTRA_KEY_CLOCK_GROUP_NAME";
	/**
	 * Group that every newly added clock goes into; AddClockThread creates it on first use.
	 */
	public static final String DEFAULT_CLOCK_GROUP = "默认闹钟组";
	/**
	 * Request codes for child screens; onActivityResult only acts on the title and sound codes.
	 */
	public static final int REQUEST_CODE_SET_CLOCK_TITLE_SET = 0x10000001;
	public static final int REQUEST_CODE_SET_CLOCK_SOUND_SET = 0x10000110;
	public static final int REQUEST_CODE_SET_CLOCK_SOUND_CRESCENDO_SET = 0x10001000;
	public static final int REQUEST_CODE_SET_CLOCK_VIBRATE_SET = 0x10000111;
	/**
	 * Result extra read for both the title and the sound results.
	 */
	public static final String RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY = "RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY";
	public static final String RESPONSE_VALUE_SET_CLOCK_SOUND_PATH_URL = "RESPONSE_VALUE_SOUND_PATH_URL";
	public static final String SET_CLOCK_ACTION_DEFAULT_KEY = "SetClockActionAppActivity.SET_CLOCK_ACTION_DEFAULT_KEY";
	/**
	 * Starts as a blank Clock so add mode needs no lookup; initClock replaces it when an id is
	 * given.
	 */
	private Clock mClock = new Clock();
	private String mClockId;
	private String mClockCycle;
	private String mAction;
	private String mSoundPathUrl;
	/**
	 * Makes the setup in onResume run once, so returning from the name or sound picker does not
	 * reset the edited fields.
	 */
	private boolean mIsNotInitated = true;
	private String mGroupName;
	/**
	 * Static handle used by the async tasks to close the screen; onDestroy clears it, so a task
	 * finishing later does nothing.
	 */
	private static ClockAddCountDownActivity mClockAddCountDownActivityInstance;
	private TitleBarView mTitleBarView;
	private TextView mTitleTextView;
	private Button mSaveClockButton;
	/**
	 * Built in initAdjustTimeView on the first onResume and read by getClock when saving.
	 */
	private CountDownWheelView mDateTimeWheelView;

	private LinearLayout mAdjustTimeLayout;
	private LinearLayout mVibrateLinearLayout;
	private LinearLayout mTitleLinearLayout;
	private TextView mSoundTextView;
	private SeekBar mSoundVolumeSeekVar;
	private LinearLayout mSoundNameLinearLayout;
	private CommonOffOnButton mVibrateOnOffButton;
	private CommonOffOnButton mSoundCrescendoOnOffButton;
	private LinearLayout mSoundCrescendoLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_add_countdown_main);
		mClockAddCountDownActivityInstance = this;
		initViewInstance();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Setup waits for the first resume; the views already exist because onCreate bound them.
		if (mIsNotInitated) {
			initClock();
			setClockInfoView();
			initAdjustTimeView();
			initViewOnClickListener();
			mIsNotInitated = false;
		}
	}

	/**
	 * Binds views and sets the add-mode defaults (countdown name, default sound); setClockInfoView
	 * overwrites them when editing.
	 */
	private void initViewInstance() {
		mTitleBarView = (TitleBarView) findViewById(R.id.clock_add_countdown_activity_title_bar);
		mSaveClockButton = (Button) findViewById(R.id.clock_add_countdown_activity_save_clock_button);
		mTitleBarView.setBackgroundResource(R.drawable.common_button_bg_back_default);

		mAdjustTimeLayout = (LinearLayout) findViewById(R.id.clock_add_countdown_activity_adjust_time_layout);
		mTitleTextView = (TextView) findViewById(R.id.clock_add_countdown_activity_title);
		mTitleTextView.setText(Clock.CLOCK_NAME_COUNTDOWN);

		mSoundTextView = (TextView) findViewById(R.id.clock_add_countdown_activity_sound_path);
		mSoundTextView.setText(ClockSounds.getDefaultSoundName());

		mVibrateOnOffButton = (CommonOffOnButton) findViewById(R.id.clock_add_countdown_activity_sound_vibrate);
		mSoundCrescendoOnOffButton = (CommonOffOnButton) findViewById(R.id.clock_add_countdown_activity_sound_crescendo);
		mSoundVolumeSeekVar = (SeekBar) findViewById(R.id.clock_add_countdown_activity_sound_volume);

		mVibrateLinearLayout = (LinearLayout) findViewById(R.id.clock_add_countdown_activity_sound_vibrate_layout);
		mSoundCrescendoLinearLayout = (LinearLayout) findViewById(R.id.clock_add_countdown_activity_sound_crescendo_layout);
		mTitleLinearLayout = (LinearLayout) findViewById(R.id.clock_add_countdown_activity_title_layout);
		mSoundNameLinearLayout = (LinearLayout) findViewById(R.id.clock_add_countdown_activity_sound_path_layout);
	}

	private void initViewOnClickListener() {
		// Read-only items are matched by substring, so any value containing "title" locks the name
		// row and greys its text.
		if (!StrUtils.isEmpty(mClock.getReadOnlyItems())
				&& mClock.getReadOnlyItems().contains("title")) {
			mTitleLinearLayout.setClickable(false);
			mTitleTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
		} else {
			mTitleLinearLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(ClockAddCountDownActivity.this, SetClockNameActivity.class);
					// Passes the current title so the picker can show it as selected.
					intent.putExtra("SetClockTitleActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mTitleTextView.getText()
							.toString());
					startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_TITLE_SET);
				}
			});
		}

		if (!StrUtils.isEmpty(mClock.getReadOnlyItems())
				&& mClock.getReadOnlyItems().contains("ring")) {
			mSoundNameLinearLayout.setClickable(false);
			mSoundTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
		} else {
			mSoundNameLinearLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(ClockAddCountDownActivity.this, SetClockSoundActivity.class);
					intent.putExtra("SetClockSoundActivity.SET_CLOCK_IS_EIDT_TEMPLATE_CLOCK_KEY", false);
					intent.putExtra("SetClockSoundActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mSoundTextView.getText()
							.toString());
					intent.putExtra("SetClockSoundActivity.SET_CLOCK_SOUND_SELECTED_URI_KEY", mSoundPathUrl);
					// Progress is scaled to a 0-based fraction, so progress 75 is sent as volume
					// 0.75.
					float soundVolume = (float) mSoundVolumeSeekVar.getProgress() / 100;
					intent.putExtra("SetClockSoundActivity.SET_CLOCK_SOUND_VOLUME_KEY", soundVolume);
					startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_SOUND_SET);
				}
			});
		}

		// Volume preview: touching the bar starts the chosen sound, moving it changes the player
		// volume live, and releasing stops playback.
		mSoundVolumeSeekVar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				float soundVolume = (float) mSoundVolumeSeekVar.getProgress() / 100;
				SoundPlayer.getInstance().setMediaPlayerVolume(soundVolume);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				SoundPlayer.getInstance().play(ClockAddCountDownActivity.this, mSoundTextView.getText().toString(),
						mSoundPathUrl);
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				SoundPlayer.getInstance().stop();
			}
		});

		// A locked vibrate item disables both the switch and its row; otherwise the switch is
		// re-enabled.
		if (!StrUtils.isEmpty(mClock.getReadOnlyItems())
				&& mClock.getReadOnlyItems().contains("shake")) {
			mVibrateOnOffButton.setEnabled(false);
			mVibrateLinearLayout.setClickable(false);
		} else {
			mVibrateOnOffButton.setEnabled(true);
		}

		if (!StrUtils.isEmpty(mClock.getReadOnlyItems())
				&& mClock.getReadOnlyItems().contains("crescendo")) {
			mSoundCrescendoOnOffButton.setEnabled(false);
			mSoundCrescendoLinearLayout.setClickable(false);
		} else {
			mSoundCrescendoOnOffButton.setEnabled(true);
		}

		// A non-empty id means edit mode, so the title bar shows the edit title.
		if (!StrUtils.isEmpty(mClockId)) {
			mTitleBarView.setTitleName(getString(R.string.clock_add_clock_countdown_edit_title));
		}

		// The first save shows the terms dialog instead; each of its buttons continues to
		// beginAddClock, and the left one also records that the terms were shown.
		mSaveClockButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!CommonSharePreference.isTermsOfUseShowed()) {
					startImageContentDialog(getString(R.string.clock_alert_activity_title), R.drawable.terms_of_use,
							getString(R.string.common_button_i_know), getString(R.string.common_button_nerver_show_again));

				} else {
					beginAddClock();
				}
			}
		});

		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {

			public void onClick(View v) {
				ClockAddCountDownActivity.this.finish();
			}

		});

		// The right title bar button asks for confirmation before deleting; it is visible only in
		// edit mode.
		mTitleBarView.setRightBtnListener(new View.OnClickListener() {

			public void onClick(View v) {
				startConfirmDialog(getString(R.string.clock_detail_delete_dialog_title),
						getString(R.string.clock_detail_delete_dialog_content),
						getString(R.string.common_button_cancel), getString(R.string.common_button_delete));
			}

		});

		if (!StrUtils.isEmpty(mClockId)) {
			mTitleBarView.setRightBtnVisable(View.VISIBLE);
		} else {
			mTitleBarView.setRightBtnVisable(View.INVISIBLE);
		}
	}

	/**
	 * value stays empty when no data comes back, and each case also needs RESULT_OK, so a
	 * cancelled picker leaves the current text as it is.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String value = "";
		if (data != null) {
			value = data.getStringExtra(RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY);
		}
		switch (requestCode) {
		case REQUEST_CODE_SET_CLOCK_TITLE_SET:
			if (!StrUtils.isEmpty(value) && resultCode == RESULT_OK) {
				mTitleTextView.setText(value);
			}
			break;
		case REQUEST_CODE_SET_CLOCK_SOUND_SET:
			if (!StrUtils.isEmpty(value) && resultCode == RESULT_OK) {
				mSoundTextView.setText(value);
				// data is non-null here because a non-empty value could only come from it; the
				// sound path travels with the sound name.
				mSoundPathUrl = data.getStringExtra(RESPONSE_VALUE_SET_CLOCK_SOUND_PATH_URL);
			}
			break;
		default:
			break;
		}
	}

	protected void onDestroy() {
		// Tells the main screen to return to today before this screen goes away.
		MainScreenUIHandler.getInstance().goTodayClick();
		super.onDestroy();
		mClockAddCountDownActivityInstance = null;
		// Drops drawable callbacks across the whole view tree so the detached views are not kept
		// alive by their backgrounds.
		unbindDrawables(findViewById(R.id.clock_add_main_wrapper));
		System.gc();
	}
	
	@Override
	protected void processDialogImageContentRightButton() {
		super.processDialogImageContentRightButton();
		beginAddClock();
	}
	
	@Override
	protected void processDialogImageContentLeftButton() {
		super.processDialogImageContentLeftButton();
		CommonSharePreference.saveTermsOfUseShowed(true);
		beginAddClock();
	}
	
	@SuppressLint("NewApi")
	private void beginAddClock() {
		getClock();
		// 编辑旧的自定义闹钟
		if (!StrUtils.isEmpty(mClockId)) {
			startProgressDialog();
			UpdateClockThread updateClockThread = new UpdateClockThread(mClock);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				updateClockThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				updateClockThread.execute("");
			}
		} else {// 编辑新自定义闹钟
			// Only new clocks raise the custom-edit-done event before the add task starts.
			ClockEventManager.getInstatnce().EventAddClockStartCustomEditDone();
			startProgressDialog();
			AddClockThread addClockThread = new AddClockThread(mClock);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				addClockThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				addClockThread.execute("");
			}
		}
	}

	@Override
	protected void processConfirmDialogLeftButton() {

	}

	@Override
	protected void processConfirmDialogRightButton() {
		ClocksManager.getInstance().deleteClock(ClockAddCountDownActivity.this, mClock);
		ClockAddCountDownActivity.this.finish();
	}
	
	/**
	 * Walks the tree depth-first, clearing each background callback and then emptying each group.
	 * Adapter views throw UnsupportedOperationException from removeAllViews, so that is caught and
	 * their children stay attached.
	 */
	private void unbindDrawables(View view) {    
		if (view.getBackground() != null) {    
			view.getBackground().setCallback(null);    
		}    
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {    
				unbindDrawables(((ViewGroup) view).getChildAt(i));    
			}    
			try{
				((ViewGroup) view).removeAllViews();    
			} catch (UnsupportedOperationException e) {
				
			}
		}
	}   

	/**
	 * 初始化Clock
	 */
	private void initClock() {
		// Every countdown uses the no-repeat cycle. Integer.valueOf throws NumberFormatException
		// if the id is not numeric.
		mClockId = getIntent().getStringExtra(EXTRA_KEY_CLOCK_ID);
		mGroupName = getIntent().getStringExtra(EXTRA_KEY_CLOCK_GROUP_NAME);
		mClockCycle = ClockCycleType.getNoRepeatCycleType();
		// 编辑旧的倒计时闹钟
		if (!StrUtils.isEmpty(mClockId)) {
			mClock = ClocksManager.getInstance().getClockById(Integer.valueOf(mClockId));
			// A missing clock falls back to a blank one; mClockId stays set, so saving still takes
			// the update path.
			if (mClock == null) {
				mClock = new Clock();
			}
			mSoundPathUrl = mClock.getClockSoundPathUrl();
			if (!StrUtils.isEmpty(mGroupName)) {
				mClock.setClockGroupName(mGroupName);
			}
		}
	}

	/**
	 * In add mode the defaults from initViewInstance stay. When editing, a stored volume of 0.6
	 * sets progress 60.
	 */
	private void setClockInfoView() {
		if (!StrUtils.isEmpty(mClockId)) {
			// 编辑旧闹钟则设置闹钟详细信息的全部元素，否则不用设置
			mTitleTextView.setText(mClock.getClockName());
			mSoundTextView.setText(mClock.getClockSoundFileName());
			mSoundVolumeSeekVar.setProgress((int) (mClock.getSoundVolume() * 100));
			mVibrateOnOffButton.setCurrentStatusOn(mClock.isVibrator());
			mSoundCrescendoOnOffButton.setCurrentStatusOn(mClock.isSoundCrescendo());
		}
	}

	/**
	 * Copies every view value into the shared mClock and returns it. It fixes clock type 1, zero
	 * ahead and snooze times and an empty note, and marks the clock as newly added both on the
	 * clock and app-wide.
	 */
	private Clock getClock() {
		mClock.setClockName(mTitleTextView.getText().toString());
		mClock.setCycleType(mClockCycle);
		mClock.setClockType(1);
		mClock.setChineseCalendarClock(false);
		// The wheel must have been built by initAdjustTimeView, which happens on the first
		// onResume.
		ClockDateTime clockDateTime = mDateTimeWheelView.getClockDateTime();
		mClock.setClockTime(clockDateTime);
		mClock.setAheadTime(0);
		mClock.setAlertLaterTime(0);
		String cycleType = mClock.getCycleType();
		// The trigger day comes from the picked time and depends on the cycle: the hour for daily,
		// the month for yearly and the day for monthly. Any other cycle leaves it unchanged.
		if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_day).equals(cycleType)) {
			mClock.setTriggerDaysOfCycle(clockDateTime.getLocalHourStr());
		} else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_year).equals(cycleType)) {
			mClock.setTriggerDaysOfCycle(clockDateTime.getLocalMonthStr());
		} else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_month).equals(cycleType)) {
			mClock.setTriggerDaysOfCycle(clockDateTime.getLocalDayStr());
		}
		mClock.setClockSoundFileName(mSoundTextView.getText().toString());
		mClock.setClockSoundPathUrl(mSoundPathUrl);
		mClock.setSoundVolume((float) mSoundVolumeSeekVar.getProgress() / 100);
		mClock.setVibrator(mVibrateOnOffButton.isCurrentStatusOn());
		mClock.setSoundCrescendo(mSoundCrescendoOnOffButton.isCurrentStatusOn());
		mClock.setClockAction(mAction);
		mClock.setClockNote("");
		mClock.setClockPassed(false);
		mClock.setIsNewAdded(true);
		ZalveDorApp.setHasNewAddedClock(true);
		return mClock;
	}

	/**
	 * 设置闹钟时间调整View
	 */
	private void initAdjustTimeView() {
		// Clearing first keeps a single wheel in the layout. Add mode starts the wheel at 0:0:0.
		mAdjustTimeLayout.removeAllViews();
		if (StrUtils.isEmpty(mClockId)) {
			mDateTimeWheelView = new CountDownWheelView(mAdjustTimeLayout.getContext(), 0, 0, 0);
		} else {
			// The time left is the stored fire time minus now, split into whole hours, minutes and
			// seconds. For example, 3,725,000 ms gives hour 1, then 125,000 / 60,000 = minute 2,
			// then 5,000 / 1,000 = second 5.
			long diffTime = mClock.getClockTime().getLocalTimeInMillis()
					- ClockDateTime.now().getLocalTimeInMillis();
			long hour = diffTime / (60 * 60 * 1000);
			long minute = (diffTime - (60 * 60 * 1000 * hour)) / (60 * 1000);
			long second = (diffTime - (60 * 60 * 1000 * hour) - 60 * 1000 * minute) / 1000;

			mDateTimeWheelView = new CountDownWheelView(mAdjustTimeLayout.getContext(), (int) hour, (int) minute,
					(int) second);
		}
		mAdjustTimeLayout.addView(mDateTimeWheelView);
		mAdjustTimeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Writes the changed clock off the UI thread. onPostExecute runs on the UI thread and closes
	 * the screen with RESULT_OK, but only if it is still alive.
	 */
	static class UpdateClockThread extends AsyncTask<String, Integer, String> {
		private Clock clock;

		public UpdateClockThread(Clock clock) {
			this.clock = clock;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			ClocksManager.getInstance().updateClock(ZalveDorApp.getContext(), clock);
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			if (ClockAddCountDownActivity.mClockAddCountDownActivityInstance != null) {
				ClockAddCountDownActivity.mClockAddCountDownActivityInstance.stopProgressDialog();
				ClockAddCountDownActivity.mClockAddCountDownActivityInstance.setResult(RESULT_OK);
				ClockAddCountDownActivity.mClockAddCountDownActivityInstance.finish();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
	}

	/**
	 * Adds a new clock off the UI thread, then closes the screen the same way as
	 * UpdateClockThread.
	 */
	static class AddClockThread extends AsyncTask<String, Integer, String> {
		private Clock clock;

		public AddClockThread(Clock clock) {
			this.clock = clock;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			// addClockList takes a list, so the single clock is wrapped in one.
			ArrayList<Clock> clocksList = new ArrayList<Clock>();
			clocksList.add(clock);
			// Creates the default group if it is missing and raises a different event depending on
			// whether the group was new or already there.
			boolean isExist = ClockGroupDbUtils.getInstance(ZalveDorApp.getContext()).isGroupExist(
					DEFAULT_CLOCK_GROUP);
			if (!isExist) {
				ClockGroup clockGroup = new ClockGroup(DEFAULT_CLOCK_GROUP);
				ClockGroupDbUtils.getInstance(ZalveDorApp.getContext()).addClockGoup(clockGroup);
				ClockEventManager.getInstatnce().EventAddClockToDefaultGroup();
			} else {
				//已经存在默认闹钟组
				ClockEventManager.getInstatnce().EventAddClockToExistGroup();
			}
			//一个闹钟添加到默认闹钟组的总数量
			ClockEventManager.getInstatnce().EventAddAClockToGroupStatistic(DEFAULT_CLOCK_GROUP);
			ClockEventManager.getInstatnce().addClockEvent(2, "");
			// Stores the clock under the default group and then raises the completion events.
			ClocksManager.getInstance().addClockList(ZalveDorApp.getContext(), clocksList,
					DEFAULT_CLOCK_GROUP, true);
			ClockEventManager.getInstatnce().EventAddClockDone();
			//用户新建闹钟完毕
			ClockEventManager.getInstatnce().EventUserAddnNewClockFinish();
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			if (ClockAddCountDownActivity.mClockAddCountDownActivityInstance != null) {
				ClockAddCountDownActivity.mClockAddCountDownActivityInstance.stopProgressDialog();
				ClockAddCountDownActivity.mClockAddCountDownActivityInstance.setResult(RESULT_OK);
				ClockAddCountDownActivity.mClockAddCountDownActivityInstance.finish();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
	}

}
