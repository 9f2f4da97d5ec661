/*
 * Reads and updates rows of recommend_clock, one per template, keyed by template_id.
 * getRecommednClockByTemplateId maps a row's columns onto a RecommendClock, and
 * updateRecommendClock writes such an object's fields back to the row of its template id. Both
 * work through ClockBaseDatabaseHelper on each call, so the singleton keeps no state and ignores
 * its context.
 */
package com.callanix.talent.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.callanix.talent.clock.entity.RecommendClock;

/**
 * The recommended templates, kept in recommend_clock of clock.db.
 */
public class RecommendClockUtils {

    private static final String LOG_TAG = "RecommendClockUtils";

    public static final String TABLE_NAME_RECOMMEND_CLOCK = "recommend_clock";
    public static final String COLUMN_TEMPLATE_ID = "template_id";
    public static final String COLUMN_TEMPLATE_PARENT_ID = "template_parent_id";
    public static final String COLUMN_TEMPLATE_NAME = "template_name";
    public static final String COLUMN_IS_NEED_RECOMMEND = "is_need_recommend";
    public static final String COLUMN_IS_GROUP = "is_group";
    public static final String COLUMN_RECOMMEND_SEQUENCE = "recommend_sequence";

    private static RecommendClockUtils mRecommendClockUtils;

    private RecommendClockUtils() {
    }

    public static synchronized RecommendClockUtils getInstance(Context context) {
        if (mRecommendClockUtils == null) {
            mRecommendClockUtils = new RecommendClockUtils();
        }
        return mRecommendClockUtils;
    }

    /**
     * The recommendation of the template, or null.
     */
    public RecommendClock getRecommednClockByTemplateId(String templateId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = ClockBaseDatabaseHelper.getInstance().getReadableDatabase();
            // All columns are selected and only the first matching row is read; no match returns
            // null, as does any exception, after it is logged.
            cursor = db.query(TABLE_NAME_RECOMMEND_CLOCK, null, COLUMN_TEMPLATE_ID + " = ?",
                    new String[] {templateId}, null, null, null);
            if (!cursor.moveToFirst()) {
                return null;
            }
            RecommendClock recommendClock = new RecommendClock();
            recommendClock.setTemplateId(cursor.getString(cursor.getColumnIndex(COLUMN_TEMPLATE_ID)));
            recommendClock.setTemplateParentId(cursor.getString(cursor.getColumnIndex(COLUMN_TEMPLATE_PARENT_ID)));
            recommendClock.setTemplateName(cursor.getString(cursor.getColumnIndex(COLUMN_TEMPLATE_NAME)));
            // Flags are stored as integers; only 1 reads as true, and any other value reads as
            // false.
            recommendClock.setIsNeedRecommend(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_NEED_RECOMMEND)) == 1);
            recommendClock.setIsGroup(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_GROUP)) == 1);
            recommendClock.setRecommendSequence(cursor.getInt(cursor.getColumnIndex(COLUMN_RECOMMEND_SEQUENCE)));
            return recommendClock;
        } catch (Exception e) {
            Log.e(LOG_TAG, "getRecommednClockByTemplateId", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes the recommendation's fields to its row. True when the row exists.
     */
    public boolean updateRecommendClock(RecommendClock recommendClock) {
        // The template id is left out of the values because it selects the row; every other stored
        // column takes the object's current value.
        ContentValues values = new ContentValues();
        values.put(COLUMN_TEMPLATE_PARENT_ID, recommendClock.getTemplateParentId());
        values.put(COLUMN_TEMPLATE_NAME, recommendClock.getTemplateName());
        values.put(COLUMN_IS_NEED_RECOMMEND, recommendClock.isNeedRecommend() ? 1 : 0);
        values.put(COLUMN_IS_GROUP, recommendClock.isGroup() ? 1 : 0);
        values.put(COLUMN_RECOMMEND_SEQUENCE, recommendClock.getRecommendSequence());
        try {
            SQLiteDatabase db = ClockBaseDatabaseHelper.getInstance().getWritableDatabase();
            // update only changes existing rows, so with no row for the template id nothing is
            // inserted and the result is false, the same as a logged failure.
            return db.update(TABLE_NAME_RECOMMEND_CLOCK, values, COLUMN_TEMPLATE_ID + " = ?",
                    new String[] {recommendClock.getTemplateId()}) > 0;
        } catch (Exception e) {
            Log.e(LOG_TAG, "updateRecommendClock", e);
            return false;
        }
    }
}
