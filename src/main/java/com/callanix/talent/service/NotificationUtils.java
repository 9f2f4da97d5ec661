/*
 * Static helpers for the status bar. They keep the persistent bar service in step with the next
 * enabled clock, and post or cancel per-clock notifications. nextClock and lastNextClock are
 * computed when the class first loads. refreshNotification compares only whether each is present.
 * When presence changes, onOffNotification stops and restarts ClockNotificationService so it runs
 * onCreate again. Otherwise a plain startService makes it refresh in onStartCommand. The
 * showNotification overloads all lead to the six-argument form, which picks an activity or service
 * PendingIntent keyed by the notification id.
 */
package com.callanix.talent.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.ThreadDispatcher;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.view.widget.WidgetRefreshUtils;
import com.zalvedor.R;

/**
 * 关于系统Notification相关的类
 * 1. 响闹钟的通知
 * 2. 常驻闹钟Notification Bar
 * 3. 桌面Widget
 */
public class NotificationUtils {
	
	/**
	 * Set by the background work in refreshNotification and read on the main thread afterwards.
	 */
	private static Clock nextClock = ClocksManager.getInstance().getNextEnabledClock();
	private static Clock lastNextClock = nextClock;
	public static void refreshNotification() {
		 new ThreadDispatcher().run(new ThreadDispatcher.BackgroundWork(){
			 @Override
			 public void run() {
				 // 计算所有闹钟并取得下一个要响的闹钟
				 nextClock = ClocksManager.getInstance().getNextEnabledClock();
			 }
		 },
		 new ThreadDispatcher.MainThreadWork(){
			 @Override
			 public void run() {
				 // Only null versus non-null is compared. Going from no clock to some clock, or
				 // the reverse, restarts the service. Going from clock A to clock B only sends
				 // startService.
				 if((nextClock ==null && lastNextClock !=null) || (nextClock !=null && lastNextClock ==null)) {
					 onOffNotification();
				 } else {
					 Intent serviceIntent = new Intent(ZalveDorApp.getContext(), ClockNotificationService.class);
					 ZalveDorApp.getContext().startService(serviceIntent);
				 }
				 // Recorded after either branch, so the next call compares against this result.
				 lastNextClock = nextClock;
			 }
		 });
		 //更新Widget
		 WidgetRefreshUtils.refreshWidget();
	}
	
	public static void onOffNotification() {
		// Stores the current next clock so the following refreshNotification compares against it.
		lastNextClock = ClocksManager.getInstance().getNextEnabledClock();
		Intent serviceIntent = new Intent(ZalveDorApp.getContext(), ClockNotificationService.class);
		// Stopping runs onDestroy, which removes the bar; starting again runs onCreate, which
		// rereads the notification preference.
		ZalveDorApp.getContext().stopService(serviceIntent);
		ZalveDorApp.getContext().startService(serviceIntent);
		//更新Widget
		WidgetRefreshUtils.refreshWidget();
	}

	/**
	 * 取消指定的Notification
	 * 
	 * @param notificationId  Notification 的id
	 */
	public static void cancelNotification(int notificationId) {
		NotificationManager mNotifyMgr = (NotificationManager) ZalveDorApp
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.cancel(notificationId);
	}

	/**
	 * 显示通知（Notification）
	 * @param intent           Notification 的响应要执行的Intent
	 * @param title            Notification 的Title
	 * @param message          Notification 的消息
	 * @param notificationId   Notification Id
	 * @param hasSound         是否需要有声音
	 * @param isStartServiceWhenClockNotification  是否是启动服务，如果是true，则启动服务，否则是启动Activity
	 */
	public static void showNotification(Intent intent, String title,
			String message, int notificationId, boolean hasSound,
			boolean isStartServiceWhenClockNotification) {
		Context context = ZalveDorApp.getContext();
		PendingIntent pendingIntent;
		if (isStartServiceWhenClockNotification) {
			// The request code is the notification id, so each clock gets its own PendingIntent.
			// FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same code.
			pendingIntent = PendingIntent.getService(context, notificationId,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			pendingIntent = PendingIntent.getActivity(context, notificationId,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setSmallIcon(R.drawable.app_icon_notification);
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(message);
		mBuilder.setContentIntent(pendingIntent);
		// Tapping the notification also removes it.
		mBuilder.setAutoCancel(true);
		if (hasSound) {
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mBuilder.setSound(soundUri);
		}
		NotificationManager mNotifyMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifyMgr.notify(notificationId, mBuilder.build());
	}

	/**
	 * 显示通知（Notification），并且默认isStartServiceWhenClockNotification==false，不启动服务
	 * @param intent           Notification 的响应要执行的Intent
	 * @param title            Notification 的Title	
	 * @param message          Notification 的消息
	 * @param notificationId   Notification Id
	 * @param hasSound         是否需要有声音
	 */
	public static void showNotification(Intent intent, String title,
			String message, int notificationId, boolean hasSound) {
		// Defaults to an activity PendingIntent.
		showNotification(intent, title, message, notificationId, hasSound,
				false);
	}

	public static void showNotification(Intent intent, String title,
			String message, int nid) {
		// Defaults to playing the sound and opening an activity.
		showNotification(intent, title, message, nid, true, false);
	}
	
}
