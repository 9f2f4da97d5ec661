/*
 * Drives the screen for creating a new alarm clock or editing an existing one. onCreate binds the
 * views; the first onResume then reads the launching intent, fills the form, builds the time wheel
 * and wires the row listeners, in that order, because each step reads state the previous one set.
 * Each settings row opens a picker with startActivityForResult, and onActivityResult writes the
 * returned text back into the row. On save, getClock copies every row back into the shared mClock.
 * AddClockThread or UpdateClockThread then stores it off the UI thread and closes the screen
 * through the static instance field.
 */
package com.callanix.talent.view.add;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.SoundPlayer;
import com.callanix.talent.clock.addintimer.Addintimer;
import com.callanix.talent.clock.config.ConfigManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockAheadTime;
import com.callanix.talent.clock.entity.ClockCloseMode;
import com.callanix.talent.clock.entity.ClockCycleType;
import com.callanix.talent.clock.entity.ClockGroup;
import com.callanix.talent.clock.entity.ClockNotificationMode;
import com.callanix.talent.clock.entity.ClockSnooze;
import com.callanix.talent.clock.entity.ClockSounds;
import com.callanix.talent.common.database.ClockGroupDbUtils;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.sharedpreferences.CommonSharePreference;
import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.model.SocialClock;
import com.callanix.talent.model.SocialClockGroup;
import com.callanix.talent.service.NotificationUtils;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.add.action.SetClockActionActivity;
import com.callanix.talent.view.control.CommonOffOnButton;
import com.callanix.talent.view.control.wheel.CountDownWheelView;
import com.callanix.talent.view.control.wheel.DateTimeWheelView;
import com.callanix.talent.view.control.wheel.IClockWheelView;
import com.callanix.talent.view.main.ZalveDorMainActivity;
import com.callanix.talent.view.main.MainScreenUIHandler;
import com.callanix.talent.view.settings.ThirdPartyLoginActivity;
import com.zalvedor.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMInfoAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides the activity lifecycle, this relies on its base class for the progress, confirm and
 * image dialogs, for sinaLogin, and for the dialog-button and doOauthVerify callbacks it overrides
 * below.
 */
public class ClockAddEditActivity extends ThirdPartyLoginActivity {

	public static final String LOG_TAG = "ClockAddEditActivity";
	
	/**
	 * The launching intent's action is kept in mIntentAction. It selects the title bar text,
	 * whether the lunar switch is offered, and the default cycle and time for a new clock.
	 */
	public static final String INTENT_ACTION_EDIT_CLOCK = "INTENT_ACTION_EDIT_CLOCK";
	public static final String INTENT_ACTION_ADD_SOLAR_CLOCK = "INTENT_ACTION_ADD_SOLAR_CLOCK";
	public static final String INTENT_ACTION_ADD_LUNAR_CLOCK = "INTENT_ACTION_ADD_LUNAR_CLOCK";
	
	/**
	 * With this action, beginAddClock takes the add path even when a clock id was passed, so the
	 * form's content is stored as a new clock rather than updating that id.
	 */
	public static final String INTENT_ACTION_MY_CLOCKS_ADD_CLOCK_ACTION = "MY_CLOCKS_ADD_EDIT_CLOCK_ACTION";
	/**
	 * initClock parses this extra with Integer.valueOf, so it must hold a decimal clock id; a
	 * non-numeric value throws NumberFormatException there.
	 */
	public static final String EXTRA_KEY_CLOCK_ID = "EXTRA_KEY_CLOCK_ID";
	public static final String EXTRA_KEY_CLOCK_GROUP_NAME = "EXTRA_KEY_CLOCK_GROUP_NAME";
	
	/**
	 * Passed to Addintimer.getAddintimer in initClock; a non-null result switches the screen into
	 * its task form layout.
	 */
	public static final String EXTRA_KEY_ADD_CLOCK_TIMER_TYPE = "EXTRA_KEY_ADD_CLOCK_TIMER_TYPE";
	/**
	 * Carries a time in milliseconds; initClock treats -1, which is also the fallback when the
	 * extra is missing, as "no default time given".
	 */
	public static final String EXTRA_KEY_ADD_CLOCK_DEFAULT_TIME = "MY_CLOCKS_ADD_CLOCK_DEFAULT_TIME";
	/**
	 * Read into mOpenFrom and compared only against the two EXTRA_DATA_ADD_CLOCK_TYPE_OPEN_FROM
	 * constants below.
	 */
	public static final String EXTRA_KEY_ADD_CLOCK_TYPE_FROM = "EXTRA_KEY_ADD_CLOCK_TYPE_FROM";
	public static final String EXTRA_KEY_OPENED_FROM_SCREEN = "EXTRA_KEY_OPENED_FROM_SCREEN";
	
	/**
	 * Used as the group name whenever the intent supplies none; AddClockThread creates the group
	 * in the database if it does not exist yet.
	 */
	public static final String DEFAULT_CLOCK_GROUP = "默认闹钟组";
	
	public static final String EXTRA_DATA_ADD_CLOCK_TYPE_OPEN_FROM_ANALOG_CLOCK = "EXTRA_KEY_ADD_CLOCK_TYPE_OPEN_FROM_ANALOG_CLOCK";
	public static final String EXTRA_DATA_ADD_CLOCK_TYPE_OPEN_FROM_NOTIFICATION_BAR = "EXTRA_DATA_ADD_CLOCK_TYPE_OPEN_FROM_NOTIFICATION_BAR";
	
	/**
	 * With this action, initClock pre-fills the sound row from the name and path extras, and
	 * setClockInfoView keeps that name instead of the default sound.
	 */
	public static final String INTENT_ACTION_OPEN_ADD_CLOCK_SCREEN_FROM_SOUND_RECORD_TALENT = "com.callanix.talent.view.add.ClockAddEditActivity.ADD_CLOCK_FROM_SOUND_RECORDING";
	public static final String INTENT_KEY_OPEN_ADD_CLOCK_SCREEN_FROM_SOUND_RECORD_TALENT_SOUND_NAME = "name";
	public static final String INTENT_KEY_OPEN_ADD_CLOCK_SCREEN_FROM_SOUND_RECORD_TALENT_SOUND_PATH = "path";

	/**
	 * Set in onCreate and cleared in onDestroy. The static AsyncTasks reach the screen only
	 * through it, so a task that finishes after the screen is gone skips the dialog and finish
	 * calls.
	 */
	private static ClockAddEditActivity mClockAddEditActivityInstance;
	
	private TitleBarView mTitleBarView;
	// ---------------------------- 自定义闹钟 --------------------------- //
	
	// main
	private LinearLayout mAdjustTimeLayout;

	private TextView mTitleTextView;
	private LinearLayout mTitleLinearLayout;
	
	private TextView mCycleTypeTextView;
	private LinearLayout mCycleTypeLinearLayout;
	private LinearLayout mWeekDayLinearLayout;
	private TextView mWeekDay1;
	private TextView mWeekDay2;
	private TextView mWeekDay3;
	private TextView mWeekDay4;
	private TextView mWeekDay5;
	private TextView mWeekDay6;
	private TextView mWeekDay7;
	
	private TextView mAheadTimeTextView;
	private LinearLayout mAheadTimeLinearLayout;
	private LinearLayout mAddinTimerFormLayout;
	
	private TextView mSoundTextView;
	private LinearLayout mSoundNameLinearLayout;
	private CommonOffOnButton mVibrateOffOnButton;
	private CommonOffOnButton mSoundCrescendoOffOnButton;
	private SeekBar mSoundVolumeSeekVar;

	private LinearLayout mCloseModeLinearLayout;
	private LinearLayout mActionLinearLayout;
	private LinearLayout mMoreSettingsLayout;
	
	private TextView mActionTextView;
	private TextView mActionTypeTextView;
	private TextView mActionTypeDividerTextView;
	
	private TextView mSnoozeTextView;
	private LinearLayout mSnoozeLinearLayout;
	
	private TextView mCloseClockModeTextView;
	
	private Button mSaveClockButton;
	
	// extra settings
	private LinearLayout mSoundCrescendoAndVibrateLinearLayout;
	private LinearLayout mVibrateLinearLayout;
	private LinearLayout mSoundCrescendoLinearLayout;
	
	private TextView mNoteTextView;
	private LinearLayout mNoteLinearLayout;
	
	private IClockWheelView mDateTimeWheelView;
	/**
	 * Working copy of the trigger time between wheel rebuilds; it is refreshed from the wheel
	 * before the cycle picker opens and before saving.
	 */
	private ClockDateTime mClockDateTime = new ClockDateTime();
	
	private String mIntentAction;
	/**
	 * The one Clock object the whole screen edits. initClock may replace it with a stored clock,
	 * getClock writes the form into it, and the same instance is handed to the save tasks.
	 */
	private Clock mClock = new Clock();
	private String mClockId;
	private String mGroupName;
	/**
	 * initClock overwrites this with the intent extra, which may be null; every comparison calls
	 * equals on the constant, so null is handled.
	 */
	private String mOpenFrom = "";
	private boolean mIsLunarCalendarClock = false;
	/**
	 * Guards the one-time setup in onResume. Returning from a picker resumes the activity again,
	 * and without this flag the form would be rebuilt and the user's unsaved edits lost.
	 */
	private boolean mIsNotInitated = true;
	
	private TextView mNotificationModeTextView;
	private LinearLayout mNotificationModeLayout;
	
	private ImageView mTitleRightArrow;
	private ImageView mCycleRightArrow;
	private ImageView mSoundNameRightArrow;
	private ImageView mCloseModeRightArrow; 
	private ImageView mActionRightArrow;
	private ImageView mAheadTimeRightArrow;
	private ImageView mReamarkRightArrow; 
	private ImageView mRemindModeRightArrow;
	private ImageView mWeekDayLayoutDivderLine;
	private ImageView mNoteLayoutDivderLine;
	
	/**
	 * Null for a plain clock. When set, the title row picks from its operation list, several rows
	 * are hidden, and at save its protocol string replaces the clock action.
	 */
	private Addintimer mAddintimer;
	
	private LinearLayout mQiChuangLinearLayout;
	private CheckBox mQiChuangeCheckBox;
		
	/**
	 * mAction holds the raw action string chosen in SetClockActionActivity, or "" for none;
	 * mSoundPathUrl is the sound URI given to the sound picker, SoundPlayer and the saved clock.
	 */
	private String mAction;
	private String mSoundPathUrl;
	
	public static final String SET_CLOCK_ACTION_DEFAULT_KEY = "SetClockActionAppActivity.SET_CLOCK_ACTION_DEFAULT_KEY";
	
