/*
 * Broadcast receiver for the resend alarm set by SocialClockTool.scheduleResendInAndroidSystem. It
 * takes the pending post text from the "content" extra and hands it back to
 * SocialClockTool.shareContent as a retry.
 */
package com.callanix.talent.clock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.callanix.talent.clock.social.SocialClockTool;
import com.callanix.talent.common.utils.StrUtils;

public class SocialClockCheckReceiver extends BroadcastReceiver {
	/**
	 * Must stay identical to the action string built in scheduleResendInAndroidSystem, which uses
	 * its own copy of this value.
	 */
	public static final String ACTION_CHECK_UNSEND_WEIBO = "com.callanix.talent.clock.SocialClock.CHECK_UNSEND_WEIBO";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("SocialClockCheckReceiver", "onReceive");

		if (intent != null) {
			String content = intent.getStringExtra("content");
			// A missing or empty extra is dropped, so no empty post is ever attempted.
			if (!StrUtils.isEmpty(content)) {
				// retry=true makes a successful post be logged as a background-retry success.
				SocialClockTool.shareContent(content, true);
			}
		}
	}

}
