/*
 * Shows the full-screen alert for a clock that has gone off, reached through an intent carrying
 * the clock's broadcast request code, and waits for the user to stop it, snooze it, open its
 * details or run its attached action. Both onCreate and onNewIntent feed the code to refresh,
 * which swaps in the matching Clock, and then to setViewData, which lays out the screen for that
 * clock. The fields mClock and mAddintimer hold the clock on display and are read by every button
 * handler. Dismissal either goes through doneClock or snoozes the clock, and then finishes. A stop
 * mode based on shaking counts down mCloseModeShakeTime with accelerometer events.
 */
package com.callanix.talent.view.alert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.clock.ClockKlaxonService;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.addintimer.Addintimer;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.social.SocialClockTool;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.entity.InstalledAppInfo;
import com.callanix.talent.common.http.AsyncRestLoader;
import com.callanix.talent.common.utils.DensityUtils;
import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.common.utils.RestClockUtils;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.service.NotificationUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.detail.ClockShowActivity;
import com.zalvedor.R;

import org.json.JSONObject;

public class ClockAlertActivity extends BaseActivity {

	public static final String LOG_TAG = "ClockAlertActivity";
	private static final String URL_PREFIX_HTTP = "http://";
	private static final String URL_PREFIX_HTTPS = "https://";
	private static final int TOAST_TIME_LENGTH = 2000;
	public static final String INTENT_EXTRA_KEY_IS_NEED_SOUND_ALERT = "DIALOG_ID_SELECT_ALERT_LATER_TIME";
	public static final String BRING_TO_FRONT = "BRING_TO_FRONT";
	
	private LinearLayout mStopClockButton;
	private Button mAlertLaterButton;
	private LinearLayout mClockDetailLayout;
	
	private LinearLayout mClockActionLayout;
	private TextView mClockActionTextView;
	
	private TextView mClockTimeHourTextView;
	private TextView mClockTimeMinuteTextView;
	private TextView mClockNoteTextView;
	
	private TextView mClockNameTextView;
	private static final int TOAST_SHOW_DURATION = 2000;

	public Clock mClock = null;
	private boolean mIsFinishWhenNewClockCome = false;
	
	private boolean mAsyncRestLoaderCanRun = true;
	
	private LinearLayout mStopClockShakeLayout;
	private LinearLayout mStopClockShakeButton;
	private TextView mStopClockShakeCountdownTextView;
	private TextView mStopClockSahkeSecondsTextView;
	private TextView mStopClockShakeIntroduce;
	
	private SensorManager mSensorManager = null;
	/**
	 * Milliseconds of shaking still needed to stop the clock. It is loaded from the clock's
	 * close-mode value and counts down by 350 for each strong sensor reading; zero or less means
	 * no shake countdown is running.
	 */
	private long mCloseModeShakeTime = 0;
	private static final int CLOCK_CLOSE_MODE_SHAKE_ONCE_REDUCE_TIME = 350;
	
	private Addintimer mAddintimer;
	
	private Button mRunActionButton;
	
