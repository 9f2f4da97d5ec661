/*
 * Exercises the screen that lists a template group's clocks, where the user edits them, picks some
 * and saves them into ClocksManager. open builds the screen for a group id and waits until the
 * clock list has an adapter, since the group loads after setup. clocks, row, time and text read
 * rows straight from the unwrapped adapter, so positions count clocks and leave out any list
 * header. Tests that save start a local ClockServer, because a save may fetch the group's ring
 * first, and stop it in finally. Each test starts from reset databases and freshly loaded
 * templates and resets them again afterwards.
 */
package com.callanix.talent.view.add.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.callanix.stub.ClockServer;
import com.callanix.talent.ClockTestSupport;
import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockTemplateManager;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.TemplateTestSupport;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.database.ClockDbUtils;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.sharedpreferences.CommonSharePreference;
import com.callanix.talent.model.HistoryClock;
import com.callanix.talent.model.SocialClockGroup;
import com.callanix.talent.view.add.adapter.SelectTemplateClockAdapter;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMInfoAgent;
import com.zalvedor.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Picking, adjusting and saving the clocks of a template group. */
@RunWith(RobolectricTestRunner.class)
public class SelectTemplateClocksActivityTest {

    @Before
    public void setUp() throws Exception {
        // Reset before load, so the template manager reads its groups into empty databases.
        TemplateTestSupport.resetDatabases();
        ClockTemplateManager.getInstatnce().load();
        CommonSharePreference.saveTermsOfUseShowed(true);
        // The save writes the fetched ring under DIR_CLOCK_SOUNDS, which is checked on disk below,
        // so external storage is reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        TemplateTestSupport.resetDatabases();
    }

    @Test
    public void savesPickedClocksWithTheirSettingsAfterFetchingTheirRing() throws Exception {
        // Started before the screen opens and stopped in finally, so a failed assertion does not
        // leave the server running for later tests.
        ClockServer server = ClockTestSupport.startServer();
        SelectTemplateClocksActivity activity;
        try {
            activity = open("qichuangnaozhong_gongjijiaozaonaozhong");
            ListView list = (ListView) activity.findViewById(R.id.select_template_activity_clock_listview);
            // The 公鸡叫早 group holds two clocks; row 0 is 公鸡叫早.
            assertEquals(2, clocks(activity).getCount());
            assertEquals("公鸡叫早", text(row(activity, 0), R.id.add_normal_activity_list_item_clock_name_textview));

            // the group's settings, one clock's time, and only that clock picked
            ((SeekBar) activity.findViewById(R.id.clock_add_activity_sound_volume)).setProgress(50);
            // Clock rows follow the header views, so position getHeaderViewsCount() is the first
            // clock.
            list.performItemClick(null, list.getHeaderViewsCount(), 0);
            // The row click starts the edit screen; that intent is used both to build
            // TemplateClockEditActivity and to match the result delivered back.
            Intent edit = shadowOf(activity).getNextStartedActivity();
            TemplateClockEditActivity editActivity = Robolectric.buildActivity(TemplateClockEditActivity.class, edit).setup().get();
            // The time picker is the first child of the edit screen's adjust-time layout.
            TimePicker picker = (TimePicker) ((ViewGroup) editActivity
                    .findViewById(R.id.clock_template_edit_activity_adjust_time_layout)).getChildAt(0);
            picker.setCurrentHour(5);
            picker.setCurrentMinute(45);
            editActivity.findViewById(R.id.clock_template_edit_activity_save_clock_button).performClick();
            // Hands the edit screen's own result code and intent back, so the list shows the new
            // time 05:45.
            shadowOf(activity).receiveResult(edit, shadowOf(editActivity).getResultCode(), shadowOf(editActivity).getResultIntent());
            assertEquals("05:45", time(activity, 0));
            ((CheckBox) row(activity, 1).findViewById(R.id.add_normal_activity_list_item_clock_name_checkbox)).performClick();
            Button save = (Button) activity.findViewById(R.id.select_template_activity_save_clock_button);
            // The save button label carries the picked count, here 1.
            assertEquals("保存(1)", save.getText().toString());

            // its ring is not on the device: fetched first, then saved
            save.performClick();
            // The save asks for confirmation; the right-hand button of the latest dialog confirms.
            ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm_btn_right).performClick();
            final Activity a = activity;
            // The ring fetch and save run asynchronously, so the test polls until the screen
            // finishes; the lambda captures the final copy.
            ClockTestSupport.waitUntil("the save", () -> a.isFinishing());
        } finally {
            ClockTestSupport.stopServer(server);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A non-empty file proves the ring was downloaded from the local server.
        assertTrue(new File(ZalveDorApp.DIR_CLOCK_SOUNDS + "getup_gongji.mp3").length() > 0);

        List<Clock> saved = ClocksManager.getInstance().getClockByClockGroupName("公鸡起床");
        assertEquals(1, saved.size());
        Clock clock = saved.get(0);
        assertEquals("公鸡叫早", clock.getClockTemplateListName());
        assertEquals(5, clock.getClockTime().getLocalHour());
        assertEquals(45, clock.getClockTime().getLocalMinute());
        // SeekBar progress 50 of its default maximum 100 is stored as a volume of 0.5.
        assertEquals(0.5f, clock.getSoundVolume(), 0.001f);
        assertEquals("公鸡打鸣", clock.getClockSoundFileName());
        boolean listed = false;
        // The saved clock must also be among ClocksManager's future clocks, matched by UUID.
        for (Clock main : ClocksManager.getInstance().getFutureClockList()) {
            listed |= clock.getClockUUID().equals(main.getClockUUID());
        }
        assertTrue(listed);
        // Saving counts one use of the template group under its id.
        assertEquals(1, ClockDbUtils.getInstance(ZalveDorApp.getContext())
                .getClockTemplateSetCount("qichuangnaozhong_gongjijiaozaonaozhong"));
        AlarmManager alarmManager = (AlarmManager) ZalveDorApp.getContext().getSystemService(Context.ALARM_SERVICE);
        // Saving also scheduled a system alarm.
        assertNotNull(shadowOf(alarmManager).getNextScheduledAlarm());
    }