	/**
	 * Each picker launch uses its own request code so onActivityResult can tell the results apart;
	 * the values only need to stay distinct from each other and from codes the Addintimer uses.
	 */
	public static final int REQUEST_CODE_SET_CLOCK_ACTION_SET = 0x10001001;
	public static final int REQUEST_CODE_SET_CLOCK_NOTIFICATION_MODE_SET = 0x10001101;
	public static final int REQUEST_CODE_SET_CLOCK_TITLE_SET = 0x10000001;
	public static final int REQUEST_CODE_SET_CLOCK_REMARK_SET = 0x10001010;
	public static final int REQUEST_CODE_SET_CLOCK_AHEAD_TIME_SET = 0x10000101;
	public static final int REQUEST_CODE_SET_CLOCK_CYCLE_TYPE_SET = 0x10000011;
	public static final int REQUEST_CODE_SET_CLOCK_SNOOZE_SET = 0x10001011;
	public static final int REQUEST_CODE_SET_CLOCK_SOUND_SET = 0x10000110;
	public static final int REQUEST_CODE_SET_CLOCK_CLOSE_MODE_SET = 0x10001100;

	/**
	 * Extra keys the pickers use in their result intent: the sound URI, and the chosen display
	 * text, which is read for every request code.
	 */
	public static final String RESPONSE_VALUE_SET_CLOCK_SOUND_PATH_URL = "RESPONSE_VALUE_SOUND_PATH_URL";
	public static final String RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY = "RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_clock_add_edit_main);
		// The instance is published before any view setup, so a save task can already find the
		// screen once it exists.
		mClockAddEditActivityInstance = this;
		initViewInstance();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initClock must run first because setClockInfoView branches on mClockId and mAddintimer.
		// initAdjustTimeView needs the cycle text and mClockDateTime that setClockInfoView leaves
		// behind. Listener wiring comes last because it reads the read-only items that
		// setClockInfoView may have set on mClock.
		if (mIsNotInitated) {
			initClock();
			setClockInfoView();
			initAdjustTimeView();
			initViewOnClickListener();
			mIsNotInitated = false;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Called from the finish override, so every way of leaving this screen also starts the main
	 * activity.
	 */
	public void startMainActivity() {
		Intent intent = new Intent(this,ZalveDorMainActivity.class);
		this.startActivity(intent);
	}

	/**
	 * Only looks up views and sets fixed defaults; the content that depends on the clock is filled
	 * later, in onResume.
	 */
	private void initViewInstance() {
		mTitleBarView = (TitleBarView) findViewById(R.id.clock_add_activity_title_bar);
		mTitleBarView.setBackgroundResource(R.drawable.common_button_bg_back_default);
		
		mSaveClockButton = (Button) findViewById(R.id.clock_add_activity_save_clock_button);
	
		mAdjustTimeLayout = (LinearLayout) findViewById(R.id.clock_add_activity_adjust_time_layout);
		
		mTitleTextView = (TextView) findViewById(R.id.clock_add_activity_title);
		mCycleTypeTextView = (TextView) findViewById(R.id.clock_add_activity_period);
		mWeekDayLinearLayout = (LinearLayout) findViewById(R.id.clock_add_activity_week_day_layout);
		
		mWeekDay1 = (TextView) findViewById(R.id.clock_add_activity_week_day_one);
		mWeekDay2 = (TextView) findViewById(R.id.clock_add_activity_week_day_two);
		mWeekDay3 = (TextView) findViewById(R.id.clock_add_activity_week_day_three);
		mWeekDay4 = (TextView) findViewById(R.id.clock_add_activity_week_day_four);
		mWeekDay5 = (TextView) findViewById(R.id.clock_add_activity_week_day_five);
		mWeekDay6 = (TextView) findViewById(R.id.clock_add_activity_week_day_six);
		mWeekDay7 = (TextView) findViewById(R.id.clock_add_activity_week_day_seven);

		mAheadTimeTextView = (TextView) findViewById(R.id.clock_add_activity_ahead_time);
		// This default stays only for new clocks; setClockInfoView overwrites it with the stored
		// ahead time when editing.
		mAheadTimeTextView.setText(ClockAheadTime.getDefaultClockAheadTime());
		
		mSoundTextView = (TextView) findViewById(R.id.clock_add_activity_sound_path);
		mVibrateOffOnButton = (CommonOffOnButton) findViewById(R.id.clock_add_activity_sound_vibrate);
		mSoundCrescendoOffOnButton = (CommonOffOnButton) findViewById(R.id.clock_add_activity_sound_crescendo);
		mSoundVolumeSeekVar = (SeekBar)findViewById(R.id.clock_add_activity_sound_volume);
		mSoundCrescendoAndVibrateLinearLayout = (LinearLayout) findViewById(R.id.clock_add_activity_sound_crescendo_and_vibrate_layout);
		mVibrateLinearLayout = (LinearLayout) findViewById(R.id.clock_add_activity_sound_vibrate_layout);
		mSoundCrescendoLinearLayout = (LinearLayout) findViewById(R.id.clock_add_activity_sound_crescendo_layout);
		
		mSnoozeTextView = (TextView) findViewById(R.id.clock_add_activity_snooze_type);
		mCloseClockModeTextView = (TextView) findViewById(R.id.clock_add_activity_clocse_mode_type);
		mActionTypeTextView = (TextView) findViewById(R.id.clock_add_activity_trigger_type);
		mActionTypeDividerTextView = (TextView) findViewById(R.id.clock_add_activity_trigger_type_divider);
		mActionTextView = (TextView) findViewById(R.id.clock_add_activity_trigger);
		
		mNoteTextView = (TextView) findViewById(R.id.clock_add_activity_remark);
		
		mTitleLinearLayout = (LinearLayout) findViewById(R.id.clock_add_activity_title_layout);
		mCycleTypeLinearLayout = (LinearLayout) findViewById(R.id.clock_add_activity_period_layout);
		mAheadTimeLinearLayout = (LinearLayout) findViewById(R.id.clock_add_activity_ahead_time_layout);
		mSoundNameLinearLayout = (LinearLayout) findViewById(R.id.clock_add_activity_sound_path_layout);
		mSnoozeLinearLayout = (LinearLayout) findViewById(R.id.clock_add_activity_snooze_layout);
		mCloseModeLinearLayout = (LinearLayout) findViewById(R.id.clock_add_activity_close_mode_layout);
		mActionLinearLayout = (LinearLayout) findViewById(R.id.clock_add_activity_action_layout);
		mNoteLinearLayout = (LinearLayout) findViewById(R.id.clock_add_activity_remark_layout);
		mMoreSettingsLayout = (LinearLayout) findViewById(R.id.more_settings_layout);
		
		mNotificationModeLayout = (LinearLayout) findViewById(R.id.clock_add_activity_remind_mode_layout);
		mWeekDayLayoutDivderLine = (ImageView) findViewById(R.id.clock_add_activity_period_layout_divider_line);
		mNoteLayoutDivderLine = (ImageView) findViewById(R.id.clock_add_activity_remark_layout_divider_line);
		mAddinTimerFormLayout = (LinearLayout) findViewById(R.id.addintimer_form);

		mNotificationModeTextView = (TextView) findViewById(R.id.clock_add_activity_remind_mode);
		
		mTitleRightArrow = (ImageView) findViewById(R.id.clock_add_activity_title_right_arrow);
		mCycleRightArrow = (ImageView) findViewById(R.id.clock_add_activity_period_right_arrow); 
		mRemindModeRightArrow = (ImageView) findViewById(R.id.clock_add_activity_remind_mode_right_arrow);
		mSoundNameRightArrow = (ImageView) findViewById(R.id.clock_add_activity_sound_path_right_arrow);
		mCloseModeRightArrow = (ImageView) findViewById(R.id.clock_add_activity_clocse_mode_type_right_arrow);
		mActionRightArrow = (ImageView) findViewById(R.id.clock_add_activity_action_right_arrow);
		mAheadTimeRightArrow = (ImageView) findViewById(R.id.clock_add_activity_ahead_time_right_arrow);
		mReamarkRightArrow = (ImageView) findViewById(R.id.clock_add_activity_remark_right_arrow);

		mQiChuangLinearLayout = (LinearLayout) findViewById(R.id.qichuang_item_layout);
		mQiChuangeCheckBox = (CheckBox) findViewById(R.id.qichuang_checkbox);
		// Tapping anywhere on the row flips the checkbox; the row is shown only when an existing
		// clock reports isQiChuangClock.
		mQiChuangLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mQiChuangeCheckBox.setChecked(!mQiChuangeCheckBox.isChecked());
			}
		});
	}

		/**
		 * Each block follows the same rule: if the clock has no read-only items, or none matching
		 * the row's key, the row gets a listener that opens its picker; otherwise it is disabled
		 * or greyed. The keys are matched with String.contains, so "title,ring" locks both the
		 * title and sound rows.
		 */
		private void initViewOnClickListener() {

		   // 任务设置
			if(StrUtils.isEmpty(mClock.getReadOnlyItems()) || !mClock.getReadOnlyItems().contains("title")) {
				mTitleLinearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
		
						// A plain clock gets a free-text name screen. An Addintimer clock instead
						// chooses its task from the Addintimer's operation list, under the fixed
						// big title passed below.
						if (mAddintimer == null) {
		
							Intent intent = new Intent(ClockAddEditActivity.this, SetClockNameActivity.class);
							intent.putExtra("SetClockTitleActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mTitleTextView.getText().toString());
							startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_TITLE_SET);
						} else {
	
							Intent intent = new Intent(ClockAddEditActivity.this, SetClockContentListActivity.class);
							intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_LIST_KEY", mAddintimer.getOperations());
							intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mTitleTextView.getText().toString());
							intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_BIG_TITLE_KEY", "设置任务");
							startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_TITLE_SET);
						}
					}
				});
			 } else {
			   mTitleLinearLayout.setEnabled(false);
			 }
			
			// 重复
			if(StrUtils.isEmpty(mClock.getReadOnlyItems()) || !(mClock.getReadOnlyItems().contains("type")
			   || mClock.getReadOnlyItems().contains("trigger_day_of_month")
			   || mClock.getReadOnlyItems().contains("trigger_day_of_week")
			   || (mClock.getReadOnlyItems().contains("trigger_date")
			   && mClock.getReadOnlyItems().contains("trigger_time")))) {
			
				mCycleTypeLinearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The wheel is read before leaving because a returned cycle calls
						// initAdjustTimeView, which rebuilds the wheel from mClockDateTime;
						// skipping this would drop any time the user had dialled in, along with
						// the lunar switch state.
						mClockDateTime = mDateTimeWheelView.getClockDateTime();

			            if (mDateTimeWheelView instanceof DateTimeWheelView) {
			        		mIsLunarCalendarClock = ((DateTimeWheelView)mDateTimeWheelView).isChineseCalendarClock();
			        	} else {
			        		mIsLunarCalendarClock = false;
			        	}
						
						Intent intent = new Intent(ClockAddEditActivity.this, SetClockCycleTypeActivity.class);
						intent.putExtra("KEY_SET_CLOCK_CYCLE_SELECTED", mClock.getCycleType());
						// The current selection is sent as the dash-joined day string built from
						// the week-day views, for example "1-3-5".
						intent.putExtra("KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE", getTriggerDaysOfWeek());
						
						// Only a screen opened to add a lunar clock asks the cycle picker to offer
						// lunar cycles alone.
						if (INTENT_ACTION_ADD_LUNAR_CLOCK.equals(mIntentAction)) {
							intent.putExtra("KEY_IS_ONLY_DISPLAY_LUNAR_CYCLE", true);
						} else {
							intent.putExtra("KEY_IS_ONLY_DISPLAY_LUNAR_CYCLE", false);
						}
						ClockAddEditActivity.this.startActivityForResult(intent,
								REQUEST_CODE_SET_CLOCK_CYCLE_TYPE_SET);
					}
				});
			} else {
				mCycleTypeLinearLayout.setClickable(false);
				mCycleTypeTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
			}
			
			// 周几
			if(StrUtils.isEmpty(mClock.getReadOnlyItems()) || !mClock.getReadOnlyItems().contains("trigger_day_of_week")) {
		
				// Each listener carries its day number, 1 to 7, which matches the tokens used in
				// the trigger-day string.
				mWeekDay1.setClickable(true);
				mWeekDay2.setClickable(true);
				mWeekDay3.setClickable(true);
				mWeekDay4.setClickable(true);
				mWeekDay5.setClickable(true);
				mWeekDay6.setClickable(true);
				mWeekDay7.setClickable(true);
				
				mWeekDay1.setOnClickListener(new WeekDayOnClickListener(1));			
				mWeekDay2.setOnClickListener(new WeekDayOnClickListener(2));	
				mWeekDay3.setOnClickListener(new WeekDayOnClickListener(3));		
				mWeekDay4.setOnClickListener(new WeekDayOnClickListener(4));		
				mWeekDay5.setOnClickListener(new WeekDayOnClickListener(5));		
							
				mWeekDay6.setOnClickListener(new WeekDayOnClickListener(6));							
				mWeekDay7.setOnClickListener(new WeekDayOnClickListener(7));	
			} else {
				mWeekDay1.setClickable(false);
				mWeekDay2.setClickable(false);
				mWeekDay3.setClickable(false);
				mWeekDay4.setClickable(false);
				mWeekDay5.setClickable(false);
				mWeekDay6.setClickable(false);
				mWeekDay7.setClickable(false);
			}
			
			// 提前多长时间
			if(StrUtils.isEmpty(mClock.getReadOnlyItems()) || !mClock.getReadOnlyItems().contains("trigger_ahead_time")) {
		
				mAheadTimeLinearLayout.setOnClickListener(new View.OnClickListener() {
		
							@Override
							public void onClick(View v) {
										Intent intent = new Intent(ClockAddEditActivity.this, SetClockContentListActivity.class);
										// The choice list is generated around the currently shown
										// value, which is first converted back to milliseconds,
										// and that same text is passed as the preselected entry.
										intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_LIST_KEY", ClockAheadTime
														.getClockAheadTimeStringList(ClockAheadTime
																		.getAheadTimeMillisByString(mAheadTimeTextView
																				.getText().toString())));
										intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mAheadTimeTextView.getText().toString());
										intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_BIG_TITLE_KEY", ClockAddEditActivity.this.getString(R.string.set_clock_ahead_time));
										ClockAddEditActivity.this.startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_AHEAD_TIME_SET);
									}
								});
			} else {
					mAheadTimeLinearLayout.setClickable(false);
					mAheadTimeTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
			}
			
			// 铃声
			if(StrUtils.isEmpty(mClock.getReadOnlyItems()) || !mClock.getReadOnlyItems().contains("ring")) {
			
				mSoundNameLinearLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ClockEventManager.getInstatnce().EventEditAlertSound();
								Intent intent = new Intent(ClockAddEditActivity.this,SetClockSoundActivity.class);
								intent.putExtra("SetClockSoundActivity.SET_CLOCK_IS_EIDT_TEMPLATE_CLOCK_KEY", false);
								intent.putExtra("SetClockSoundActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mSoundTextView.getText().toString());
								intent.putExtra("SetClockSoundActivity.SET_CLOCK_SOUND_SELECTED_URI_KEY", mSoundPathUrl);
		
								// Progress is scaled by 100 into the volume factor, so a progress
								// of 75 is sent as 0.75.
								float soundVolume = mSoundVolumeSeekVar.getProgress() / 100.0F;
								intent.putExtra("SetClockSoundActivity.SET_CLOCK_SOUND_VOLUME_KEY", soundVolume);
								
								ClockAddEditActivity.this.startActivityForResult(intent,
												REQUEST_CODE_SET_CLOCK_SOUND_SET);
							}
					});
			} else {
							mSoundNameLinearLayout.setClickable(false);
							mSoundTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
				}
			
			// 声音大小
			
			mSoundVolumeSeekVar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		
							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								SoundPlayer.getInstance().stop();
							}
		
							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
		
								SoundPlayer.getInstance().play(ClockAddEditActivity.this, mSoundTextView.getText().toString(), mSoundPathUrl);
							}
		
							@Override
							public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
		
								float soundVolume = mSoundVolumeSeekVar.getProgress() / 100.0F;
								SoundPlayer.getInstance().setMediaPlayerVolume(soundVolume);
							}
					});
						
			// 振动
			if(StrUtils.isEmpty(mClock.getReadOnlyItems()) || !mClock.getReadOnlyItems().contains("shake")) {
		
					mVibrateOffOnButton.setEnabled(true);
			
					
			} else {
						mVibrateOffOnButton.setEnabled(false);
						mVibrateLinearLayout.setClickable(false);
					
			}
						
			// 渐强音
			if(StrUtils.isEmpty(mClock.getReadOnlyItems()) || !mClock.getReadOnlyItems().contains("crescendo")) {
						
				mSoundCrescendoOffOnButton.setEnabled(true);
				
				
			} else {
						mSoundCrescendoOffOnButton.setEnabled(false);
						mSoundCrescendoLinearLayout.setClickable(false);
						
			}
			
			
							
							// 稍后提醒
			
			mSnoozeLinearLayout.setOnClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ClockAddEditActivity.this,SetClockContentListActivity.class);
						intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_LIST_KEY",ClockSnooze.getClockSnoozeList());
						intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mSnoozeTextView.getText().toString());
						intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_BIG_TITLE_KEY",ClockAddEditActivity.this.getString(R.string.clock_add_activity_set_clock_snooze));
			
						ClockAddEditActivity.this.startActivityForResult(intent,REQUEST_CODE_SET_CLOCK_SNOOZE_SET);
			
					}
				});
						
						
						
			
							
							// 关闭模式
			
			mCloseModeLinearLayout.setOnClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ClockAddEditActivity.this,SetClockContentListActivity.class);
						intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_LIST_KEY",ClockCloseMode.getClockCloseModeList());
						intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mCloseClockModeTextView.getText().toString());
						intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_BIG_TITLE_KEY",ClockAddEditActivity.this.getString(R.string.clock_add_activity_clocse_clock_mode));
						ClockAddEditActivity.this.startActivityForResult(intent,REQUEST_CODE_SET_CLOCK_CLOSE_MODE_SET);
					}
				});
						
				// 动作
				if(StrUtils.isEmpty(mClock.getReadOnlyItems()) || !mClock.getReadOnlyItems().contains("action")) {
            
									mActionTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray_deep_new_design));
									mActionTypeDividerTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray_deep_new_design));
									mActionTypeTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray_deep_new_design));	
									mActionLinearLayout.setOnClickListener(new View.OnClickListener() {
								
							
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(ClockAddEditActivity.this,SetClockActionActivity.class);
											intent.putExtra("SetClockActionActivity.SET_CLOCK_ACTION_DEFAULT_KEY",mAction);
											ClockAddEditActivity.this.startActivityForResult(intent,REQUEST_CODE_SET_CLOCK_ACTION_SET);
								
										}
									});
								} else {
									mActionLinearLayout.setClickable(false);
									mActionTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
									mActionTypeDividerTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
									mActionTypeTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));			 
						
								}
						
						// 备注
				if(StrUtils.isEmpty(mClock.getReadOnlyItems()) || !mClock.getReadOnlyItems().contains("note")) {
						if(mNoteTextView.getText().toString().contains("webapp://") || mNoteTextView.getText().toString().contains("rest://")) {
									mNoteLinearLayout.setOnClickListener(null);
									mNoteLinearLayout.setVisibility(View.GONE);
									mNoteLayoutDivderLine.setVisibility(View.GONE);
					         
							} else {
									mNoteLinearLayout.setOnClickListener(new View.OnClickListener() {
						
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(ClockAddEditActivity.this,SetClockRemakActivity.class);
											String clockNote = mNoteTextView.getText().toString();
											
											// The placeholder prompt is not passed as a default,
											// so the remark screen opens empty instead of
											// prefilled with the prompt text.
											if(!StrUtils.isEmpty(clockNote) && !ClockAddEditActivity.this .getString(R.string.clock_remark_please_input_text).equals(clockNote)) {
									      		intent.putExtra("SetClockRemakActivity.SET_CLOCK_REMARK_DEFAULT_KEY",clockNote);
											}
											ClockAddEditActivity.this .startActivityForResult(intent,REQUEST_CODE_SET_CLOCK_REMARK_SET);
						
									     }
								   });
								}
				 } else {
								mNoteLinearLayout.setClickable(false);
								mNoteTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray));
					}
						
				
				
			// 保存
			mSaveClockButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Until the terms flag is stored, saving first shows the terms image dialog.
					// Both of its button handlers continue into beginAddClock, and only the
					// left-button handler stores the flag so the dialog stops appearing.
					if (!CommonSharePreference.isTermsOfUseShowed()) {
						startImageContentDialog(
								ClockAddEditActivity.this
										.getString(R.string.clock_alert_activity_title),
								R.drawable.terms_of_use,
								ClockAddEditActivity.this
										.getString(R.string.common_button_i_know),
								ClockAddEditActivity.this
										.getString(R.string.common_button_nerver_show_again));
					} else {
						beginAddClock();
					}
				}
				
			});
			
			// Leaving through the left title button discards edits; because finish is overridden,
			// it also opens the main activity.
			mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClockAddEditActivity.this.finish();
					
				}
				
			});
			// Delete goes through a confirm dialog whose right button triggers
			// processConfirmDialogRightButton.
			mTitleBarView.setRightBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startConfirmDialog(
							ClockAddEditActivity.this.getString(R.string.clock_detail_delete_dialog_title),
							ClockAddEditActivity.this.getString(R.string.clock_detail_delete_dialog_content),
							ClockAddEditActivity.this.getString(R.string.common_button_cancel),
							ClockAddEditActivity.this.getString(R.string.common_button_delete));
				}
				
			});
			// The delete button is shown only when a clock id was passed, since a clock that has
			// not been saved has nothing to delete.
			if (!StrUtils.isEmpty(mClockId)) {
				mTitleBarView.setRightBtnVisable(View.VISIBLE);
			} else {
				mTitleBarView.setRightBtnVisable(View.INVISIBLE);
			}
	}
		
	/**
	 * Opens the notification-mode list; the result is handled under
	 * REQUEST_CODE_SET_CLOCK_NOTIFICATION_MODE_SET, which also shows or hides the extra sound
	 * settings.
	 */
	public void onRemindModeClick(View v) {
		Intent intent = new Intent(this,SetClockContentListActivity.class);
		intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_LIST_KEY", ClockNotificationMode.getNotificationModes());
		intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mNotificationModeTextView.getText().toString());
		intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_BIG_TITLE_KEY", this.getString(R.string.clock_notification_mode));
		this.startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_NOTIFICATION_MODE_SET);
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
	
	/**
	 * Called when the sinaLogin flow started from beginAddClock completes. On success, the clock
	 * is registered as social if it is not already, and then saved. On failure, only an analytics
	 * event is logged, nothing is saved and the screen stays open.
	 */
	@Override
	public void doOauthVerify(SHARE_MEDIA platform, boolean isSuccess) {
		if(isSuccess) {
			if(!SocialClock.isSocialClock(mClock)){
				SocialClockGroup.addSoicalClock(mClock, mClock.socialType);
			}
			updateClock();
		} else {
		 ClockEventManager.getInstatnce().UmEvent("qichuangzuozhan_add_failed", "原因", "授权失败或取消授权");
		}
	}
	
	
	/**
	 * Any validation failure reported by the Addintimer ends this method with nothing saved.
	 */
	@SuppressLint("NewApi")
	private void beginAddClock() {
		if(mAddintimer == null || mAddintimer.isValidated()) {
			// The wheel holds the user's final time, so it is read before getClock copies
			// mClockDateTime into the clock.
			mClockDateTime = mDateTimeWheelView.getClockDateTime();
            if (mDateTimeWheelView instanceof DateTimeWheelView) {
        		mIsLunarCalendarClock = ((DateTimeWheelView)mDateTimeWheelView).isChineseCalendarClock();
        	} else {
        		mIsLunarCalendarClock = false;
        	}
            
        	// getClock returns the same mClock object after writing every form field into it.
        	mClock = getClock();
        	
			// Clocks without an icon key are given a fixed default key before they are stored.
			if(StrUtils.isEmpty(mClock.getClockIconKey())){
			 mClock.setClockIconKey("zidingyinaozhong");
			}
			
			// A missing id means a new clock, and the my-clocks action also forces an add. Every
			// other case is an edit of a stored clock, which goes through updateClock.
			if (StrUtils.isEmpty(mClockId) || INTENT_ACTION_MY_CLOCKS_ADD_CLOCK_ACTION.equals(mIntentAction)) {
				ClockEventManager.getInstatnce().EventAddClockStartCustomEditDone();
				startProgressDialog();
				AddClockThread addClockThread = new AddClockThread(mClock,mOpenFrom);
				
	            // From Honeycomb on, plain execute runs AsyncTasks one at a time;
	            // THREAD_POOL_EXECUTOR lets this save start without waiting for other queued
	            // tasks.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            	addClockThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	            } else {
	            	addClockThread.execute("");
	            }
            } else {
            	
            	// The QiChuang row is visible only for an edited clock that reports
            	// isQiChuangClock. Unchecked removes the social registration and saves. Checked
            	// and already authorised registers if needed and saves. Checked without
            	// authorisation asks first: joining starts sinaLogin, with the result in
            	// doOauthVerify; declining removes the registration and saves.
            	if(mQiChuangLinearLayout.getVisibility() == View.VISIBLE) {
            		if(!mQiChuangeCheckBox.isChecked()){
            			SocialClock.removeSocialClock(mClock);
            			updateClock();
            		} else {
            			
            			
            			if(UMInfoAgent.isOauthed(this, SHARE_MEDIA.SINA)) {
            				if(!SocialClock.isSocialClock(mClock)) {
            					ClockEventManager.getInstatnce().UmEvent("qichuangzuozhan_add_success", "原因", "通过编辑添加");
            					SocialClockGroup.addSoicalClock(mClock, mClock.socialType);
            				}
            				updateClock();
            			} else {
            			  showConfirmDialog("参加起床大作战","在您绑定微博后， 闹钟达人能通过微博消息的方式让好友督促您起床，还能帮您不断累积起床的成就！", "立刻参加", "不想参加",
            					  new View.OnClickListener() {
            					@Override
            					public void onClick(View v) {
            						sinaLogin();
            					}
            				},new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ClockEventManager.getInstatnce().UmEvent("qichuangzuozhan_add_failed", "原因", "选中了 但不同意授权");
								 SocialClock.removeSocialClock(mClock);

								 updateClock();						
							    }
            				});
            			}
            		}
            	} else {
					updateClock();
				}
            
            }
            
			// The timer analytics event fires only for a clock added through an Addintimer with no
			// id passed, and it runs right after the save task is started, without waiting for it.
			if (mClockId == null && mAddintimer != null)
				ClockEventManager.getInstatnce().EventAddTimerClock(mAddintimer.getAddintimerName(this));
		} 
	}

	/**
	 * Shows the progress dialog that UpdateClockThread's onPostExecute dismisses when the database
	 * work is done.
	 */
	@SuppressLint("NewApi")
	private void updateClock() {
		startProgressDialog();
		UpdateClockThread updateClockThread = new UpdateClockThread(mClock);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			updateClockThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else {
			updateClockThread.execute("");
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every result goes to the Addintimer first, so the request codes used by its own form are
		// handled there; the switch below only reacts to this screen's codes.
		if (mAddintimer != null) {
			mAddintimer.onActivityResult(requestCode, resultCode, data);
		}

        // A cancelled picker may return no intent; value then stays "", and each case checks the
        // result code and emptiness before using it.
        String value = "";
        if(data != null) {
        	value = data.getStringExtra(RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY);
        }
		switch(requestCode) {
        	case REQUEST_CODE_SET_CLOCK_NOTIFICATION_MODE_SET:
        		// Only the ring mode's display text reveals the extra sound settings; any other
        		// mode hides them.
        		if(resultCode == Activity.RESULT_OK && !StrUtils.isEmpty(value)) {
        			mNotificationModeTextView.setText(value);
        			if (value.equals(getString(R.string.clock_notification_mode_ring))) {
        				mMoreSettingsLayout.setVisibility(View.VISIBLE);
        			} else {
        				mMoreSettingsLayout.setVisibility(View.GONE);
        			}
        		}
        		break;
			case REQUEST_CODE_SET_CLOCK_SOUND_SET:
				if (!StrUtils.isEmpty(value) && resultCode == Activity.RESULT_OK) {
					mSoundTextView.setText(value);
					// The URI is taken from the same result intent as the display name, so the
					// name and the path stay paired.
					mSoundPathUrl = data.getStringExtra(RESPONSE_VALUE_SET_CLOCK_SOUND_PATH_URL);
				}
				break;
			case REQUEST_CODE_SET_CLOCK_CYCLE_TYPE_SET:
				// A new cycle redraws the week-day row and rebuilds the wheel, since a countdown
				// cycle swaps the date wheel for a CountDownWheelView and back.
				if (!StrUtils.isEmpty(value) && resultCode == Activity.RESULT_OK) {						
					String trigerDaysOfCycle = data.getStringExtra("KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE");							
							
					mClock.setCycleType(value);
					mClock.setTriggerDaysOfCycle(trigerDaysOfCycle);

					mCycleTypeTextView.setText(value);
					initWeekDaysSelected(mClock.getCycleType(), mClock.getTriggerDaysOfCycle());
					initAdjustTimeView();
				}
			break;
			case REQUEST_CODE_SET_CLOCK_ACTION_SET:
				// A value with no display string is treated as "no action": mAction becomes "" and
				// the type label shows the nothing text. A cancelled result leaves the previous
				// action untouched.
				if(resultCode == Activity.RESULT_OK) {
					if (!StrUtils.isEmpty(Clock.getClockActionDisplayString(value))) {
							mAction = value;
							mActionTextView.setText(Clock.getClockActionDisplayString(value));
							mActionTypeTextView.setVisibility(View.VISIBLE);
							mActionTextView.setVisibility(View.VISIBLE);
							mActionTypeDividerTextView.setVisibility(View.VISIBLE);
						mActionTypeTextView.setText(Clock.getClockActionTypeDisplayString(value));
					
									
					} else {
									mActionTypeDividerTextView.setVisibility(View.GONE);
									mActionTextView.setVisibility(View.GONE);
									mAction = "";			
									mActionTypeTextView.setVisibility(View.VISIBLE);
									mActionTypeTextView.setText(R.string.clock_add_action_activity_nothing);					
								    }	
							}
								break;
		case REQUEST_CODE_SET_CLOCK_SNOOZE_SET:
				if(resultCode == Activity.RESULT_OK && !StrUtils.isEmpty(value)) {
					mSnoozeTextView.setText(value);
				}
		break;
		
		case REQUEST_CODE_SET_CLOCK_CLOSE_MODE_SET:
			if(resultCode == Activity.RESULT_OK && !StrUtils.isEmpty(value)) {
							mCloseClockModeTextView.setText(value);
			}
			break;
		case REQUEST_CODE_SET_CLOCK_AHEAD_TIME_SET:
		 if(!StrUtils.isEmpty(value) && resultCode == Activity.RESULT_OK) { 
				mAheadTimeTextView.setText(value);
		 }
			
		break;
		
		case REQUEST_CODE_SET_CLOCK_TITLE_SET:
			if(!StrUtils.isEmpty(value) && resultCode == Activity.RESULT_OK) {
			  mTitleTextView.setText(value);
			}
		break;
		
		case REQUEST_CODE_SET_CLOCK_REMARK_SET:
			// An OK result with empty text restores the placeholder prompt, which getClock later
			// saves as an empty note.
			if (resultCode == Activity.RESULT_OK) {
				if(!StrUtils.isEmpty(value)) {
					mNoteTextView.setText(value);
				} else {
					mNoteTextView.setText(getString(R.string.clock_remark_please_input_text));
				}
			}
		break;
		}
		
	}

	@Override
	public void finish() {
		// Starting the main activity here covers every exit, including the save tasks' finish
		// calls and deletion.
		startMainActivity();
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		// The main screen is moved to today before teardown. The static instance is then cleared
		// so late task callbacks skip this activity, and the drawables in the view tree are
		// detached.
		MainScreenUIHandler.getInstance().goTodayClick();
		
		super.onDestroy();
		mClockAddEditActivityInstance = null;
		unbindDrawables(findViewById(R.id.clock_add_main_wrapper));
		System.gc();
	}
	
	@Override
	protected void processConfirmDialogLeftButton() {
		
	}
	@Override
	protected void processConfirmDialogRightButton() {
		// Deletion runs on the UI thread, and the screen closes right after it, which also opens
		// the main activity.
		ClocksManager.getInstance().deleteClock(this, mClock);
		ClockAddEditActivity.this.finish();
	}
	
	/**
	 * Clears each background drawable's callback depth first, then empties every ViewGroup.
	 * AdapterView subclasses throw UnsupportedOperationException from removeAllViews, so that
	 * exception is ignored.
	 */
	private void unbindDrawables(View view) {
	    if (view.getBackground() != null) {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        try {
	        	((ViewGroup) view).removeAllViews();
	        } catch (UnsupportedOperationException uOE) {
	        	
	        }
	    }
	}
	
    /**
     * Turns display strings back into stored values using the ClockNotificationMode,
     * ClockAheadTime, ClockSnooze and ClockCloseMode helpers. It depends on mClockDateTime and
     * mIsLunarCalendarClock having just been refreshed from the wheel by the caller.
     */
    private Clock getClock() {
        mClock.setClockName(mTitleTextView.getText().toString());
        
        String cycleType = mCycleTypeTextView.getText().toString();
        
        mClock.setCycleType(cycleType);
        mClock.setNotificationMode(ClockNotificationMode.getModeByString(mNotificationModeTextView.getText().toString()));
        
        // A yearly cycle stores the month of the chosen date and a monthly cycle stores its day.
        // Every other cycle stores the selected week days; for example, days 1, 3 and 5 become
        // "1-3-5".
        if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_year).equals(cycleType)) {
        	mClock.setTriggerDaysOfCycle(mClockDateTime.getLocalMonthStr());
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_month).equals(cycleType)) {
        	mClock.setTriggerDaysOfCycle(mClockDateTime.getLocalDayStr());
        } else {
        	mClock.setTriggerDaysOfCycle(getTriggerDaysOfWeek());
        }
        
        Log.v(LOG_TAG,"闹钟循环：" + mClock.getCycleType() + ": " + mClock.getTriggerDaysOfCycle());
        
        mClock.setChineseCalendarClock(mIsLunarCalendarClock);
        mClock.setClockTime(mClockDateTime);

        
        mClock.setAheadTime(ClockAheadTime.getAheadTimeMillisByString(mAheadTimeTextView.getText().toString()));
        
        // The snooze-pending time is cleared on each save, so an edited clock starts without a
        // pending later alert.
        mClock.setAlertLaterTime(0L);
        mClock.setClockSoundFileName(mSoundTextView.getText().toString());
        mClock.setClockSoundPathUrl(mSoundPathUrl);
        
        mClock.setSoundVolume(mSoundVolumeSeekVar.getProgress() / 100.0F);
        
        mClock.setVibrator(mVibrateOffOnButton.isCurrentStatusOn());
        mClock.setSoundCrescendo(mSoundCrescendoOffOnButton.isCurrentStatusOn());
        
        mClock.setClockAction(mAction);
    
        mClock.setAlertLaterConfiguredTime(ClockSnooze.getMillsByClockSnoozeStr(mSnoozeTextView.getText().toString()));
        
        mClock.setClockCloseModeMills(ClockCloseMode.getMillsByClockCloseModeStr(mCloseClockModeTextView.getText().toString()));
        
        String remark = mNoteTextView.getText().toString();
        // An empty note, or the untouched placeholder prompt, is stored as "".
        if(StrUtils.isEmpty(remark) || getString(R.string.clock_remark_please_input_text).equals(remark)) {
        	mClock.setClockNote("");
        } else {
        	mClock.setClockNote(remark);
        }
        
        // Every save marks the clock as not yet passed.
        mClock.setClockPassed(false);
        
        // For an Addintimer clock, the chosen task name sets the Addintimer's action, and its
        // protocol string overwrites the action copied from mAction above.
        if (mAddintimer != null) {
        	mAddintimer.setActionByOP(mClock.getClockName());
        	mClock.setClockAction(mAddintimer.toProtocol());
        }
        
        MLog.v(LOG_TAG, "添加或更新闹钟：" + mClock.toString());
        return mClock;
    }
    
	/**
	 * Runs once, after initClock. The edit branch copies the stored clock into the rows; the
	 * new-clock branch picks defaults from the action, the open-from source and the Addintimer.
	 */
	private void setClockInfoView() {
		
		// set top title
		if (INTENT_ACTION_EDIT_CLOCK.equals(mIntentAction)) {
			mTitleBarView.setTitleName(getString(R.string.clock_add_clock_edit_title));
		} else if (INTENT_ACTION_ADD_LUNAR_CLOCK.equals(mIntentAction)) {
			mTitleBarView.setTitleName(getString(R.string.clock_add_clock_title_lunar_clock));
		} else if (INTENT_ACTION_ADD_SOLAR_CLOCK.equals(mIntentAction)) {
			mTitleBarView.setTitleName(getString(R.string.clock_add_clock_title_solar_clock));
		} else {
			mTitleBarView.setTitleName(getString(R.string.clock_add_clock_title_user_defined));
			// From the analog clock, the general user-defined title set just above is replaced by
			// a different title string.
			if (EXTRA_DATA_ADD_CLOCK_TYPE_OPEN_FROM_ANALOG_CLOCK.equals(mOpenFrom)) {
				mTitleBarView.setTitleName(getString(R.string.main_activity_add_clock_user_defined));
			}
		}
		
		// set top content
		if(!StrUtils.isEmpty(mClockId)) {
			mTitleTextView.setText(mClock.getClockName());
			mCycleTypeTextView.setText(ClockCycleType.getDisplayCycleString(mClock.getCycleType()));
			initWeekDaysSelected(mClock.getCycleType(), mClock.getTriggerDaysOfCycle());
			mAheadTimeTextView.setText(ClockAheadTime.getAheadTimeStringByMillis(mClock.getAheadTime()));
			mSoundTextView.setText(mClock.getClockSoundFileName());
			// The stored volume factor is scaled back to progress, the inverse of the division on
			// save; for example, 0.4 becomes 40.
			mSoundVolumeSeekVar.setProgress((int) (mClock.getSoundVolume() * 100.0F));
			mVibrateOffOnButton.setCurrentStatusOn(mClock.isVibrator());
			mSoundCrescendoOffOnButton.setCurrentStatusOn(mClock.isSoundCrescendo());
			
			mSnoozeTextView.setText(ClockSnooze.getClockSnoozeStrByMills(mClock.getAlertLaterConfiguredTime()));
			mCloseClockModeTextView.setText(ClockCloseMode.getClockCloseModeStrByMills(mClock.getClockCloseModeMills()));
			
			// The action rows are filled only when the stored action has a display string;
			// otherwise mAction is reset to "" and the "nothing" label is shown.
			if(!StrUtils.isEmpty(Clock.getClockActionDisplayString(mClock.getClockAction()))) {
								mAction = mClock.getClockAction();
						        mActionTextView.setText(mClock.getClockActionDisplayString());
						        mActionTypeTextView.setVisibility(View.VISIBLE);
						        mActionTextView.setVisibility(View.VISIBLE);
						        mActionTypeTextView.setText(mClock.getClockActionTypeDisplayString());
						
							} else {
								mActionTextView.setVisibility(View.GONE);
								mAction = "";				
								mActionTypeTextView.setVisibility(View.VISIBLE);
								mActionTypeTextView.setText(R.string.clock_add_action_activity_nothing);
						
								}
			
	        String remarkStr = mClock.getClockNote();
	        if(!StrUtils.isEmpty(remarkStr)) {
	        	mNoteTextView.setText(remarkStr);
	        } 
	        
	         mIsLunarCalendarClock = mClock.isChineseCalendarClock();
	        	
			// Editing keeps the stored trigger time, which initAdjustTimeView then loads into the
			// wheel.
			mClockDateTime = mClock.getClockTime();
			mClock.setIsNewAdded(false);
			
			// Applies the hidden and read-only config for this clock's name to the rows.
			setClockEditedAndHidden(mClock.getClockName());
			
			if (mClock.isQiChuangClock()) {
				mQiChuangLinearLayout.setVisibility(View.VISIBLE);
				mQiChuangeCheckBox.setChecked(SocialClock.isSocialClock(mClock));
			}
			
		} else  { // new added exactAlarmClock/getup/solar/lunar/timer
			mClock.setIsNewAdded(true);
			ZalveDorApp.setHasNewAddedClock(true);
			
			// Clocks from the analog clock and lunar or solar adds default to no repeat; all
			// others default to the workday cycle with its preset week days.
			if (EXTRA_DATA_ADD_CLOCK_TYPE_OPEN_FROM_ANALOG_CLOCK.equals(mOpenFrom) || 
					INTENT_ACTION_ADD_LUNAR_CLOCK.equals(mIntentAction) || 
					INTENT_ACTION_ADD_SOLAR_CLOCK.equals(mIntentAction)) {
				mCycleTypeTextView.setText(getString(R.string.clock_period_no_repeat));
				mClock.setCycleType(getString(R.string.clock_period_no_repeat));
				mClock.setTriggerDaysOfCycle(ClockCycleType.getTrigerDaysOfWeekByCycleType(getString(R.string.clock_period_no_repeat)));
				initWeekDaysSelected(mClock.getCycleType(), mClock.getTriggerDaysOfCycle());
			} else {
				mCycleTypeTextView.setText(getString(R.string.clock_period_workday));
				mClock.setCycleType(getString(R.string.clock_period_workday));
				mClock.setTriggerDaysOfCycle(ClockCycleType.getTrigerDaysOfWeekByCycleType(getString(R.string.clock_period_workday)));	
				initWeekDaysSelected(mClock.getCycleType(), mClock.getTriggerDaysOfCycle());		
				ClockDateTime nowTime = ClockDateTime.now();
				//分析：
				//1）自编闹钟：默认启动时间为7：00.
			    //2）插件闹钟：使用插件设置的时间
				if (mAddintimer == null) {
					mClockDateTime = new ClockDateTime(nowTime.getLocalYear(),nowTime.getLocalMonth(),nowTime.getLocalDay(),7,0,0,false);
				} else {
					mClockDateTime = mAddintimer.getClockTime();
				}
			}

			// A clock added from the sound recording keeps the recorded name set in initClock.
			if (!INTENT_ACTION_OPEN_ADD_CLOCK_SCREEN_FROM_SOUND_RECORD_TALENT.equals(mIntentAction)) {
				mSoundTextView.setText(ClockSounds.getDefaultSoundName());
			}
			mSnoozeTextView.setText(ClockSnooze.getDefaultClockSnooze());
			mCloseClockModeTextView.setText(ClockCloseMode.getDefaultClockCloseMode());
			
			// An Addintimer clock starts silent with vibration off. If the Addintimer also defines
			// a cycle type, its time, volume, crescendo, notification mode, title and read-only
			// items replace the defaults; initViewOnClickListener then reads those read-only
			// items.
			if (mAddintimer != null) {
				String clockName = mAddintimer.getOperationByAction(mAddintimer.getAction());
				mTitleTextView.setText(clockName); // clockName
				mSoundTextView.setText(getString(R.string.clock_add_clock_sound_effect_silent)); // sound = none
				mVibrateOffOnButton.setCurrentStatusOn(false);
				
				if (!StrUtils.isEmpty(mAddintimer.getCycleType())) {
					mClock.setCycleType(mAddintimer.getCycleType());
					mClock.setTriggerDaysOfCycle(ClockCycleType.getTrigerDaysOfWeekByCycleType(mAddintimer.getCycleType()));
					mClock.setClockTime(mAddintimer.getClockTime());
					mClock.setSoundVolume(mAddintimer.getSoundVolume());
					mClock.setSoundCrescendo(mAddintimer.isSoundCrescendo());

					mClock.setNotificationMode(mAddintimer.getNotificationMode());
					mClock.setReadOnlyItems(ConfigManager.getInstance().getUneditedConfig(clockName));
					mTitleBarView.setTitleName(mAddintimer.getTitleName());
					mCycleTypeTextView.setText(mAddintimer.getCycleType());
					mSoundVolumeSeekVar.setProgress((int) (mClock.getSoundVolume() * 100.0F));
					mSoundCrescendoOffOnButton.setCurrentStatusOn(mClock.isSoundCrescendo());
					initWeekDaysSelected(mClock.getCycleType(), mClock.getTriggerDaysOfCycle());
					setClockEditedAndHidden(clockName);
				
				}
				
			} else if (INTENT_ACTION_ADD_LUNAR_CLOCK.equals(mIntentAction)) {
				mTitleTextView.setText(getString(R.string.clock_add_clock_title_new_alert)); // default content
				// A lunar or solar add starts ten minutes from now, so a screen opened at 08:55
				// shows 09:05.
				mClockDateTime = ClockDateTime.now();
				mClockDateTime.addMinutes(10);
				
			} else if (INTENT_ACTION_ADD_SOLAR_CLOCK.equals(mIntentAction)) {				
				mTitleTextView.setText(getString(R.string.clock_add_clock_title_new_alert)); // default content
				mClockDateTime = ClockDateTime.now();
				mClockDateTime.addMinutes(10);
				
			} else {
				mTitleTextView.setText(getString(R.string.clock_add_clock_title_wake_up)); // default content
				
				// A clock from the analog clock keeps the time initClock took from the
				// default-time extra, and does not get the ten-minute default.
				if (!EXTRA_DATA_ADD_CLOCK_TYPE_OPEN_FROM_ANALOG_CLOCK.equals(mOpenFrom)) {
					mClockDateTime = ClockDateTime.now();
					mClockDateTime.addMinutes(10);
				}
			}
		}	
		
		mNotificationModeTextView.setText(ClockNotificationMode.getModeStrByVal(mClock.getNotificationMode()));
		// This check runs on the stored mode value, while onActivityResult compares the display
		// text of the ring mode; both decide whether the extra sound settings are shown.
		if (mClock.getNotificationMode().endsWith("clock")) {
			mMoreSettingsLayout.setVisibility(View.VISIBLE);
		} else {
			mMoreSettingsLayout.setVisibility(View.GONE);
		}	
		
	}

	/**
	 * Reads the hidden and read-only keys configured for the clock name and treats null as "".
	 * Hidden wins over read-only for each row: hidden rows are removed, and read-only rows are
	 * disabled and lose their arrow.
	 */
	private void setClockEditedAndHidden(String clockName) {
		String readOnlyItems = ConfigManager.getInstance().getUneditedConfig(clockName);
		String hiddenItems = ConfigManager.getInstance().getHiddenConfig(clockName);

		if (readOnlyItems == null) {
			readOnlyItems = "";
		}
		
		if (hiddenItems == null) {
			hiddenItems = "";
		}
		
		if (hiddenItems.contains("title") || hiddenItems.contains("task")) {
			mTitleLinearLayout.setVisibility(View.GONE);
		} else if (readOnlyItems.contains("title") || readOnlyItems.contains("task")
				|| (mAddintimer != null && mAddintimer.getOperations().size() <= 1)) {
			mTitleLinearLayout.setEnabled(false);
			mTitleRightArrow.setVisibility(View.INVISIBLE);
		}
		
		if (hiddenItems.contains("type")) {
			mCycleTypeLinearLayout.setVisibility(View.GONE);					
		} else if (readOnlyItems.contains("type")) { // no permission to edit
			mCycleTypeLinearLayout.setEnabled(false);
			mCycleRightArrow.setVisibility(View.INVISIBLE);
		}
		
		if (hiddenItems.contains("trigger_ahead_time")) {
			mAheadTimeLinearLayout.setVisibility(View.GONE);
		} else if (readOnlyItems.contains("trigger_ahead_time")) {
			mAheadTimeLinearLayout.setEnabled(false);
			mAheadTimeRightArrow.setVisibility(View.INVISIBLE);
		}
		
		if (hiddenItems.contains("ring")) {
			mSoundNameLinearLayout.setVisibility(View.GONE);
		} else if (readOnlyItems.contains("ring")) {
			mSoundNameRightArrow.setVisibility(View.INVISIBLE);
			mSoundNameLinearLayout.setEnabled(false);
		}
		
		if (hiddenItems.contains("action")) {
			mActionLinearLayout.setVisibility(View.GONE);
		} else if (readOnlyItems.contains("action")) {
			mActionRightArrow.setVisibility(View.INVISIBLE);
			mActionLinearLayout.setEnabled(false);			
		}
		if (hiddenItems.contains("nofification_mode")) {
			mNotificationModeLayout.setVisibility(View.GONE);	
		} else if (readOnlyItems.contains("nofification_mode")) {
			mRemindModeRightArrow.setVisibility(View.INVISIBLE);
			mNotificationModeLayout.setEnabled(false);	
		}
		
		if (hiddenItems.contains("note")) {
			mNoteLinearLayout.setVisibility(View.GONE);		
		} else if (readOnlyItems.contains("note")) {
			mReamarkRightArrow.setVisibility(View.INVISIBLE);
			mNoteLinearLayout.setEnabled(false);		
		}
		
		if (hiddenItems.contains("volume")) {
			mSoundVolumeSeekVar.setVisibility(View.GONE);	
		}  else if (readOnlyItems.contains("volume")) {
			mSoundVolumeSeekVar.setClickable(false);
		}
		
		// When both crescendo and vibrate are hidden, their shared container goes; otherwise each
		// switch is handled on its own.
		if (hiddenItems.contains("crescendo") && hiddenItems.contains("shake")) {
			mSoundCrescendoAndVibrateLinearLayout.setVisibility(View.GONE);
		} else {
			if (hiddenItems.contains("crescendo")) {
				mSoundCrescendoOffOnButton.setVisibility(View.GONE);
			}  else if (readOnlyItems.contains("crescendo")) {
				mSoundCrescendoOffOnButton.setClickable(false);
			}

			if (hiddenItems.contains("shake")) {
				mVibrateOffOnButton.setVisibility(View.GONE);
			}  else if (readOnlyItems.contains("shake")) {
				mVibrateOffOnButton.setClickable(false);
			}
		}
		
		if (hiddenItems.contains("close_mode")) {
			mCloseModeLinearLayout.setVisibility(View.GONE);					
		} else if (readOnlyItems.contains("close_mode")) {
			mCloseModeLinearLayout.setEnabled(false);
			mCloseModeRightArrow.setVisibility(View.INVISIBLE);
		}
		

	}

	/**
	 * Must run before setClockInfoView: it sets mClockId, mGroupName, mIntentAction, mOpenFrom and
	 * mAddintimer, and may replace mClock with the stored clock.
	 */
	private void initClock() {
		Intent intent = getIntent();
		
		if (intent != null) {
			mClockId = intent.getStringExtra(EXTRA_KEY_CLOCK_ID);
			mGroupName = intent.getStringExtra(EXTRA_KEY_CLOCK_GROUP_NAME);
			mIntentAction = intent.getAction();
			
			mAddintimer = Addintimer.getAddintimer(intent.getStringExtra(EXTRA_KEY_ADD_CLOCK_TIMER_TYPE));

			long defaultTimeLong = intent.getLongExtra(EXTRA_KEY_ADD_CLOCK_DEFAULT_TIME, -1L);
			
			if (defaultTimeLong != -1L) {
				// The default-time extra seeds mClockDateTime; a stored clock loaded below
				// replaces it with the clock's own time.
				mClockDateTime = new ClockDateTime(defaultTimeLong);
			}
			
			mOpenFrom = intent.getStringExtra(EXTRA_KEY_ADD_CLOCK_TYPE_FROM);
			
			if (EXTRA_DATA_ADD_CLOCK_TYPE_OPEN_FROM_NOTIFICATION_BAR.equals(mOpenFrom)) {
				ClockEventManager.getInstatnce().UMengEventByEventId("click_notification_Bar");
			}
			
			if (ClockAddEditActivity.INTENT_ACTION_OPEN_ADD_CLOCK_SCREEN_FROM_SOUND_RECORD_TALENT.equals(intent.getAction())) {
				String soundName = intent.getStringExtra(INTENT_KEY_OPEN_ADD_CLOCK_SCREEN_FROM_SOUND_RECORD_TALENT_SOUND_NAME);
				mSoundTextView.setText(soundName);
				mSoundPathUrl = intent.getStringExtra(INTENT_KEY_OPEN_ADD_CLOCK_SCREEN_FROM_SOUND_RECORD_TALENT_SOUND_PATH);
				Log.v(LOG_TAG, "录音达人返回：soundName=" + soundName + " mSoundPathUrl=" + mSoundPathUrl);
			}
			
			// Only records an analytics event when the widget extra is set; nothing else on the
			// screen changes.
			if (intent.getBooleanExtra("com.callanix.talent.view.widget.INTENT_KEY_START_SCREEN_FROM_WIDGET", false)) {
				MobclickAgent.onEvent(ZalveDorApp.getContext(), "widget1_click_add_clock_button");
			}
		}
	
		if(!StrUtils.isEmpty(mClockId)) {
			// If the id matches no stored clock, a blank Clock is used so the screen still opens;
			// the id stays set, so the screen behaves as an edit.
			mClock = ClocksManager.getInstance().getClockById(
					Integer.valueOf(mClockId));

			if (mClock == null) {
				mClock = new Clock();
			}

			mClockDateTime = mClock.getClockTime();
			mSoundPathUrl = mClock.getClockSoundPathUrl();
			mIsLunarCalendarClock = mClock.isChineseCalendarClock();
			

			// An Addintimer that the intent did not supply is rebuilt from the stored clock's
			// action protocol, so a saved timer clock reopens in its task form.
			if (mAddintimer == null) {
				mAddintimer = Addintimer.getAddintimerByPro(mClock.getClockAction());
			}
			
		}

		if (StrUtils.isEmpty(mGroupName)) {
			mGroupName = DEFAULT_CLOCK_GROUP;
		}
		
		// The group name is set on every clock, new or edited, before the form is filled.
		mClock.setClockGroupName(mGroupName);
		
		// For Addintimer clocks, the close-mode, action, ahead-time and snooze rows are hidden,
		// together with the view right after each one. All four are looked up in the close-mode
		// row's parent, so they must share that container. The Addintimer then draws its own form.
		if (mAddintimer != null) {
			((TextView)findViewById(R.id.clock_title)).setText("任务");
			ViewGroup container = (ViewGroup) mCloseModeLinearLayout.getParent();
			
			mCloseModeLinearLayout.setVisibility(View.GONE);
			View nextView = container.getChildAt(container.indexOfChild(mCloseModeLinearLayout)+1);
			nextView.setVisibility(View.GONE);
			
			mActionLinearLayout.setVisibility(View.GONE);
			container.getChildAt(container.indexOfChild(mActionLinearLayout)+1).setVisibility(View.GONE);
			
			mAheadTimeLinearLayout.setVisibility(View.GONE);
			container.getChildAt(container.indexOfChild(mAheadTimeLinearLayout)+1).setVisibility(View.GONE);
			
			mSnoozeLinearLayout.setVisibility(View.GONE);
			container.getChildAt(container.indexOfChild(mSnoozeLinearLayout)+1).setVisibility(View.GONE);

			mAddintimer.render(mAddinTimerFormLayout, this);
		}
	}

	/**
	 * Called at first setup and again after a cycle change. It always discards the old wheel and
	 * builds a new one from the current cycle text and mClockDateTime.
	 */
	private void initAdjustTimeView() {
		mAdjustTimeLayout.removeAllViews();
		String cycleType = mCycleTypeTextView.getText().toString();
		
		if (ZalveDorApp.getStringByResId(R.string.clock_period_countdown).equals(cycleType)) {
			if (!StrUtils.isEmpty(mClockId)) {
				// Splits the remaining time into whole hours, minutes and seconds. For example,
				// 5,430,000 ms gives hour 1, then 1,830,000 ms left gives minute 30, then 30,000
				// ms gives second 30. A new countdown starts at 0:10:0.
				long diffTime =  mClock.getClockTime().getLocalTimeInMillis() - ClockDateTime.now().getLocalTimeInMillis();
				long hour = diffTime / 3600000L;
				long minute = (diffTime - hour * 3600000L) / 60000L;
				long second = (diffTime - hour * 3600000L - minute * 60000L) / 1000L;
				mDateTimeWheelView = new CountDownWheelView(mAdjustTimeLayout.getContext(), (int) hour, (int) minute, (int) second);
			} else {
				mDateTimeWheelView = new CountDownWheelView(mAdjustTimeLayout.getContext(), 0, 10, 0);
			}
		} else {
			boolean canAjdustYearMonthDay = true;
			boolean canAjdustHourMinute = true;
			boolean canAdjustDayOfWeek = true;
			boolean canAdjustDayOfMonth = true;
			boolean isNeedLunarSwitchButton = true;
           
            
			// A lunar or solar add fixes the calendar type and hides the switch; edits and other
			// adds keep the switch.
			if (INTENT_ACTION_EDIT_CLOCK.equals(mIntentAction)) {
				isNeedLunarSwitchButton = true;
			} else if (INTENT_ACTION_ADD_LUNAR_CLOCK.equals(mIntentAction)) {
				mIsLunarCalendarClock = true;
				isNeedLunarSwitchButton = false;
			} else if (INTENT_ACTION_ADD_SOLAR_CLOCK.equals(mIntentAction)) {
				mIsLunarCalendarClock = false;
				isNeedLunarSwitchButton = false;
			} else {
				isNeedLunarSwitchButton = true;
			}
						
			// Each read-only key locks only its own part of the wheel; the keys are matched by
			// substring like the rows above.
			if(!StrUtils.isEmpty(mClock.getReadOnlyItems())) {								
				if (mClock.getReadOnlyItems().contains("trigger_date")) {
					canAjdustYearMonthDay = false;
				}
				
				if (mClock.getReadOnlyItems().contains("trigger_time")) {
					canAjdustHourMinute = false;
				}					
						
				if (mClock.getReadOnlyItems().contains("trigger_day_of_week")) {
					canAdjustDayOfWeek = false;
				}
						
				if (mClock.getReadOnlyItems().contains("trigger_day_of_month")) {
					canAdjustDayOfMonth = false;
				}								
								
			}
					
			mDateTimeWheelView = new DateTimeWheelView(mAdjustTimeLayout.getContext(), cycleType, mClockDateTime,
					false, canAjdustYearMonthDay, canAjdustHourMinute, canAdjustDayOfWeek, canAdjustDayOfMonth, mIsLunarCalendarClock, isNeedLunarSwitchButton);
		}
		
		// The wheel is typed by the interface, so it is cast back to its concrete view class
		// before being added to the layout.
		if (mDateTimeWheelView instanceof DateTimeWheelView) {
			mAdjustTimeLayout.addView((DateTimeWheelView)mDateTimeWheelView);
		} else {
			mAdjustTimeLayout.addView((CountDownWheelView)mDateTimeWheelView);
		}
		
		mAdjustTimeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Maps a day number 1 to 7 to its view's selected state; any other number gives false.
	 */
	private boolean isClickedDayOfWeekSelected(int clickedDay) {
		
		boolean isDayOfWeekSelected = false;
		switch(clickedDay) {
		case 1:
			isDayOfWeekSelected = mWeekDay1.isSelected();
			break;
		case 2:
			isDayOfWeekSelected = mWeekDay2.isSelected();
			break;
		case 3:
			isDayOfWeekSelected = mWeekDay3.isSelected();
			break;
		case 4:
			isDayOfWeekSelected = mWeekDay4.isSelected();
			break;
		case 5:
			isDayOfWeekSelected = mWeekDay5.isSelected();
			break;
		case 6:
			isDayOfWeekSelected = mWeekDay6.isSelected();
			break;
		case 7:
			isDayOfWeekSelected = mWeekDay7.isSelected();
			break;
		}
		
		return isDayOfWeekSelected;
	}
	
	private int getSelectDaysOfWeekCount() {
		int selectCount = 0;
		selectCount += count(mWeekDay1);
		selectCount += count(mWeekDay2);
		selectCount += count(mWeekDay3);
		selectCount += count(mWeekDay4);
		selectCount += count(mWeekDay5);
		selectCount += count(mWeekDay6);
		selectCount += count(mWeekDay7);
		return selectCount;

	}
	
	private int count(TextView textView) {
		return textView.isSelected()?1:0;
	}
	
	/**
	 * The row is shown only for weekly-style cycles. A daily cycle forces all seven days and
	 * writes "1-2-3-4-5-6-7" into mClock. Other cycles clear all seven and then select each
	 * dash-separated token, so "2-4" selects days 2 and 4; tokens outside 1 to 7 are ignored.
	 */
	private void initWeekDaysSelected(String cycle, String cycleDays) {
		boolean isWeekDaysVisable = isDaysOfWeekVisable(cycle);
		
		if (isWeekDaysVisable) {
			String triggerDays = null;
			
			if ("daily".equals(cycle) || getString(R.string.clock_period_once_every_day).equals(cycle)) {
				triggerDays = "1-2-3-4-5-6-7";
				mClock.setTriggerDaysOfCycle(triggerDays);
			} else {
				triggerDays = cycleDays;
			}
			
			mWeekDayLinearLayout.setVisibility(View.VISIBLE);
			 mWeekDayLayoutDivderLine.setVisibility(View.VISIBLE);
			
			setTextStyle(false, mWeekDay1);
			setTextStyle(false, mWeekDay2);
			setTextStyle(false, mWeekDay3);
			setTextStyle(false, mWeekDay4);
			setTextStyle(false, mWeekDay5);
			setTextStyle(false, mWeekDay6);
			setTextStyle(false, mWeekDay7);
			
			if(!StrUtils.isEmpty(triggerDays)) {
				String[] weekDaySelectedString = triggerDays.split("-");
				
				for(int i = 0; i < weekDaySelectedString.length; i ++) {
					setTextStyle("1", weekDaySelectedString[i], mWeekDay1);
					
					setTextStyle("2", weekDaySelectedString[i], mWeekDay2);
					setTextStyle("3", weekDaySelectedString[i], mWeekDay3);
					setTextStyle("4", weekDaySelectedString[i], mWeekDay4);
					setTextStyle("5", weekDaySelectedString[i], mWeekDay5);
                    setTextStyle("6", weekDaySelectedString[i], mWeekDay6);
					
					setTextStyle("7", weekDaySelectedString[i], mWeekDay7);
				}
			}
			
		} else {
			 mWeekDayLinearLayout.setVisibility(View.GONE);
			 mWeekDayLayoutDivderLine.setVisibility(View.GONE);
		}
	}

	private void setTextStyle(String staticDay, String comparedDay,
			TextView textview) {
		if (staticDay.equals(comparedDay)) {
			setTextStyle(true, textview);
		}
	}
	private void setTextStyle( boolean isSelected,
			TextView textview) {
		textview.setSelected(isSelected);
	}
	
	/**
	 * Buffer length after the previous day was handled. A non-zero value means a day is already
	 * written and the next one needs a "-" first; it is reset on every call.
	 */
	private int mLastLength = 0;
	
	/**
	 * Builds the day string in ascending order from the selected views. Selecting 1, 3 and 5 gives
	 * "1", then "1-3", then "1-3-5"; with no day selected the result is "".
	 */
	public String getTriggerDaysOfWeek() {
		StringBuffer strBuffer = new StringBuffer();
		mLastLength = 0;
	       
		appendDayOfWeek(strBuffer, mWeekDay1, "1");
		appendDayOfWeek(strBuffer, mWeekDay2, "2");
		appendDayOfWeek(strBuffer, mWeekDay3, "3");
		appendDayOfWeek(strBuffer, mWeekDay4, "4");
		appendDayOfWeek(strBuffer, mWeekDay5, "5");
		appendDayOfWeek(strBuffer, mWeekDay6, "6");
		appendDayOfWeek(strBuffer, mWeekDay7, "7");
		
		return strBuffer.toString();
	}

	private void appendDayOfWeek(StringBuffer strBuffer, TextView textView,
			String appendText) {
		if (textView.isSelected()) {
			if (mLastLength != 0) {
				strBuffer.append("-");
				mLastLength++;
			}
			
			strBuffer.append(appendText);
		}
		mLastLength = strBuffer.length();
	}

	
	/**
	 * Accepts both the raw keys "daily", "weekly" and "customize" and the display strings, because
	 * the cycle may hold either form.
	 */
	private boolean isDaysOfWeekVisable(String cycle) {
		return "daily".equals(cycle) || "weekly".equals(cycle) || "customize".equals(cycle) || getString(R.string.clock_period_workday).equals(cycle)
				|| getString(R.string.clock_period_weekend).equals(cycle)
				|| getString(R.string.clock_period_mutiple_one_week).equals(cycle)
				|| getString(R.string.clock_period_once_every_day).equals(cycle)
				|| getString(R.string.clock_period_once_every_week).equals(cycle);
	}
	
	/**
	 * Toggles one day but refuses to clear the last selected one. It then renames the cycle from
	 * the new selection: days 1 to 5 alone give workday, 6 and 7 alone give weekend, one day gives
	 * once a week, and all seven give every day. Otherwise it is several days a week; for example,
	 * days 1 to 5 plus 6 give that last case.
	 */
	private class WeekDayOnClickListener implements View.OnClickListener {
    	private int clickedDay = -1;
    	
    	public WeekDayOnClickListener(int day) {
    		clickedDay = day;
    	}

		@Override
		public void onClick(View v) {
			if(!isClickedDayOfWeekSelected(clickedDay) || (getSelectDaysOfWeekCount() != 1)) {	
				switch (clickedDay) {
				case 1:
					setTextStyle(!mWeekDay1.isSelected(), mWeekDay1);
					break;
				case 2:
					setTextStyle(!mWeekDay2.isSelected(), mWeekDay2);
					break;
				case 3:
					setTextStyle(!mWeekDay3.isSelected(), mWeekDay3);
					break;
				case 4:
					setTextStyle(!mWeekDay4.isSelected(), mWeekDay4);
					break;
				case 5:
					setTextStyle(!mWeekDay5.isSelected(), mWeekDay5);
					break;
                case 6:
                    setTextStyle(!mWeekDay6.isSelected(), mWeekDay6);
					break;
				case 7:
					setTextStyle(!mWeekDay7.isSelected(), mWeekDay7);
					break;
				}
				
				
				if (getString(R.string.clock_period_workday).equals(mClock.getCycleType()) == false
						&& mWeekDay1.isSelected() && mWeekDay2.isSelected() && mWeekDay3.isSelected()
						&& mWeekDay4.isSelected() && mWeekDay5.isSelected() && mWeekDay6.isSelected() == false
						&& mWeekDay7.isSelected() == false) {
					mClock.setCycleType(getString(R.string.clock_period_workday));
					mCycleTypeTextView.setText(ClockCycleType.getDisplayCycleString(mClock.getCycleType()));
					
				} else if (getString(R.string.clock_period_weekend).equals(mClock.getCycleType()) == false
						&& mWeekDay1.isSelected() == false && mWeekDay2.isSelected() == false
						&& mWeekDay3.isSelected() == false && mWeekDay4.isSelected() == false
						&& mWeekDay5.isSelected() == false && mWeekDay6.isSelected()
						&& mWeekDay7.isSelected()) {
				
					mClock.setCycleType(getString(R.string.clock_period_weekend));
					mCycleTypeTextView.setText(ClockCycleType.getDisplayCycleString(mClock.getCycleType()));						
				} else if (getSelectDaysOfWeekCount() == 1) {
					mClock.setCycleType(getString(R.string.clock_period_once_every_week));
					mCycleTypeTextView.setText(ClockCycleType.getDisplayCycleString(mClock.getCycleType()));
				} else if (getString(R.string.clock_period_once_every_day).equals(mClock.getCycleType()) == false
						&& mWeekDay1.isSelected()
						&& mWeekDay2.isSelected()
						&& mWeekDay3.isSelected()
						&& mWeekDay4.isSelected()
						&& mWeekDay5.isSelected()
						&& mWeekDay6.isSelected()
						&& mWeekDay7.isSelected()) {
					mClock.setCycleType(getString(R.string.clock_period_once_every_day));
					mCycleTypeTextView.setText(ClockCycleType.getDisplayCycleString(mClock.getCycleType()));
				} else {
					mClock.setCycleType(getString(R.string.clock_period_mutiple_one_week));
					mCycleTypeTextView.setText(ClockCycleType.getDisplayCycleString(mClock.getCycleType()));
				}
				
				// The day string in mClock is rebuilt after every accepted toggle, so it always
				// matches the views.
				mClock.setTriggerDaysOfCycle(getTriggerDaysOfWeek());
				}
			}
    }
	
	/**
	 * Static, so it holds no reference to the activity; it reaches the screen only through
	 * mClockAddEditActivityInstance after the work is done.
	 */
	static class AddClockThread extends AsyncTask<String, Integer, String> {
		private Clock clock;
		private String openFrom;
		
		public AddClockThread(Clock clock, String openFrom) {
			this.clock = clock;
			this.openFrom = openFrom;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {			
			ArrayList<Clock> clocksList = new ArrayList<Clock>();
			clocksList.add(clock);
			
			// The clock's group is created on first use; the analytics event differs for a new and
			// an existing group.
			boolean isExist = ClockGroupDbUtils.getInstance(ZalveDorApp.getContext()).isGroupExist(clock.getClockGroupName());
			if (!isExist) {
				ClockGroup clockGroup = new ClockGroup(clock.getClockGroupName());
				ClockGroupDbUtils.getInstance(ZalveDorApp.getContext()).addClockGoup(clockGroup);
				ClockEventManager.getInstatnce().EventAddClockToDefaultGroup();	
			} else {
				ClockEventManager.getInstatnce().EventAddClockToExistGroup();	
			}
			ClockEventManager.getInstatnce().EventAddAClockToGroupStatistic(clock.getClockGroupName());
			ClockEventManager.getInstatnce().addClockEvent(2, "");
			
			// Stores the clock as a one-element list under its group name.
			ClocksManager.getInstance().addClockList(ZalveDorApp.getContext(),
					clocksList, clock.getClockGroupName(), true);
			
			if (EXTRA_DATA_ADD_CLOCK_TYPE_OPEN_FROM_ANALOG_CLOCK.equals(openFrom)) {
				ClockEventManager.getInstatnce().EventAddClockDoneFromAnalog_view();
				MLog.v(LOG_TAG, "新添加闹钟--从时间转盘："
								+ clock.toString());
			} else {
				ClockEventManager.getInstatnce().EventAddClockDoneUserDefinedClock();
				
				MLog.v(LOG_TAG, "新添加闹钟--自定义闹钟："
								+ clock.toString());
			}
			ClockEventManager.getInstatnce().EventAddClockDone();	
			ClockEventManager.getInstatnce().EventUserAddnNewClockFinish();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The notification is refreshed even when the screen is already gone; closing with
			// RESULT_OK happens only if the instance is still set.
			NotificationUtils.refreshNotification();
			if (ClockAddEditActivity.mClockAddEditActivityInstance != null) {
				mClockAddEditActivityInstance.stopProgressDialog();
				mClockAddEditActivityInstance.setResult(RESULT_OK);
				mClockAddEditActivityInstance.finish();
			}
		}
	}
	
	/**
	 * Saves the edited clock, then, if it has a group tag, copies its linked settings to every
	 * other clock in that group and saves each one.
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
			
			String groupTag = clock.getFromSameGroupTag();
			
			if (StrUtils.isEmpty(groupTag)) {
				ClocksManager.getInstance().updateClock(ZalveDorApp.getContext(), clock);
			} else {
				List<Clock> sameGroupClocks = ClocksManager.getInstance().getAllClockListFromSameGroup(true, groupTag);
				String linkedItems = clock.getLinkageItems();
				
		
				for (int i = 0; i < sameGroupClocks.size(); i++) {
					Clock clockSameGroup = sameGroupClocks.get(i);
					
					if (!clock.getClockIdStr().equals(clockSameGroup.getClockIdStr())) {
						// With no linkage items, the group var "$group_time" alone decides
						// sharing, and only time, cycle type and trigger days are copied.
						if (StrUtils.isEmpty(linkedItems)) {
							Log.v(LOG_TAG, "Fall back to 1.1.2 version, where user use group var to detect linked clock (only for scientific getup clock)");
							if ("$group_time".equals(clock.getGroupVar())) {
								Log.v(LOG_TAG, "Update Linked Clock Group Time: " + clock.getClockName());
								clockSameGroup.setClockTime(clock.getClockTime());
								clockSameGroup.setCycleType(clock.getCycleType());
								clockSameGroup.setTriggerDaysOfCycle(clock.getTriggerDaysOfCycle());
							}
						} else {
							// Date and time both linked copy the whole time. Date only keeps the
							// sibling's hour and minute on this clock's date. Time only keeps the
							// sibling's date with this clock's hour and minute. For example, an
							// edited 06:30 makes a 07:00 sibling 06:30 on its own date; seconds
							// are set to 0.
							if (linkedItems.contains("trigger_date")
									&& linkedItems.contains("trigger_time")) {
								clockSameGroup.setClockTime(clock.getClockTime());
							} else if (linkedItems.contains("trigger_date")) {
								ClockDateTime clockSameGroupTime = clockSameGroup.getClockTime();
								ClockDateTime nextClockTime = new ClockDateTime(clock.getClockTime().getLocalYear(),
										clock.getClockTime().getLocalMonth(), clock.getClockTime().getLocalDay(),
										clockSameGroupTime.getLocalHour(), clockSameGroupTime.getLocalMinute(), 0, false);
								clockSameGroup.setClockTime(nextClockTime);
							} else if (linkedItems.contains("trigger_time")) {
								ClockDateTime clockSameGroupTime = clockSameGroup.getClockTime();
								ClockDateTime nextClockTime = new ClockDateTime(clockSameGroupTime.getLocalYear(),
										clockSameGroupTime.getLocalMonth(), clockSameGroupTime.getLocalDay(),
										clock.getClockTime().getLocalHour(), clock.getClockTime().getLocalMinute(), 0, false);
								clockSameGroup.setClockTime(nextClockTime);
							}
							
	                        if (linkedItems.contains("trigger_ahead_time")) {
	                        	clockSameGroup.setAheadTime(clock.getAheadTime());
	                        }
	                        
	                        // Any of the three cycle keys copies both the cycle type and the
	                        // trigger days, so the pair stays consistent.
	                        if (linkedItems.contains("type")
	                        	|| linkedItems.contains("trigger_day_of_week")
	                        	|| linkedItems.contains("trigger_day_of_month")) {
	                        	clockSameGroup.setCycleType(clock.getCycleType());
								clockSameGroup.setTriggerDaysOfCycle(clock.getTriggerDaysOfCycle());
	                        }
	                        
	                        if (linkedItems.contains("ring")) {
	                        	clockSameGroup.setClockSoundFileName(clock.getClockSoundFileName());
	                        	clockSameGroup.setClockSoundPathUrl(clock.getClockSoundPathUrl());
	                        }
	                        
	                        if (linkedItems.contains("shake")) {
	                        	clockSameGroup.setVibrator(clock.isVibrator());
	                        }
	                        
	                        if (linkedItems.contains("crescendo")) {
	                        	clockSameGroup.setSoundCrescendo(clock.isSoundCrescendo());
	                        }
	                        
	                        if (linkedItems.contains("action")) {
	                        	clockSameGroup.setClockAction(clock.getClockAction());
	                        }
	                        
	                        if (linkedItems.contains("note")) {
	                        	clockSameGroup.setClockNote(clock.getClockNote());
	                        }
						}
						
						// Every sibling is saved, even when none of the linked keys applied to it.
						ClocksManager.getInstance().updateClock(ZalveDorApp.getContext(), clockSameGroup);
					}
				}
			}
			
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Closes the screen the same way as the add task, but without refreshing the
			// notification.
			if (ClockAddEditActivity.mClockAddEditActivityInstance != null) {
				mClockAddEditActivityInstance.stopProgressDialog();
				mClockAddEditActivityInstance.setResult(RESULT_OK);
				mClockAddEditActivityInstance.finish();
			}
		}
	}
}
