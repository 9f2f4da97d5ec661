package com.callanix.talent.clock;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockSounds;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.common.utils.StrUtils;
import com.zalvedor.R;

import java.io.IOException;

/**
 * 用户可以设置闹钟广播，当闹钟触发时，系统后台通过定时器自动广播到本接收器类，启动本服务类进行闹钟播放。
 * <br>Class Name: ClockKlaxonService
 *
 */
public class ClockKlaxonService extends Service {
	// Default of 2 minutes.
	private static final int DEFAULT_ALARM_TIMEOUT_MILLIS = 1000 * 60 * 2;
	// mCurrentClock 当前响铃的闹钟
	public static Clock mCurrentClock;
	// mVibrator 闹钟震动器
	public static Vibrator mVibrator;
	// log日志使用的TAG
	private static final String MLog_TAG = "ClockKlaxonService";

	// 音频焦点变化的消息类型
	private static final int FOCUSCHANGE = 2;
	/**
	 * Fixed volume used while a call is active, on MediaPlayer's 0 to 1 scale.
	 */
	private static final float IN_CALL_VOLUME = 0.125f;
	/**
	 * Waits 500 ms, vibrates 500 ms. A repeat index of 0 loops the pattern until cancel() is
	 * called.
	 */
	private static final long[] sVibratePattern = new long[] { 500, 500 };

	// mTelephonyManager 电话管理类工具
	private TelephonyManager mTelephonyManager;
	/**
	 * Starts at 1000 * 60 * 2 = 120000 ms, two minutes. initAlertTimeout() may replace it
	 * per clock, and -1 marks the single-play mode.
	 */
	private long mAlertTimeOutMillseconds = DEFAULT_ALARM_TIMEOUT_MILLIS; // milliseconds
	private ClockDateTime mClockBeginAlertTime;
	/**
	 * Counts finished playbacks. The single-play mode stops the service after the first one.
	 */
	private int mAlertTimes = 0;

	// 获得在启动服务之前的电话状态
	private int mInitialCallState;
	private boolean mPlaying = false;
	private AudioManager mAudioManager = null;
	// 获取到音频正常并且开始播放声音后，为true。被打断后变成false
	private boolean mCurrentStates = true;
	private VolumeCrescendoThread mVolumeCrescendoThread = null;
	// The vibrate-only timeout of the current clock; stopPlay() cancels it.
	private CheckVibratorThread mCheckVibratorThread = null;
	/**
	 * The ramp thread clears this when it finishes, and onDestroy clears it too. Once false, a
	 * looped replay sets the clock's volume directly instead of ramping again.
	 */
	private boolean mSoundCrescendoThreadCanRun = true;

	private class VolumeCrescendoThread extends Thread {
		private float mCurVolume = 0;

		public VolumeCrescendoThread() {
		}

		/**
		 * Adds 0.2 each second until the clock's sound volume is reached; the last step stops at that
		 * volume. A target of 1.0 takes five steps, about five seconds. It ends early if the flag is
		 * cleared or the clock becomes null.
		 */
		public void run() {
			while (mSoundCrescendoThreadCanRun && mCurrentClock != null && (mCurVolume < mCurrentClock.getSoundVolume())) {
				try {
					sleep(1000);
					mCurVolume = Math.min(mCurVolume + 0.2f, mCurrentClock.getSoundVolume());
					if (mSoundCrescendoThreadCanRun && mMediaPlayer != null) {
						mMediaPlayer.setVolume(mCurVolume, mCurVolume);
					}
				} catch (InterruptedException e) {
					MLog.v(MLog_TAG, "Adjuset sound volume error!" + e.toString());
				} catch (IllegalStateException e) {
					MLog.v(MLog_TAG, "Adjuset sound volume error!" + e.toString());
				} catch (Exception e) {
					MLog.v(MLog_TAG, "CheckAlertTimeOutThread error!" + e.toString());
				}
			}
			mVolumeCrescendoThread = null;
			mSoundCrescendoThreadCanRun = false;
		}
	}