	/**
	 * Once registered by setViewData, it turns accelerometer readings into shake progress and
	 * stops the clock when the countdown runs out.
	 */
	private SensorEventListener mSensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			int sensorType = event.sensor.getType();
			//values[0]:X轴，values[1]：Y轴，values[2]：Z轴
			float[] values = event.values;
			if (sensorType == Sensor.TYPE_ACCELEROMETER) {
				// A reading counts as one shake when any single axis exceeds 14 in magnitude. Each
				// such event counts separately, so one hard shake can subtract several times.
				if ((Math.abs(values[0]) > 14 || Math.abs(values[1]) > 14 || Math
						.abs(values[2]) > 14)) {
					Log.v(LOG_TAG, "用户摇动一次，减去350ms， 总数="+mCloseModeShakeTime);
					mCloseModeShakeTime -= CLOCK_CLOSE_MODE_SHAKE_ONCE_REDUCE_TIME;
					
					if(mCloseModeShakeTime > 0){
						// Rounds up so the screen never shows 0 while time remains. For example,
						// 3000 ms needs nine readings: after eight, 200 ms remains and the screen
						// shows 1; the ninth reaches -150 and stops the clock.
						int time = (int) Math.ceil((double) mCloseModeShakeTime / 1000);
						mStopClockShakeCountdownTextView.setText(String.valueOf(time));
						mStopClockSahkeSecondsTextView.setText("秒");
						mStopClockShakeIntroduce.setText(R.string.clock_alert_activity_stop_alert_please_go_on_shaking);
						mStopClockShakeButton.setBackgroundResource(R.drawable.alert_activity_stop_clock_button_shake_bg);
					}else{
						Log.v(LOG_TAG, "摇动结束了，关闭闹钟");
						// The null check makes this stop run at most once, because the fields are
						// cleared right after; a reading still queued behind this one finds a null
						// manager and does nothing.
						if(mSensorManager != null){
							mSensorManager.unregisterListener(mSensorEventListener);
							mSensorEventListener = null;
							mSensorManager = null;
							doneClock(mClock,true);
							SocialClockTool.checkSocialClock(mClock, false);
							ClockEventManager.getInstatnce().UMengEventClockRemindedAndConfirm(mClock);
							finish();
							
							Intent startServiceIntent = new Intent(ZalveDorApp.getContext(), ClockKlaxonService.class);
							stopService(startServiceIntent);
						}
					}
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
	};
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		MLog.v(LOG_TAG, "ClockAlertActivity onNewIntent()");
		int requestCode = -1;
		
		// These flags let the alert appear over the lock screen and wake the display when a new
		// clock arrives while the screen is already open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				  | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		PowerManager powerManager=(PowerManager)getSystemService(Context.POWER_SERVICE);
  		// The lock is acquired and released at once; with ACQUIRE_CAUSES_WAKEUP, acquiring it is
  		// enough to turn the screen on.
  		WakeLock wl = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK 
  				|PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright"); 
	    wl.acquire(); 
	    wl.release();	
	    
	    if(intent != null){
	    	// A bring-to-front request only raises the screen. It returns before the request code
	    	// is read, so the clock already shown stays in place.
	    	if(intent.getBooleanExtra(BRING_TO_FRONT, false)){
	    		ClockEventManager.getInstatnce().UmEvent("receive_system_alert_issue_clock", "原因", "前台显示");
	    		return;
	    	}else{
	    		requestCode = intent.getIntExtra(
						"KEY_CLOCK_BROADCAST_REQUEST_CODE", -1);
	    	}
	    }
		
		// -1 is the default when the extra is missing, so an intent without a clock code closes
		// the screen.
		if (requestCode == -1) {
			MLog.e(LOG_TAG, "Clock Alert onNewIntent Invalid RequestCode",true);
			ClockEventManager.getInstatnce().UmEvent("receive_system_alert_issue_clock", "原因", "闹钟无广播ID");
			finish();
		} else {
			refresh(requestCode);
			setViewData();
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window flags are added before any content is set, so the alert can show over the
		// keyguard from its first frame.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		MLog.v(LOG_TAG, "onCreate() alert clock!");
		// When only asked to come to the front, the activity finishes without inflating a layout,
		// so no view field is assigned on this path.
		if(getIntent().getBooleanExtra(BRING_TO_FRONT, false)){
			MLog.v(LOG_TAG,"No Alter to show!");
			ClockEventManager.getInstatnce().UmEvent("receive_system_alert_issue_clock", "原因", "前台显示");
			finish();
		}else{
			setContentView(R.layout.activity_clock_alert);
			Intent intent = getIntent();
			int broadcastRequestCode = -1;
			if(intent != null){
				broadcastRequestCode = getIntent().getIntExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", -1);
			}
			
			// The views must be bound before refresh and setViewData, because setViewData writes
			// to all of them.
			initView();
			
			if (broadcastRequestCode == -1) {
				MLog.e(LOG_TAG, "Alert onCreate Invalid RequestCode",true);
				ClockEventManager.getInstatnce().UmEvent("receive_system_alert_issue_clock", "原因", "闹钟无广播ID");
				finish();
			}else{
				// The showing flag is raised only for a valid clock code; finish and onDestroy
				// both lower it.
				ZalveDorApp.IsClockAlertActivityShowing = true;
				refresh(broadcastRequestCode);
				setViewData();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MLog.v(LOG_TAG, "ClockAlertActivity onResume()");
	}
	
	/**
	 * Replaces mClock with the clock whose id equals the request code, and looks up the Addintimer
	 * for that clock's action. If the clock is already on screen, it returns and leaves both
	 * fields as they are.
	 */
	public void refresh(int clockBroadcastRequestCode){
		MLog.v(LOG_TAG, "refresh");
		ClockEventManager.getInstatnce().UmEvent("receive_system_clock_at_alert");
		if(mClock != null){
			if(clockBroadcastRequestCode == mClock.getId()){
				MLog.v(LOG_TAG, "refresh， 但当前闹钟已经在显示");
				return;
			}
			// The clock being replaced is read again from ClocksManager, so the check below uses
			// its stored alert time rather than the in-memory copy.
			mClock = ClocksManager.getInstance().getClockById(mClock.id);
			if(mClock != null){
				// If the old clock's alert time is still in the future, it is already rescheduled.
				// If not, it is snoozed so that it will ring again after being pushed off the
				// screen.
				if(mClock.getClockAlertTime().isGreaterThan(ClockDateTime.now())){
					MLog.v(LOG_TAG, "refresh， 已经到了将来就不需要再稍后提醒");
				}else{
					ClocksManager.getInstance().snoozeClockAction(mClock);
				}
			}
		}
		
		// A null result is only recorded here; setViewData then sees the null clock and finishes.
		mClock = ClocksManager.getInstance().getClockById(clockBroadcastRequestCode);
		if(mClock == null){
				ClockEventManager.getInstatnce().UmEvent("receive_system_incorrect_clock_2", "原因", "数据库找不到闹钟");
		}else{
			MLog.v(LOG_TAG, "Alert display Clock: " + mClock.toString());
			mAddintimer = Addintimer.getAddintimerByPro(mClock.getClockAction());
		}
	}
	
	/**
	 * Every toggle made for an add-in timer clock is reset in the first block. A clock shown
	 * earlier through onNewIntent may have left the views in that state. With no clock found the
	 * screen closes.
	 */
	private void setViewData(){
		NotificationUtils.refreshNotification();
		if(mClock == null){
			finish();
			return;
		}
		if(mAddintimer == null){
			mRunActionButton.setVisibility(View.GONE);
			mStopClockButton.setVisibility(View.VISIBLE);
			mClockNameTextView.setGravity(Gravity.LEFT);
			mClockNameTextView.setPadding(DensityUtils.dp2px(this, 40), 0, 0, 0);
			mClockDetailLayout.setClickable(true);
			mClockDetailLayout.findViewById(R.id.alert_activity_clock_detail_title_arr).setVisibility(View.VISIBLE);
			mAlertLaterButton.setVisibility(View.VISIBLE);
		}
		// The shake setup runs only when no countdown is active. If a second clock arrives during
		// a shake countdown, the remaining time carries over and that clock's own close-mode value
		// is not loaded.
		if(mCloseModeShakeTime <= 0){
			// A positive close-mode value means the clock must be shaken off. The plain stop
			// button is hidden and the accelerometer listener is registered.
			if(mClock.getClockCloseModeMills() > 0){
				mStopClockButton.setVisibility(View.GONE);
				mStopClockShakeLayout.setVisibility(View.VISIBLE);
				mCloseModeShakeTime = mClock.getClockCloseModeMills();
				if(mSensorManager == null){
					mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
				}
				mSensorManager.registerListener(mSensorEventListener,
						mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_NORMAL);
				
				mStopClockButton.setOnClickListener(null);
				mStopClockButton.setBackgroundResource(R.drawable.alert_activity_stop_clock_button_shake_background);
				mStopClockShakeIntroduce.setVisibility(View.VISIBLE);
			}else{
				mStopClockButton.setVisibility(View.VISIBLE);
				mStopClockShakeLayout.setVisibility(View.GONE);
			}
		}
		
		// The listener is set on every call, even in shake mode where the button is hidden, so a
		// stop button shown later always acts on the current mClock.
		mStopClockButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabling the button first keeps a double tap from marking the clock done twice.
				mStopClockButton.setClickable(false);
				doneClock(mClock,true);
				Log.v("MZ", "mStopClockButton.setOnClickListener()");
				SocialClockTool.checkSocialClock(mClock, false);
				ClockEventManager.getInstatnce().UMengEventClockRemindedAndConfirm(mClock);
				finish();
			}
		});
		
		ClockDateTime rightNow = new ClockDateTime();
		
		// This is the delay between the scheduled alert time and the moment the screen is filled
		// in. For example, a 07:00:00 alert shown at 07:00:05 gives 5000.
		long exclusiveTime = rightNow.getLocalTimeInMillis() - mClock.getClockAlertTime().getLocalTimeInMillis();
		ClockEventManager.getInstatnce().EventReceiveSysClockAlertExTime(exclusiveTime);


		mClockTimeHourTextView.setText(mClock.getClockAlertTime().getLocalHourStr());
		mClockTimeMinuteTextView.setText(mClock.getClockAlertTime().getLocalMinuteStr());
		mClockNameTextView.setText(mClock.getClockName());
		
		//显示备注
		if(!StrUtils.isEmpty(mClock.getClockNote()) && !mClock.isClockNoteURL()){
			mClockNoteTextView.setVisibility(View.VISIBLE);
			mClockNoteTextView.setText(mClock.getClockNote());
		}else if(!StrUtils.isEmpty(mClock.getClockNote()) && mClock.isClockRestURL()){
			mClockNoteTextView.setVisibility(View.VISIBLE);
			mClockNoteTextView.setText(getString(R.string.clock_alert_activity_note_getting));
			// The clock is captured here so the callback can tell whether the screen still shows
			// the clock that started the load.
			final Clock loadingClock = mClock;
			new AsyncRestLoader().loadRestForClock(mClock, new AsyncRestLoader.RestCallback(){

				@Override
				public void loadedEnd(JSONObject json) {
					String notification = RestClockUtils.getNotificationFromJson(json);
					
					// The flag is cleared in onDestroy, so a response that arrives after the
					// screen is gone, or after it moved to another clock, touches no views.
					if(mAsyncRestLoaderCanRun && mClock == loadingClock){
						if(!StrUtils.isEmpty(notification)){
							mClockNoteTextView.setVisibility(View.VISIBLE);
							mClockNoteTextView.setText(notification);
							mClock.setRestNotification(notification);
						}else{
							mClockNoteTextView.setText(getString(R.string.clock_alert_activity_note_get_failed));
						}
					}
				}
				
			});
		}else{
			mClockNoteTextView.setVisibility(View.GONE);
		}
		
		configActionButton(mClock);
		
		// Clocks of type 1 get no snooze button; all other types show one.
		if(mClock.getClockType() == 1){
			mAlertLaterButton.setVisibility(View.GONE);
		}else{
			mAlertLaterButton.setVisibility(View.VISIBLE);
		}
		
		// For a clock with an Addintimer, this block overrides the layout set earlier in this
		// method. It centres a fixed title, shows the run-action button in place of the stop
		// button, and makes the details area not clickable.
		if(mAddintimer != null){
			mRunActionButton.setVisibility(View.VISIBLE);
			mStopClockButton.setVisibility(View.GONE);
			mClockNameTextView.setGravity(Gravity.CENTER);
			mClockDetailLayout.findViewById(R.id.alert_activity_clock_detail_title_arr).setVisibility(View.GONE);
			mClockDetailLayout.setClickable(false);
			
			mClockNameTextView.setPadding(0, 0, 0, 0);
			mClockNameTextView.setText(R.string.clock_alert_activity_title);
			
			// With no notification title from the Addintimer, the button label is built from the
			// clock name with a fixed prefix.
			if(StrUtils.isEmpty(mAddintimer.getNotificationTitle())){
				mRunActionButton.setText("已经" + mClock.getClockName());
			}else{
				mRunActionButton.setText(mAddintimer.getNotificationTitle());
			}
			mAlertLaterButton.setVisibility(View.GONE);
			mAddintimer.runAction(this);
			// In silence mode the action runs and the clock is completed at once, so the screen
			// closes without waiting for the user.
			if(mAddintimer.isSilenceMode()){
				doneClock(mClock,true);
				finish();
			}
			
		}
	}

