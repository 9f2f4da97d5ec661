/*
 * Reads the user's stored city from current_city_table and holds that table's upgrade step.
 * getCityInfo works through ClockBaseDatabaseHelper on every call, so the singleton keeps no state
 * and ignores its context. The upgrade step reuses ClockDbUtils.addColumnIfMissing.
 */
package com.callanix.talent.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.callanix.talent.common.entity.CityInfo;

/**
 * The user's city, kept in current_city_table of clock.db.
 */
public class CurrentCityDbUtils {

    private static final String LOG_TAG = "CurrentCityDbUtils";

    public static final String TABLE_NAME_CURRENT_CITY = "current_city_table";
    public static final String COLUMN_CITY_ID = "cloumn_city_id";
    public static final String COLUMN_CITY_PROVINCE_PINYIN = "cloumn_city_province_pinyin";
    public static final String COLUMN_CITY_NAME_PINYIN = "cloumn_city_name_pinyin";
    public static final String COLUMN_CITY_IS_MANUAL_SELECTED = "cloumn_city_is_manual_selected";

    private static CurrentCityDbUtils mCurrentCityDbUtils;

    private CurrentCityDbUtils() {
    }

    public static synchronized CurrentCityDbUtils getInstance(Context context) {
        if (mCurrentCityDbUtils == null) {
            mCurrentCityDbUtils = new CurrentCityDbUtils();
        }
        return mCurrentCityDbUtils;
    }

    /**
     * The stored city, the last written one first, or null when none is stored.
     */
    public CityInfo getCityInfo() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = ClockBaseDatabaseHelper.getInstance().getReadableDatabase();
            // Sorts by city id, highest first, with a limit of 1, so when there are several rows
            // only the one with the largest id is read.
            cursor = db.query(TABLE_NAME_CURRENT_CITY, null, null, null, null, null,
                    COLUMN_CITY_ID + " DESC", "1");
            if (!cursor.moveToFirst()) {
                return null;
            }
            CityInfo cityInfo = new CityInfo();
            // Only the two pinyin names are copied; the id and the manual-selection flag are not
            // read.
            cityInfo.setProvinceNamePinYin(cursor.getString(cursor.getColumnIndex(COLUMN_CITY_PROVINCE_PINYIN)));
            cityInfo.setCityNamePinYin(cursor.getString(cursor.getColumnIndex(COLUMN_CITY_NAME_PINYIN)));
            return cityInfo;
        } catch (Exception e) {
            Log.e(LOG_TAG, "getCityInfo", e);
            // Errors report null, the same as an empty table.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Version 25 adds whether the user picked the city himself.
     */
    public static void upgradeDbFromV24ToV25(SQLiteDatabase db) {
        // Adds nothing when the table is absent or already has the column, so running the step
        // twice is harmless. The column is INTEGER with no default, so older rows hold NULL.
        ClockDbUtils.addColumnIfMissing(db, TABLE_NAME_CURRENT_CITY, COLUMN_CITY_IS_MANUAL_SELECTED, "INTEGER");
    }
}