    @Test
    public void aGroupTimeGoesToAllClocksAndTheWakeUpChallengeIsJoinedAsAGroup() throws Exception {
        // The Sina account is marked as authorized before the screen opens, ahead of the challenge
        // being joined below.
        UMInfoAgent.setOauthed(ZalveDorApp.getContext(), SHARE_MEDIA.SINA);
        ClockServer server = ClockTestSupport.startServer();
        SelectTemplateClocksActivity activity;
        try {
            activity = open("qichuangnaozhong_kexueqichuangnaozhong");
            ListView list = (ListView) activity.findViewById(R.id.select_template_activity_clock_listview);
            // The header at adapter position 0 holds the group's time picker; getView builds it so
            // the picker can be set directly.
            View header = list.getAdapter().getView(0, null, list);
            TimePicker picker = (TimePicker) ((ViewGroup) header
                    .findViewById(R.id.view_adjust_time_add_template_clocks_adjust_time_layout)).getChildAt(0);
            picker.setCurrentHour(6);
            picker.setCurrentMinute(30);
            // Runs the main looper's pending work, so the new group time reaches the rows before
            // they are read.
            shadowOf(Looper.getMainLooper()).idle();
            // 起床 rings 10 minutes ahead of the group time, 起床-再提醒 at it
            assertEquals("06:20", time(activity, 0));
            assertEquals("06:30", time(activity, 1));

            // Tapping this item joins the wake-up challenge; the SocialClockGroup lookup below
            // proves it.
            activity.findViewById(R.id.qichuang_item_layout).performClick();
            activity.findViewById(R.id.select_template_activity_save_clock_button).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm_btn_right).performClick();
            final Activity a = activity;
            ClockTestSupport.waitUntil("the save", () -> a.isFinishing());
        } finally {
            ClockTestSupport.stopServer(server);
        }
        List<Clock> saved = ClocksManager.getInstance().getClockByClockGroupName("科学起床");
        assertEquals(2, saved.size());
        for (Clock clock : saved) {
            assertEquals(6, clock.getClockTime().getLocalHour());
            assertEquals(30, clock.getClockTime().getLocalMinute());
            assertTrue(clock.isGroupSwitch());
            // Every saved clock has the group switch on and the same group tag as the first one.
            assertEquals(saved.get(0).getFromSameGroupTag(), clock.getFromSameGroupTag());
        }
        assertNotNull(SocialClockGroup.getSocialClockGroupByType(TemplateGroupSettingsView.FIELD_WbQiChuang));
        // snoozing a clock of the group completes it instead: no snooze, a history row
        Clock clock = saved.get(0);
        // Snoozing a group clock leaves its alert-later time at 0 and writes a history row, as the
        // comment above says.
        ClocksManager.getInstance().snoozeClockAction(clock);
        assertEquals(0, ClocksManager.getInstance().getClockById(clock.id).getAlertLaterTime());
        assertNotNull(HistoryClock.getLatestHistoryClock(clock.id));
    }

    @Test
    public void anEditedClockCarriesItsLinkedItemsToTheGroup() throws Exception {
        // 明星起床 links trigger_time and ring: every clock takes the edited time and ring
        SelectTemplateClocksActivity linked = open("qichuangnaozhong_mingxingjiaochuangnaozhong");
        // The linked group's edit screen is expected to get the linkage flag true.
        editFirstClock(linked, true);
        for (int i = 0; i < 3; i++) {
            assertEquals("06:05", time(linked, i));
            // The ring label is shown with the prefix "铃声: " ahead of the file name.
            assertEquals("铃声: 海浪", text(row(linked, i), R.id.add_normal_activity_list_item_clock_sound_textview));
        }

        // 萌妹子起床 links nothing: only the edited clock changes
        SelectTemplateClocksActivity single = open("qichuangnaozhong_mengmeizhijiaochuangnaozhong");
        editFirstClock(single, false);
        assertEquals("06:05", time(single, 0));
        // The second clock keeps its own 09:30.
        assertEquals("09:30", time(single, 1));
    }

    @Test
    public void aPastOneOffClockCannotBePickedAndItsRecycledRowCanAgain() {
        SelectTemplateClocksActivity activity = open("qichuangnaozhong_gongjijiaozaonaozhong");
        // The adapter is built directly over two no-repeat clocks made with offsets -60 and 60,
        // one past and one still to come, independent of the screen's own list.
        SelectTemplateClockAdapter adapter = new SelectTemplateClockAdapter(activity, Arrays.asList(
                ClockTestSupport.clock("已过", R.string.clock_period_no_repeat, "", -60, ""),
                ClockTestSupport.clock("未到", R.string.clock_period_no_repeat, "", 60, "")), true);
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.select_template_activity_clock_listview);
        // A tap on the whole row of the past clock does not pick it.
        View past = adapter.getView(0, null, list);
        past.performClick();
        // The past clock's entry in mSelectedItemPositionMap stays false after the row tap.
        assertFalse(adapter.mSelectedItemPositionMap.get(0));
        // The same row view reused for the clock to come can be picked.
        View recycled = adapter.getView(1, past, list);
        assertTrue(recycled.findViewById(R.id.add_normal_activity_list_item_clock_name_checkbox).isEnabled());
    }

    @Test
    public void aGroupMissingAfterTheReloadClosesTheScreen() {
        // The id matches no template group.
        Intent intent = new Intent(ZalveDorApp.getContext(), SelectTemplateClocksActivity.class)
                .putExtra(SelectTemplateClocksActivity.KEY_PARENT_GROUP_ID, "no_such_group");
        final SelectTemplateClocksActivity activity = Robolectric.buildActivity(SelectTemplateClocksActivity.class, intent)
                .setup().get();
        // The screen closes only after the reload finds no group, so the test polls for it instead
        // of checking right after setup.
        ClockTestSupport.waitUntil("the screen closed", () -> activity.isFinishing());
    }

    /**
     * Returns only once the list has an adapter, so callers can read rows straight away.
     */
    private static SelectTemplateClocksActivity open(String group) {
        Intent intent = new Intent(ZalveDorApp.getContext(), SelectTemplateClocksActivity.class)
                .putExtra(SelectTemplateClocksActivity.KEY_PARENT_GROUP_ID, group);
        final SelectTemplateClocksActivity activity = Robolectric.buildActivity(SelectTemplateClocksActivity.class, intent)
                .setup().get();
        ClockTestSupport.waitUntil("the group's clocks", () -> ((ListView) activity
                .findViewById(R.id.select_template_activity_clock_listview)).getAdapter() != null);
        return activity;
    }

    /** Sets the first clock to 06:05 with the ring 海浪, as the edit screen returns it. */
    private static void editFirstClock(SelectTemplateClocksActivity activity, boolean linkage) {
        ListView list = (ListView) activity.findViewById(R.id.select_template_activity_clock_listview);
        // The first clock row comes after any header views.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        // The screen asks the edit screen for linkage only for a group whose clocks link items, so
        // the flag must equal the expected one.
        assertEquals(linkage, edit.getBooleanExtra(TemplateClockEditActivity.EXTRA_KEY_NEED_LINAAGE_CLOCK, false));
        Clock clock = (Clock) edit.getSerializableExtra(TemplateClockEditActivity.EXTRA_KEY_CLOCK);
        ClockDateTime time = clock.getClockTime();
        // Keeps the clock's date and sets the local time to 06:05:00.
        clock.setClockTime(new ClockDateTime(time.getLocalYear(), time.getLocalMonth(), time.getLocalDay(), 6, 5, 0, false));
        clock.setClockSoundFileName("海浪");
        // The result is delivered as the edit screen would send it: RESULT_OK with the changed
        // clock and the same linkage flag.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent()
                .putExtra(TemplateClockEditActivity.EXTRA_KEY_CLOCK, clock)
                .putExtra(TemplateClockEditActivity.EXTRA_KEY_NEED_LINAAGE_CLOCK, linkage));
    }

    private static SelectTemplateClockAdapter clocks(SelectTemplateClocksActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.select_template_activity_clock_listview);
        // With header views present, ListView wraps the adapter in a HeaderViewListAdapter;
        // unwrapping gives positions that count clocks only.
        return (SelectTemplateClockAdapter) (list.getHeaderViewsCount() > 0
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter());
    }

    private static View row(SelectTemplateClocksActivity activity, int position) {
        // A null convert view makes the adapter inflate a fresh row, so no row view is shared
        // between reads.
        return clocks(activity).getView(position, null,
                (ViewGroup) activity.findViewById(R.id.select_template_activity_clock_listview));
    }

    private static String time(SelectTemplateClocksActivity activity, int position) {
        View row = row(activity, position);
        // Joins the hour and minute labels, so 5:45 reads "05:45" when the labels are zero-padded
        // as asserted above.
        return text(row, R.id.add_normal_activity_list_item_clock_time_hour_textview) + ":"
                + text(row, R.id.add_normal_activity_list_item_clock_time_minute_textview);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