	/**
	 * Records when ringing began and picks the timeout from the clock's duration text. Text
	 * containing "m" has every "m" removed and the rest parsed as minutes, falling back to the
	 * default if parsing fails. "单次" gives -1, and "持续" gives 3 * 60 * 60 * 1000 = 10800000
	 * ms. Empty or other text keeps whatever value the field already holds.
	 */
	private void initAlertTimeout() {
		mClockBeginAlertTime = new ClockDateTime();
		String clockAlertTimeLength = mCurrentClock.getAlertDuration();
		if (!StrUtils.isEmpty(clockAlertTimeLength)) {
			if (clockAlertTimeLength.contains("m")) {
				clockAlertTimeLength = clockAlertTimeLength.replace("m", "");
				try {
					mAlertTimeOutMillseconds = Long.parseLong(clockAlertTimeLength) * 60 * 1000;
				} catch (Exception e) {
					mAlertTimeOutMillseconds = DEFAULT_ALARM_TIMEOUT_MILLIS;
				}
			} else if ("单次".equals(clockAlertTimeLength)) {
				mAlertTimeOutMillseconds = -1;
			} else if ("持续".equals(clockAlertTimeLength)) {
				// 3个小时
				mAlertTimeOutMillseconds = 3 * 60 * 60 * 1000;
			}
		}
	}

