/*
 * Stores clock templates in an SQLite table and reads them back through a lazily created
 * singleton. A second table records, for each index id, a flag saying whether that template's
 * clocks need refreshing. Writers turn a ClockTemplate into ContentValues with buildContentValues,
 * and readers turn each cursor row back into a ClockTemplate with generateClockTemplate. Those two
 * methods and the CREATE statement therefore have to name the same columns. Bulk writers run
 * inside one transaction and also upsert a log row for each template that has clocks. Database
 * access goes through the static helper that is set when getInstance first builds the object.
 */
package com.callanix.talent.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockTemplateManager;
import com.callanix.talent.clock.entity.ClockTemplate;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton data-access class. Instance methods read the static helper field, so getInstance must
 * have run once before any query or write.
 */
public class ClockTemplateDbUtils {

    public static final String LOG_TAG = "ClockTemplateDvUtils";

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static ClockTemplateDbUtils mInstance = null;
    /**
     * Assigned from ClockTemplateDatabaseHelper.getInstance() in the constructor. Each query and
     * write method below opens its SQLiteDatabase through it.
     */
    private static ClockTemplateDatabaseHelper mZalveDorDBHelper = null;

    // 当parent_id为VALUE_TOP_GROUP_PARENT时， 该group属于最顶级, 没有父group
    public static final int VALUE_TOP_GROUP_PARENT = 0;

    // Data table related SQL statements
    public static final String TABLE_NAME_CLOCK_TEMPLATE = "clock_template_table";
    /**
     * These names are shared by the CREATE statement, buildContentValues and
     * generateClockTemplate. CREATE TABLE IF NOT EXISTS does not alter an existing table. If a
     * constant is renamed, SELECT * on an older table returns the old name, getColumnIndex gives
     * -1, and generateClockTemplate returns null for every row.
     */
    public static final String COLUMN_TEMPLATE_ID = "clock_id";
    public static final String COLUMN_TEMPLATE_WEIGHT = "weight";
    public static final String COLUMN_TEMPLATE_NAME = "name";
    public static final String COLUMN_TEMPLATE_TITLE = "title";
    public static final String COLUMN_TEMPLATE_RERIOD_TYPE = "cycle_type";
    public static final String COLUMN_TEMPLATE_TRIGGER_DAY_OF_WEEK = "trigger_day_of_week";
    public static final String COLUMN_TEMPLATE_TRIGGER_DAY_OF_MONTH = "trigger_day_of_month";
    public static final String COLUMN_TEMPLATE_TRIGGER_DATE = "trigger_date";
    public static final String COLUMN_TEMPLATE_TRIGGER_TIME = "trigger_time";
    public static final String COLUMN_TEMPLATE_AHEAD_TIME = "ahead_time";
    public static final String COLUMN_TEMPLATE_NOTIFICATION_MODE = "notification_mode";
    public static final String COLUMN_TEMPLATE_GROUP_FIELDS = "group_edited_fileds";
    public static final String COLUMN_TEMPLATE_SOUND_PATH = "alert_ring";
    public static final String COLUMN_TEMPLATE_SOUND_VIBRATOR = "alert_vibrator";
    public static final String COLUMN_TEMPLATE_SOUND_CRESCENDO = "alert_crescendo";
    public static final String COLUMN_TEMPLATE_SOUND_VOLUME = "alert_volume";
    public static final String COLUMN_TEMPLATE_DELETED = "is_deleted";
    public static final String COLUMN_TEMPLATE_ACTION = "action";
    public static final String COLUMN_TEMPLATE_PICTURE = "picture";
    public static final String COLUMN_TEMPLATE_THUMBNAIL = "thumbnail";
    public static final String COLUMN_TEMPLATE_THUMBNAIL_LOCAL_DEFAULT = "thumbnail_local_default";
    public static final String COLUMN_TEMPLATE_THUMBNAIL_LOCAL_FOCUSED = "thumbnail_local_focused";
    public static final String COLUMN_TEMPLATE_NOTE = "note";
    public static final String COLUMN_TEMPLATE_IS_GROUP = "is_group";
    public static final String COLUMN_TEMPLATE_IS_REAL_CLOCK = "is_real_clock";
    public static final String COLUMN_TEMPLATE_PARENT_ID = "parent_id";
    public static final String COLUMN_TEMPLATE_GROUP_VAR = "group_var";
    public static final String COLUMN_TEMPLATE_CLOCK_VAR = "clock_var";
    public static final String COLUMN_TEMPLATE_NEED_UPDATE = "need_update";
    public static final String COLUMN_UPDATE_TIME = "update_time";
    public static final String COLUMN_TEMPLATE_INDEX_ID = "index_id";
    public static final String COLUMN_TEMPLATE_PARENT_INDEX_ID = "parent_index_id";
    public static final String COLUMN_HAS_CLOCK = "has_clock";
    public static final String COLUMN_TEMPLATE_RECOMMEND = "recommend";
    public static final String COLUMN_TEMPLATE_SELECT_ALL = "select_all";
    public static final String COLUMN_CLOCK_COUNT = "clock_count";
    public static final String COLUMN_TEMPLATE_NAME_PINYIN = "name_pinyin";
    public static final String COLUMN_CLOCK_ALERT_DURATION = "duration";
    public static final String COLUMN_CLOCK_READ_ONLY_ITEMS = "readonly_items";
    public static final String COLUMN_CLOSE_GROUP_SWITCH = "group_switch";
    public static final String COLUMN_TEMPLATE_RECOMMEND_IMAGE = "recommend_image";
    public static final String COLUMN_TEMPLATE_CLOCK_TIP = "clock_tip";
    public static final String COLUMN_TEMPLATE_GROUP_TIP = "group_tip";
    public static final String COLUMN_TEMPLATE_LINKAGE_ITEMS = "linkage_items";

