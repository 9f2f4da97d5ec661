/*
 * A compound settings panel that shows and edits only the clock properties named in a
 * pipe-separated field string. renderView hides or shows each row according to that string and
 * loads a Clock's values into the widgets, and resetClock later copies the edited values of those
 * same fields back into a Clock. The snooze, close-mode and ringtone rows open picker activities
 * through startActivityForResult on the hosting Activity, so the host must forward its results to
 * onActivityResult for the labels and sound path to change. Week-day choices live only in the
 * selected state of seven TextViews, and getTriggerDaysOfWeek and getCycleType derive their
 * strings from that state.
 */
package com.callanix.talent.view.add.template;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockCloseMode;
import com.callanix.talent.clock.entity.ClockSnooze;
import com.callanix.talent.clock.entity.ClockSounds;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.add.SetClockContentListActivity;
import com.callanix.talent.view.add.SetClockSoundActivity;
import com.callanix.talent.view.control.CommonOffOnButton;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The click handlers cast mContext to Activity, so the context passed to either constructor must
 * be an Activity or a tap on a picker row throws ClassCastException.
 */
public class TemplateGroupSettingsView extends LinearLayout {
	
	/**
	 * These keys are compared with the tokens of the fields string after it is split on "|"; for
	 * example "Cycle|Ring" shows only the week-day row and the ringtone row.
	 */
	public static final String FIELD_Volume = "Volume";
	public static final String FIELD_Cycle = "Cycle";
	public static final String FIELD_Vibrator = "Vibrator";
	public static final String FIELD_Crescendo = "Crescendo";
	public static final String FIELD_Ring = "Ring";
	public static final String FIELD_Later = "Later";
	public static final String FIELD_Closeway = "Closeway";
	public static final String FIELD_WbQiChuang = "WbQiChuang";
	public static final String LOG_TAG = "TemplateGroupSettingsView";
	
	private Context mContext;
	private LinearLayout mWeekDayLinearLayout;
	private LinearLayout mSoundVolumeSeekVarLinearLayout;
	private LinearLayout mSoundCrescendoLinearLayout;
	private LinearLayout mSoundCrescendoAndVibrateLinearLayout;
	private LinearLayout mVibrateLinearLayout;
	private LinearLayout mSoundNameLinearLayout;
	private TextView mSoundTextView;
	private LinearLayout mSnoozeLinearLayout;
	private LinearLayout mCloseModeLinearLayout;
	private TextView mSnoozeTextView;
	private CommonOffOnButton mSoundCrescendoOffOnButton;
	private CommonOffOnButton mVibrateOffOnButton;
	private SeekBar mSoundVolumeSeekVar;
	/**
	 * URI of the chosen sound, which no widget displays; renderView or a sound picker result sets
	 * it, the sound picker receives it, and resetClock writes it back.
	 */
	private String mSoundPathUrl;
	private TextView mWeekDay1;
	private TextView mWeekDay2;
	private TextView mWeekDay3;
	private TextView mWeekDay4;
	private TextView mWeekDay5;
	private TextView mWeekDay6;
	private TextView mWeekDay7;
	private TextView mCloseClockModeTextView;
	
	private LinearLayout mQiChuangLinearLayout;
	private CheckBox mQiChuangeCheckBox;
	
	/**
	 * Scratch state used only while getTriggerDaysOfWeek runs, to decide whether a "-" separator
	 * is needed; each call resets it.
	 */
	private int mLastLength = 0;

	/**
	 * These codes tell onActivityResult which picker answered, so the host must pass the request
	 * code through unchanged.
	 */
	public static final int REQUEST_CODE_SET_CLOCK_SOUND_SET            = 268435728;
	public static final int REQUEST_CODE_SET_CLOCK_SNOOZE_SET          = 268439569;
	public static final int REQUEST_CODE_SET_CLOCK_CLOSE_MODE_SET = 268439808;
	
