/*
 * IntentService that checks, for each package in THIRD_PART_APP_LIST that is not installed, for
 * the first installed package from a fixed market list. It then may post a notification that opens
 * that package's market details page, and schedules its next run with an alarm. Notice history
 * lives in ThirdAppModel: the first notice waits a day after the row is created, and later notices
 * come at least three days apart. An intent carrying the private action opens the market page
 * instead; a null or any other intent runs the check.
 */
package com.callanix.talent.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.utils.DeviceUtils;
import com.callanix.talent.model.ThirdAppModel;
import com.zalvedor.R;

import java.util.List;

public class CheckThirdPartAppService extends IntentService {

	private static final String LOG_TAG = CheckThirdPartAppService.class
			.getSimpleName();
	/**
	 * Reused as the alarm request code; posting again under this id replaces the previous
	 * notification.
	 */
	private static final int NOTIFICATION_ID = 39321;
	private static final int NOTICE_FIRST_TIME_INTERVAL_DAYS = 1;
	private static final int NOTICE_INTERVAL_DAYS = 3;
	private static final int ALARM_REQUEST_CODE = 39321;

	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private Handler mHandle;

	private static final String[] THIRD_PART_APP_LIST = new String[] { "com.puntek.calculator" };

	/**
	 * Parallel to mAppMarcketIconLists: the icon at each index belongs to the market at the same
	 * index, so order and length must stay matched.
	 */
	private static String[] mAppMarcketLists = new String[] {
			"com.qihoo.appstore", "com.xiaomi.market", "com.baidu.appsearch" };
	private static int[] mAppMarcketIconLists = new int[] {
			R.drawable.notify_360_icon, R.drawable.notify_xiaomi_icon,
			R.drawable.notify_baidu_icon };
	private static final String SERVICE_ACTION_START_THRID_PART_MARKET_ACTION = "com.callanix.talent.service.CheckThirdPartAppService.SERVICE_ACTION_START_THRID_PART_MARKET_ACTION";

