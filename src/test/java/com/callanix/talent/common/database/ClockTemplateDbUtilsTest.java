/*
 * Runs the template database against freshly loaded data. Setup wipes the databases, lets
 * ClockTemplateManager load its templates, and only then takes ClockTemplateDbUtils, so every
 * search sees the same rows. The tests check how search keywords become one ordered LIKE pattern
 * over both the name and the pinyin columns, and that saving a template with an existing text id
 * replaces it.
 */
package com.callanix.talent.common.database;

import static com.callanix.talent.clock.TemplateTestSupport.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockTemplateManager;
import com.callanix.talent.clock.TemplateTestSupport;
import com.callanix.talent.clock.entity.ClockTemplate;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The template search: one LIKE pattern over name and pinyin, keywords in their order; the template upsert. */
@RunWith(RobolectricTestRunner.class)
public class ClockTemplateDbUtilsTest {
    private ClockTemplateDbUtils mDb;

    @Before
    public void setUp() throws Exception {
        // The reset must come before load(), or templates loaded by an earlier test would stay
        // alongside the new ones.
        TemplateTestSupport.resetDatabases();
        ClockTemplateManager.getInstatnce().load();
        mDb = ClockTemplateDbUtils.getInstance(ZalveDorApp.getContext());
    }

    @After
    public void tearDown() throws Exception {
        // Resetting again after the test keeps its rows out of whatever test class runs next.
        TemplateTestSupport.resetDatabases();
    }

    @Test
    public void searchJoinsKeywordsInOrderOverNameAndPinyin() {
        // pinyin, ASCII case ignored
        assertEquals(names(mDb.search(new String[] {"kexue"})), names(mDb.search(new String[] {"KeXue"})));
        assertTrue(names(mDb.search(new String[] {"KeXue"})).contains("科学起床"));
        // "%qi%chuang%": empty keywords are skipped, order counts
        List<String> found = names(mDb.search(new String[] {"qi", "", "chuang"}));
        // Two different names match the same ordered pattern, while a third name lacking that
        // sequence must not.
        assertTrue(found.contains("起床闹钟"));
        assertTrue(found.contains("公鸡起床"));
        assertFalse(found.contains("健康作息"));
        // With the order reversed the pattern needs chuang before qi, which none of the loaded
        // names has, so order matters as well as presence.
        assertTrue(mDb.search(new String[] {"chuang", "qi"}).isEmpty());
        // Chinese names
        assertTrue(names(mDb.search(new String[] {"节"})).contains("中秋节"));
        // no keyword at all: nothing, without a query
        assertTrue(mDb.search(new String[0]).isEmpty());
        // A null array is handled like an empty one and returns an empty list, not null.
        assertTrue(mDb.search(null).isEmpty());
    }

    @Test
    public void templateWithATextClockIdIsUpdatedNotAddedAgain() {
        ClockTemplate template = new ClockTemplate();
        template.setID("kexue_1");
        template.setName("旧闹钟");
        template.setIsRealClock(true);
        // The first call inserts the template under index id g1 and reports true.
        assertTrue(mDb.updateClockTemplate(Arrays.asList(template), "g1"));
        template.setName("新闹钟");
        // The second call reuses the id kexue_1, so the listing for g1 must hold one entry with
        // the new name, not both names.
        assertTrue(mDb.updateClockTemplate(Arrays.asList(template), "g1"));
        assertEquals(Arrays.asList("新闹钟"), names(mDb.getClockListByIndexId("g1")));
    }
}
