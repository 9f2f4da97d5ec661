package com.callanix.talent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.callanix.talent.clock.ClockTemplateManager;
import com.callanix.talent.clock.MockClocks;
import com.callanix.talent.common.database.ClockTemplateDatabaseHelper;
import com.callanix.talent.service.CheckThirdPartAppService;

/**
 * App init: on first run adds default groups and sample clocks; loads templates; starts the third-party app check.
 * Runs on a background thread, then calls IFeedback on the main thread.
 */
public class AppInitUtil {

	public static final String LOG_TAG = "AppInitUtil";

	private static final String PREFERENCE_NAME = "app_init";
	private static final String KEY_IS_MOCK_CLOCKS_ADDED = "KEY_IS_MOCK_CLOCKS_ADDED";

	private static AppInitUtil mInstance;

	private AppInitUtil() {
	}

	public synchronized static AppInitUtil getInstance() {
		if (mInstance == null) {
			mInstance = new AppInitUtil();
		}
		return mInstance;
	}

	/**
	 * Inits in background after delay ms, then calls feedback (may be null) on the main thread.
	 */
	public void startInitAppThread(final IFeedback feedback, final long delay) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (delay > 0) {
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						Log.w(LOG_TAG, "Init delay interrupted");
					}
				}
				int result = 0;
				String desc = "init done";
				try {
					initApp(ZalveDorApp.getContext());
				} catch (Exception e) {
					Log.e(LOG_TAG, "Init app error", e);
					result = -1;
					desc = e.toString();
				}
				if (feedback != null) {
					final int finalResult = result;
					final String finalDesc = desc;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							feedback.processFeedback(finalResult, finalDesc, true, null);
						}
					});
				}
			}
		}, LOG_TAG).start();
	}

	private synchronized void initApp(Context context) {
		// First run: default groups and sample clocks
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		if (!preferences.getBoolean(KEY_IS_MOCK_CLOCKS_ADDED, false)) {
			MockClocks.mockClocks(context);
			preferences.edit().putBoolean(KEY_IS_MOCK_CLOCKS_ADDED, true).commit();
		}

		// Clock templates: the bundled template database first, then the template files
		ClockTemplateDatabaseHelper.check();
		ClockTemplateManager.getInstatnce().load();

		// Third-party app check
		context.startService(new Intent(context, CheckThirdPartAppService.class));
	}
}