    /**
     * Key column of the log table. Its text is the same as COLUMN_TEMPLATE_INDEX_ID, which is why
     * the log queries below can filter with that constant instead.
     */
    public static final String TABLE_NAME_CLOCK_TEMPLATE_LOG = "clock_template_log_table";
    public static final String COLUMN_CLOCK_TEMPLATE_LOG_TEMPLATE_INDEX_ID = "index_id";
    public static final String COLUMN_CLOCK_TEMPLATE_LOG_IS_NEED_REFRESH = "is_need_refresh";

    // Data table creation related SQL statements
    public static final String CREATE_CLOCK_TEMPLATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_CLOCK_TEMPLATE + " ("
            + COLUMN_TEMPLATE_ID + " VARCHAR(500), "
            + COLUMN_TEMPLATE_WEIGHT + " INTEGER, "
            + COLUMN_TEMPLATE_NAME + " VARCHAR(500), "
            + COLUMN_TEMPLATE_TITLE + " VARCHAR(500), "
            + COLUMN_TEMPLATE_GROUP_FIELDS + " VARCHAR(500), "
            + COLUMN_TEMPLATE_RERIOD_TYPE + " VARCHAR(100), "
            + COLUMN_TEMPLATE_TRIGGER_DAY_OF_WEEK + " VARCHAR(100), "
            + COLUMN_TEMPLATE_TRIGGER_DAY_OF_MONTH + " VARCHAR(100), "
            + COLUMN_TEMPLATE_TRIGGER_DATE + " VARCHAR(10), "
            + COLUMN_TEMPLATE_TRIGGER_TIME + " VARCHAR(5), "
            + COLUMN_TEMPLATE_AHEAD_TIME + " VARCHAR(5), "
            + COLUMN_TEMPLATE_NOTIFICATION_MODE + " VARCHAR(50), "
            + COLUMN_TEMPLATE_SOUND_PATH + " VARCHAR(4000), "
            + COLUMN_TEMPLATE_SOUND_VIBRATOR + " TINYINT, "
            + COLUMN_TEMPLATE_SOUND_CRESCENDO + " TINYINT, "
            + COLUMN_TEMPLATE_SOUND_VOLUME + " FLOAT DEFAULT 1, "
            + COLUMN_TEMPLATE_ACTION + " TEXT, "
            + COLUMN_TEMPLATE_NOTE + " VARCHAR(1000), "
            + COLUMN_TEMPLATE_THUMBNAIL + " VARCHAR(1000), "
            + COLUMN_TEMPLATE_THUMBNAIL_LOCAL_DEFAULT + " VARCHAR(1000), "
            + COLUMN_TEMPLATE_THUMBNAIL_LOCAL_FOCUSED + " VARCHAR(1000), "
            + COLUMN_TEMPLATE_PICTURE + " VARCHAR(1000), "
            + COLUMN_TEMPLATE_IS_GROUP + " TINYINT, "
            + COLUMN_TEMPLATE_IS_REAL_CLOCK + " TINYINT, "
            + COLUMN_TEMPLATE_GROUP_VAR + " VARCHAR(1000), "
            + COLUMN_TEMPLATE_CLOCK_VAR + " VARCHAR(1000), "
            + COLUMN_TEMPLATE_PARENT_ID + " INTEGER, "
            + COLUMN_TEMPLATE_DELETED + " TINYINT, "
            + COLUMN_TEMPLATE_NEED_UPDATE + " TINYINT, "
            + COLUMN_TEMPLATE_INDEX_ID + " TEXT, "
            + COLUMN_TEMPLATE_PARENT_INDEX_ID + " TEXT, "
            + COLUMN_HAS_CLOCK + " TINYINT, "
            + COLUMN_CLOCK_COUNT + " INTEGER, "
            + COLUMN_TEMPLATE_NAME_PINYIN + " TEXT, "
            + COLUMN_TEMPLATE_SELECT_ALL + " TINYINT, "
            + COLUMN_CLOCK_READ_ONLY_ITEMS + " VARCHAR(1000), "
            + COLUMN_CLOCK_ALERT_DURATION + " VARCHAR(50), "
            + COLUMN_CLOSE_GROUP_SWITCH + " TINYINT, "
            + COLUMN_TEMPLATE_RECOMMEND + " TEXT, "
            + COLUMN_TEMPLATE_RECOMMEND_IMAGE + " VARCHAR(1000), "
            + COLUMN_TEMPLATE_CLOCK_TIP + " VARCHAR(100), "
            + COLUMN_TEMPLATE_GROUP_TIP + " VARCHAR(100), "
            + COLUMN_TEMPLATE_LINKAGE_ITEMS + " VARCHAR(1000), "
            + COLUMN_UPDATE_TIME + " DOUBLE"
            + ");";

    /**
     * Holds at most one row per template index id, because that column is the primary key, plus a
     * 0/1 refresh flag. The private updateTemplateLog keeps to this by updating when a row exists
     * and inserting otherwise.
     */
    public static final String CREATE_CLOCK_TEMPLATE_LOG_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_CLOCK_TEMPLATE_LOG + " ("
            + COLUMN_CLOCK_TEMPLATE_LOG_TEMPLATE_INDEX_ID + " TEXT PRIMARY KEY UNIQUE NOT NULL, "
            + COLUMN_CLOCK_TEMPLATE_LOG_IS_NEED_REFRESH + " TINYINT"
            + ");";

