package com.callanix.talent;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * 持有 WakeLock 的 IntentService：从收到启动命令到 doWakefulWork 做完，设备保持唤醒。
 */
public abstract class AbstractWakefulService extends IntentService {

	private static final String LOCK_NAME = "com.callanix.talent.AbstractWakefulService.Static";

	private static PowerManager.WakeLock mLockStatic = null;

	public AbstractWakefulService(String name) {
		super(name);
	}

	/**
	 * 在工作线程中执行，返回后释放 WakeLock。
	 */
	protected abstract void doWakefulWork(Intent intent);

	synchronized private static PowerManager.WakeLock getLock(Context context) {
		if (mLockStatic == null) {
			PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mLockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
			// 每个启动命令获取一次，每次工作完成释放一次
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
