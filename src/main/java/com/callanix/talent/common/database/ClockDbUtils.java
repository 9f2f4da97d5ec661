/*
 * Reads and writes clock_statistics, which links each clock's UUID to the template and template
 * group it came from, and holds the schema upgrade steps for clocks_table. Every query goes
 * through ClockBaseDatabaseHelper.getInstance(), so the singleton from getInstance keeps no state
 * of its own and ignores its context. The upgrade steps are static and run on the database handed
 * to them. They rely on addColumnIfMissing, which the other DbUtils classes of the package also
 * call, so each step can run again without failing on a column already added.
 */
package com.callanix.talent.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.callanix.talent.clock.entity.ClockStatistics;

/**
 * The clock_statistics rows (which template each clock was made from) and the upgrade steps of
 * clocks_table in clock.db.
 */
public class ClockDbUtils {

    private static final String LOG_TAG = "ClockDbUtils";

    public static final String TABLE_NAME_CLOCKS = "clocks_table";
    public static final String TABLE_NAME_CLOCK_STATISTICS = "clock_statistics";
    public static final String COLUMN_STATISTICS_CLOCK_ID = "clock_id";
    public static final String COLUMN_STATISTICS_TEMPLATE_PARENT_INDEX_ID = "clock_template_parent_index_id";
    public static final String COLUMN_STATISTICS_TEMPLATE_ID = "clock_template_id";
    public static final String COLUMN_STATISTICS_TEMPLATE_IS_DELETED = "clock_template_is_deleted";

    private static ClockDbUtils mClockDbUtils;

    private ClockDbUtils() {
    }

    public static synchronized ClockDbUtils getInstance(Context context) {
        if (mClockDbUtils == null) {
            mClockDbUtils = new ClockDbUtils();
        }
        return mClockDbUtils;
    }