    // Data table operation related SQL statements
    public static final String GET_CHILD_LSIT_BY_PARENT_ID = "SELECT * FROM "
            + TABLE_NAME_CLOCK_TEMPLATE + " WHERE "
            + COLUMN_TEMPLATE_PARENT_ID + " = ? ;";

    /**
     * Children of one parent index id, leaving out rows flagged as real clocks. is_real_clock is
     * written from a boolean as 0 or 1, so a row with NULL there is left out as well.
     */
    public static final String GET_CHILD_LSIT_BY_PARENT_INDEX_ID = "SELECT * FROM "
            + TABLE_NAME_CLOCK_TEMPLATE + " WHERE "
            + COLUMN_TEMPLATE_PARENT_INDEX_ID + " = ? AND " + COLUMN_TEMPLATE_IS_REAL_CLOCK + "=0;";

    /**
     * Every row of the template table, ordered by parent index id so that siblings come out next
     * to each other.
     */
    public static final String GET_ALL_GROUP_LSIT = "SELECT * FROM "
            + TABLE_NAME_CLOCK_TEMPLATE + " ORDER BY "
            + COLUMN_TEMPLATE_PARENT_INDEX_ID + ";";

    /**
     * Matches on the text column clock_id. getTemplateByID binds an int converted to a string, so
     * id 7 matches only a stored value of exactly "7".
     */
    public static final String GET_TEMPLATE_BY_ID = "SELECT * FROM "
            + TABLE_NAME_CLOCK_TEMPLATE + " WHERE "
            + COLUMN_TEMPLATE_ID + " = ? ;";

    /**
     * Any row with this index id, group or clock alike. updateClockTemplate gives many rows the
     * same index id, so this query can return several rows.
     */
    public static final String GET_TEMPLATE_BY_INDEX_ID = "SELECT * FROM "
            + TABLE_NAME_CLOCK_TEMPLATE + " WHERE "
            + COLUMN_TEMPLATE_INDEX_ID + " = ?;";

    /**
     * Same filter as GET_TEMPLATE_BY_INDEX_ID, limited to rows flagged as real clocks.
     */
    public static final String GET_TEMPLATE_CLOCK_BY_INDEX_ID = "SELECT * FROM "
            + TABLE_NAME_CLOCK_TEMPLATE + " WHERE "
            + COLUMN_TEMPLATE_INDEX_ID + " = ? AND " + COLUMN_TEMPLATE_IS_REAL_CLOCK + "=1;";

    /**
     * Same SQL text as GET_TEMPLATE_BY_ID. isExistClock uses it as an existence test. The template
     * table has no key on clock_id, so an insert never replaces a row, and this check is what
     * steers updateClockTemplate to update instead of insert.
     */
    public static final String GET_TEMPLATE_BY_CLOCK_ID = "SELECT * FROM "
            + TABLE_NAME_CLOCK_TEMPLATE + " WHERE "
            + COLUMN_TEMPLATE_ID + " = ? ;";

    /**
     * Counts the log rows for one index id. Since index id is the primary key of that table, the
     * count is 0 or 1.
     */
    public static final String IS_TEMPLATE_LOG_EXITS = "SELECT COUNT(*) FROM "
            + TABLE_NAME_CLOCK_TEMPLATE_LOG + " WHERE "
            + COLUMN_CLOCK_TEMPLATE_LOG_TEMPLATE_INDEX_ID + " = ? ;";

    /**
     * The context argument is not used here; the helper comes from its own getInstance.
     */
    private ClockTemplateDbUtils(Context context) {
        mZalveDorDBHelper = ClockTemplateDatabaseHelper.getInstance();
    }

