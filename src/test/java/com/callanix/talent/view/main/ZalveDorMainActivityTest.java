/*
 * Seeds one finished history clock and one active clock in a template group, then opens the main
 * screen. It checks that the list shows both clocks in that order. It then toggles the active
 * row's switch while watching the stored clock and the scheduled alarms. It clicks rows to see
 * which screen each kind of clock opens, feeds an OK result back from the add flow, and opens
 * About. Finally it replays the captured edit intent through ClockAddEditActivityTest.save. The
 * seeding order fixes the row positions and the single alarm that later steps rely on.
 */
package com.callanix.talent.view.main;

import static com.callanix.talent.ClockTestSupport.add;
import static com.callanix.talent.ClockTestSupport.clock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.model.HistoryClock;
import com.callanix.talent.view.add.ClockAddEditActivity;
import com.callanix.talent.view.add.ClockAddEditActivityTest;
import com.callanix.talent.view.add.countdown.ClockAddCountDownActivity;
import com.callanix.talent.view.detail.ClockShowActivity;
import com.callanix.talent.view.settings.SettingAboutActivity;
import com.zalvedor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Today's finished clocks and the active ones; switch, edit, detail, add and About. */
@RunWith(RobolectricTestRunner.class)
public class ZalveDorMainActivityTest {

    @Test
    public void listsSwitchesAndOpensClocks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HistoryClock done = new HistoryClock(clock("已响", R.string.clock_period_no_repeat, "", 0, ""));
        // Stored through the history record's own createOrUpdate, not through ClocksManager, so it
        // is a finished entry rather than an active clock.
        done.createOrUpdate();
        Clock active = clock("开会", R.string.clock_period_once_every_day, "", 90, "带电脑");
        // The group name set here is what the final step checks still holds after an edit.
        active.setClockGroupName("科学起床");
        add(active);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        ZalveDorMainActivity activity = Robolectric.buildActivity(ZalveDorMainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.clocks_list_activity_sticky_list_header_listview);
        // The finished clock is the first child and the active one the second; both title checks
        // rely on that order.
        assertEquals(2, list.getChildCount());
        assertEquals("已响", ((TextView) list.getChildAt(0).findViewById(R.id.main_list_item_title)).getText().toString());
        assertEquals("开会", ((TextView) list.getChildAt(1).findViewById(R.id.main_list_item_title)).getText().toString());

        CheckBox onOff = (CheckBox) list.getChildAt(1).findViewById(R.id.main_list_item_switch);
        assertTrue(onOff.isChecked());
        // Switching off disables the stored clock and cancels its alarm, leaving 0 scheduled.
        onOff.performClick();
        assertFalse(ClocksManager.getInstance().getClockById(active.id).isEnabled());
        assertEquals(0, alarms.getScheduledAlarms().size());
        // Pending main-looper work runs first so the list can redraw; the switch is then looked up
        // again because the row may have been rebuilt.
        shadowOf(Looper.getMainLooper()).idle();
        onOff = (CheckBox) list.getChildAt(1).findViewById(R.id.main_list_item_switch);
        onOff.performClick();
        assertTrue(ClocksManager.getInstance().getClockById(active.id).isEnabled());
        // Switched back on, the clock's alarm is scheduled again, so the count goes from 0 to 1.
        assertEquals(1, alarms.getScheduledAlarms().size());

        // An active row opens the editor with the edit action and the clock id passed as a String
        // extra, not an int.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClockAddEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(ClockAddEditActivity.INTENT_ACTION_EDIT_CLOCK, edit.getAction());
        assertEquals(String.valueOf(active.id), edit.getStringExtra(ClockAddEditActivity.EXTRA_KEY_CLOCK_ID));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClockShowActivity.class.getName(), detail.getComponent().getClassName());
        // The finished row opens the detail screen keyed by the history record's int id; 0 is only
        // the default for a missing extra.
        assertEquals(done.id, detail.getIntExtra(ClockShowActivity.KEY_HISTORY_CLOCK_UU_ID, 0));

        // Add: a clock saved by the add screens shows once they return RESULT_OK.
        activity.findViewById(R.id.drawer_slider_view_layout_upper_layer_right_button).performClick();
        Intent addIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClockMethodSelectionActivity.class.getName(), addIntent.getComponent().getClassName());
        // Stored directly, as the add screens would store it, before the OK result arrives; the
        // list must reload on RESULT_OK to grow from 2 rows to 3.
        Clock countdown = clock("跑步", R.string.clock_period_no_repeat, "", 100, "");
        countdown.setClockType(1);
        add(countdown);
        shadowOf(activity).receiveResult(addIntent, Activity.RESULT_OK, null);
        assertEquals(3, list.getAdapter().getCount());
        // A countdown clock opens in its own editor.
        list.performItemClick(null, 2, 2);
        assertEquals(ClockAddCountDownActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.drawer_slider_view_layout_upper_layer_left_button).performClick();
        assertEquals(SettingAboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // An edited template clock keeps its group, and the editor returns to the one main screen.
        ClockAddEditActivityTest.save(Robolectric.buildActivity(ClockAddEditActivity.class, edit).setup().get(), true, false);
        assertEquals("科学起床", ClocksManager.getInstance().getClockById(active.id).getClockGroupName());
        // The manifest must declare the main screen singleTask, so returning from the editor
        // reuses this instance instead of stacking a second one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode);
    }
}
