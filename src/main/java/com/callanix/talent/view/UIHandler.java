/*
 * Lazily created process-wide registry mapping each registered Handler to its activity's class
 * name; all access to the map is synchronized on the single instance.
 */
package com.callanix.talent.view;

import android.app.Activity;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Handler registry: each BaseActivity registers its Handler on create, removes on destroy.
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
		// Registering the same Handler again just replaces its stored class name.
		mHandlers.put(handler, activity.getClass().getName());
	}

	public synchronized void unRegisterHandler(Handler handler) {
		mHandlers.remove(handler);
	}
}
