package com.callanix.talent.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.callanix.talent.AppInitUtil;
import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.IFeedback;
import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.service.ClockNotificationService;
import com.callanix.talent.service.NotificationUtils;
import com.callanix.talent.service.ResetAllClocksService;

/**
 * 系统开机启动，手机时间改变，APP升级安装成功后初始化的接收器类。
 * <br>Class Name: ClockBootReceiver
 *
 */
public class ClockBootReceiver extends BroadcastReceiver {
	public static final String LOG_TAG = "ClockBootReceiver";

	/**
	 * 系统开机启动，手机时间改变，APP升级安装成功后初始化的接收器函数。
	 */
	public void onReceive(final Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		Log.v(LOG_TAG, "ClockBootReceiver received ACTION! " + action);
		if (null != intent.getData()) {
			MLog.v(LOG_TAG, "ACTION scheme: " + intent.getData().getSchemeSpecificPart());
		}
		// Only an upgrade of this package itself reruns app initialisation. Replacements of other
		// packages match no branch and are ignored.
		if (Intent.ACTION_PACKAGE_REPLACED.equals(action)
				&& (intent.getData().getSchemeSpecificPart().equals(context.getPackageName()))) {// 升级
			AppInitUtil.getInstance().startInitAppThread(new MyFeedBack(action), 0);
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(action)
				|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
			resetAllService(context, action);
		} else  if (Intent.ACTION_TIME_CHANGED.equals(action)) {
			// A plain clock change resets the clocks only when checkAndResetTimeIndicator()
			// returns true. A time-zone change always resets them.
			if (ZalveDorApp.checkAndResetTimeIndicator()) {
				resetAllService(context, action);
			}
		}

	}

	/**
	 * Tags the reset with a reason string chosen by action. An action matched by none of the
	 * branches sends an empty reason.
	 */
	private void resetAllService(Context context, String action) {
		String intentVal = "";
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			intentVal = "no_alert_detect_boot";
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			intentVal = "no_alert_detect_appupdate_install";
		} else if (Intent.ACTION_TIME_CHANGED.equals(action)
				|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
			intentVal = "no_alert_detect_time";
		}
		Intent resetAllServiceIntent = new Intent(context, ResetAllClocksService.class);
		resetAllServiceIntent.putExtra("INTENT_KEY_RESET_CLOCK_REASON", intentVal);
		context.startService(resetAllServiceIntent);

	}

	/**
	 * 应用初始化完成后，启动闹钟通知服务并重置所有闹钟。
	 * 
	 */
	public class MyFeedBack implements IFeedback {
		String action;

		public MyFeedBack(String action) {
			this.action = action;
		}

		@Override
		public int processFeedback(int result, String desc, boolean isFeedbackForMainThread, Object data) {
			// Runs once app initialisation has finished. It starts the notification service,
			// switches the notification, then resets all clocks with the upgrade reason.
			ZalveDorApp.getContext().startService(new Intent(ZalveDorApp.getContext(), ClockNotificationService.class));
			NotificationUtils.onOffNotification();
			resetAllService(ZalveDorApp.getContext(), action);
			return 0;
		}

	}

}
