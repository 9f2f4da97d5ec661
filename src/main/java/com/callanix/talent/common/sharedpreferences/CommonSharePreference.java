/*
 * Static accessors over one private SharedPreferences file for app-wide flags. Each call fetches
 * the preferences through the application context, so this class keeps no state. Writes use
 * commit, which saves synchronously before returning.
 */
package com.callanix.talent.common.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.callanix.talent.ZalveDorApp;

/**
 * The app's own settings and one-time flags.
 */
public class CommonSharePreference {

	private static final String PREF_NAME = "common_settings";

	private static final String KEY_NOTIFICATION_ON = "notification_on";
	private static final String KEY_TERMS_OF_USE_SHOWED = "terms_of_use_showed";
	private static final String KEY_ADDED_VALENTINE_CLOCKS = "added_valentine_clocks";

	private static SharedPreferences getPreferences() {
		return ZalveDorApp.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** The ongoing notification of the next clock is on unless switched off. */
	public static boolean isNotificationOn() {
		// A missing key counts as on, so a fresh install shows the notification.
		return getPreferences().getBoolean(KEY_NOTIFICATION_ON, true);
	}

	public static boolean isTermsOfUseShowed() {
		return getPreferences().getBoolean(KEY_TERMS_OF_USE_SHOWED, false);
	}

	public static void saveTermsOfUseShowed(boolean isShowed) {
		// commit blocks until the value is written, so the flag is saved before the next step
		// runs.
		getPreferences().edit().putBoolean(KEY_TERMS_OF_USE_SHOWED, isShowed).commit();
	}

	public static void saveAddedValentineClocks(boolean isAdded) {
		getPreferences().edit().putBoolean(KEY_ADDED_VALENTINE_CLOCKS, isAdded).commit();
	}
}
