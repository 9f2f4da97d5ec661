/*
 * Adds clock groups to clock_group_table and checks whether a group name is stored. Both public
 * add methods funnel into one private insert that differs only in the conflict algorithm, keyed on
 * the group name, which is the table's primary key. Every call gets the database from
 * ClockBaseDatabaseHelper, so the singleton holds no state and ignores its context.
 */
package com.callanix.talent.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.callanix.talent.clock.entity.ClockGroup;

/**
 * The clock groups, kept in clock_group_table of clock.db.
 */
public class ClockGroupDbUtils {

    private static final String LOG_TAG = "ClockGroupDbUtils";

    public static final String TABLE_NAME_CLOCK_GROUP = "clock_group_table";
    public static final String COLUMN_CLOCK_GROUP_NAME = "clock_group_name";
    public static final String COLUMN_CLOCK_GROUP_WEIGHT = "clock_group_weight";
    public static final String COLUMN_CLOCK_GROUP_NOTE = "clock_group_note";

    private static ClockGroupDbUtils mClockGroupDbUtils;

    private ClockGroupDbUtils() {
    }

    public static synchronized ClockGroupDbUtils getInstance(Context context) {
        if (mClockGroupDbUtils == null) {
            mClockGroupDbUtils = new ClockGroupDbUtils();
        }
        return mClockGroupDbUtils;
    }

    /**
     * Adds a group of that name. An existing group is replaced when isReplace is set and kept
     * otherwise. True when a row was written.
     */
    public boolean addClockGoup(String clockGroupName, boolean isReplace) {
        // With CONFLICT_IGNORE an existing name leaves the row untouched and insertWithOnConflict
        // returns -1, so this reports false for a kept group.
        ClockGroup clockGroup = new ClockGroup(clockGroupName);
        return addClockGoup(clockGroup, isReplace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Adds the group, replacing one of the same name.
     */
    public boolean addClockGoup(ClockGroup clockGroup) {
        return addClockGoup(clockGroup, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * All three fields are written, so a REPLACE also overwrites the weight and note of the
     * existing group; any exception is logged and reported as false.
     */
    private boolean addClockGoup(ClockGroup clockGroup, int conflictAlgorithm) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CLOCK_GROUP_NAME, clockGroup.getClockGroupName());
        values.put(COLUMN_CLOCK_GROUP_WEIGHT, clockGroup.getClockGroupWeight());
        values.put(COLUMN_CLOCK_GROUP_NOTE, clockGroup.getClockGroupNote());
        try {
            SQLiteDatabase db = ClockBaseDatabaseHelper.getInstance().getWritableDatabase();
            return db.insertWithOnConflict(TABLE_NAME_CLOCK_GROUP, null, values, conflictAlgorithm) != -1;
        } catch (Exception e) {
            Log.e(LOG_TAG, "addClockGoup", e);
            return false;
        }
    }

    public boolean isGroupExist(String clockGroupName) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = ClockBaseDatabaseHelper.getInstance().getReadableDatabase();
            cursor = db.query(TABLE_NAME_CLOCK_GROUP, new String[] {COLUMN_CLOCK_GROUP_NAME},
                    COLUMN_CLOCK_GROUP_NAME + " = ?", new String[] {clockGroupName}, null, null, null);
            // Only the name column is selected, and since the name is the primary key the count is
            // 0 or 1. Errors report false, as if the group were absent.
            return cursor.getCount() > 0;
        } catch (Exception e) {
            Log.e(LOG_TAG, "isGroupExist", e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
