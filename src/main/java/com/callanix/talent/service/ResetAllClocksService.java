package com.callanix.talent.service;

import android.app.IntentService;
import android.content.Intent;

import com.callanix.talent.clock.ClocksManager;

/**
 * 重置所有闹钟：错过的闹钟重响或调到下一次，其余重新注册到系统。
 * 原因（开机、时间改变、升级、启动应用）放在 INTENT_KEY_RESET_CLOCK_REASON 中。
 */
public class ResetAllClocksService extends IntentService {

	public static final String LOG_TAG = "ResetAllClocksService";
	public static final String INTENT_KEY_RESET_CLOCK_REASON = "INTENT_KEY_RESET_CLOCK_REASON";

	public ResetAllClocksService() {
		super(LOG_TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String reason = intent == null ? "" : intent.getStringExtra(INTENT_KEY_RESET_CLOCK_REASON);
		ClocksManager.getInstance().reSetAllClocks(this, reason);
	}
}
