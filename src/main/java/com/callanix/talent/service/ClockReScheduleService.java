/*
 * Runs on the IntentService worker thread for each intent carrying a clock id. It moves that clock
 * to its next occurrence with doneClock and cancels the system notification posted under the same
 * id.
 */
package com.callanix.talent.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;

/**
 *  把指定闹钟重置到下一次，并清除它的系统通知
 */
public class ClockReScheduleService extends IntentService
{

	public static final String LOG_TAG = ClockReScheduleService.class.getName();
	public static final String INTENT_KEY_CLOCK_ID = "INTENT_KEY_CLOCK_ID";
	
	public ClockReScheduleService() {
		super(LOG_TAG);
		Log.v(LOG_TAG, "启动重置闹钟的service成功");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			// -1 is the default that marks a missing extra.
			int clockId = intent.getIntExtra(INTENT_KEY_CLOCK_ID, -1);
			if(clockId != -1) {
				Clock clock = ClocksManager.getInstance().getClockById(clockId);
				if(clock != null) {
					ClocksManager.getInstance().doneClock(clock, true);
					Log.v(LOG_TAG, "重置闹钟到下一次成功：" + clock.toString());
				}
				// The cancel runs even if the clock is gone, because the notification id equals
				// the clock id.
				NotificationUtils.cancelNotification(clockId); //清除系统通知
			} else {
				Log.v(LOG_TAG, "重置闹钟到下一次失败，数据库中找不到这个闹钟");
			}
		}
	}
}