    /**
     * Builds the single instance on the first call. Later calls return that instance whatever
     * context they pass.
     */
    public static ClockTemplateDbUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ClockTemplateDbUtils(context);
        }
        return mInstance;
    }

    public static void upgradeDbFromV12ToV13(SQLiteDatabase db) {
    }

    public static void upgradeDbFromV14ToV15(SQLiteDatabase db) {
    }

    public static void upgradeDbFromV15ToV16(SQLiteDatabase db) {
    }

    public static void upgradeDbFromV25ToV26(SQLiteDatabase db) {
    }

    /**
     * Inserts one template in its own transaction and writes no log row. If insert returns -1, the
     * method returns false before setTransactionSuccessful, so endTransaction in the finally block
     * rolls back. An SQLiteException also returns false.
     */
    public boolean addClockTemplate(ClockTemplate template) {
        boolean updateResult = true;
        ContentValues clockValues = buildContentValues(template);
        SQLiteDatabase db = mZalveDorDBHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            long ret = db.insert(TABLE_NAME_CLOCK_TEMPLATE,
                    null, clockValues);
            if (ret == -1) {
                return (ret != -1);
            }

            db.setTransactionSuccessful();
            updateResult = (ret != -1);
        } catch (SQLiteException e) {
            Log.v(LOG_TAG, "Save clock error!");
            return false;
        } finally {
            db.endTransaction();
        }
        return updateResult;
    }

    /**
     * Replaces the whole template table with templateList in one transaction. Both tables are
     * emptied, then each template is inserted as a non-clock entry with its title filled in.
     * Templates that have clocks also get a log row carrying isNeedRefresh. Returns false on an
     * SQLiteException, which rolls back every change. Otherwise it returns whether every insert
     * and log write succeeded.
     */
    public boolean reloadClockTemplate(List<ClockTemplate> templateList, boolean isNeedRefresh) {
        boolean updateResult = false;
        SQLiteDatabase db = null;
        try {
            db = mZalveDorDBHelper.getWritableDatabase();
            db.beginTransaction();
            updateResult = true;
            // Emptying both tables first means an index id absent from templateList loses its log
            // row, so isNeedRefresh reports false for it afterwards.
            db.delete(TABLE_NAME_CLOCK_TEMPLATE, null, null);
            // 清除加载状态
            db.delete(TABLE_NAME_CLOCK_TEMPLATE_LOG, null, null);

            // A null list throws NullPointerException here, which the SQLiteException catch does
            // not handle. An empty list leaves both tables empty and returns true.
            int size = templateList.size();
            for (int i = 0; i < size; i++) {
                ClockTemplate template = templateList.get(i);
                // Every row loaded here is stored with is_real_clock 0, which is the value the
                // parent-index-id query filters for.
                template.setIsRealClock(false);
                template.setTitle(template.getName());
                // The title defaults to the name, but is replaced by the entry in
                // ClockTemplateManager's mSpecialGroupTimeMap when that map holds this index id.
                // For example, a template named A whose index id maps to B is stored with title B.
                if (ClockTemplateManager.getInstatnce().mSpecialGroupTimeMap.containsKey(template.getIndexId())) {
                    template.setTitle(ClockTemplateManager.getInstatnce().mSpecialGroupTimeMap.get(template.getIndexId()));
                }
                ContentValues clockValues = buildContentValues(template);
                long ret = db.insert(TABLE_NAME_CLOCK_TEMPLATE, null, clockValues);
                if (template.hasClock()) {
                    // The && short-circuits. Once updateResult is false, later log writes are
                    // skipped while the inserts still run. The log row is written before this
                    // template's own insert result is folded in.
                    updateResult = updateResult && updateTemplateLog(db, template.getIndexId(), isNeedRefresh);
                }
                updateResult = updateResult && (ret != -1);
            }

            // The transaction is marked successful even when updateResult is false. Rows that did
            // insert are committed, and only the returned flag reports the failure.
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Log.v(LOG_TAG, "reloadClockTemplate: " + e);
            return false;
        } finally {
            db.endTransaction();
        }

        return updateResult;
    }

    /**
     * Upserts a list of templates under one index id in a single transaction. Each template's
     * index id is overwritten with indexId. Its row is then updated by clock_id if isExistClock
     * finds one, or inserted otherwise. Templates that have clocks get a log row with the refresh
     * flag false. Returns false on an SQLiteException, and otherwise whether every write
     * succeeded.
     */
    public boolean updateClockTemplate(List<ClockTemplate> templateList, String indexId) {
        boolean updateResult = false;
        SQLiteDatabase db = null;
        try {
            db = mZalveDorDBHelper.getWritableDatabase();
            db.beginTransaction();
            updateResult = true;
            int size = templateList.size();
            for (int i = 0; i < size; i++) {
                ClockTemplate template = templateList.get(i);
                // 设置indexid不为空，否则插入数据库的是null
                template.setIndexId(indexId);
                ContentValues clockValues = buildContentValues(template);
                long ret = 0;
                // isExistClock opens a readable database from the same helper while this
                // transaction is still open. When it finds a match, the update below rewrites
                // every row that shares that clock_id.
                if (isExistClock(template.getID())) {
                    // update returns a row count rather than -1. A matched update therefore always
                    // passes the ret != -1 check below, even if the count is 0.
                    ret = db.update(TABLE_NAME_CLOCK_TEMPLATE, clockValues, COLUMN_TEMPLATE_ID + " = ?",
                            new String[]{template.getID()});
                } else {
                    ret = db.insert(TABLE_NAME_CLOCK_TEMPLATE, null, clockValues);
                }
                if (template.hasClock()) {
                    updateResult = updateResult && updateTemplateLog(db, template.getIndexId(), false);
                }
                // The same short-circuit as in reloadClockTemplate applies: after the first
                // failure, log writes are skipped but the remaining rows are still written.
                updateResult = updateResult && (ret != -1);
            }

            // Like the reload, this commits whatever succeeded. The boolean result is the only
            // signal of a partial failure.
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Log.v(LOG_TAG, "reloadClockTemplate: " + e);
            return false;
        } finally {
            db.endTransaction();
        }
        return updateResult;
    }

    /**
     * Empties only the template table. Log rows stay, so isNeedRefresh keeps returning the earlier
     * flags for their index ids. An SQLiteException is logged and the delete is rolled back.
     */
    public void clearClockTemplate() {
        SQLiteDatabase db = null;
        try {
            db = mZalveDorDBHelper.getWritableDatabase();
            db.beginTransaction();
            db.delete(TABLE_NAME_CLOCK_TEMPLATE, null, null);
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Log.v(LOG_TAG, "clearClockTemplate: " + e);
            return;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Top groups are the non-clock rows whose parent_index_id equals the empty string. A row whose
     * parent index id is NULL fails the equality test and is not returned.
     */
    public List<ClockTemplate> getTopGroupList() {
        return getGroupListByParentIndexId("");
    }

    /**
     * Finds templates whose name or pinyin name contains the non-empty keywords in the given
     * order, then fills in each result's clock set count from ClockDbUtils. A null or empty array
     * returns an empty list without opening the database. Any exception returns the rows collected
     * before it.
     */
    public List<ClockTemplate> search(String[] keyWordArray) {
        List<ClockTemplate> templateList = new ArrayList<ClockTemplate>();
        // Checking before the loop also guarantees that db is assigned before the finally block
        // calls endTransaction.
        if (keyWordArray == null || keyWordArray.length == 0) {
            return templateList;
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            // Builds a single LIKE pattern from the keywords, skipping entries that
            // StrUtils.isEmpty flags and lowercasing the rest. For ["Foo", "Bar"] the pattern
            // becomes "%foo%bar%", which needs foo somewhere before bar with any text around and
            // between them.
            for (int i = 0; i < keyWordArray.length; i++) {
                if (!StrUtils.isEmpty(keyWordArray[i])) {
                    Log.v(LOG_TAG, "keyWordArray[" + i + "]:" + keyWordArray[i]);
                    sb.append("%");
                    sb.append(keyWordArray[i].toLowerCase());
                }
            }
            // The closing % lets any text follow the last keyword. If every entry was skipped, the
            // pattern is just "%", which matches every non-null name.
            sb.append("%");

            Log.v(LOG_TAG, "sb:" + sb.toString());

            db = mZalveDorDBHelper.getWritableDatabase();
            db.beginTransaction();
            // 关键字作为参数绑定，避免拼接进SQL语句
            String sql = "SELECT * FROM " + TABLE_NAME_CLOCK_TEMPLATE + " WHERE "
                    + COLUMN_TEMPLATE_NAME + " LIKE ?"
                    + " OR " + COLUMN_TEMPLATE_NAME_PINYIN + " LIKE ?"
                    + " ORDER BY " + COLUMN_TEMPLATE_PARENT_INDEX_ID + ";";
            Log.v(LOG_TAG, "sql:" + sql);
            // The same pattern is bound to both placeholders, so a row matches through either its
            // name or its pinyin name. Results come back ordered by parent index id.
            cursor = db.rawQuery(sql, new String[]{sb.toString(), sb.toString()});
            while (cursor.moveToNext()) {
                // Each matching row triggers one extra count query through ClockDbUtils before it
                // is added, so n results cost n further queries.
                ClockTemplate template = generateClockTemplate(cursor);
                // 设置该模板下的clock数量
                template.setClockSetCount(ClockDbUtils.getInstance(ZalveDorApp.getContext())
                        .getClockTemplateSetCount(template.getIndexId()));
                templateList.add(template);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.v(LOG_TAG, "search: " + e);
            return templateList;
        } finally {
            // The transaction ends before the cursor closes; by then the rows have already been
            // copied into templateList.
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }

        return templateList;
    }

    /**
     * Returns the non-clock rows whose parent_index_id equals parentIndexId, in no set order. On
     * any exception it returns the rows read so far.
     */
    public List<ClockTemplate> getGroupListByParentIndexId(String parentIndexId) {
        List<ClockTemplate> templateList = new ArrayList<ClockTemplate>();
        Cursor cursor = null;
        SQLiteDatabase db = mZalveDorDBHelper.getWritableDatabase();
        // Reads here run inside a transaction on the writable database. setTransactionSuccessful
        // is reached only after every row has been read, and the finally block always ends the
        // transaction and closes the cursor.
        db.beginTransaction();
        try {
            cursor = db.rawQuery(GET_CHILD_LSIT_BY_PARENT_INDEX_ID, new String[]{parentIndexId});
            while (cursor.moveToNext()) {
                ClockTemplate template = generateClockTemplate(cursor);
                templateList.add(template);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Because nothing was written, ending the transaction without marking it successful
            // has no effect on the data. The caller simply gets a shorter list.
            return templateList;
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return templateList;
    }

    /**
     * Returns the rows with this index id that are flagged as real clocks. An error returns the
     * rows read before it.
     */
    public List<ClockTemplate> getClockListByIndexId(String indexId) {
        List<ClockTemplate> templateList = new ArrayList<ClockTemplate>();
        Cursor cursor = null;
        SQLiteDatabase db = mZalveDorDBHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            cursor = db.rawQuery(GET_TEMPLATE_CLOCK_BY_INDEX_ID, new String[]{indexId});
            while (cursor.moveToNext()) {
                ClockTemplate template = generateClockTemplate(cursor);
                templateList.add(template);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            return templateList;
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return templateList;
    }

    /**
     * Returns every row with this index id. No is_group or is_real_clock filter is applied, so
     * groups and clocks both come back.
     */
    public List<ClockTemplate> getGroupListByIndexId(String indexId) {
        List<ClockTemplate> templateList = new ArrayList<ClockTemplate>();
        Cursor cursor = null;
        SQLiteDatabase db = mZalveDorDBHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            cursor = db.rawQuery(GET_TEMPLATE_BY_INDEX_ID, new String[]{indexId});
            while (cursor.moveToNext()) {
                ClockTemplate template = generateClockTemplate(cursor);
                templateList.add(template);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            return templateList;
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }

        return templateList;
    }

    /**
     * Returns the first row with this index id, or null when there is none, a column is missing,
     * or the query fails. The query has no ORDER BY, so which of several matching rows comes first
     * is not fixed.
     */
    public ClockTemplate getTemplateByIndexID(String indexId) {
        ClockTemplate template = null;
        Cursor cursor = null;
        SQLiteDatabase db = mZalveDorDBHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            cursor = db.rawQuery(GET_TEMPLATE_BY_INDEX_ID, new String[]{indexId});
            if (cursor.moveToNext()) {
                template = generateClockTemplate(cursor);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            return template;
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return template;
    }

    /**
     * Returns the rows whose integer parent_id equals parentGroupId. The id is bound as text, but
     * SQLite applies the column's integer affinity to it, so "0" compares equal to a stored 0 and
     * VALUE_TOP_GROUP_PARENT matches rows with parent_id 0.
     */
    public List<ClockTemplate> getGroupListByParent(int parentGroupId) {
        List<ClockTemplate> templateList = new ArrayList<ClockTemplate>();
        Cursor cursor = null;
        SQLiteDatabase db = mZalveDorDBHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            cursor = db.rawQuery(GET_CHILD_LSIT_BY_PARENT_ID, new String[]{Integer.toString(parentGroupId)});
            while (cursor.moveToNext()) {
                ClockTemplate template = generateClockTemplate(cursor);
                templateList.add(template);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            return templateList;
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return templateList;
    }

    /**
     * Looks up by clock_id even though the parameter is an int. Returns the first match, or null.
     */
    public ClockTemplate getTemplateByID(int groupId) {
        ClockTemplate template = null;
        Cursor cursor = null;
        SQLiteDatabase db = mZalveDorDBHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            cursor = db.rawQuery(GET_TEMPLATE_BY_ID, new String[]{Integer.toString(groupId)});
            if (cursor.moveToNext()) {
                template = generateClockTemplate(cursor);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            return template;
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return template;
    }

    /**
     * Reads the refresh flag for indexId without a transaction. No row, a 0 flag, or an error all
     * give false; any positive stored value gives true.
     */
    public boolean isNeedRefresh(String indexId) {
        boolean isNeedRefresh = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mZalveDorDBHelper.getReadableDatabase();
            // The filter uses COLUMN_TEMPLATE_INDEX_ID, whose text is the log table's own index_id
            // column.
            cursor = db.query(TABLE_NAME_CLOCK_TEMPLATE_LOG,
                    new String[]{COLUMN_CLOCK_TEMPLATE_LOG_IS_NEED_REFRESH},
                    COLUMN_TEMPLATE_INDEX_ID + "=?",
                    new String[]{indexId},
                    null,
                    null,
                    null
            );

            if (cursor.moveToFirst()) {
                isNeedRefresh = cursor.getInt(0) > 0;
            }
        } catch (Exception e) {
            Log.v(LOG_TAG, "isNeedRefresh: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isNeedRefresh;
    }

    /**
     * Public wrapper that runs the private upsert in its own transaction. Returns false on an
     * SQLiteException, which rolls the write back.
     */
    public boolean updateTemplateLog(String indexId, boolean isNeedRefresh) {
        SQLiteDatabase db = null;
        boolean updateResult = false;
        try {
            db = mZalveDorDBHelper.getWritableDatabase();
            db.beginTransaction();
            updateResult = updateTemplateLog(db, indexId, isNeedRefresh);

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Log.v(LOG_TAG, "updateTemplateLog: " + e);
            return false;
        } finally {
            db.endTransaction();
        }

        return updateResult;
    }

    /**
     * 检查indexId对应的模板，是否在log日志里存在刷新状态
     *
     * @return 存在刷新状态返回true， 否则返回false
     */
    public boolean isExistTemplateRefreshStatus(String indexId) {
        Cursor cursor = null;
        boolean isExist = false;
        try {
            SQLiteDatabase db = mZalveDorDBHelper.getReadableDatabase();
            // Uses a readable database and no transaction. Failures are logged and leave the
            // result false.
            isExist = isExistTemplateRefreshStatus(db, indexId);
        } catch (Exception e) {
            Log.v(LOG_TAG, "isExistTemplateRefreshStatus: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isExist;
    }

    /**
     * @return 存在返回true， 否则返回false
     */
    public boolean isExistClock(String clockId) {
        Cursor cursor = null;
        boolean isExist = false;
        try {
            SQLiteDatabase db = mZalveDorDBHelper.getReadableDatabase();
            // isExist becomes true when at least one row has this clock_id. No row or a failed
            // query gives false.
            cursor = db.rawQuery(GET_TEMPLATE_BY_CLOCK_ID, new String[]{clockId});
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                if (count > 0) {
                    isExist = true;
                } else {
                    isExist = false;
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isExist;
    }

    /**
     * Writes the refresh flag for indexId on the caller's database, so the write joins the
     * caller's open transaction. It updates the existing log row or inserts a new one. Returns
     * false only when insert returns -1 or an exception is thrown. An update that changes zero
     * rows still counts as success.
     */
    private boolean updateTemplateLog(SQLiteDatabase db, String indexId, boolean isNeedRefresh) {
        boolean updateResult = false;
        Cursor cursor = null;
        try {
            long ret = 0;
            // If this check fails with an exception it reports false, and the insert branch is
            // taken instead.
            if (isExistTemplateRefreshStatus(db, indexId)) {
                ContentValues values = new ContentValues();
                // A Boolean in ContentValues is stored as 1 or 0, which isNeedRefresh reads back
                // with getInt(0) > 0.
                values.put(COLUMN_CLOCK_TEMPLATE_LOG_IS_NEED_REFRESH, isNeedRefresh);
                ret = db.update(TABLE_NAME_CLOCK_TEMPLATE_LOG,
                        values, COLUMN_TEMPLATE_INDEX_ID + "=?", new String[]{indexId});
            } else {
                ContentValues values = new ContentValues();
                values.put(COLUMN_CLOCK_TEMPLATE_LOG_IS_NEED_REFRESH, isNeedRefresh);
                values.put(COLUMN_TEMPLATE_INDEX_ID, indexId);
                ret = db.insert(TABLE_NAME_CLOCK_TEMPLATE_LOG,
                        COLUMN_TEMPLATE_INDEX_ID, values);
            }
            // SQLiteDatabase.insert reports failure as -1, for example when an index id already
            // exists under the primary key. update returns a count instead.
            updateResult = (ret != -1);
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return updateResult;
    }

    /**
     * @return 存在返回true， 否则返回false
     */
    private boolean isExistTemplateRefreshStatus(SQLiteDatabase db, String indexId) {
        Cursor cursor = null;
        boolean isExist = false;
        try {
            // SELECT COUNT(*) always yields exactly one row, so moveToFirst succeeds and the count
            // decides the result.
            cursor = db.rawQuery(IS_TEMPLATE_LOG_EXITS, new String[]{indexId});
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    isExist = true;
                } else {
                    isExist = false;
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isExist;
    }

    /**
     * Maps each of the template table's columns to the matching ClockTemplate getter. A null
     * template yields an empty ContentValues.
     */
    private ContentValues buildContentValues(ClockTemplate template) {
        ContentValues values = new ContentValues();
        if (template != null) {
            values.put(COLUMN_TEMPLATE_ID, template.getID());
            values.put(COLUMN_TEMPLATE_WEIGHT, template.getWeight());
            values.put(COLUMN_TEMPLATE_NAME, template.getName());
            values.put(COLUMN_TEMPLATE_TITLE, template.getTitle());
            values.put(COLUMN_TEMPLATE_RERIOD_TYPE, template.getCycleType());
            values.put(COLUMN_TEMPLATE_TRIGGER_DAY_OF_WEEK, template.getTriggerDayOfWeek());
            values.put(COLUMN_TEMPLATE_TRIGGER_DAY_OF_MONTH, template.getTriggerDayOfMonth());
            values.put(COLUMN_TEMPLATE_TRIGGER_DATE, template.getTriggerDate());
            values.put(COLUMN_TEMPLATE_TRIGGER_TIME, template.getTriggerTime());
            values.put(COLUMN_TEMPLATE_AHEAD_TIME, template.getAheadTime());
            values.put(COLUMN_TEMPLATE_NOTIFICATION_MODE, template.getNotificationMode());
            values.put(COLUMN_TEMPLATE_SOUND_PATH, template.getAlertRing());

            // Boolean getters are stored as 1 or 0, which matches the == 1 tests in
            // generateClockTemplate.
            values.put(COLUMN_TEMPLATE_SOUND_VIBRATOR, template.isAlertVibrator());
            values.put(COLUMN_TEMPLATE_SOUND_CRESCENDO, template.isAlertCrescendo());
            values.put(COLUMN_TEMPLATE_SOUND_VOLUME, template.getAlertVolume());
            values.put(COLUMN_TEMPLATE_ACTION, template.getAlertAction());
            values.put(COLUMN_TEMPLATE_NOTE, template.getNote());
            values.put(COLUMN_TEMPLATE_THUMBNAIL, template.getThumbnail());

            values.put(COLUMN_TEMPLATE_THUMBNAIL_LOCAL_DEFAULT, template.getThumbnailLocalDefault());
            values.put(COLUMN_TEMPLATE_THUMBNAIL_LOCAL_FOCUSED, template.getThumbnailLocalFocused());
            values.put(COLUMN_TEMPLATE_PICTURE, template.getPicture());
            values.put(COLUMN_TEMPLATE_IS_GROUP, template.isGroup());
            values.put(COLUMN_TEMPLATE_IS_REAL_CLOCK, template.isRealClock());
            values.put(COLUMN_TEMPLATE_GROUP_VAR, template.getGroupVar());
            values.put(COLUMN_TEMPLATE_CLOCK_VAR, template.getClockVar());
            values.put(COLUMN_TEMPLATE_PARENT_ID, template.getParentID());
            values.put(COLUMN_TEMPLATE_DELETED, template.isDeleted());

            values.put(COLUMN_TEMPLATE_NEED_UPDATE, template.isNeedUpdate());
            // update_time is declared DOUBLE. generateClockTemplate reads it back as text and
            // parses it, so the stored value has to be in a form ClockDateTime accepts.
            values.put(COLUMN_UPDATE_TIME, template.getUpdateTime());
            values.put(COLUMN_TEMPLATE_INDEX_ID, template.getIndexId());
            values.put(COLUMN_TEMPLATE_PARENT_INDEX_ID, template.getParentIndexId());
            values.put(COLUMN_HAS_CLOCK, template.hasClock());
            values.put(COLUMN_TEMPLATE_RECOMMEND, template.getRecommend());
            values.put(COLUMN_TEMPLATE_SELECT_ALL, template.isSelectedAll());
            values.put(COLUMN_CLOCK_COUNT, template.getClockCount());
            values.put(COLUMN_TEMPLATE_NAME_PINYIN, template.getNamePinYin());
            values.put(COLUMN_CLOCK_ALERT_DURATION, template.getAlertDuration());

            values.put(COLUMN_CLOCK_READ_ONLY_ITEMS, template.getReadOnlyItems());
            values.put(COLUMN_CLOSE_GROUP_SWITCH, template.isGroupSwitch());
            values.put(COLUMN_TEMPLATE_RECOMMEND_IMAGE, template.getRecommendImage());
            values.put(COLUMN_TEMPLATE_CLOCK_TIP, template.getClockTip());
            values.put(COLUMN_TEMPLATE_GROUP_TIP, template.getGroupTip());
            values.put(COLUMN_TEMPLATE_LINKAGE_ITEMS, template.getLinkageItems());
            values.put(COLUMN_TEMPLATE_GROUP_FIELDS, template.getGroupFileds());

        }

        return values;
    }

    /**
     * Builds a template from the cursor's current row. Every column except alert_volume is
     * required: if getColumnIndex returns -1 for one, the whole row yields null. All callers query
     * with SELECT * on the template table, so a null here means the table lacks one of the columns
     * named above.
     */
    private ClockTemplate generateClockTemplate(Cursor cursor) {
        ClockTemplate template = new ClockTemplate();
        int columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_ID);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setID(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_WEIGHT);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setWeight(cursor.getInt(columnIndex));
        }
        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_NAME);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setName(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_TITLE);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setTitle(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_RERIOD_TYPE);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setCycleType(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_TRIGGER_DAY_OF_WEEK);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setTriggerDayOfWeek(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_TRIGGER_DAY_OF_MONTH);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setTriggerDayOfMonth(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_TRIGGER_DATE);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setTriggerDate(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_TRIGGER_TIME);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setTriggerTime(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_AHEAD_TIME);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setAheadTime(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_NOTIFICATION_MODE);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setNotificationMode(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_GROUP_FIELDS);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setGroupFileds(cursor.getString(columnIndex));
            Log.v("MZ", "cursor.getString(index)=" + cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_SOUND_PATH);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setAlertRing(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_SOUND_VIBRATOR);
        if (columnIndex == -1) {
            return null;
        } else {
            // Flag columns map to true only for exactly 1. A NULL, read by getInt as 0, or any
            // other number gives false.
            int isVibrator = cursor.getInt(columnIndex);
            if (isVibrator == 1) {
                template.setAlertVibrator(true);
            } else {
                template.setAlertVibrator(false);
            }
        }

        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_SOUND_CRESCENDO);
        if (columnIndex == -1) {
            return null;
        } else {
            int isCrescendo = cursor.getInt(columnIndex);
            if (isCrescendo == 1) {
                template.setAlertCrescendo(true);
            } else {
                template.setAlertCrescendo(false);
            }
        }

        // Volume is the one optional column. When the column is absent, the template keeps
        // whatever volume it was constructed with instead of the row being dropped.
        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_SOUND_VOLUME);
        if (columnIndex != -1) {
            template.setAlertVolume(cursor.getFloat(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_ACTION);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setAlertAction(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_NOTE);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setAlertNote(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_THUMBNAIL);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setThumbnail(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_THUMBNAIL_LOCAL_DEFAULT);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setThumbnailLocalDefault(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_THUMBNAIL_LOCAL_FOCUSED);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setThumbnailLocalFocused(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_PICTURE);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setPicture(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_IS_GROUP);
        if (columnIndex == -1) {
            return null;
        } else {
            int isGroup = cursor.getInt(columnIndex);
            if (isGroup == 1) {
                template.setIsGroup(true);
            } else {
                template.setIsGroup(false);
            }
        }

        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_IS_REAL_CLOCK);
        if (columnIndex == -1) {
            return null;
        } else {
            int isClock = cursor.getInt(columnIndex);
            if (isClock == 1) {
                template.setIsRealClock(true);
            } else {
                template.setIsRealClock(false);
            }
        }

        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_GROUP_VAR);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setGroupVar(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_CLOCK_VAR);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setClockVar(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_PARENT_ID);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setParentID(cursor.getInt(columnIndex));
        }

        // common info
        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_DELETED);
        if (columnIndex == -1) {
            return null;
        } else {
            int isDeleted = cursor.getInt(columnIndex);
            if (isDeleted == 1) {
                template.setIsDeleted(true);
            } else {
                template.setIsDeleted(false);
            }
        }

        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_NEED_UPDATE);
        if (columnIndex == -1) {
            return null;
        } else {
            int isNeedUpdate = cursor.getInt(columnIndex);
            if (isNeedUpdate == 1) {
                template.setIsNeedUpdate(true);
            } else {
                template.setIsNeedUpdate(false);
            }
        }

        columnIndex = cursor.getColumnIndex(COLUMN_UPDATE_TIME);
        if (columnIndex == -1) {
            return null;
        } else {
            // The stored value is read as text, parsed by ClockDateTime with the flag true, and
            // the template receives the result converted to UTC milliseconds.
            ClockDateTime dateTime = new ClockDateTime(cursor.getString(columnIndex), true);
            template.setUpdateTime(dateTime.getUTCTimeInMillis());
        }

        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_INDEX_ID);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setIndexId(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_PARENT_INDEX_ID);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setParentIndexId(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(COLUMN_HAS_CLOCK);
        if (columnIndex == -1) {
            return null;
        } else {
            int hasClock = cursor.getInt(columnIndex);
            if (hasClock == 1) {
                template.setHasClock(true);
            } else {
                template.setHasClock(false);
            }
        }

        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_SELECT_ALL);
        if (columnIndex == -1) {
            return null;
        } else {
            int selectAll = cursor.getInt(columnIndex);
            if (selectAll == 1) {
                template.setIsSelectedAll(true);
            } else {
                template.setIsSelectedAll(false);
            }
        }

        columnIndex = cursor.getColumnIndex(COLUMN_CLOCK_COUNT);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setClockCount(cursor.getInt(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_NAME_PINYIN);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setNamePinYin(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(COLUMN_CLOCK_ALERT_DURATION);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setAlertDuration(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(COLUMN_CLOCK_READ_ONLY_ITEMS);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setReadOnlyItems(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(COLUMN_CLOSE_GROUP_SWITCH);
        if (columnIndex == -1) {
            return null;
        } else {
            int closeGroupSwitch = cursor.getInt(columnIndex);
            if (closeGroupSwitch == 1) {
                template.setGroupSwitch(true);
            } else {
                template.setGroupSwitch(false);
            }
        }

        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_RECOMMEND);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setRecommend(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_RECOMMEND_IMAGE);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setRecommendImage(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_CLOCK_TIP);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setClockTip(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_GROUP_TIP);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setGroupTip(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(COLUMN_TEMPLATE_LINKAGE_ITEMS);
        if (columnIndex == -1) {
            return null;
        } else {
            template.setLinkageItems(cursor.getString(columnIndex));
        }

        // Reached only when every required column was found in the cursor.
        return template;
    }
}
