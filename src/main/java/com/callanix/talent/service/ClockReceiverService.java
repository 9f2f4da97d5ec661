/*
 * Handles alarm broadcasts delivered as intents to a wakeful service. doWakefulWork validates the
 * request code and the action, and reports each bad case as an event. It then loads the clock by
 * that code, records how late the alarm is, hands the clock to processAlertClock and bumps the
 * user's enabled-clock count. processAlertClock has two paths. For clocks whose notification mode
 * is "nbar", it posts notifications, fetching their text over REST when needed, then marks the
 * clock done and refreshes the main list. For other clocks, it restarts the klaxon service and
 * opens the alert activity.
 */
package com.callanix.talent.service;

import android.content.Intent;

import com.callanix.talent.AbstractWakefulService;
import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.clock.ClockKlaxonService;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.LoginSession;
import com.callanix.talent.clock.addintimer.Addintimer;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.User;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.http.AsyncRestLoader;
import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.common.utils.RestClockUtils;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.alert.ClockAlertActivity;
import com.callanix.talent.view.detail.ClockShowActivity;
import com.callanix.talent.view.main.MainScreenUIHandler;
import com.zalvedor.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * <h1>闹钟接收器服务</h1>
 * <br/>
 * 接收到响闹钟的广播后，大多数的工作我们都放在这个异步任务<b>ClockReceiverService</b>里面做
 *  <ol>
 *  <li>通知栏模式的闹钟，显示系统通知</li>
 *  <li>其他闹钟，显示当前闹钟界面，震动和提醒闹钟声</li>
 *  </ol>
 *      
 */
public class ClockReceiverService extends AbstractWakefulService
{
	
	public static final  String LOG_TAG = "ClockReceiverService";
	public static final long ALERT_LATER_TIME_INTERVAL_Milles = 5 * 60 * 1000;

