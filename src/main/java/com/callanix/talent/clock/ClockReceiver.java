package com.callanix.talent.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.service.ClockReceiverService;

public class ClockReceiver extends BroadcastReceiver {
    public static final String LOG_TAG = "ClockReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
		if (null == intent) {
			MLog.e(LOG_TAG, "Received Null Intent.");
            ClockEventManager.getInstatnce().UmEvent("receive_system_incorrect_clock", "原因", "收到空闹钟");
        } else {
            // -1 is the default for a missing extra. An alarm without a request code is only
            // logged and reported, and no service starts.
            int broadcastRequestCode = intent.getIntExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", -1);
            if (-1 == broadcastRequestCode) {
                MLog.e(LOG_TAG, "The received colock broadcast request code is not correct!");
                ClockEventManager.getInstatnce().UmEvent("receive_system_incorrect_clock", "原因", "闹钟无广播ID");
            } else {
                MLog.v(LOG_TAG, "ClockReceiver received broadcast and start service");
                // Passes the request code and the original broadcast action on unchanged to
                // ClockReceiverService.
                Intent clockReceiverServiceIntent = new Intent(context, ClockReceiverService.class);
                clockReceiverServiceIntent.putExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", broadcastRequestCode);
				clockReceiverServiceIntent.setAction(intent.getAction());
                context.startService(clockReceiverServiceIntent);
            }
        }
    }
}
