/*
 * Keeps an ongoing foreground notification that shows the next enabled clock. onCreate corrects
 * clock times and then builds the bar if the notification preference is on. onStartCommand
 * recomputes the next clock on a background thread and then, on the main thread, updates the bar
 * or builds it. onDestroy removes the bar and starts the service again. A non-null
 * mNotificationManager marks that the bar exists. The reflected startForeground and stopForeground
 * methods are looked up once, when that manager is first obtained, and mNotification holds the
 * last built notification.
 */
package com.callanix.talent.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.callanix.talent.ZalveDorActivity;
import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.ThreadDispatcher;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.datetime.ClockTimeUtils;
import com.callanix.talent.common.sharedpreferences.CommonSharePreference;
import com.callanix.talent.common.utils.MLog;
import com.zalvedor.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 *       发Notification通知的Service
 */
public class ClockNotificationService extends Service
{
	
	public static final String LOG_TAG                   = "ClockNotificationService";
	public static final String INTENT_KEY_NOTIFICATION_ON_OFF = "INTENT_KEY_NOTIFICATION_ON_OFF";
	public static final String INTENT_ACTION_RESTART     = "com.callanix.talent.service.ClockNotificationService.INTENT_ACTION_RESTART";      
	/**
	 * One id is used for startForeground, notify and cancel, so every update replaces the same
	 * entry in the status bar.
	 */
	private final int          APP_NOTIFICATION          = 286331153;
	private final String CLOCK_TALENT_PACKAGE = "com.zalvedor";
	private final String CLOCK_TALENT_CLASS = "com.callanix.talent.ZalveDorActivity";
	private Notification               mNotification;
	private NotificationManager        mNotificationManager;
	/**
	 * A null method here means the lookup failed or never ran, and invokeMethod then does nothing.
	 */
	private Method                     mSetForeground;
	private Method                     mStartForeground;
	private Method                     mStopForeground;
	/**
	 * The argument arrays are reused on every call, and their sizes match the reflected
	 * signatures.
	 */
	private Object[]                   mSetForegroundArgs          = new Object[1];
	private Object[]                   mStartForegroundArgs        = new Object[2];
	private Object[]                   mStopForegroundArgs         = new Object[1];	
	/**
	 * Written by the background work in refreshNextClock and read by the main-thread work that
	 * follows it.
	 */
	private Clock mNextClock; 
	
	@SuppressWarnings("rawtypes")
	private final Class[] mStartForegroundSignature = new Class[]
	{int.class, Notification.class};
	