	public ClockReceiverService() {
		super(LOG_TAG);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void doWakefulWork(Intent intent) {
		MLog.v(LOG_TAG, "ClockReceiverService.onHandleIntent");
		//接收到广播
		int broadcastRequestCode = intent.getIntExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", -1);
		if(broadcastRequestCode == -1){
			MLog.e(LOG_TAG, "The received colock broadcast request code is not correct!");
			ClockEventManager.getInstatnce().UmEvent("receive_system_incorrect_clock", "原因", "闹钟无广播ID");
			return;
		}
		//收到广播
		String action = intent.getAction();
		if(StrUtils.isEmpty(action)) {
			ClockEventManager.getInstatnce().UmEvent("receive_system_incorrect_clock", "原因", "没有ACTION");
		} else if("com.callanix.talent.clock.ClocksManager.CLOCK_ALERT_ACTION".equals(action) == false) {
			MLog.e(LOG_TAG, "Should not receive the incorrect ACTION: " + action, true);
			ClockEventManager.getInstatnce().UmEvent("receive_system_incorrect_clock", "原因", "错误ACTION");
		} else {
			ClockEventManager.getInstatnce().UmEvent("receive_system_clock");
			//如果闹钟不存在，则直接返回
			Clock clock = ClocksManager.getInstance().getClockById(broadcastRequestCode);
			if(clock == null) {
				MLog.e(LOG_TAG, "The received clock have been removed, broadcast id: " + broadcastRequestCode, true);
				ClockEventManager.getInstatnce().UmEvent("receive_system_incorrect_clock", "原因", "找不到广播ID");
			} else {
				//闹钟真正响的时间，和闹钟应该响起的时间，有多少的相差
				int dif = (int)((ClockDateTime.now().getLocalTimeInMillis() - clock.getClockAlertTime().getLocalTimeInMillis()) / (1000 * 60));
				if(dif >= 1)
				{
					HashMap<String, String> eventMap = new HashMap<String, String>();
					eventMap.put("相差时间", "" + dif);
					ClockEventManager.getInstatnce().UmEvent("receive_system_clock_ex_time", eventMap);
					MLog.v(LOG_TAG, "相差时间 " + dif + " 分钟");
				}
				// Passing true here sets the later-time dialog extra for the alert activity.
				processAlertClock(clock, true);
				User user = LoginSession.getInstance().getUserInfo();
				// The count is incremented whichever branch processAlertClock takes, including
				// when it finds the clock missing.
				user.setClockEnableAmount(user.getClockEnableAmount()+1);
				LoginSession.getInstance().updateUserInfo(user);
				//统计收到闹钟的事件
				ClockEventManager.getInstatnce().addClockEvent(4, "");
			}
		}
	}
	
	private void processAlertClock(final Clock clock, boolean isNeedSound){
		//检查闹钟是否还存在
		boolean isClockExist = ClocksManager.getInstance().isClockExist(clock.id);
		if(!isClockExist){
			//有可能被删除了，很少会走到这里
			MLog.e(LOG_TAG, "The clock can't be found in db, broadcast id: " + clock.getBroadcastRequestCode(), true);	
			ClockEventManager.getInstatnce().UmEvent("receive_system_incorrect_clock", "原因", "前置检查找不到闹钟");
		} else if(clock.getNotificationMode().equals("nbar") ) {
			final Intent intent = new Intent(getApplicationContext(), ClockShowActivity.class);
			intent.putExtra("ClockDetailActivity.KEY_CLOCK_UU_ID", clock.id);
			
			// The clock's action is run before any notification is posted.
			Addintimer addintimer = Addintimer.getAddintimerByPro(clock.getClockAction());
			if(addintimer != null){
				addintimer.runAction(getApplicationContext());
			}
			
			// The REST fetch below happens only when the clock has a note and isClockRestURL is
			// true; otherwise a single fixed notification is posted.
			if(StrUtils.isEmpty(clock.getClockNote()) || !clock.isClockRestURL()){
				String title;
				if(addintimer != null && !StrUtils.isEmpty(addintimer.getNotificationTitle())){
					title = addintimer.getNotificationTitle();
				}else{
					title = clock.getClockName()+"已生效";
				}
				// Notification id equals the clock id, so ClockReScheduleService can cancel it.
				// The four-argument overload plays a sound.
				NotificationUtils.showNotification(intent, getString(R.string.app_name), title, clock.getId());
				// Here doneClock is passed false, while ClockReScheduleService passes true.
				ClocksManager.getInstance().doneClock(clock, false);
				MainScreenUIHandler.getInstance().refreshMainScreenClocksList();
			}else{
				// A placeholder is posted first. The callback later replaces it under the same id
				// without sound, with either the fetched text or a failure message.
				NotificationUtils.showNotification(intent, clock.getClockName(), getString(
						R.string.clock_alert_activity_note_getting), clock.getId());
				new AsyncRestLoader().loadRestForClock(clock, new AsyncRestLoader.RestCallback(){
					@Override
					public void loadedEnd(JSONObject json) {
						String notification=RestClockUtils.getNotificationFromJson(json);
						if(!StrUtils.isEmpty(notification)){
							NotificationUtils.showNotification(intent, clock.getClockName(), notification, clock.getId(), false);
							// The fetched text is saved on the clock only when it is non-empty.
							clock.setRestNotification(notification);
							clock.update();
						}else{
							NotificationUtils.showNotification(intent, clock.getClockName(), ClockReceiverService.this.getString(
									R.string.clock_alert_activity_note_get_failed), clock.getId(), false);
						}
						// The clock is marked done only after the load ends, in both the success
						// and failure branches.
						ClocksManager.getInstance().doneClock(clock, false);
						MainScreenUIHandler.getInstance().refreshMainScreenClocksList();
					}
				});
			}
		} else {
			//先停掉正在响闹钟，再响新的闹钟
			Intent startServiceIntent = new Intent(ZalveDorApp.getContext(),ClockKlaxonService.class);
			stopService(startServiceIntent);
			// The clock travels as a serializable extra to the newly started klaxon service.
			startServiceIntent.putExtra("KEY_SERIALIZABLED_CLOCK", clock);
			startService(startServiceIntent);
			//然后，显示闹钟主界面
			Intent clockAlertActivity = new Intent(ZalveDorApp.getContext(), ClockAlertActivity.class);
			//传递参数，时候需要显示延迟闹钟对话框界面
			clockAlertActivity.putExtra("DIALOG_ID_SELECT_ALERT_LATER_TIME", isNeedSound);
			// The alert activity receives the clock id under the same key as the incoming
			// broadcast.
			clockAlertActivity.putExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", clock.getId());
			clockAlertActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | clockAlertActivity.getFlags());
			ZalveDorApp.getContext().startActivity(clockAlertActivity);
			MLog.v(LOG_TAG, "闹钟响起,弹出闹钟提醒界面，并触发闹铃和震动。 " + clock.getClockName());
			
			try{
				//一秒之后释放Service
				Thread.sleep(1000);
			}catch(Exception e){
				MLog.e(LOG_TAG, "processAlertClock, wait 5 seconds error!", e);
			}
		}
	}

}
