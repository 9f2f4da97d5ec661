package com.callanix.talent.view.main;

import android.os.Handler;
import android.os.Looper;

/**
 * 主界面的刷新入口：任何线程都可以调用，刷新在主线程中进行；主界面不在时什么也不做。
 */
public class MainScreenUIHandler {

	private static MainScreenUIHandler mInstance;

	private ZalveDorMainActivity mMainActivity;

	private MainScreenUIHandler() {
	}

	public synchronized static MainScreenUIHandler getInstance() {
		if (mInstance == null) {
			mInstance = new MainScreenUIHandler();
		}
		return mInstance;
	}

	synchronized void register(ZalveDorMainActivity activity) {
		mMainActivity = activity;
	}

	synchronized void unRegister(ZalveDorMainActivity activity) {
		if (mMainActivity == activity) {
			mMainActivity = null;
		}
	}

	/**
	 * 重新读取今天的历史闹钟和未来的闹钟，刷新主界面列表。
	 */
	public void refreshMainScreenClocksList() {
		post(false);
	}

	/**
	 * 刷新列表并回到今天（列表顶部）。
	 */
	public void goTodayClick() {
		post(true);
	}

	private void post(final boolean isGoToday) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ZalveDorMainActivity activity;
				synchronized (MainScreenUIHandler.this) {
					activity = mMainActivity;
				}
				if (activity != null && !activity.isFinishing()) {
					activity.refreshClocksList(isGoToday);
				}
			}
		});
	}
}