	@Override
	public void onBackPressed() {
		//屏蔽返回键
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Clearing the loader flag and the action text view makes late REST and AsyncTask
		// callbacks skip their view updates; ClockActionAsyncTask checks that the text view is not
		// null.
		ZalveDorApp.IsClockAlertActivityShowing = false;
		mAsyncRestLoaderCanRun = false;
		
		mClockActionTextView = null;
		
		// The listener is unregistered here as well, so leaving the screen in any way stops sensor
		// delivery during a shake countdown.
		if(mSensorManager != null){
			mSensorManager.unregisterListener(mSensorEventListener);
			mSensorManager = null;
			mSensorEventListener = null;
		}
		stopKlaxonService();
		
		if (mClock == null) {
			MLog.e(LOG_TAG,
					"Why get null Clock when ClockAlertActivity onDestroy.");
			super.onDestroy();
		} else {
			super.onDestroy();
		}
	}
	
	@Override
	public void finish() {
		// The flag is lowered here as well as in onDestroy, so it already reads false in the gap
		// between finish and destruction.
		ZalveDorApp.IsClockAlertActivityShowing = false;
		super.finish();
	}

	private void initView() {
		mClockTimeHourTextView = (TextView) findViewById(R.id.alert_activity_clock_time_hour);
		mClockTimeMinuteTextView = (TextView) findViewById(R.id.alert_activity_clock_time_minute);
		mClockDetailLayout = (LinearLayout) findViewById(R.id.alert_activity_clock_detail_layout);
		mClockNameTextView = (TextView) findViewById(R.id.alert_activity_clock_name);
		mClockNoteTextView = (TextView) findViewById(R.id.alert_activity_clock_note);
		mClockActionLayout = (LinearLayout) findViewById(R.id.alert_activity_clock_action_layout);
		mClockActionTextView = (TextView) findViewById(R.id.alert_activity_clock_action);
		mStopClockButton = (LinearLayout) findViewById(R.id.clock_alert_activity_stop_clock_button_layout);
		mStopClockShakeLayout = (LinearLayout) findViewById(R.id.clock_alert_activity_stop_clock_shake_layout);
		mStopClockShakeButton = (LinearLayout) findViewById(R.id.clock_alert_activity_stop_clock_shake_button);
		mStopClockShakeCountdownTextView = (TextView) findViewById(R.id.clock_alert_activity_stop_clock_shake_second_countdown_textview);
		mStopClockSahkeSecondsTextView = (TextView) findViewById(R.id.clock_alert_activity_stop_clock_shake_second_text_textview);
		mStopClockShakeIntroduce = (TextView) findViewById(R.id.clock_alert_activity_stop_clock_shake_textview);
		
		mAlertLaterButton = (Button) findViewById(R.id.clock_alert_activity_snooze_clock_button);
		mRunActionButton = (Button) findViewById(R.id.clock_alert_activity_run_action_button);
		
		mClockDetailLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openClockDetailScreen();
			}
		});
		
		// For an Addintimer clock the snooze button stands in for the stop button. Otherwise it
		// snoozes the clock and is disabled first, so a second tap cannot snooze twice.
		mAlertLaterButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mAddintimer != null){
					mStopClockButton.performClick();
				}else{
					mAlertLaterButton.setClickable(false);
					ClocksManager.getInstance().snoozeClockAction(mClock);
					SocialClockTool.checkSocialClock(mClock, true);
					finish();
				}
			}
		});

	}

	/**
	 * Referenced by name, for example from a layout onClick attribute, so its signature must stay
	 * as it is.
	 */
	public void runTimerAction(View view) {
		openClockDetailScreen();
	}
	
	/**
	 * Opening details counts as handling the alert. The clock is marked done, a detail-opening
	 * broadcast goes out first, and the screen closes. Addintimer clocks get no detail screen.
	 */
	private void openClockDetailScreen(){
		if (mClock != null) {
			Intent detailWillOpenIntent = new Intent();
			
			detailWillOpenIntent.setAction("com.callanix.talent.clock.ClocksManager.NEW_DETAIL_PAGE_WILL_OPEN_ACTION");
			sendBroadcast(detailWillOpenIntent);

			doneClock(mClock,true);
			
			if(mAddintimer != null){
				Log.v(LOG_TAG, "Done Addin Timer Clock");
			}else{
				Intent intent = new Intent(this, ClockShowActivity.class);
				intent.putExtra(
						"ClockDetailActivity.KEY_CLOCK_UU_ID",mClock.id);
				startActivity(intent);
			}
			ClockEventManager.getInstatnce().UMengEventClockRemindedAndViewDetail(mClock);
			finish();
		}
	}
	

	/**
	 * 返回指定范围内的一个随机数
	 */
	public static int getRandom(int floor, int top) {
		// Returns a uniform integer from floor to top inclusive, or 0 for a reversed or negative
		// range. For example, floor 3 and top 5 give floor(random*3)+3, one of 3, 4 or 5.
		if (floor > top || floor < 0 || top < 0) {
			return 0;
		}

		return (int) (Math.random() * (top - floor + 1)) + floor;
	}
	
	
	public boolean isFinishWhenNewClockCome() {
		return mIsFinishWhenNewClockCome;
	}

	public void setFinishWhenNewClockCome(boolean isFinishWhenNewClockCome) {
		this.mIsFinishWhenNewClockCome = isFinishWhenNewClockCome;
	}

	/**
	 * Marks the clock done through ClocksManager and removes its notification by clock id. It is
	 * synchronized, so stops coming from the sensor, the buttons and the action click run one at a
	 * time on this activity.
	 */
	public synchronized void doneClock(Clock clockToFo,boolean isNeedAnniversaryAndGroupHandel) {
		ClocksManager manager = ClocksManager.getInstance();
		manager.doneClock(clockToFo,isNeedAnniversaryAndGroupHandel);
		NotificationUtils.cancelNotification(clockToFo.id);
	}
	public void stopKlaxonService(){
		// Sends an intent to ClockKlaxonService through startService. onDestroy calls this on
		// every exit path.
		Intent startServiceIntent = new Intent(ZalveDorApp.getContext(), ClockKlaxonService.class);
		startService(startServiceIntent);
	}

	/**
	 * 异步加载
	 */
	public class ClockActionAsyncTask extends AsyncTask<Integer, Integer, String> {
		
		 private Clock clock;
		 public ClockActionAsyncTask(Clock clock){
			 Log.v(LOG_TAG, "ClockActionAsyncTask new 了一个");
			 this.clock = clock;
		 }

		 @Override
		protected void onPreExecute() {
			 mClockActionTextView.setText("加载中...");
			 Log.v(LOG_TAG, "onPreExecute.....");
		 }
			
		 @Override
		 protected String doInBackground(Integer... params) {
			 Log.v(LOG_TAG, "doInBackground.....");
			 String actionDisplayString = null;
			 // The first non-empty list wins, in the order apps, website, phone, message.
			 // handleClockAction uses the same order, so the label names the action that a tap
			 // will run. With all lists empty the result is null and the row is hidden.
			 if(clock.getClockActionAppsList().size() > 0){
				 //打开app
				 actionDisplayString = getString(R.string.clock_alert_activity_open_app, Clock.getClockActionAppDisplayString(clock.getClockActionAppsList()));
			 }else if(clock.getClockActionWebsiteList().size() > 0){
				 //打开网站
				 actionDisplayString = getString(R.string.clock_alert_activity_open_website, Clock.getClockActionDisplayString(clock.getClockActionWebsiteList()));
			 }else if(clock.getClockActionTaTelList().size() > 0){
				 //给ta电话
				 actionDisplayString = getString(R.string.clock_alert_activity_open_ta_tel, Clock.getClockActionDisplayString(clock.getClockActionTaTelList()));
			 }else if(clock.getClockActionTaMessageList().size() > 0){
				 //给ta短信
				 actionDisplayString = getString(R.string.clock_alert_activity_open_ta_message, Clock.getClockActionDisplayString(clock.getClockActionTaMessageList()));
			 }
			 return actionDisplayString;
		 }

		 @Override
		 protected void onPostExecute(String result) {
			 Log.v(LOG_TAG, "onPostExecute.....");
			 // The result is dropped if the screen has moved to another clock or has been
			 // destroyed.
			 if(mClock != null && mClock.getId() == clock.getId() && mClockActionTextView != null){
				 if(StrUtils.isEmpty(result)){
					 mClockActionLayout.setVisibility(View.GONE);
				 }else{
					 mClockActionLayout.setVisibility(View.VISIBLE);
					 mClockActionLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The row is disabled before anything else, so one tap runs the action
							// only once.
							mClockActionLayout.setClickable(false);
							// Exceptions are caught so that finish always runs, even if launching
							// the action fails; the clock is done before the launch.
							try{
								doneClock(mClock,true);
								Log.v("MZ", "clickClockAction()");
								SocialClockTool.checkSocialClock(mClock, false);
								ClockEventManager.getInstatnce().UMengEventClockRemindedAndConfirm(mClock);
								handleClockAction(mClock);
							}catch(Exception e){
								e.printStackTrace();
								Log.e(LOG_TAG, "clickClockAction error!");
							}
							finish();
							
						}
					});
					
					mClockActionTextView.setText(result);
					
				 }
			 }else{
				 Log.v(LOG_TAG, "onPostExecute.....非自己的，不执行");
			 }
		 }

	}
	
	@SuppressLint("NewApi")
	private void configActionButton(Clock clock){
		if(!StrUtils.isEmpty(clock.getClockAction())){
			// From Honeycomb on, the thread pool lets this task run without queuing behind other
			// AsyncTasks on the default serial executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new ClockActionAsyncTask(clock).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new ClockActionAsyncTask(clock).execute(0);
			}
		}else{
			mClockActionLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs only the first available action, in the same order used to build the label.
	 */
	private void handleClockAction(Clock clock){
		if(clock.getClockActionAppsList().size() > 0){
			//打开app
			openApp(clock);
		}else if(clock.getClockActionWebsiteList().size() > 0){
			//打开网站
			openWebsite(clock);
		}else if(clock.getClockActionTaTelList().size() > 0){
			//给ta电话
			callPhone(clock);
		}else if(clock.getClockActionTaMessageList().size() > 0){
			//给ta短信
			sendMessage(clock);
		}
	}
	
	private void sendMessage(Clock clock){
		// The stored target is treated as a contact display name, and the number is looked up from
		// Contacts. The message body is the clock's action display string.
		Uri smsToUri = Uri.parse("smsto:" + getPhoneNumber(Clock.getClockActionDisplayString(clock.getClockActionTaMessageList())));  
		Intent it = new Intent(Intent.ACTION_SENDTO, smsToUri);  
		it.putExtra("sms_body", clock.getClockActionDisplayString());
		startActivity(it); 
	}
	
	private void callPhone(Clock clock){
		Uri uri = Uri.parse("tel:" + getPhoneNumber(Clock.getClockActionDisplayString(clock.getClockActionTaTelList())));
        if(uri != null){
        	// ACTION_DIAL only opens the dialer with the number filled in; the user still places
        	// the call.
        	Intent it  = new Intent(Intent.ACTION_DIAL, uri);
        	startActivity(it);
	    }else{
	    	Toast.makeText(this, "打开Ta出错", TOAST_TIME_LENGTH).show();
	    }
	}
	
	private void openWebsite(Clock clock){
		try{
			String url = clock.getClockActionWebsiteList().get(0);
			if(!url.startsWith(URL_PREFIX_HTTP) && !url.startsWith(URL_PREFIX_HTTPS)){
				url = URL_PREFIX_HTTP + url;
			}
			Uri uri = Uri.parse(url);
		    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    startActivity(intent);
		}catch(Exception e){
			Toast.makeText(this, "打开网址出错", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void openApp(Clock clock){
		try{
			PackageManager pm = getPackageManager();
			//launch the app if installed, otherwise open the given address or download it
			
			String appString = clock.getClockActionAppsList().get(0);
			// The entry has the form package@address. The part before @ is the package to launch,
			// and the optional part after it is an address to open if the package is not
			// installed.
			String[] appSet = appString.split("@");
			String appPackageName = appSet[0];
			Intent i = pm.getLaunchIntentForPackage(appPackageName);  
			if(i != null){  
			  //jump
			  startActivity(i);
			}else{
				// The fallback address is used only when exactly two parts exist and the second is
				// not empty. Otherwise the download helper is called with the package name.
				if(appSet.length == 2 && !StrUtils.isEmpty(appSet[1])){
					Uri uri = Uri.parse(appSet[1]);
				    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				    startActivity(intent);
				}else{
					InstalledAppInfo.downloadApp(this,appSet[0]);
				    //打开到外部应用失败,在market打开此应用
				}
			}
		}catch(Exception e){
			Toast.makeText(this, "打开第三方应用出错", TOAST_TIME_LENGTH).show();
		}
	}
	
	/**
	 * Returns the number of the first contact whose display name matches exactly. It returns an
	 * empty string when the cursor is null, when no row matches, or when the query throws, so
	 * callers build a tel: or smsto: URI with an empty number.
	 */
	public String getPhoneNumber(String name){
		String[] projection = { 
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, 
				ContactsContract.CommonDataKinds.Phone.NUMBER 
				};
		Cursor cursor = null;
		try{
			cursor = getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
					projection, 
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " = ?", new String[]{ name }, null);
			if(cursor == null){  
                return ""; 
            } 
           if(cursor.getCount() > 0){
        	    cursor.moveToPosition(0);  
	            int numberFieldColumnIndex= cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
	            String phoneNumber=cursor.getString(numberFieldColumnIndex); 
	            Log.i("Contacts", phoneNumber + " .... " + numberFieldColumnIndex);
	            return phoneNumber;
            }
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}finally{
			// The cursor is closed in finally, so the early returns above do not leak it.
			if(cursor != null){
				cursor.close();
			}
		}
		return "";
	}

	
}
