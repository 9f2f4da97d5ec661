/*
 * Hands a reset request to ClocksManager. IntentService runs onHandleIntent on one worker thread,
 * one intent at a time, so these resets run off the main thread and never overlap each other.
 */
package com.callanix.talent.service;

import android.app.IntentService;
import android.content.Intent;

import com.callanix.talent.clock.ClocksManager;

/**
 * Resets all clocks: missed ones ring or move to next time; others re-register.
 * Reason (boot, time change, upgrade, app start) is in INTENT_KEY_RESET_CLOCK_REASON.
 */
public class ResetAllClocksService extends IntentService {

	public static final String LOG_TAG = "ResetAllClocksService";
	public static final String INTENT_KEY_RESET_CLOCK_REASON = "INTENT_KEY_RESET_CLOCK_REASON";

	public ResetAllClocksService() {
		super(LOG_TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent gives an empty reason; an intent without the extra gives null.
		String reason = intent == null ? "" : intent.getStringExtra(INTENT_KEY_RESET_CLOCK_REASON);
		ClocksManager.getInstance().reSetAllClocks(this, reason);
	}
}
