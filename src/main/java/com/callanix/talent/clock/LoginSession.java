package com.callanix.talent.clock;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.callanix.talent.clock.entity.User;
import com.callanix.talent.common.database.ClockBaseDatabaseHelper;

/**
 * The local user kept in the user_info table of clock.db. There is one row; it is written the
 * first time the user is updated.
 */
public class LoginSession {

    private static final String LOG_TAG = "LoginSession";

    private static final String TABLE_NAME_USER_INFO = "user_info";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_CLOCK_ENABLE_AMOUNT = "clock_enable_amount";

    private static LoginSession mLoginSession;

    private LoginSession() {
    }

    public static synchronized LoginSession getInstance() {
        if (mLoginSession == null) {
            mLoginSession = new LoginSession();
        }
        return mLoginSession;
    }

    /**
     * The stored user, or a new one with no row yet.
     */
    public User getUserInfo() {
        User user = new User();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = ClockBaseDatabaseHelper.getInstance().getReadableDatabase();
            cursor = db.query(TABLE_NAME_USER_INFO, new String[] {COLUMN_ID, COLUMN_CLOCK_ENABLE_AMOUNT},
                    null, null, null, null, COLUMN_ID + " ASC", "1");
            if (cursor.moveToFirst()) {
                user.setId(cursor.getLong(0));
                user.setClockEnableAmount(cursor.getInt(1));
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "getUserInfo", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return user;
    }

    /**
     * Writes the user's row, adding it when the user has none yet.
     */
    public boolean updateUserInfo(User user) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CLOCK_ENABLE_AMOUNT, user.getClockEnableAmount());
        try {
            SQLiteDatabase db = ClockBaseDatabaseHelper.getInstance().getWritableDatabase();
            if (user.getId() > 0) {
                return db.update(TABLE_NAME_USER_INFO, values, COLUMN_ID + " = ?",
                        new String[] {String.valueOf(user.getId())}) > 0;
            }
            long id = db.insert(TABLE_NAME_USER_INFO, null, values);
            user.setId(id);
            return id != -1;
        } catch (Exception e) {
            Log.e(LOG_TAG, "updateUserInfo", e);
            return false;
        }
    }
}
