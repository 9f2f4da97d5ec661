/*
 * Sends refresh requests from any thread to the registered main activity, on the main thread. The
 * activity registers in onCreate and unregisters in onDestroy. Each request posts a task that
 * reads the registered activity under the instance lock. The request is dropped if no activity is
 * registered or the registered one is finishing.
 */
package com.callanix.talent.view.main;

import android.os.Handler;
import android.os.Looper;

/**
 * Main screen refresh: callable from any thread, runs on main thread; no-op if screen absent.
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
		// Only the activity that registered can clear the slot. A late onDestroy from an older
		// instance therefore cannot unregister a newer one.
		if (mMainActivity == activity) {
			mMainActivity = null;
		}
	}

	/**
	 * Reloads today's history and upcoming clocks into the main list.
	 */
	public void refreshMainScreenClocksList() {
		post(false);
	}

	/**
	 * Refreshes and scrolls to today (list top).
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
