package com.callanix.talent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.callanix.talent.clock.ClockTemplateManager;
import com.callanix.talent.clock.MockClocks;
import com.callanix.talent.service.CheckThirdPartAppService;

/**
 * 应用初始化：第一次运行时生成默认闹钟组和示例闹钟，加载闹钟模板，启动第三方应用检查服务。
 * 初始化在后台线程中进行，完成后在主线程中回调 IFeedback。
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
	 * 延迟 delay 毫秒后在后台线程初始化，完成后在主线程中调用 feedback（可为 null）。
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
		// 第一次运行：默认闹钟组和示例闹钟
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		if (!preferences.getBoolean(KEY_IS_MOCK_CLOCKS_ADDED, false)) {
			MockClocks.mockClocks(context);
			preferences.edit().putBoolean(KEY_IS_MOCK_CLOCKS_ADDED, true).commit();
		}

		// 闹钟模板
		ClockTemplateManager.getInstatnce().load();

		// 第三方应用检查
		context.startService(new Intent(context, CheckThirdPartAppService.class));
	}
}
