/*
 * Opens "clock_template.db" through SQLiteAssetHelper, which copies a database packaged in the
 * app's assets instead of building tables in code. getInstance shares one helper, and check opens
 * and closes a separate one.
 */
package com.callanix.talent.common.database;

import android.content.Context;

import com.callanix.talent.ZalveDorApp;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class ClockTemplateDatabaseHelper extends SQLiteAssetHelper {
	private static ClockTemplateDatabaseHelper mClockTemplateDatabaseHelper;
	/**
	 * Synchronized, so concurrent first calls still create only one shared helper.
	 */
	public static synchronized ClockTemplateDatabaseHelper getInstance() {
		if (mClockTemplateDatabaseHelper == null) {
			mClockTemplateDatabaseHelper = new ClockTemplateDatabaseHelper(ZalveDorApp.getContext());
		}
		
		return mClockTemplateDatabaseHelper;
	}
	
	private static final String DATABASE_NAME = "clock_template.db";
    private static final int DATABASE_VERSION = 28;

    private ClockTemplateDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        
        // With forced upgrade, a stored version below 28 makes SQLiteAssetHelper replace the local
        // file with the packaged copy, discarding local changes.
        setForcedUpgrade();
    }
    
    /**
     * Opening for writing and reading makes SQLiteAssetHelper copy or replace the file if needed.
     * Any exception is only printed.
     */
    public static void check() {
		try {
			ClockTemplateDatabaseHelper db = new ClockTemplateDatabaseHelper(
					ZalveDorApp.getContext());
			db.getWritableDatabase();
			db.getReadableDatabase();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
