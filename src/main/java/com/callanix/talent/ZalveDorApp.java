package com.callanix.talent;

import java.io.File;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;


/**
 * The application: keeps the context for the static look-ups and the app's data directories.
 */
public class ZalveDorApp extends Application {

	public static final String BROADCAST_ADJUST_TIME_VIEW_STOP_SCROLL = "com.callanix.talent.ZalveDorApp.BROADCAST_ADJUST_TIME_VIEW_STOP_SCROLL";

	private static final String PREF_NAME = "zalvedor_app";
	private static final String PREF_KEY_TIME_INDICATOR = "time_indicator";

	/** A wall clock that moved this much against the elapsed time has been set. */
	private static final long TIME_JUMP_TOLERANCE_MILLIS = 60 * 1000;

	// All directories end with "/", callers append file names directly.
	public static String DIR_CLOCK_SOUNDS;
	public static String DIR_CLOCK_TEMPLATE;
	public static String DIR_CLOCK_TEMP;
	public static String CLOCK_TEMPLATE_INDEX_FILE_PATH;
	public static String CLOCK_TEMPLATE_TEMP_INDEX_FILE_PATH;

	public static boolean IsClockAlertActivityShowing = false;

	private static Context mContext;
	private static boolean mHasNewAddedClock = false;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		initDirs(this);
	}

	private static void initDirs(Context context) {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		String root = base.getAbsolutePath() + "/clock/";
		DIR_CLOCK_SOUNDS = root + "sounds/";
		DIR_CLOCK_TEMPLATE = root + "template/";
		DIR_CLOCK_TEMP = root + "temp/";
		CLOCK_TEMPLATE_INDEX_FILE_PATH = DIR_CLOCK_TEMPLATE + "index.json";
		CLOCK_TEMPLATE_TEMP_INDEX_FILE_PATH = DIR_CLOCK_TEMP + "index.json";
		new File(DIR_CLOCK_SOUNDS).mkdirs();
		new File(DIR_CLOCK_TEMPLATE).mkdirs();
		new File(DIR_CLOCK_TEMP).mkdirs();
	}

	public static Context getContext() {
		return mContext;
	}

	public static String getStringByResId(int resId) {
		return mContext.getResources().getString(resId);
	}

	public static int getColorByResId(int resId) {
		return mContext.getResources().getColor(resId);
	}

	public static String getAppVersion() {
		String version = null;
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			version = null;
		}
		return version;
	}

	public static boolean isXiaomiDevice() {
		return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/** Set by the add screens when they have saved a new clock. */
	public static void setHasNewAddedClock(boolean hasNewAddedClock) {
		mHasNewAddedClock = hasNewAddedClock;
	}

	/**
	 * The indicator is the wall clock minus the time since boot. It stays the same while time runs
	 * normally and changes when the wall clock is set. Returns true when it has changed since the
	 * last call (or the last boot), and stores the current one.
	 */
	public static boolean checkAndResetTimeIndicator() {
		long indicator = System.currentTimeMillis() - SystemClock.elapsedRealtime();
		SharedPreferences prefs = getPreferences();
		boolean isChanged = false;
		if (prefs.contains(PREF_KEY_TIME_INDICATOR)) {
			long last = prefs.getLong(PREF_KEY_TIME_INDICATOR, indicator);
			isChanged = Math.abs(indicator - last) > TIME_JUMP_TOLERANCE_MILLIS;
		}
		prefs.edit().putLong(PREF_KEY_TIME_INDICATOR, indicator).commit();
		return isChanged;
	}

	private static SharedPreferences getPreferences() {
		return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