	public TemplateGroupSettingsView(Activity context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public TemplateGroupSettingsView(Context context, AttributeSet attrs){
    	super(context, attrs);
    	this.mContext = context;
    	initView();
    }

	private void initView() {
		
		// Attaches the layout to this view; every findViewById below depends on this running
		// first.
		LayoutInflater.from(mContext).inflate(R.layout.view_template_group_settings, this);

		mWeekDayLinearLayout               = (LinearLayout) findViewById(R.id.clock_add_activity_week_day_layout);
		mSoundVolumeSeekVarLinearLayout              = (LinearLayout) findViewById(R.id.clock_add_activity_sound_volume_layout);
		mSoundCrescendoLinearLayout         = (LinearLayout) findViewById(R.id.clock_add_activity_sound_crescendo_layout);
		mSoundCrescendoAndVibrateLinearLayout         = (LinearLayout) findViewById(R.id.clock_add_activity_sound_crescendo_and_vibrate_layout);
		mVibrateLinearLayout             = (LinearLayout) findViewById(R.id.clock_add_activity_sound_vibrate_layout);
		mSoundNameLinearLayout              = (LinearLayout) findViewById(R.id.clock_add_activity_sound_path_layout);
		
		mSoundCrescendoOffOnButton = (CommonOffOnButton) findViewById(R.id.clock_add_activity_sound_crescendo);
		mVibrateOffOnButton = (CommonOffOnButton) findViewById(R.id.clock_add_activity_sound_vibrate);
		
		mSnoozeLinearLayout                  = (LinearLayout) findViewById(R.id.clock_add_activity_snooze_layout);
		
		mQiChuangLinearLayout = (LinearLayout) findViewById(R.id.qichuang_item_layout);
		mQiChuangeCheckBox = (CheckBox) findViewById(R.id.qichuang_checkbox);
		// Tapping anywhere in the row flips the checkbox, not only the box itself.
		mQiChuangLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mQiChuangeCheckBox.setChecked(!mQiChuangeCheckBox.isChecked());
			}
		});
		mSnoozeLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SetClockContentListActivity.class);
				// The currently selected value is read from the label text, so the displayed
				// string is what the picker marks as selected.
				intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_LIST_KEY", ClockSnooze.getClockSnoozeList());
				intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mSnoozeTextView.getText().toString());
				intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_BIG_TITLE_KEY", mContext.getString(R.string.clock_add_activity_set_clock_snooze));
				
				((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_SNOOZE_SET);
			}
		});
		mCloseModeLinearLayout = (LinearLayout) findViewById(R.id.clock_add_activity_close_mode_layout);
		mCloseModeLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SetClockContentListActivity.class);
				intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_LIST_KEY", ClockCloseMode.getClockCloseModeList());
				intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mCloseClockModeTextView.getText().toString());
				intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_BIG_TITLE_KEY", mContext.getString(R.string.clock_add_activity_clocse_clock_mode));
				
				((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_CLOSE_MODE_SET);
			}
		});
		mSnoozeTextView                 = (TextView) findViewById(R.id.clock_add_activity_snooze_type);
		mCloseClockModeTextView         = (TextView) findViewById(R.id.clock_add_activity_clocse_mode_type);

		//周期
		mWeekDay1                       = (TextView) findViewById(R.id.clock_add_activity_week_day_one);
		mWeekDay2                       = (TextView) findViewById(R.id.clock_add_activity_week_day_two);
		mWeekDay3                       = (TextView) findViewById(R.id.clock_add_activity_week_day_three);
		mWeekDay4                       = (TextView) findViewById(R.id.clock_add_activity_week_day_four);
		mWeekDay5                       = (TextView) findViewById(R.id.clock_add_activity_week_day_five);
		mWeekDay6                       = (TextView) findViewById(R.id.clock_add_activity_week_day_six);
		mWeekDay7                       = (TextView) findViewById(R.id.clock_add_activity_week_day_seven);
		// Each listener keeps a day index from 1 to 7, the same digits used in trigger-day
		// strings.
		mWeekDay1.setOnClickListener(new WeekDayOnClickListener(1));
		mWeekDay2.setOnClickListener(new WeekDayOnClickListener(2));
		mWeekDay3.setOnClickListener(new WeekDayOnClickListener(3));
		mWeekDay4.setOnClickListener(new WeekDayOnClickListener(4));
		mWeekDay5.setOnClickListener(new WeekDayOnClickListener(5));
		mWeekDay6.setOnClickListener(new WeekDayOnClickListener(6));
		mWeekDay7.setOnClickListener(new WeekDayOnClickListener(7));
		
		mSoundTextView = (TextView) findViewById(R.id.clock_add_activity_sound_path);
		// Placeholder label until renderView runs; mSoundPathUrl stays null until renderView or a
		// picker result sets it.
		mSoundTextView.setText(ClockSounds.getDefaultSoundName());
		
		mSoundVolumeSeekVar = (SeekBar) findViewById(R.id.clock_add_activity_sound_volume);
		mCloseClockModeTextView.setText(ClockCloseMode.getDefaultClockCloseMode());
		
		//设置闹钟铃声
		mSoundNameLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				ClockEventManager.getInstatnce().EventEditAlertSound();
				
				Intent intent = new Intent(mContext, SetClockSoundActivity.class);
				intent.putExtra("SetClockSoundActivity.SET_CLOCK_IS_EIDT_TEMPLATE_CLOCK_KEY", false);
				intent.putExtra("SetClockSoundActivity.SET_CLOCK_CONTENT_SELECTED_KEY", mSoundTextView.getText().toString());
				intent.putExtra("SetClockSoundActivity.SET_CLOCK_SOUND_SELECTED_URI_KEY", mSoundPathUrl);
				// Progress is divided by 100 to give the float volume the picker expects, so a
				// progress of 75 is sent as 0.75.
				float volume = mSoundVolumeSeekVar.getProgress() / 100f;
				intent.putExtra("SetClockSoundActivity.SET_CLOCK_SOUND_VOLUME_KEY", volume);
				((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_SET_CLOCK_SOUND_SET);
			}
		});
		
	}
	
	/**
	 * Field visibility comes from the fields string, but every widget is loaded from the clock,
	 * hidden rows included. A null fields string throws NullPointerException at split. The share
	 * checkbox is cleared on each render.
	 */
	public void renderView(String fields, Clock clock){
		ArrayList<String> fieldList = new ArrayList<String>(Arrays.asList(fields.split("\\|")));
		this.mWeekDayLinearLayout.setVisibility(fieldList.contains(FIELD_Cycle) ? View.VISIBLE : View.GONE);
		this.mSoundVolumeSeekVarLinearLayout.setVisibility(fieldList.contains(FIELD_Volume) ? View.VISIBLE : View.GONE);
		this.mSoundCrescendoLinearLayout.setVisibility(fieldList.contains(FIELD_Crescendo) ? View.VISIBLE : View.GONE);
		this.mSnoozeLinearLayout.setVisibility(fieldList.contains(FIELD_Later) ? View.VISIBLE : View.GONE);
		this.mVibrateLinearLayout.setVisibility(fieldList.contains(FIELD_Vibrator) ? View.VISIBLE : View.GONE);
		this.mCloseModeLinearLayout.setVisibility(fieldList.contains(FIELD_Closeway) ? View.VISIBLE : View.GONE);
		this.mSoundNameLinearLayout.setVisibility(fieldList.contains(FIELD_Ring) ? View.VISIBLE : View.GONE);
		this.mQiChuangLinearLayout.setVisibility(fieldList.contains(FIELD_WbQiChuang) ? View.VISIBLE : View.GONE);
		this.mQiChuangeCheckBox.setChecked(false);
		
		// The shared container is shown if either of its rows is shown, so it never appears empty
		// and never hides a visible child.
		int crescendoViewVisibility = View.GONE;
		if(fieldList.contains(FIELD_Vibrator) || fieldList.contains(FIELD_Crescendo)) {
			crescendoViewVisibility = View.VISIBLE;
		}
		this.mSoundCrescendoAndVibrateLinearLayout.setVisibility(crescendoViewVisibility);
		
		// Week-day selection is restored only for cycle types that isDaysOfWeekVisable recognises;
		// any other type leaves the previous selection.
		initWeekDaysSelected(clock.getCycleType(), clock.getTriggerDaysOfCycle());
		// The cast truncates, so a stored volume of 0.567 shows as progress 56 and comes back
		// through resetClock as 0.56.
		this.mSoundVolumeSeekVar.setProgress((int)(clock.getSoundVolume() * 100));
		this.mVibrateOffOnButton.setCurrentStatusOn(clock.isVibrator());
		this.mSoundCrescendoOffOnButton.setCurrentStatusOn(clock.isSoundCrescendo());
		// The label is derived from milliseconds here, and resetClock maps the label back to
		// milliseconds, so the round trip depends on ClockSnooze recognising its own strings.
		this.mSnoozeTextView.setText(ClockSnooze.getClockSnoozeStrByMills(clock.getAlertLaterConfiguredTime()));
		this.mCloseClockModeTextView.setText(ClockCloseMode.getClockCloseModeStrByMills(clock.getClockCloseModeMills()));
		this.mSoundPathUrl = clock.getClockSoundPathUrl();
		this.mSoundTextView.setText(clock.getClockSoundFileName());
		
	}
	
	/**
	 * Reports the checkbox state, which renderView resets to unchecked.
	 */
	public boolean isShareToWB() {
		return this.mQiChuangeCheckBox.isChecked();
	}

	/**
	 * True when the WbQiChuang field was in the fields string of the last renderView call, since
	 * that call alone sets this row's visibility.
	 */
	public boolean isSocialClock() {
		return this.mQiChuangLinearLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Only the listed fields are written and every other clock property is left as it was. Hidden
	 * rows still hold the values renderView loaded, so listing a field that was not rendered
	 * writes those values back unchanged.
	 */
	public void resetClock(String fields, Clock clock){
		ArrayList<String> fieldList = new ArrayList<String>(Arrays.asList(fields.split("\\|")));
		
		if(fieldList.contains(FIELD_Cycle)){
			//周期
			clock.setTriggerDaysOfCycle(this.getTriggerDaysOfWeek());
			clock.setCycleType(this.getCycleType());
		}
		if(fieldList.contains(FIELD_Volume)){
			//音量
			clock.setSoundVolume(this.mSoundVolumeSeekVar.getProgress()/100f);
		}
		if(fieldList.contains(FIELD_Vibrator)){
			//震动
			clock.setVibrator(this.mVibrateOffOnButton.isCurrentStatusOn());
		}
		if(fieldList.contains(FIELD_Crescendo)){
			//渐强
			clock.setSoundCrescendo(this.mSoundCrescendoOffOnButton.isCurrentStatusOn());
			
		}
		if(fieldList.contains(FIELD_Later)){
			//稍后提醒
			clock.setAlertLaterConfiguredTime(ClockSnooze.getMillsByClockSnoozeStr(this.mSnoozeTextView.getText().toString()));
			
		}
		if(fieldList.contains(FIELD_Closeway)){
			//关闭方式
			clock.setClockCloseModeMills(ClockCloseMode.getMillsByClockCloseModeStr(this.mCloseClockModeTextView.getText().toString()));
			
		}
		if(fieldList.contains(FIELD_Ring)){
			//铃声
			clock.setClockSoundFileName(this.mSoundTextView.getText().toString());
			clock.setClockSoundPathUrl(this.mSoundPathUrl);
		}
		// socialType is set only when the field is listed and is not cleared when it is absent.
		if(fieldList.contains(FIELD_WbQiChuang)){
			//奇闯
			clock.socialType = FIELD_WbQiChuang;
		}
		
	}

	/**
	 * The checks run in order and the first match wins: Monday to Friday only gives workday,
	 * Saturday and Sunday only gives weekend, exactly one day gives once a week, all seven gives
	 * every day, and anything else gives the multiple-days label. For example, days 1 and 3 give
	 * multiple days, and so does a grid with no day selected.
	 */
	public String getCycleType(){
		String cycleType;
		if(mWeekDay1.isSelected() && mWeekDay2.isSelected() && mWeekDay3.isSelected() 
				&& mWeekDay4.isSelected() && mWeekDay5.isSelected() && !mWeekDay6.isSelected()
				&& !mWeekDay7.isSelected()){
			
			cycleType = mContext.getString(R.string.clock_period_workday);
		}
		else if((!mWeekDay1.isSelected()) && (!mWeekDay2.isSelected()) && (!mWeekDay3.isSelected()) 
				&& (!mWeekDay4.isSelected()) && (!mWeekDay5.isSelected()) && (mWeekDay6.isSelected())
				&& (mWeekDay7.isSelected())){
			cycleType = mContext.getString(R.string.clock_period_weekend);
		}
		else if(getSelectDaysOfWeekCount() == 1){
			cycleType = mContext.getString(R.string.clock_period_once_every_week);
		}
		else if(mWeekDay1.isSelected() && mWeekDay2.isSelected() && mWeekDay3.isSelected() 
				&& mWeekDay4.isSelected() && mWeekDay5.isSelected() && mWeekDay6.isSelected()
				&& mWeekDay7.isSelected()){
			
			cycleType = mContext.getString(R.string.clock_period_once_every_day);
		}
		else
		{
			cycleType = mContext.getString(R.string.clock_period_mutiple_one_week);
		}
		
		return cycleType;
	}
	
	/**
	 * "daily" or the every-day label forces all seven days. Otherwise all days are cleared and
	 * then each listed digit is selected, so "2-4" leaves exactly days 2 and 4 selected. Tokens
	 * other than "1" to "7" select nothing.
	 */
	private void initWeekDaysSelected(String cycleType, String triggerDaysOfWeek){
		if(isDaysOfWeekVisable(cycleType)){
			if(("daily".equals(cycleType))
					|| (mContext.getString(R.string.clock_period_once_every_day).equals(cycleType))){
				triggerDaysOfWeek = "1-2-3-4-5-6-7";
			}
			setTextStyle(false, mWeekDay1);
			setTextStyle(false, mWeekDay2);
			setTextStyle(false, mWeekDay3);
			setTextStyle(false, mWeekDay4);
			setTextStyle(false, mWeekDay5);
			setTextStyle(false, mWeekDay6);
			setTextStyle(false, mWeekDay7);
			
			if(!StrUtils.isEmpty(triggerDaysOfWeek)){
				String[] array=triggerDaysOfWeek.split("-");
				// Each token is compared with all seven digits, so the order of tokens and any
				// duplicates have no effect.
				for(int i=0; i<array.length;i++){
					setTextStyle("1",array[i],mWeekDay1);
					setTextStyle("2",array[i],mWeekDay2);
					setTextStyle("3",array[i],mWeekDay3);
					setTextStyle("4",array[i],mWeekDay4);
					setTextStyle("5",array[i],mWeekDay5);
					setTextStyle("6",array[i],mWeekDay6);
					setTextStyle("7",array[i],mWeekDay7);
				}
			}
		}
	}
	
	/**
	 * Accepts both the literal keys "daily", "weekly" and "customize" and the localized labels
	 * getCycleType produces, so a clock stored with either form restores its grid.
	 */
	private boolean isDaysOfWeekVisable(String cycleType) {
		return ("daily".equals(cycleType))
				|| ("weekly".equals(cycleType))
				|| ("customize".equals(cycleType))
				|| (mContext.getString(R.string.clock_period_workday).equals(cycleType))
				|| (mContext.getString(R.string.clock_period_weekend).equals(cycleType))
				|| (mContext.getString(R.string.clock_period_mutiple_one_week).equals(cycleType))
				|| (mContext.getString(R.string.clock_period_once_every_day).equals(cycleType))
				|| (mContext.getString(R.string.clock_period_once_every_week).equals(cycleType));
	}
	
	/**
	 * Toggles the selected state of one week-day view and logs the resulting trigger string.
	 */
	private class WeekDayOnClickListener implements OnClickListener {

		private int clickedDay = -1;
		
		public WeekDayOnClickListener(int day){
			this.clickedDay = day;
		}
		
		@Override
		public void onClick(View textview) {
			
			// the last selected day cannot be deselected
			if((isClickedDayOfWeekSelected(clickedDay)) && (getSelectDaysOfWeekCount() == 1)){
				return ;
			}
			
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
			default:
				break;
			}
			// Logs at error level on every toggle, not only on failures.
			Log.e(LOG_TAG, "Cycle: " + getTriggerDaysOfWeek());
		}

		
	}
	
	/**
	 * Can only select a day, never deselect one, which is why initWeekDaysSelected clears every
	 * day before applying the list.
	 */
	private void setTextStyle(String staticDay, String comparedDay, TextView textview){
		if(staticDay.equals(comparedDay)){
			setTextStyle(true, textview);
		}
	}
	
	private void setTextStyle(boolean isSelected, TextView textview){
		textview.setSelected(isSelected);
	}
	
	/**
	 * Builds the selected digits in day order joined by "-", for example "1-3-5", or an empty
	 * string if no day is selected.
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

	private void appendDayOfWeek(StringBuffer strBuffer, TextView textView, String appendText){
		if(textView.isSelected()){
			if(mLastLength !=  0){
				strBuffer.append("-");
				mLastLength += 1;
			}
			strBuffer.append(appendText);
		}
	
		mLastLength = strBuffer.length();
	}
	
	/**
	 * An index outside 1 to 7 reports false.
	 */
	private boolean isClickedDayOfWeekSelected(int clickedDay) {
		boolean isSelected = false;
		
		switch (clickedDay) {
		case 1:
			isSelected = mWeekDay1.isSelected();
			break;
		case 2:
			isSelected = mWeekDay2.isSelected();
			break;
		case 3:
			isSelected = mWeekDay3.isSelected();
			break;
		case 4:
			isSelected = mWeekDay4.isSelected();
			break;
		case 5:
			isSelected = mWeekDay5.isSelected();
			break;
		case 6:
			isSelected = mWeekDay6.isSelected();
			break;
		case 7:
			isSelected = mWeekDay7.isSelected();
			break;
		default:
			break;
		}

		return isSelected;
	}
	
	private int count(TextView textView){
		return textView.isSelected() ? 1 : 0;
	}
	
	/**
	 * Returns how many of the seven day views are selected, from 0 to 7.
	 */
	private int getSelectDaysOfWeekCount(){
		int selectedCount = 0;
		selectedCount += count(mWeekDay1);
		selectedCount += count(mWeekDay2);
		selectedCount += count(mWeekDay3);
		selectedCount += count(mWeekDay4);
		selectedCount += count(mWeekDay5);
		selectedCount += count(mWeekDay6);
		selectedCount += count(mWeekDay7);
		return selectedCount;
	}
	
	/**
	 * The host Activity must call this from its own onActivityResult. The title stays "" when data
	 * is null, and unrecognised request codes are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String title = "";
		if(data != null){
			title = data.getStringExtra("RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY");
		}
        switch (requestCode) {
			case REQUEST_CODE_SET_CLOCK_SOUND_SET: {
				// A cancelled or empty result keeps the previous label and path. When the result
				// is accepted, the path is replaced by whatever the path extra holds, which is
				// null if the picker did not send one.
				if((!StrUtils.isEmpty(title)) && resultCode == Activity.RESULT_OK){
					mSoundTextView.setText(title);
					mSoundPathUrl = data.getStringExtra("RESPONSE_VALUE_SOUND_PATH_URL");
				}
				break;
			}
			// Snooze and close mode only change their labels; resetClock converts those labels to
			// milliseconds later.
			case REQUEST_CODE_SET_CLOCK_SNOOZE_SET : {
				if(resultCode == Activity.RESULT_OK && !StrUtils.isEmpty(title)){
					mSnoozeTextView.setText(title);
				}
				break;
			}
			case REQUEST_CODE_SET_CLOCK_CLOSE_MODE_SET : {
				if(resultCode == Activity.RESULT_OK && !StrUtils.isEmpty(title)){
					mCloseClockModeTextView.setText(title);
				}
				break;
			}
        }
    }
}
