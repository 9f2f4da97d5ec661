package com.callanix.talent.clock;

import static com.callanix.talent.clock.TemplateTestSupport.clocksJson;
import static com.callanix.talent.clock.TemplateTestSupport.names;
import static com.callanix.talent.clock.TemplateTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.callanix.stub.ClockServer;
import com.callanix.talent.AppInitUtil;
import com.callanix.talent.ClockTestSupport;
import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.ClockStatistics;
import com.callanix.talent.clock.entity.ClockTemplate;
import com.callanix.talent.common.database.ClockDbUtils;
import com.callanix.talent.common.database.ClockTemplateDbUtils;
import com.callanix.talent.common.utils.FileUtils;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The template data, from the bundled zip, the server and a downloaded index. */
@RunWith(RobolectricTestRunner.class)
public class ClockTemplateManagerTest {
    private static final String GONGJI = "qichuangnaozhong_gongjijiaozaonaozhong";
    private static final String[] GRID_GROUPS = {"qichuangnaozhong_kexueqichuangnaozhong",
            "qichuangnaozhong_baoliqichuangnaozhong", "qichuangnaozhong_mingxingjiaochuangnaozhong",
            "qichuangnaozhong_mengmeizhijiaochuangnaozhong", "qichuangnaozhong_gongzuoriqichuangnaozhong",
            "qichuangnaozhong_zhoumoqichuangnaozhong", "qichuangnaozhong_zinveqichuangnaozhong", GONGJI,
            "jiankangnaozhong_jiankangzuoxinaozhong", "shenghuonaozhong_jierinaozhong_chuantongjieri",
            "shenghuonaozhong_rijinaozhong", "shenghuonaozhong_lishishangdejintian"};

    private ClockTemplateManager mManager;
    private ClockTemplateDbUtils mDb;

    @Before
    public void setUp() throws Exception {
        TemplateTestSupport.resetDatabases();
        mManager = ClockTemplateManager.getInstatnce();
        mDb = ClockTemplateDbUtils.getInstance(ZalveDorApp.getContext());
    }

    @After
    public void tearDown() throws Exception {
        TemplateTestSupport.resetDatabases();
    }

    @Test
    public void firstLoadWalksTheBundledIndexIntoTheDatabase() {
        assertTrue(mManager.isNeedLoadClockGroup());
        // as the app starts it: the init thread loads the templates
        final int[] result = {1};
        AppInitUtil.getInstance().startInitAppThread((code, desc, main, data) -> result[0] = code, 0);
        ClockTestSupport.waitUntil("app init", () -> result[0] != 1);
        assertEquals(0, result[0]);

        assertEquals(Arrays.asList("起床闹钟", "健康闹钟", "新闻头条", "生活闹钟"), names(mDb.getTopGroupList()));
        for (String group : GRID_GROUPS) {
            assertFalse(group, mDb.getClockListByIndexId(group).isEmpty());
        }
        // the grid's two group entries: each sub-group has its clocks
        for (String parent : new String[] {"xinwentoutiao", "shenghuonaozhong_xingzuoyunshi"}) {
            for (ClockTemplate group : mDb.getGroupListByParentIndexId(parent)) {
                assertFalse(group.getIndexId(), mDb.getClockListByIndexId(group.getIndexId()).isEmpty());
            }
        }
        // the walk goes down to the leaves of nested groups and loads clocks only there
        assertEquals(2, mDb.getGroupListByParentIndexId("shenghuonaozhong_xingzuoyunshi").size());
        assertEquals(Arrays.asList("白羊座今日运势"),
                names(mDb.getClockListByIndexId("shenghuonaozhong_xingzuoyunshi_baiyangzuo")));
        assertTrue(mDb.getClockListByIndexId("shenghuonaozhong_xingzuoyunshi").isEmpty());
        assertTrue(mDb.getClockListByIndexId("xinwentoutiao").isEmpty());
        assertEquals(2, mDb.getGroupListByParentIndexId("xinwentoutiao").size());
        // the special titles of the wake-up groups
        assertEquals("科学起床-合理自然醒", mDb.getTemplateByIndexID(GRID_GROUPS[0]).getTitle());
        assertFalse(mManager.isNeedLoadClockGroup());
    }

