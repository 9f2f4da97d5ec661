package com.callanix.talent.view;

import android.app.Activity;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * 界面框架Handler的登记表：每个 BaseActivity 创建时登记自己的 Handler，销毁时注销。
 */
public class UIHandler {

	private static UIHandler mInstance;

	private final Map<Handler, String> mHandlers = new HashMap<Handler, String>();

	private UIHandler() {
	}

	public synchronized static UIHandler getInstance() {
		if (mInstance == null) {
			mInstance = new UIHandler();
		}
		return mInstance;
	}

	public synchronized void register(Handler handler, Activity activity) {
		mHandlers.put(handler, activity.getClass().getName());
	}

	public synchronized void unRegisterHandler(Handler handler) {
		mHandlers.remove(handler);
	}
}
