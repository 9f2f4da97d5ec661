/*
 * Thin static front over android.util.Log; the public DEBUG flag can be switched at run time by
 * any caller and gates only v.
 */
package com.callanix.talent.common.utils;

import android.util.Log;

/**
 * Log wrapper: verbose lines only while DEBUG is on; errors always.
 */
public class MLog {

	public static boolean DEBUG = true;

	public static void v(String tag, String msg) {
		if (DEBUG) {
			Log.v(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	/**
	 * @param isImportant marks an error worth keeping in the log buffer of a release build too.
	 */
	public static void e(String tag, String msg, boolean isImportant) {
		if (isImportant) {
			// Log.wtf writes at ASSERT priority rather than ERROR.
			Log.wtf(tag, msg);
		} else {
			Log.e(tag, msg);
		}
	}
}