    @Test
    public void requestedGroupIsTakenByTheNextLocalLoad() throws Exception {
        // a clock the user set from the group before: taking the fetched group keeps its count
        ClockStatistics statistics = new ClockStatistics();
        statistics.setClockUUID("set-before");
        statistics.setClockTemplateParentIndexId(GONGJI);
        statistics.setClockTemplateId(GONGJI);
        ClockDbUtils.getInstance(ZalveDorApp.getContext()).saveClockStatistics(statistics);
        ClockServer server = ClockTestSupport.startServer();
        try {
            assertTrue(mManager.requestClockTemplates(GONGJI).isEmpty());
            assertTrue(FileUtils.exists(ZalveDorApp.DIR_CLOCK_TEMP + GONGJI + ".json"));
            assertNull(mManager.requestClockTemplates("no_such_group"));
        } finally {
            ClockTestSupport.stopServer(server);
        }

        // the server's copy of the group, not the bundled one
        assertEquals(Arrays.asList("公鸡叫早", "公鸡再叫", "公鸡三叫"), names(mManager.loadLocalClockTemplate(GONGJI)));
        assertFalse(FileUtils.exists(ZalveDorApp.DIR_CLOCK_TEMP + GONGJI + ".json"));
        assertTrue(FileUtils.exists(ZalveDorApp.DIR_CLOCK_TEMPLATE + GONGJI + ".json"));
        assertEquals(3, mDb.getClockListByIndexId(GONGJI).size());
        assertFalse(mDb.isNeedRefresh(GONGJI));
        assertEquals(1, ClockDbUtils.getInstance(ZalveDorApp.getContext()).getClockTemplateSetCount(GONGJI));
    }

    @Test
    public void downloadedTempFileWinsOverTheInstalledOneUntilTheDatabaseHoldsTheGroup() throws Exception {
        write(ZalveDorApp.DIR_CLOCK_TEMPLATE + "g1.json", clocksJson("旧闹钟"));
        write(ZalveDorApp.DIR_CLOCK_TEMP + "g1.json", clocksJson("新闹钟", "新闹钟二"));
        assertEquals(Arrays.asList("新闹钟", "新闹钟二"), names(mManager.loadLocalClockTemplate("g1")));
        assertEquals(Arrays.asList("新闹钟", "新闹钟二"), names(mDb.getClockListByIndexId("g1")));

        // once the database holds the group, a newer temp file waits
        write(ZalveDorApp.DIR_CLOCK_TEMP + "g1.json", clocksJson("更新的闹钟"));
        assertEquals(Arrays.asList("新闹钟", "新闹钟二"), names(mManager.loadLocalClockTemplate("g1")));
        assertTrue(FileUtils.exists(ZalveDorApp.DIR_CLOCK_TEMP + "g1.json"));

        // an unreadable temp file falls back to the installed one, and stays
        write(ZalveDorApp.DIR_CLOCK_TEMPLATE + "g2.json", clocksJson("已安装"));
        write(ZalveDorApp.DIR_CLOCK_TEMP + "g2.json", "not json");
        assertEquals(Arrays.asList("已安装"), names(mManager.loadLocalClockTemplate("g2")));
        assertTrue(FileUtils.exists(ZalveDorApp.DIR_CLOCK_TEMP + "g2.json"));

        assertTrue(mManager.loadLocalClockTemplate("g3").isEmpty());
    }

    @Test
    public void downloadedIndexReplacesTheInstalledOneOnTheNextLoad() throws Exception {
        mManager.load();
        mManager.load();
        assertEquals(4, mDb.getTopGroupList().size());

        String index = "{\"templates\":[{\"id\":\"1\",\"index_id\":\"xin\",\"parent_index_id\":\"\",\"name\":\"新分组\","
                + "\"is_group\":true,\"has_clock\":true,\"clock_count\":1}]}";
        write(ZalveDorApp.CLOCK_TEMPLATE_TEMP_INDEX_FILE_PATH, index);
        assertTrue(mManager.isNeedLoadClockGroup());
        mManager.load();

        assertEquals(Arrays.asList("新分组"), names(mDb.getTopGroupList()));
        assertTrue(mDb.getClockListByIndexId(GONGJI).isEmpty());
        assertFalse(FileUtils.exists(ZalveDorApp.CLOCK_TEMPLATE_TEMP_INDEX_FILE_PATH));
        assertEquals(index, new String(java.nio.file.Files.readAllBytes(
                new java.io.File(ZalveDorApp.CLOCK_TEMPLATE_INDEX_FILE_PATH).toPath()), "UTF-8"));
        // the new group has no file yet, and is marked to be fetched
        assertTrue(mManager.isNeedLoadClockTemplate("xin"));
        assertFalse(mManager.isNeedLoadClockGroup());
    }
}