    /**
     * Writes the row of the statistics' clock UUID, replacing an earlier one.
     */
    public boolean saveClockStatistics(ClockStatistics statistics) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATISTICS_CLOCK_ID, statistics.getClockUUID());
        values.put(COLUMN_STATISTICS_TEMPLATE_PARENT_INDEX_ID, statistics.getClockTemplateParentIndexId());
        values.put(COLUMN_STATISTICS_TEMPLATE_ID, statistics.getClockTemplateId());
        // The deleted flag is stored as 1 or 0, which getClockTemplateSetCount filters on.
        values.put(COLUMN_STATISTICS_TEMPLATE_IS_DELETED, statistics.isClockTemplateIsDeleted() ? 1 : 0);
        try {
            SQLiteDatabase db = ClockBaseDatabaseHelper.getInstance().getWritableDatabase();
            // clock_id is the table's primary key, so REPLACE drops an earlier row for the same
            // clock UUID instead of failing; insertWithOnConflict gives -1 on error, which becomes
            // false.
            return db.insertWithOnConflict(TABLE_NAME_CLOCK_STATISTICS, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            Log.e(LOG_TAG, "saveClockStatistics", e);
            return false;
        }
    }

    /**
     * Deletes the statistics of the templates under parentIndexId whose id is not in templateIds.
     */
    public int deleteUnusedClockTemplateStatistics(String parentIndexId, String[] templateIds) {
        // Example: parent "p" with ids {"a","b"} builds "clock_template_parent_index_id = ? AND
        // clock_template_id NOT IN (?, ?)" with args ["p","a","b"]. An empty array leaves only the
        // parent condition and deletes every row under that parent. templateIds must not be null,
        // because its length is read before the try.
        StringBuilder where = new StringBuilder(COLUMN_STATISTICS_TEMPLATE_PARENT_INDEX_ID + " = ?");
        String[] args = new String[templateIds.length + 1];
        args[0] = parentIndexId;
        if (templateIds.length > 0) {
            where.append(" AND ").append(COLUMN_STATISTICS_TEMPLATE_ID).append(" NOT IN (");
            for (int i = 0; i < templateIds.length; i++) {
                where.append(i > 0 ? ", ?" : "?");
                args[i + 1] = templateIds[i];
            }
            where.append(")");
        }
        try {
            SQLiteDatabase db = ClockBaseDatabaseHelper.getInstance().getWritableDatabase();
            // Returns the number of rows removed; a failure is logged and reports 0.
            return db.delete(TABLE_NAME_CLOCK_STATISTICS, where.toString(), args);
        } catch (Exception e) {
            Log.e(LOG_TAG, "deleteUnusedClockTemplateStatistics", e);
            return 0;
        }
    }

    /**
     * How many clocks were set from the template, or from the templates of the group, whose
     * index id is given. Rows of deleted templates are not counted.
     */
    public int getClockTemplateSetCount(String indexId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = ClockBaseDatabaseHelper.getInstance().getReadableDatabase();
            // The same id is bound once per column, so the query works without knowing whether
            // indexId names a template or a group.
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME_CLOCK_STATISTICS + " WHERE ("
                    + COLUMN_STATISTICS_TEMPLATE_ID + " = ? OR " + COLUMN_STATISTICS_TEMPLATE_PARENT_INDEX_ID
                    + " = ?) AND " + COLUMN_STATISTICS_TEMPLATE_IS_DELETED + " = 0",
                    new String[] {indexId, indexId});
            // COUNT(*) always returns one row; the moveToFirst check only guards against an empty
            // cursor.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            Log.e(LOG_TAG, "getClockTemplateSetCount", e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // ---- upgrade steps of clocks_table. Each adds the columns of its version when missing, so a
    // step run on a table that already has them, or before the table exists, changes nothing.

    public static void upgradeDbFromV12ToV13(SQLiteDatabase db) {
        addColumnIfMissing(db, TABLE_NAME_CLOCKS, "clock_icon_key", "TEXT");
        addColumnIfMissing(db, TABLE_NAME_CLOCKS, "clock_template_id", "TEXT");
        // clock_statistics is created in this step. IF NOT EXISTS keeps a rerun harmless, and
        // clock_id as primary key is the column saveClockStatistics replaces on.
        db.execSQL("CREATE TABLE IF NOT EXISTS clock_statistics (clock_id VARCHAR(400) PRIMARY KEY UNIQUE NOT NULL, clock_template_parent_index_id TEXT, clock_template_id TEXT, clock_template_is_deleted TINYINT);");
    }

    public static void upgradeDbFromV14ToV15(SQLiteDatabase db) {
        addColumnIfMissing(db, TABLE_NAME_CLOCKS, "readonly_items", "VARCHAR(1000)");
        addColumnIfMissing(db, TABLE_NAME_CLOCKS, "duration", "VARCHAR(50)");
    }

    public static void upgradeDbFromV15ToV16(SQLiteDatabase db) {
        addColumnIfMissing(db, TABLE_NAME_CLOCKS, "chinese_display_datetime", "VARCHAR(50)");
        addColumnIfMissing(db, TABLE_NAME_CLOCKS, "chinese_datetime", "VARCHAR(100)");
        addColumnIfMissing(db, TABLE_NAME_CLOCKS, "is_chinese_calendar_clock", "TINYINT DEFAULT 0");
    }

    public static void upgradeDbFromV16ToV17(SQLiteDatabase db) {
        addColumnIfMissing(db, TABLE_NAME_CLOCKS, "from_same_group", "VARCHAR(400)");
        addColumnIfMissing(db, TABLE_NAME_CLOCKS, "group_var", "VARCHAR(100)");
    }

    public static void upgradeDbFromV17ToV18(SQLiteDatabase db) {
        addColumnIfMissing(db, TABLE_NAME_CLOCKS, "group_switch", "TINYINT");
    }

    public static void upgradeDbFromV18ToV19(SQLiteDatabase db) {
        addColumnIfMissing(db, TABLE_NAME_CLOCKS, "rest_notification", "TEXT");
        addColumnIfMissing(db, TABLE_NAME_CLOCKS, "rest_readed", "TINYINT");
    }

    public static void upgradeDbFromV21ToV22(SQLiteDatabase db) {
        addColumnIfMissing(db, TABLE_NAME_CLOCKS, "clock_group", "VARCHAR(500)");
        // clock_group_table is created here. Its name column is the key ClockGroupDbUtils replaces
        // or ignores on, and IF NOT EXISTS makes a rerun harmless.
        db.execSQL("CREATE TABLE IF NOT EXISTS clock_group_table (clock_group_name INTEGE PRIMARY KEY UNIQUE NOT NULL, clock_group_weight VARCHAR(1000), clock_group_note VARCHAR(500));");
    }

    public static void upgradeDbFromV22ToV23(SQLiteDatabase db) {
        addColumnIfMissing(db, TABLE_NAME_CLOCKS, "is_new_added", "TINYINT DEFAULT 0");
    }

    public static void upgradeDbFromV23ToV24(SQLiteDatabase db) {
        addColumnIfMissing(db, TABLE_NAME_CLOCKS, "linkage_items", "VARCHAR(1000)");
    }

    public static void upgradeDbFromV25ToV26(SQLiteDatabase db) {
        addColumnIfMissing(db, TABLE_NAME_CLOCKS, "alert_path_url", "TEXT");
    }

    /**
     * ALTER TABLE ADD COLUMN when the table exists and lacks the column.
     */
    static void addColumnIfMissing(SQLiteDatabase db, String table, String column, String type) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        boolean isTableExist = false;
        boolean isColumnExist = false;
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                isTableExist = true;
                if (column.equals(cursor.getString(nameIndex))) {
                    isColumnExist = true;
                }
            }
        } finally {
            cursor.close();
        }
        if (isTableExist && !isColumnExist) {
            // SQLite adds the column at the end; existing rows get the type's DEFAULT when one is
            // given, and NULL otherwise.
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
        }
    }
}
