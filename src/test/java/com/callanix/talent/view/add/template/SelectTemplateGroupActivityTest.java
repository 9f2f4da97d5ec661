/*
 * Walks the template group screens. SelectTemplateGroupActivity lists a parent group's children: a
 * group of groups opens another group list, and a group of clocks opens
 * SelectTemplateClocksActivity for a result. A RESULT_OK from that screen is passed on, closing
 * the group list with RESULT_OK. The hot-template screen lists the recommended groups and filters
 * them as search text is typed. names reads each row's group name label.
 */
package com.callanix.talent.view.add.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockTemplateManager;
import com.callanix.talent.clock.TemplateTestSupport;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** From the grid's group entries: the group lists lead to the clocks of a group. */
@RunWith(RobolectricTestRunner.class)
public class SelectTemplateGroupActivityTest {

    @Before
    public void setUp() throws Exception {
        // Databases are reset before templates load, so every test sees the same groups in the
        // same order.
        TemplateTestSupport.resetDatabases();
        ClockTemplateManager.getInstatnce().load();
    }

    @After
    public void tearDown() throws Exception {
        TemplateTestSupport.resetDatabases();
    }

    @Test
    public void groupsOpenTheirSubGroupsOrTheirClocksAndPassTheSaveOn() {
        Intent intent = new Intent(ZalveDorApp.getContext(), SelectTemplateGroupActivity.class)
                .putExtra(SelectTemplateGroupActivity.KEY_PARENT_GROUP_ID, "shenghuonaozhong");
        SelectTemplateGroupActivity groups = Robolectric.buildActivity(SelectTemplateGroupActivity.class, intent).setup().get();
        ListView list = (ListView) groups.findViewById(R.id.select_template_activity_group_listview);
        // The children of shenghuonaozhong, in list order.
        assertEquals("[星座运势, 节日闹钟, 勤写日记, 当日历史]", names(list).toString());

        // a group of groups opens another group list, a group of clocks its clocks
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(groups).getNextStartedActivity();
        assertEquals(SelectTemplateGroupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("shenghuonaozhong_xingzuoyunshi", next.getStringExtra(SelectTemplateGroupActivity.KEY_PARENT_GROUP_ID));
        // Position 2 is a group of clocks: its clocks screen is started for a result, so the save
        // can come back.
        list.performItemClick(null, 2, 2);
        next = shadowOf(groups).getNextStartedActivityForResult().intent;
        assertEquals(SelectTemplateClocksActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("shenghuonaozhong_rijinaozhong", next.getStringExtra(SelectTemplateClocksActivity.KEY_PARENT_GROUP_ID));

        // RESULT_OK with no data from the clocks screen is enough to finish the group list with
        // RESULT_OK.
        shadowOf(groups).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(groups.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(groups).getResultCode());
    }

    @Test
    public void hotTemplatesListsTheRecommendedGroupsAndSearches() {
        ClockAddTemplateActivity hot = Robolectric.buildActivity(ClockAddTemplateActivity.class).setup().get();
        ListView list = (ListView) hot.findViewById(R.id.clock_add_template_settings_content_listview);
        // The recommended groups, in the hot screen's order.
        assertEquals("[科学起床-合理自然醒, 工作日起床, 健康作息, 传统节日]", names(list).toString());

        EditText search = (EditText) hot.findViewById(R.id.clock_add_template_settings_content_search_edittext);
        // Typing filters the list; "riji" leaves only 勤写日记, whose group id
        // shenghuonaozhong_rijinaozhong appears above.
        search.setText("riji");
        assertEquals("[勤写日记]", names(list).toString());
        search.setText("zzz");
        // With no match the list is empty and the no-result text becomes visible.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, hot.findViewById(R.id.clock_add_template_no_search_result_textview).getVisibility());
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built with a null convert view, so every name comes from a fresh row.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.activity_clock_add_template_select_group_name)).getText().toString());
        }
        return names;
    }
}
