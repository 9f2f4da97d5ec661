package com.callanix.talent.clock;

import android.database.sqlite.SQLiteOpenHelper;

import com.callanix.talent.clock.entity.ClockTemplate;
import com.callanix.talent.common.database.ClockBaseDatabaseHelper;
import com.callanix.talent.common.database.ClockTemplateDatabaseHelper;
import com.callanix.talent.common.database.ClockTemplateDbUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Shared steps of the template tests (not a test). */
public class TemplateTestSupport {

    /**
     * The database singletons outlive a Robolectric test, whose files go with it: close and drop
     * them so that each test opens its own databases.
     */
    public static void resetDatabases() throws Exception {
        closeAndClear(ClockTemplateDatabaseHelper.class, "mClockTemplateDatabaseHelper");
        closeAndClear(ClockBaseDatabaseHelper.class, "mDBHelperInstance");
        closeAndClear(ClockTemplateDbUtils.class, "mZalveDorDBHelper");
        closeAndClear(ClockTemplateDbUtils.class, "mInstance");
    }

    private static void closeAndClear(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        if (value instanceof SQLiteOpenHelper) {
            ((SQLiteOpenHelper) value).close();
        }
        field.set(null, null);
    }

    public static void write(String path, String text) throws Exception {
        new File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /** A template file with one clock of each name. */
    public static String clocksJson(String... names) {
        StringBuilder sb = new StringBuilder("{\"templates\":[");
        for (int i = 0; i < names.length; i++) {
            sb.append(i > 0 ? "," : "").append("{\"id\":\"t").append(names[i].hashCode())
                    .append("\",\"name\":\"").append(names[i]).append("\",\"type\":\"daily\",\"trigger_time\":\"08:00:00\"}");
        }
        return sb.append("]}").toString();
    }

    public static List<String> names(List<ClockTemplate> templates) {
        List<String> names = new ArrayList<String>();
        for (ClockTemplate template : templates) {
            names.add(template.getName());
        }
        return names;
    }
}