	// mHandler 闹钟处理函数
	private Handler mHandler = new Handler() {
		// Focus changes arrive through this handler, so the player is touched on the thread that
		// created the service.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FOCUSCHANGE:
					switch (msg.arg1) {
						case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
						case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
							if (mPlaying && mMediaPlayer != null) {
								mMediaPlayer.pause();
								mCurrentStates = false;
							}
							break;
						case AudioManager.AUDIOFOCUS_LOSS:
							if (mPlaying && mMediaPlayer != null) {
								stopPlay();
							}
	                        break;
	                    case AudioManager.AUDIOFOCUS_GAIN:
	                        if (mPlaying && (!mCurrentStates)) {
	                            preparePlay(mCurrentClock);
	                        }
							break;
					}
					break;
				default:
					break;
			}
		}
	};

	// Play songs
	private MediaPlayer mMediaPlayer;

	// mPhoneStateListener 电话状态监听类
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Ignores a return to idle and the state that held when ringing began. Any new call
			// state, such as an incoming ring during an idle alarm, stops the service.
			if (state == TelephonyManager.CALL_STATE_IDLE || state == mInitialCallState) {
				return;
			}
			stopSelf();
		}
	};

	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			mHandler.obtainMessage(FOCUSCHANGE, focusChange, 0).sendToTarget();
		}
	};

	@Override
	public void onCreate() {
		MLog.v(MLog_TAG, "Start service!");
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null intent, which ends up here and stops the service.
		if (intent == null) {
			ClockEventManager.getInstatnce().UmEvent("receive_system_alarm_failed_clock", "原因", "Intent为空");
			stopSelf();
			return START_NOT_STICKY;
		}
		mCurrentClock = (Clock) intent.getSerializableExtra("KEY_SERIALIZABLED_CLOCK");
		if (null == mCurrentClock) {
			ClockEventManager.getInstatnce().UmEvent("receive_system_alarm_failed_clock", "原因", "启动ClockKlaxonService时，传来空闹钟");
			stopSelf();
			return START_NOT_STICKY;
		} else {
			// Captured before playback so the phone listener ignores a call that was already in
			// progress.
			mInitialCallState = mTelephonyManager.getCallState();
			initAlertTimeout();
			preparePlay(mCurrentClock);
			ClockEventManager.getInstatnce().UmEvent("receive_system_alarm_success_clock");
			return START_STICKY;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MLog.v(MLog_TAG, "Stop service!");
		stopPlay();
		mSoundCrescendoThreadCanRun = false;
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		mAudioManager.abandonAudioFocus(mAudioFocusListener);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void preparePlay(Clock clock) {
		// Releases any earlier player and vibration before a new clock starts.
		stopPlay();
		if (null == clock) {
			ClockEventManager.getInstatnce().UmEvent("receive_system_alarm_failed_clock", "原因", "播放时发现闹钟为空");
		} else {
			String soundName = clock.getClockSoundFileName();
			MLog.v(MLog_TAG, "Current playing sound name: " + soundName);
			// An empty sound name, a silent clock or the silent sound name gives a vibrate-only
			// alert. It is timed by a background task instead of a player.
			if (StrUtils.isEmpty(soundName)
					|| clock.isSilent()
					|| soundName.equals(ZalveDorApp.getStringByResId(R.string.clock_add_clock_sound_effect_silent))) {
				// Create the background vibrator.
				CheckVibratorThread checkVibratorThread = new CheckVibratorThread();
				mCheckVibratorThread = checkVibratorThread;
				// The thread-pool executor keeps this long-running task from blocking other
				// AsyncTasks on the serial executor.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					checkVibratorThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				} else {
					checkVibratorThread.execute("");
				}
			} else {
				playSound(clock);
			}
			// Set on the vibrate-only path too, so stopPlay() later cancels the vibrator.
			mPlaying = true;
		}

	}

	private void playSound(Clock clock) {
		try {
			// Remove any old sound
			stopPlay();
			// Takes transient focus on the alarm stream and raises that stream to its maximum.
			// Loudness then depends on the player volume set below.
			mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM,
					mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
			if (null == mMediaPlayer) {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setWakeMode(ZalveDorApp.getContext(), PowerManager.PARTIAL_WAKE_LOCK);
			}
			// Releases and forgets a failed player so the next playSound() builds a new one.
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					MLog.v(MLog_TAG, "Error occurred while playing audio.");
					mp.stop();
					mp.release();
					mMediaPlayer = null;
					ClockEventManager.getInstatnce().UmEvent("receive_system_alarm_failed_clock", "原因", "MediaPlayer getOnErrorListener");
					return true;
				}
			});

			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// A positive close-mode value loops forever. Single-play stops after one pass.
					// Otherwise the sound loops until the timeout passes, then the clock is
					// snoozed and the service stops.
					mAlertTimes++;
					try {
						if (mCurrentClock.getClockCloseModeMills() > 0) {
							playSound(mCurrentClock);
						} else if ("单次".equals(mCurrentClock.getAlertDuration())) {
							if (mAlertTimes >= 1) {
								stopSelf();
							}
						} else if (ClockDateTime.now().getLocalTimeInMillis() - mClockBeginAlertTime.getLocalTimeInMillis() > mAlertTimeOutMillseconds) {
							ClocksManager.getInstance().snoozeClockAction(mCurrentClock);
							stopSelf();
						} else {
							playSound(mCurrentClock);
						}
					} catch (Exception e) {
						ClockEventManager.getInstatnce().UmEvent("receive_system_alarm_failed_clock", "原因", "MediaPlayer onCompletion Exception");
						Log.e(MLog_TAG, "有闹钟响铃的时候空指针" + e.getMessage());
					}
				}
			});
			String soundName = clock.getClockSoundFileName();

			// In case the phone is off hook, use a lower volume.
			if (mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
				// Use the in call alarm.
				MLog.v(MLog_TAG, "Using the in-call alarm");
				mMediaPlayer.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
				setDataSourceFromResource(getResources(), mMediaPlayer,
						R.raw.clock);
				startAlarm(mMediaPlayer);
			} else {
				// The ramp runs only while the flag is set, which means on the first play.
				if (clock.isSoundCrescendo() && mSoundCrescendoThreadCanRun) {
						startVolumeCrescendoThread();
				} else {
					mMediaPlayer.setVolume(clock.getSoundVolume(), clock.getSoundVolume());
				}
				String soundUrl = clock.getClockSoundPathUrl();
				// Without a URL, a bundled resource matched by display name wins. If there is no
				// match, a file of that name under DIR_CLOCK_SOUNDS is used.
				if (StrUtils.isEmpty(soundUrl)) {
					int soundID = ClockSounds.getSoundRecourseIDByDisplayName(soundName);
					if (soundID > 0) {
						setDataSourceFromResource(getResources(), mMediaPlayer,
								soundID);
					} else {
						Uri alert = Uri.parse(ZalveDorApp.DIR_CLOCK_SOUNDS + ClockSounds.getSoundFileNameByDisplayName(soundName));
						if (alert == null) {
							alert = RingtoneManager
									.getDefaultUri(RingtoneManager.TYPE_ALARM);
						}
						mMediaPlayer.setDataSource(this, alert);
					}
				} else {
					Uri alert = Uri.parse(soundUrl);
					if (alert == null) {
						alert = RingtoneManager
								.getDefaultUri(RingtoneManager.TYPE_ALARM);
						MLog.v(MLog_TAG, "Using default alarm: " + alert.toString());
					}
					mMediaPlayer.setDataSource(this, alert);
				}
				startAlarm(mMediaPlayer);
			}
		} catch (Exception ex) {
			MLog.e(MLog_TAG, "Using the fallback ringtone", ex);
			// Use the fallback ringtone.
			try {
				// Must reset the media player to clear the error state.
				mMediaPlayer.reset();
				setDataSourceFromResource(getResources(), mMediaPlayer,
						R.raw.clock);
				if (clock.isSoundCrescendo()) {
					startVolumeCrescendoThread();
				}
				startAlarm(mMediaPlayer);
			} catch (Exception ex2) {
				// At this point we just don't play anything.
				MLog.v(MLog_TAG, "Failed to play fallback ringtone" + ex2);
				ClockEventManager.getInstatnce().UmEvent("receive_system_alarm_failed_clock", "原因", "播放时发现闹钟为空");
			}
		}

		/* Start the vibrator after setting up the alarm */
		if (mCurrentClock.isVibrator()) {
			mVibrator.vibrate(sVibratePattern, 0);
		} else {
			mVibrator.cancel();
		}
		mPlaying = true;
	}

	// Do the common stuff when starting the alarm.
	private void startAlarm(MediaPlayer player) throws java.io.IOException,
			IllegalArgumentException, IllegalStateException {
		if (mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
			// do not play alarms if stream volume is 0
			// (typically because ringer mode is silent).
			player.setAudioStreamType(AudioManager.STREAM_ALARM);
			player.prepare();
			player.start();
		}
	}

	private void setDataSourceFromResource(Resources resources,
			MediaPlayer player, int res) throws java.io.IOException {
		// Offset and length are needed because the raw resource lies inside the package file. A
		// null descriptor leaves the player without a source.
		AssetFileDescriptor afd = resources.openRawResourceFd(res);
		if (afd != null) {
			try {
				player.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
			} catch (IllegalStateException e) {
				MLog.e(MLog_TAG, "setDataSourceFromResource error", e);
			} catch (IOException e) {
				MLog.e(MLog_TAG, "setDataSourceFromResource error", e);
			}

			// MediaPlayer allows the caller to close the descriptor as soon as setDataSource
			// returns.
			afd.close();
		}
	}

	public void stopPlay() {
		MLog.v(MLog_TAG, "stopPlay()");
		// Does nothing unless something is playing. The player is nulled so playSound() creates a
		// fresh one.
		if (mPlaying) {
			mPlaying = false;
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}

			if (mVibrator != null) {
				mVibrator.cancel();
			}

			if (mCheckVibratorThread != null) {
				mCheckVibratorThread.cancel(true);
				mCheckVibratorThread = null;
			}
		}
	}

	public void startVolumeCrescendoThread() {
		// Only one ramp runs at a time. Volume drops to zero first so the ramp starts from
		// silence.
		if (mVolumeCrescendoThread == null) {
			mMediaPlayer.setVolume(0, 0);
			mVolumeCrescendoThread = new VolumeCrescendoThread();
			mVolumeCrescendoThread.start();
		}
	}

	/**
	 * Static, so it reaches the clock and vibrator only through the static fields. It polls once a
	 * second until two minutes have passed since its start time, then snoozes the clock, unless
	 * stopPlay() has cancelled it first.
	 */
	static class CheckVibratorThread extends AsyncTask<String, String, String> {
		ClockDateTime startVibratorTime = null;

		public CheckVibratorThread() {
			startVibratorTime = ClockDateTime.now().getClockDateTimeWithDiff(-1);
		}

		@Override
		protected String doInBackground(String... params) {
			while (!isCancelled()) {
				if (ClockDateTime.now().getLocalTimeInMillis()
						- startVibratorTime.getLocalTimeInMillis() < DEFAULT_ALARM_TIMEOUT_MILLIS) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
                    ClocksManager.getInstance().snoozeClockAction(mCurrentClock);
					break;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			if (mVibrator != null) {
				mVibrator.cancel();
			}
			// onPostExecute runs on the main thread. Stopping the service here triggers onDestroy,
			// which releases the player and listeners.
			ZalveDorApp.getContext().stopService(new Intent(ZalveDorApp.getContext(), ClockKlaxonService.class));
		}

		@Override
		protected void onPreExecute() {
			if (mCurrentClock != null && mCurrentClock.isVibrator()) {
				mVibrator.vibrate(sVibratePattern, 0);
			} else {
				mVibrator.cancel();
			}
		}
	}
}