	@SuppressWarnings("rawtypes")
	private final Class[] mStopForegroundSignature = new Class[]
	{boolean.class};	
	/**
	 * Static, so it outlives a single service instance within the process; only onCreate assigns
	 * it.
	 */
	private static boolean mIsLastNotificationOn = true;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// createNotificationBar below reads the next enabled clock, so correcting the times first
		// means the bar shows corrected values.
		ZalveDorApp.checkAndResetTimeIndicator();  //必须放在前面，提前纠正闹钟的时间
		mIsLastNotificationOn = CommonSharePreference.isNotificationOn();
	    if(mIsLastNotificationOn) {
	    	createNotificationBar();
	    }
		
	}
	
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		refreshNextClock();
		// START_STICKY asks the system to recreate the service if it is killed, which runs
		// onCreate again.
		return START_STICKY;
    }
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Removing the bar before restarting lets the new instance's onCreate build a fresh one.
		stopNotification();
		//当整个Service被杀死时候，需要重启Notification Bar的服务
		restartService();	
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
    private void restartService() {
    	// Starts a new instance through the application context; its onCreate rebuilds the bar if
    	// the preference is still on.
    	Intent serviceIntent = new Intent(ZalveDorApp.getContext(), ClockNotificationService.class);
    	ZalveDorApp.getContext().startService(serviceIntent);
    }
	
	@SuppressWarnings(
	{"unchecked", "rawtypes"})
	public void createNotificationBar()
	{
		MLog.v(LOG_TAG, ".createNotificationBar()");
		// The preference is checked again because this also runs from refreshNextClock's
		// main-thread step, which may come after the setting changed.
		if(!CommonSharePreference.isNotificationOn()) {
			return;
		}		
		
		Clock nextClock = ClocksManager.getInstance().getNextEnabledClock();
		// With no enabled clock, mNotificationManager stays null until refreshNextClock finds a
		// next clock and builds the bar.
		if(nextClock == null) {
			return;
		}
		
		// A second call while the bar exists returns here, so startForeground runs only once per
		// bar; later updates go through notify in refreshNextClock.
		if(mNotificationManager == null) {
			mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			//New the set/stop foreground method
			try {
				// getMethod finds public methods that Service declares, which includes
				// startForeground(int, Notification) and stopForeground(boolean).
				mStartForeground    = getClass().getMethod("startForeground", mStartForegroundSignature);
				mStopForeground     = getClass().getMethod("stopForeground", mStopForegroundSignature);
			}
			catch (NoSuchMethodException e) {
				// With both methods null, startForegroundCompat falls back to posting with notify.
				mStartForeground = mStopForeground = null;
			}	
		} else {
			return;
		}
	
		// getNotification also stores its result in mNotification, and stopForegroundCompat checks
		// that field before acting.
		startForegroundCompat(this, APP_NOTIFICATION, getNotification(nextClock));
	}
	
	private void startForegroundCompat(Context context, int id, Notification n)
	{
		if (mStartForeground != null)
		{
			mStartForegroundArgs[0] = Integer.valueOf(id);
			mStartForegroundArgs[1] = n;
			invokeMethod(context, mStartForeground, mStartForegroundArgs);
		}
		else
		{
			mSetForegroundArgs[0] = Boolean.TRUE;
			invokeMethod(context, mSetForeground, mSetForegroundArgs);
			mNotificationManager.notify(id, n);
		}
	}

	
	//在当前进程中，关闭NotificationBar
	public void stopNotification()
	{
		MLog.v(LOG_TAG, "ClockNotificationService.stopNotification()");
		stopForegroundCompat(APP_NOTIFICATION);
	}
	
	private void stopForegroundCompat(int id)
	{
	    // If no bar was ever built, either field is null and there is nothing to stop.
	    if(mNotificationManager == null || mNotification == null) {
	    	return;
	    }
	    		
		if (mStopForeground != null)
		{
			// With true, stopForeground also removes the notification it was given.
			mStopForegroundArgs[0] = Boolean.TRUE;
			invokeMethod(this, mStopForeground, mStopForegroundArgs);
		}
		else
		{
			if(mNotificationManager != null) {
				// Fall back on the old API
				mNotificationManager.cancel(id);
			}
			
			if(mSetForegroundArgs != null) {
				mSetForegroundArgs[0] = Boolean.FALSE;
			}
			
			// Clearing the manager lets a later createNotificationBar go past its early return and
			// build the bar again.
			mNotificationManager = null;
			invokeMethod(this, mSetForeground, mSetForegroundArgs);
		}
	}
	
	private void invokeMethod(Context context, Method method, Object[] argus)
	{
		// mSetForeground is never looked up, so the fallback has no method to call.
		if (method == null) {
			return;
		}
		try
		{
			// The array is passed as the varargs argument list, so its length must match the
			// reflected signature.
			method.invoke(context, argus);
		}
		catch (InvocationTargetException e)
		{
			// Should not happen.
			Log.e("ClockKeepAliveService", "Unable to invoke" + method.getName(), e);
		}
		catch (IllegalAccessException e)
		{
			// Should not happen.
			Log.e("ClockKeepAliveService", "Unable to invoke" + method.getName(), e);
		}
	}	
	
	/**
	 * 在后台线程中，计算下一个要响的闹钟，计算完成之后，在主线程中刷新通知。
	 */
	public void refreshNextClock() {
		// When the preference is off, no work is done and any existing bar is left as it is.
		if(!CommonSharePreference.isNotificationOn()) {
			return;
		}
		new ThreadDispatcher().run(new ThreadDispatcher.BackgroundWork(){
			 @Override
			 public void run() {
				 // 计算所有闹钟并取得下一个要响的闹钟
				 mNextClock = ClocksManager.getInstance().getNextEnabledClock();
			 }
		 },
		 new ThreadDispatcher.MainThreadWork(){
			 @Override
			 public void run() { 
				 MLog.v(LOG_TAG, "ClockNotificationService.refreshNextClock()");
				 // An existing bar is updated, and a null mNextClock shows the "no next clock"
				 // text. Without a bar, one is built once there is a next clock.
				 if(mNotificationManager != null) {
					 mNotificationManager.notify(APP_NOTIFICATION, getNotification(mNextClock));
				 } else if(mNextClock != null) {
					 createNotificationBar();
				 }
			 }
		 }); 
	}
	
	/**
	 * Both branches build the same launcher intent and differ only in the component: the fixed
	 * package and class constants, or this app's package with ZalveDorActivity.
	 */
	private Notification getNotification(Clock clock) {
		//创建跳转界面的Intent(界面会停留在上次前台运行的界面)
		Intent notificationIntent;
		if(clock == null) { 
			notificationIntent = new Intent(Intent.ACTION_MAIN);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);		
			notificationIntent.setComponent(new ComponentName(CLOCK_TALENT_PACKAGE, CLOCK_TALENT_CLASS));
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		} else {
			notificationIntent = new Intent(Intent.ACTION_MAIN);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);		
			notificationIntent.setComponent(new ComponentName(getPackageName(), ZalveDorActivity.class.getName()));
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		int clockId = clock==null ? 0 : clock.getId();
		// The request code is the clock id, or 0 when there is no clock. With flags 0, a matching
		// existing PendingIntent is returned unchanged.
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), clockId, notificationIntent, 0);
		
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(getApplicationContext())
				.setSmallIcon(R.drawable.app_icon_notification)
				.setContentTitle(getDisplayTitle(clock))
				.setContentText(getDisplayStr(clock))
				.setContentIntent(contentIntent);
				
		mNotification = mBuilder.build();
		// Ongoing and no-clear flags keep the user from swiping the bar away.
		mNotification.flags |= (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR); //Make Notification cannot be deleted
   		return mNotification;
	}
	
	/**
	 * Builds the day-span text, then the HH:mm alert time, then two spaces; the app name is used
	 * when there is no clock.
	 */
	private String getDisplayTitle(Clock clock) {
		String ret;
		if(clock == null) {
			ret = getString(R.string.app_name);
		} else {
			StringBuffer sbTitle = new StringBuffer();
			//比较作弊的方式，减提前时间，加上延迟时间，看距离现在有多久，其实也可以根据提前时间（分钟）转换成小时
			ClockDateTime dtReal = new ClockDateTime(clock.getClockTime().getUTCTimeInMillis()-clock.getAheadTime()+clock.getAlertLaterTime());
			sbTitle.append(ClockTimeUtils.getDaySpanString(dtReal));
			sbTitle.append(clock.getClockAlertTime().toLocalString("HH:mm")); //此为未改变时间前的用户设置的时间。
			sbTitle.append("  ");
			ret = sbTitle.toString();
		}
		return ret;
	}
	
	private String getDisplayStr(Clock clock) {		
		
		return clock == null ?
						"没有下一个闹钟" :
						clock.getClockName()+"即将生效，点击可编辑闹钟";
	}	
}
