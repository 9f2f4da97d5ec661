package com.callanix.talent;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * IntentService holding a WakeLock: device stays awake from start until doWakefulWork ends.
 */
public abstract class AbstractWakefulService extends IntentService {

	private static final String LOCK_NAME = "com.callanix.talent.AbstractWakefulService.Static";

	private static PowerManager.WakeLock mLockStatic = null;

	public AbstractWakefulService(String name) {
		super(name);
	}

	/**
	 * Runs on a worker thread; WakeLock released after.
	 */
	protected abstract void doWakefulWork(Intent intent);

	synchronized private static PowerManager.WakeLock getLock(Context context) {
		if (mLockStatic == null) {
			PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mLockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
			// Acquired per start, released per finished work
			mLockStatic.setReferenceCounted(true);
		}
		return mLockStatic;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		getLock(getApplicationContext()).acquire();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			if (intent != null) {
				doWakefulWork(intent);
			}
		} finally {
			PowerManager.WakeLock lock = getLock(getApplicationContext());
			if (lock.isHeld()) {
				lock.release();
			}
		}
	}
}
