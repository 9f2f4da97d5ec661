/*
 * Checks the clock database two ways. One test hand-builds a version 12 file with a bare
 * clocks_table and one row, then lets the singleton helper open it so the upgrade steps run over
 * it. The other saves template clocks through the entity layer and reads their counts back through
 * ClockDbUtils. The reflection hook clears the helper's static instance before and after every
 * test, so each test's helper is built against the current Robolectric application instead of one
 * cached by an earlier test.
 */
package com.callanix.talent.common.database;

import static com.callanix.talent.ClockTestSupport.clock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockStatistics;
import com.zalvedor.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** clock.db: the upgrade chain from an old version, and the template statistics of the clocks. */
@RunWith(RobolectricTestRunner.class)
public class ClockDbUtilsTest {

    /** The helper is a process-wide singleton; each test opens its own application's file. */
    @Before
    @After
    public void forgetHelper() throws Exception {
        // The field is looked up by its name as a string, so renaming that static field in
        // ClockBaseDatabaseHelper makes every test here fail in setup with NoSuchFieldException.
        Field instance = ClockBaseDatabaseHelper.class.getDeclaredField("mDBHelperInstance");
        instance.setAccessible(true);
        // A null target sets a static field; with it cleared, the next getInstance() has to build
        // a new helper.
        instance.set(null, null);
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> columns = new ArrayList<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext()) {
            columns.add(c.getString(c.getColumnIndex("name")));
        }
        c.close();
        return columns;
    }

    @Test
    public void aVersion12DatabaseGetsEveryLaterColumnAndKeepsItsRows() {
        Context app = RuntimeEnvironment.getApplication();
        File path = app.getDatabasePath("clock.db");
        path.getParentFile().mkdirs();
        // The file is created at the exact path the helper will open, and before the helper
        // exists, so the helper meets an existing database rather than creating a new one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE clocks_table (clock_id VARCHAR(400) PRIMARY KEY UNIQUE NOT NULL, name VARCHAR(500))");
        old.execSQL("INSERT INTO clocks_table (clock_id, name) VALUES (?, ?)", new Object[] {"7", "起床"});
        // setVersion writes SQLite's user_version, which the helper compares with its own version
        // to pick the upgrade steps starting from 12.
        old.setVersion(12);
        old.close();

        // This is the first use of the cleared singleton, so opening it here is what runs the
        // upgrade over the hand-built file.
        SQLiteDatabase db = ClockBaseDatabaseHelper.getInstance().getWritableDatabase();
        // every step took effect, so the chain committed
        List<String> clockColumns = columns(db, "clocks_table");
        // containsAll checks only that the columns are present; the next assertion is the only one
        // that checks their order.
        assertTrue(clockColumns.containsAll(Arrays.asList("alert_path_url", "linkage_items",
                "is_new_added", "clock_group", "rest_notification", "group_switch", "from_same_group",
                "is_chinese_calendar_clock", "readonly_items", "duration", "clock_icon_key", "clock_template_id")));
        // oldest step first: the 12→13 step's column comes before the 25→26 step's
        assertTrue(clockColumns.indexOf("clock_icon_key") < clockColumns.indexOf("alert_path_url"));
        // the help table the v13 step created has the column the v20 step adds
        assertTrue(columns(db, "current_main_screen_help").contains("cloumn_main_screen_help_is_analog_clock_introduce_clicked"));
        assertTrue(columns(db, "recommend_clock").contains("is_need_recommend"));
        // The row inserted before the upgrade must still be readable, so the upgrade has to keep
        // the existing contents of clocks_table.
        Cursor c = db.rawQuery("SELECT name FROM clocks_table WHERE clock_id = ?", new String[] {"7"});
        assertTrue(c.moveToFirst());
        assertEquals("起床", c.getString(0));
        c.close();
    }

    /**
     * Each call builds a fresh clock at now + 30 minutes and ties its statistics to that clock's
     * UUID. Repeated calls with the same ids therefore add separate rows rather than overwriting
     * one.
     */
    private static void saveTemplateClock(String parentIndexId, String templateId) {
        Clock clock = clock("模板闹钟", R.string.clock_period_no_repeat, "", 30, "");
        ClockStatistics statistics = new ClockStatistics();
        statistics.setClockUUID(clock.getClockUUID());
        statistics.setClockTemplateParentIndexId(parentIndexId);
        statistics.setClockTemplateId(templateId);
        clock.setClockStatistics(statistics);
        assertTrue(clock.createOrUpdate());
    }

    @Test
    public void templateClocksAreCountedUntilTheirTemplateLeavesTheGroup() {
        // Fixture: the group qichuangnaozhong_kexue gets three clocks over two template ids (one
        // kexue_1, two kexue_2), and jiankang gets one clock.
        saveTemplateClock("qichuangnaozhong_kexue", "kexue_1");
        saveTemplateClock("qichuangnaozhong_kexue", "kexue_2");
        saveTemplateClock("qichuangnaozhong_kexue", "kexue_2");
        saveTemplateClock("jiankang", "jiankang_1");
        ClockDbUtils utils = ClockDbUtils.getInstance(RuntimeEnvironment.getApplication());

        // The same count method is expected to match a group id (3 clocks) and a template id
        // (kexue_2 gives 2).
        assertEquals(3, utils.getClockTemplateSetCount("qichuangnaozhong_kexue"));
        assertEquals(2, utils.getClockTemplateSetCount("kexue_2"));

        // the group's new list no longer holds kexue_2
        assertEquals(2, utils.deleteUnusedClockTemplateStatistics("qichuangnaozhong_kexue", new String[] {"kexue_1", "kexue_3"}));
        // The kept list holds kexue_1 and kexue_3, and kexue_3 has no rows, so only the two
        // kexue_2 rows are deleted. That leaves the group with 1, while jiankang's row under
        // another group is untouched.
        assertEquals(1, utils.getClockTemplateSetCount("qichuangnaozhong_kexue"));
        assertEquals(1, utils.getClockTemplateSetCount("jiankang"));
    }
}