	public CheckThirdPartAppService() {
		super(LOG_TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(LOG_TAG, "onCreate");
		init();
	}

	private void init() {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// onCreate runs on the main thread, so this Handler posts to the main looper.
		// onHandleIntent, which runs on a worker thread, uses it for startActivity and notify.
		mHandle = new Handler(Looper.myLooper());
	}

	protected void onHandleIntent(Intent intent) {
		Log.v(LOG_TAG, "onHandleIntent");
		if (intent != null
				&& SERVICE_ACTION_START_THRID_PART_MARKET_ACTION
						.equals(intent.getAction())) {
			gotoThirdPartMarket(intent);
		} else {
			checkAppMarcket(intent);
		}
	}

	public void onDestroy() {
		super.onDestroy();
		Log.v(LOG_TAG, "onDestroy");
	}

	/**
	 * Markets are tried in list order, and the first installed one handles the target. index keeps
	 * the icon aligned with that market.
	 */
	private void checkAppMarcket(Intent intent) {
		for (String thirdPartAppName : THIRD_PART_APP_LIST) {
			if (!isIntalled(this, thirdPartAppName)) {
				int index = 0;
				for (String marketAppName : mAppMarcketLists) {
					PackageInfo pinfo = getPackageInfo(this, marketAppName);
					if (process(thirdPartAppName, pinfo,
							mAppMarcketIconLists[index])) {
						break;
					}
					index++;
				}
			}
		}
	}

	/**
	 * Returns true whenever the market is installed, even when no notice is due, so later markets
	 * are not tried. A new row stores now with noticeTimes 0 and arms an alarm for 09:00 the next
	 * day, without showing anything.
	 */
	private boolean process(String thirdPartAppName,
			PackageInfo marketPackageInfo, int iconRid) {
		boolean handled = false;

		if (marketPackageInfo != null) {
			handled = true;
			ThirdAppModel app = ThirdAppModel
					.getThirdAppModel(thirdPartAppName);
			ClockDateTime now = ClockDateTime.now();
			if (app == null) {
				app = new ThirdAppModel();
				app.setThirdPartAppName(thirdPartAppName);
				app.setMarketAppName(marketPackageInfo.packageName);
				app.setLastNoticeTime(now);
				app.createOrUpdate();
				setAlarm(now, NOTICE_FIRST_TIME_INTERVAL_DAYS);
			} else {
				ClockDateTime lastNoticeTime = app.getLastNoticeTime();
				// The check is symmetric around zero. For the first notice only a diffDays of 0
				// defers it; for later ones any value from -2 to 2 does.
				long diffDays = lastNoticeTime.getDiffDays(now);
				if (app.getNoticeTimes() <= 0) {
					if (diffDays < NOTICE_FIRST_TIME_INTERVAL_DAYS
							&& diffDays > -NOTICE_FIRST_TIME_INTERVAL_DAYS) {
						// Too soon: re-arm for 09:00 one day after lastNoticeTime and leave the
						// row unchanged.
						setAlarm(lastNoticeTime, NOTICE_FIRST_TIME_INTERVAL_DAYS);
					} else {
						// Due: show the notice, store now with the count plus one, and arm the
						// next check three days ahead.
						notifyNotification(thirdPartAppName,
								marketPackageInfo, iconRid);
						ThirdAppModel.updateLastNoticeTime(thirdPartAppName,
								marketPackageInfo.packageName, now,
								app.getNoticeTimes() + 1);
						setAlarm(now, NOTICE_INTERVAL_DAYS);
					}
				} else {
					if (diffDays < NOTICE_INTERVAL_DAYS
							&& diffDays > -NOTICE_INTERVAL_DAYS) {
						setAlarm(lastNoticeTime, NOTICE_INTERVAL_DAYS);
					} else {
						notifyNotification(thirdPartAppName,
								marketPackageInfo, iconRid);
						ThirdAppModel.updateLastNoticeTime(thirdPartAppName,
								marketPackageInfo.packageName, now,
								app.getNoticeTimes() + 1);
						setAlarm(now, NOTICE_INTERVAL_DAYS);
					}
				}
			}
		}
		return handled;
	}

	/**
	 * Arms a one-shot RTC_WAKEUP alarm for 09:00:00 local time, intervalDays after the local date
	 * of dateTime. The day is passed as getLocalDay() + intervalDays, so month rollover is left to
	 * ClockDateTime. The fixed request code and intent reuse one PendingIntent, so each set
	 * replaces any earlier pending alarm.
	 */
	private void setAlarm(ClockDateTime dateTime, int intervalDays) {

		Intent startServiceIntent = new Intent(this,
				CheckThirdPartAppService.class);
		PendingIntent startServicePendingIntent = PendingIntent.getService(this,
				ALARM_REQUEST_CODE, startServiceIntent, 0);

		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		ClockDateTime triggerTime = new ClockDateTime(
				dateTime.getLocalYear(),
				dateTime.getLocalMonth(),
				dateTime.getLocalDay() + intervalDays,
				9, 0, 0, false);

		Log.v(LOG_TAG, "alarm time = " + triggerTime.toLocalUniversalString());
		alarm.set(AlarmManager.RTC_WAKEUP, triggerTime.getLocalTimeInMillis(),
				startServicePendingIntent);
	}

	/**
	 * Logs the click event, then opens the intent's data URI with ACTION_VIEW, limited to the
	 * carried market package. NEW_TASK is needed because it starts from a service. Any exception,
	 * such as no matching activity, is caught and dropped.
	 */
	private void gotoThirdPartMarket(final Intent intent) {
		ClockEventManager.getInstatnce().EventClickInstallCalcNotificationBar();
		mHandle.post(new Runnable() {
			public void run() {
				try {
					Intent appIntent = new Intent(Intent.ACTION_VIEW);
					appIntent.setData(intent.getData());
					appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appIntent.setPackage(intent.getPackage());
					startActivity(appIntent);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Builds an auto-cancel notification with fixed title and text. Tapping it restarts this
	 * service with the private action, the details URI for thirdPartAppName and the market
	 * package, which onHandleIntent routes to gotoThirdPartMarket.
	 */
	@SuppressWarnings("deprecation")
	private void notifyNotification(String thirdPartAppName,
			PackageInfo marketPackageInfo, final int iconRid) {
		final Intent intent = new Intent(this, CheckThirdPartAppService.class);

		intent.setAction(SERVICE_ACTION_START_THRID_PART_MARKET_ACTION);
		Uri uri = Uri.parse("market://details?id=" + thirdPartAppName);
		intent.setData(uri);
		intent.setPackage(marketPackageInfo.packageName);
		PendingIntent pendingIntent = PendingIntent.getService(
				getApplicationContext(), 0, intent, 0);

		final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				getApplicationContext())
				.setSmallIcon(iconRid)
				.setContentTitle("超级计算器")
				.setContentText("全民都在用的计算神器, 立刻下载成为计算神人")
				.setTicker("全民都在用的计算神器, 立刻下载成为计算神人")
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(pendingIntent).setAutoCancel(true);

		// When DeviceUtils.isMIUI() is true, a custom layout shows the market's launcher icon.
		// Otherwise that icon is drawn into the default contentView's icon slot after build.
		if (DeviceUtils.isMIUI()) {
			RemoteViews contentView = new RemoteViews(getPackageName(),
					R.layout.notification_bar_layout);

			contentView.setImageViewBitmap(
					R.id.notification_bar_image,
					drawable2Bitmap(marketPackageInfo.applicationInfo
							.loadIcon(getPackageManager())));
			contentView.setTextViewText(R.id.notification_bar_title, "超级计算器");
			contentView.setTextViewText(R.id.notification_bar_content,
					"全民都在用的计算神器, 立刻下载成为计算神人");
			mBuilder.setContent(contentView);
		}

		mNotification = mBuilder.build();
		if (!DeviceUtils.isMIUI()) {
			mNotification.contentView
					.setImageViewBitmap(
							android.R.id.icon,
							drawable2Bitmap(marketPackageInfo.applicationInfo
									.loadIcon(getPackageManager())));
		}

		// Runs on the main thread. After notify, the same contentView's icon slot is set back to
		// the bitmap decoded from iconRid.
		mHandle.post(new Runnable() {
			public void run() {
				mNotificationManager.notify(NOTIFICATION_ID, mNotification);
				mNotification.contentView.setImageViewBitmap(
						android.R.id.icon,
						BitmapFactory.decodeResource(getResources(), iconRid));
			}
		});
	}

	/**
	 * Returns a BitmapDrawable's own bitmap. A NinePatchDrawable is drawn at its intrinsic size
	 * into a new bitmap, RGB_565 if opaque and ARGB_8888 otherwise. Any other drawable type gives
	 * null.
	 */
	private Bitmap drawable2Bitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable instanceof NinePatchDrawable) {
			bitmap = Bitmap.createBitmap(
					drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(),
					drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
							: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * Matches package names case-insensitively. The fallback getPackageInfo repeats the same scan,
	 * so it finds nothing more.
	 */
	private boolean isIntalled(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();

		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
				return true;
		}

		return getPackageInfo(context, packageName) != null;
	}

	/**
	 * Returns the first installed package whose name matches case-insensitively, or null. A
	 * non-null result is how a market counts as present.
	 */
	private PackageInfo getPackageInfo(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();

		List<PackageInfo> pinfos = packageManager.getInstalledPackages(0);
		for (int i = 0; i < pinfos.size(); i++) {

			if (pinfos.get(i).packageName.equalsIgnoreCase(packageName))
				return pinfos.get(i);
		}

		return null;
	}
}
