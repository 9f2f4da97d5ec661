/*
 * Drives ClockAddEditActivity under Robolectric the way a user would: each test opens the editor
 * with an intent action and an optional clock id, taps a row, catches the picker activity that tap
 * started, runs it, confirms it, and hands its result back to the editor. Saving goes through
 * save, which checks whether the terms dialog appears, answers it and waits for the editor to
 * finish with RESULT_OK. assertAlarm then finds the stored clock by name and matches its alert
 * time against an alarm scheduled in the shadow AlarmManager. The field mPending carries the
 * started-for-result intent from picker to back, so each picker call must be followed by its back
 * call before the next row is tapped. Expected times are worked out from ClockDateTime.now() and
 * moved forward by a day or a year until they lie in the future.
 */
package com.callanix.talent.view.add;

import static com.callanix.talent.ClockTestSupport.add;
import static com.callanix.talent.ClockTestSupport.clock;
import static com.callanix.talent.ClockTestSupport.str;
import static com.callanix.talent.ClockTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockNotificationMode;
import com.callanix.talent.common.calendar.ChineseCalendar;
import com.callanix.talent.common.calendar.LunarDate;
import com.callanix.talent.common.calendar.SolarDate;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.add.action.SetClockActionActivity;
import com.callanix.talent.view.add.template.TemplateGroupSettingsView;
import com.callanix.talent.view.control.CommonDialogImageContent;
import com.zalvedor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Clocks made, edited and deleted through the editor and its pickers. */
@RunWith(RobolectricTestRunner.class)
public class ClockAddEditActivityTest {

    /**
     * Set by picker to the request the editor last started for result, and read by back to deliver
     * the picker's result to that same request; only the most recent request is held.
     */
    private ShadowActivity.IntentForResult mPending;

    @Test
    public void addsSolarLunarAndWorkdayClocksThroughThePickers() {
        // Solar: named "体检", a year from now at 08:30. The terms come up; "I know" doesn't record them.
        ClockAddEditActivity editor = open(ClockAddEditActivity.INTENT_ACTION_ADD_SOLAR_CLOCK, null);
        // A new solar clock starts with no repeat, so the saved clock goes off once, at exactly
        // the date and time picked.
        assertEquals(str(R.string.clock_period_no_repeat), text(editor, R.id.clock_add_activity_period));
        editor.findViewById(R.id.clock_add_activity_title_layout).performClick();
        SetClockNameActivity name = picker(editor, SetClockNameActivity.class);
        ((EditText) name.findViewById(R.id.add_clock_name_activity_clock_title_edittext)).setText("体检");
        // ok taps the picker's title-bar button, which finishes it; back then checks it is
        // finishing and passes its result code and intent to the editor, without which the title
        // row would not change.
        ok(name);
        back(editor, name);
        assertEquals("体检", text(editor, R.id.clock_add_activity_title));
        // Month and day are read from the wheels before anything moves, so they keep the editor's
        // defaults; only the year goes forward, e.g. a wheel at year Y is set to Y + 1.
        int year = wheel(editor, R.id.common_date_time_wheel_view_year).getValue() + 1;
        int month = wheel(editor, R.id.common_date_time_wheel_view_month).getValue();
        int day = wheel(editor, R.id.common_date_time_wheel_view_day).getValue();
        wheel(editor, R.id.common_date_time_wheel_view_year).setValue(year);
        setTime(editor, 8, 30);
        save(editor, true, false);
        // assertAlarm checks this value twice: against the stored alert time and against the
        // trigger time of the clock's scheduled alarm.
        assertAlarm("体检", new ClockDateTime(year, month, day, 8, 30, 0, false));

        // Lunar, yearly on the 15th of the 8th lunar month at 09:00; "never again" records the terms.
        editor = open(ClockAddEditActivity.INTENT_ACTION_ADD_LUNAR_CLOCK, null);
        editor.findViewById(R.id.clock_add_activity_period_layout).performClick();
        SetClockCycleTypeActivity cycle = picker(editor, SetClockCycleTypeActivity.class);
        // The lunar editor asks the cycle picker to list only lunar-capable cycles, and that list
        // has three entries; position 2 is the yearly one, as the label check after the result
        // confirms.
        assertTrue(mPending.intent.getBooleanExtra(SetClockCycleTypeActivity.KEY_IS_ONLY_DISPLAY_LUNAR_CYCLE, false));
        ListView cycles = (ListView) cycle.findViewById(R.id.add_clock_content_list_activity_clock_listview);
        assertEquals(3, cycles.getAdapter().getCount());
        cycles.performItemClick(null, 2, 2);
        ok(cycle);
        back(editor, cycle);
        assertEquals(str(R.string.clock_period_once_every_year), text(editor, R.id.clock_add_activity_period));
        NumberPicker months = wheel(editor, R.id.common_date_time_wheel_view_month);
        // Lunar months are shown by name, so the wheel value is found by looking up the name of
        // month 8 in the displayed values; the +1 matches the -1 used when reading a label back,
        // since the wheel's values start one above the list index.
        months.setValue(Arrays.asList(months.getDisplayedValues()).indexOf(LunarDate.getChineseMonth(8)) + 1);
        wheel(editor, R.id.common_date_time_wheel_view_day).setValue(15);
        setTime(editor, 9, 0);
        save(editor, true, true);
        // The expected alarm is lunar 8/15 at 09:00 in the current lunar year, or in the next one
        // if that moment has passed; the lunar year comes from converting today's solar date, as
        // it differs from the solar year near the turn of the year.
        ClockDateTime now = ClockDateTime.now();
        LunarDate lunarToday = ChineseCalendar.convertSolarToLunar(now.getLocalYear(), now.getLocalMonth(), now.getLocalDay());
        ClockDateTime midAutumn = lunar(lunarToday.iYear, 8, 15, 9, 0);
        if (!midAutumn.isGreaterThan(now)) {
            midAutumn = lunar(lunarToday.iYear + 1, 8, 15, 9, 0);
        }
        // A clock saved without a name gets the new-alert title, so that string is the lookup key.
        Clock lunar = assertAlarm(str(R.string.clock_add_clock_title_new_alert), midAutumn);
        assertTrue(lunar.isChineseCalendarClock());

        // Repeating (no action): workdays by default, at 06:30; no terms any more.
        editor = open(null, null);
        assertEquals(str(R.string.clock_period_workday), text(editor, R.id.clock_add_activity_period));
        assertEquals("1-2-3-4-5", editor.getTriggerDaysOfWeek());
        setTime(editor, 6, 30);
        // No terms dialog this time: the "never again" answer on the lunar save recorded them.
        save(editor, false, false);
        ClockDateTime workday = new ClockDateTime(now.getLocalYear(), now.getLocalMonth(), now.getLocalDay(), 6, 30, 0, false);
        // From today at 06:30 the loop steps one day at a time until the time is in the future and
        // the weekday is 5 or less; e.g. on a Friday evening it skips Saturday (6) and Sunday (7)
        // and lands on Monday.
        while (!workday.isGreaterThan(now) || workday.getLocalWeekBeginMonday() > 5) {
            workday.addDay(1);
        }
        Clock repeating = assertAlarm(str(R.string.clock_add_clock_title_wake_up), workday);
        assertEquals(str(R.string.clock_period_workday), repeating.getCycleType());
        assertEquals("1-2-3-4-5", repeating.getTriggerDaysOfCycle());
        // All three clocks are still pending, so each save made a new clock instead of replacing
        // an earlier one.
        assertEquals(3, ClocksManager.getInstance().getFutureClockList().size());
    }

    @Test
    public void aLunarClockInALeapMonthKeepsItsMonth() {
        // The 10th of the next leap month, 08:00: the month wheel offers it and saving keeps it.
        int year = ClockDateTime.now().getLocalYear() + 1;
        // Scans forward from next year to the first lunar year that has a leap month; getLeapMonth
        // gives 0 for a year without one.
        while (ChineseCalendar.getLeapMonth(year) == 0) {
            year++;
        }
        // Adding 12 to the leap month's number names the leap month itself to convertLunarToSolar
        // and getChineseMonth, e.g. a leap 4th month is passed as 16.
        int leapMonth = ChineseCalendar.getLeapMonth(year) + 12;
        SolarDate date = ChineseCalendar.convertLunarToSolar(year, leapMonth, 10);
        Clock stored = clock("闰月", R.string.clock_period_no_repeat, "", 0, "");
        // The stored time is a solar date; setChineseCalendarClock marks the clock so the editor
        // shows it through the lunar wheels.
        stored.setClockTime(new ClockDateTime(date.iYear, date.iMonth, date.iDay, 8, 0, 0, false));
        stored.setChineseCalendarClock(true);
        add(stored);
        ClockAddEditActivity editor = open(ClockAddEditActivity.INTENT_ACTION_EDIT_CLOCK, String.valueOf(stored.id));
        NumberPicker months = wheel(editor, R.id.common_date_time_wheel_view_month);
        // The month wheel's current label must be the leap month's name, which shows the editor
        // mapped the solar date back to the leap month and not to the ordinary month of the same
        // number.
        assertEquals(LunarDate.getChineseMonth(leapMonth), months.getDisplayedValues()[months.getValue() - 1]);
        // Saving without touching anything must keep the same solar date; terms are expected
        // because none were recorded earlier in this test.
        save(editor, true, false);
        assertAlarm("闰月", new ClockDateTime(date.iYear, date.iMonth, date.iDay, 8, 0, 0, false));
    }

    @Test
    public void editsAClockThroughItsPickersAndDeletesIt() throws Exception {
        // A downloaded ring besides the bundled one.
        new FileOutputStream(new File(ZalveDorApp.DIR_CLOCK_SOUNDS, "world_cup.mp3")).close();
        Clock stored = add(clock("开会", R.string.clock_period_once_every_day, "", 90, ""));
        ClockAddEditActivity editor = open(ClockAddEditActivity.INTENT_ACTION_EDIT_CLOCK, String.valueOf(stored.id));
        assertEquals("开会", text(editor, R.id.clock_add_activity_title));
        // A daily clock stored with empty trigger days shows all seven weekdays selected.
        assertEquals("1-2-3-4-5-6-7", editor.getTriggerDaysOfWeek());

        editor.findViewById(R.id.clock_add_activity_sound_path_layout).performClick();
        SetClockSoundActivity sound = picker(editor, SetClockSoundActivity.class);
        ListView rings = (ListView) sound.findViewById(R.id.add_clock_sound_activity_content_listview);
        assertEquals(2, rings.getAdapter().getCount());
        assertEquals("世界杯", rings.getAdapter().getItem(1));
        // Position 1 is the downloaded ring, after the bundled one at 0.
        rings.performItemClick(null, 1, 1);
        ok(sound);
        back(editor, sound);
        assertEquals("世界杯", text(editor, R.id.clock_add_activity_sound_path));

        editor.findViewById(R.id.clock_add_activity_action_layout).performClick();
        SetClockActionActivity action = picker(editor, SetClockActionActivity.class);
        ((EditText) action.findViewById(R.id.add_clock_action_activity_clock_title_edittext)).setText("www.example.com");
        ok(action);
        back(editor, action);
        // The action picker classifies the typed address as a website; the clock later stores it
        // as "website:" followed by the address.
        assertEquals(str(R.string.clock_add_action_activity_website), text(editor, R.id.clock_add_activity_trigger_type));
        assertEquals("www.example.com", text(editor, R.id.clock_add_activity_trigger));

        editor.findViewById(R.id.clock_add_activity_snooze_layout).performClick();
        // The snooze row reuses the generic content-list picker; the loop clicks the entry whose
        // label is the ten-minute string, so the order of entries does not matter.
        SetClockContentListActivity snooze = picker(editor, SetClockContentListActivity.class);
        ListView snoozes = (ListView) snooze.findViewById(R.id.add_clock_content_list_activity_clock_listview);
        String tenMinutes = str(R.string.clock_snooze_10_minutes);
        for (int i = 0; i < snoozes.getAdapter().getCount(); i++) {
            if (tenMinutes.equals(snoozes.getAdapter().getItem(i))) {
                snoozes.performItemClick(null, i, i);
            }
        }
        // No ok tap here: picking an item from this list finishes the picker by itself, which back
        // asserts.
        back(editor, snooze);

        editor.findViewById(R.id.clock_add_activity_remark_layout).performClick();
        SetClockRemakActivity remark = picker(editor, SetClockRemakActivity.class);
        ((EditText) remark.findViewById(R.id.add_clock_remark_activity_clock_title_edittext)).setText("带电脑");
        ok(remark);
        back(editor, remark);

        // Notification-bar mode hides the ring settings.
        editor.findViewById(R.id.clock_add_activity_remind_mode_layout).performClick();
        // The remind-mode row opens the same content-list picker, chosen again by label.
        SetClockContentListActivity mode = picker(editor, SetClockContentListActivity.class);
        ListView modes = (ListView) mode.findViewById(R.id.add_clock_content_list_activity_clock_listview);
        for (int i = 0; i < modes.getAdapter().getCount(); i++) {
            if (str(R.string.clock_notification_mode_status_bar).equals(modes.getAdapter().getItem(i))) {
                modes.performItemClick(null, i, i);
            }
        }
        back(editor, mode);
        // Switching to status-bar mode hides the whole more-settings block, not just the ring row.
        assertEquals(View.GONE, editor.findViewById(R.id.more_settings_layout).getVisibility());

        setTime(editor, 21, 15);
        // Terms are expected because none were recorded earlier in this test.
        save(editor, true, true);
        ClockDateTime now = ClockDateTime.now();
        // The daily clock's next alarm is today at 21:15, or tomorrow if that time has already
        // passed.
        ClockDateTime next = new ClockDateTime(now.getLocalYear(), now.getLocalMonth(), now.getLocalDay(), 21, 15, 0, false);
        if (!next.isGreaterThan(now)) {
            next.addDay(1);
        }
        Clock edited = assertAlarm("开会", next);
        // The same id shows the edit updated the stored clock instead of adding another.
        assertEquals(stored.id, edited.id);
        assertEquals("世界杯", edited.getClockSoundFileName());
        assertEquals("website:www.example.com", edited.getClockAction());
        // Ten minutes in milliseconds: 10 × 60 × 1000 = 600000.
        assertEquals(10 * 60 * 1000L, edited.getAlertLaterConfiguredTime());
        assertEquals("带电脑", edited.getClockNote());
        assertEquals(ClockNotificationMode.getModeByString(str(R.string.clock_notification_mode_status_bar)),
                edited.getNotificationMode());

        // Delete, after confirming.
        editor = open(ClockAddEditActivity.INTENT_ACTION_EDIT_CLOCK, String.valueOf(stored.id));
        // In the editor opened for an existing clock the title bar's right button starts a delete,
        // which takes effect only after the dialog's right button is tapped.
        editor.findViewById(R.id.title_bar_right_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm_btn_right).performClick();
        assertTrue(editor.isFinishing());
        assertNull(ClocksManager.getInstance().getClockById(stored.id));
        // Deleting also cancels the clock's alarm, and it was the only clock, so none are left.
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    /**
     * Weekday number n, Monday being 1 and Sunday 7, maps to the toggle view at index n - 1.
     */
    private static final int[] WEEK_DAYS = {R.id.clock_add_activity_week_day_one, R.id.clock_add_activity_week_day_two,
            R.id.clock_add_activity_week_day_three, R.id.clock_add_activity_week_day_four,
            R.id.clock_add_activity_week_day_five, R.id.clock_add_activity_week_day_six,
            R.id.clock_add_activity_week_day_seven};

    /**
     * Each tap toggles that day, so tapping a selected day deselects it, and the order of taps can
     * change the outcome.
     */
    private static void tap(Activity editor, int... days) {
        for (int day : days) {
            editor.findViewById(WEEK_DAYS[day - 1]).performClick();
        }
    }

    /**
     * Both the period label and the dash-joined day string are checked, as the editor derives the
     * label from the selected days.
     */
    private static void assertCycle(ClockAddEditActivity editor, int cycleResId, String days) {
        assertEquals(str(cycleResId), text(editor, R.id.clock_add_activity_period));
        assertEquals(days, editor.getTriggerDaysOfWeek());
    }

    @Test
    public void weekdayTapsRederiveTheCycleType() {
        ClockAddEditActivity editor = open(null, null);
        assertCycle(editor, R.string.clock_period_workday, "1-2-3-4-5");
        tap(editor, 6);
        // Six days give the several-days-a-week label, and all seven give the daily one.
        assertCycle(editor, R.string.clock_period_mutiple_one_week, "1-2-3-4-5-6");
        tap(editor, 7);
        assertCycle(editor, R.string.clock_period_once_every_day, "1-2-3-4-5-6-7");
        tap(editor, 1, 2, 3, 4, 5);
        assertCycle(editor, R.string.clock_period_weekend, "6-7");
        tap(editor, 6);
        assertCycle(editor, R.string.clock_period_once_every_week, "7");
        // The last day can't be taken away.
        tap(editor, 7);
        assertCycle(editor, R.string.clock_period_once_every_week, "7");
        // Days come back in ascending order whatever the order of taps, so Sunday stays last in
        // "1-2-3-4-5-7".
        tap(editor, 1, 2, 3, 4, 5);
        assertCycle(editor, R.string.clock_period_mutiple_one_week, "1-2-3-4-5-7");
        tap(editor, 7);
        assertCycle(editor, R.string.clock_period_workday, "1-2-3-4-5");
        // Cycles without weekdays hide the strip.
        editor.findViewById(R.id.clock_add_activity_period_layout).performClick();
        SetClockCycleTypeActivity cycle = picker(editor, SetClockCycleTypeActivity.class);
        ((ListView) cycle.findViewById(R.id.add_clock_content_list_activity_clock_listview)).performItemClick(null, 6, 6);
        ok(cycle);
        back(editor, cycle);
        assertEquals(View.GONE, editor.findViewById(R.id.clock_add_activity_week_day_layout).getVisibility());
    }

    @Test
    public void triggerDaysAreKeptPerCycleType() {
        // Monthly keeps the day of the month.
        ClockAddEditActivity editor = open(ClockAddEditActivity.INTENT_ACTION_ADD_SOLAR_CLOCK, null);
        // chooseCycle picks the cycle by its label and checks the editor shows it.
        chooseCycle(editor, R.string.clock_period_once_every_month);
        // A monthly clock hides the month wheel, leaving only the day.
        assertEquals(View.GONE, editor.findViewById(R.id.common_date_time_wheel_view_month_layout).getVisibility());
        wheel(editor, R.id.common_date_time_wheel_view_day).setValue(20);
        setTime(editor, 10, 0);
        save(editor, true, true);
        Clock monthly = assertAlarm(str(R.string.clock_add_clock_title_new_alert), null);
        // For a monthly clock the trigger-days field holds the day of the month.
        assertEquals("20", monthly.getTriggerDaysOfCycle());
        assertEquals(20, monthly.getClockAlertTime().getLocalDay());
        // Deleted so the next clock, which has the same default name, is the only match for
        // assertAlarm, which returns the first clock of that name.
        ClocksManager.getInstance().deleteClock(RuntimeEnvironment.getApplication(), monthly);

        // Yearly keeps the month.
        editor = open(ClockAddEditActivity.INTENT_ACTION_ADD_SOLAR_CLOCK, null);
        chooseCycle(editor, R.string.clock_period_once_every_year);
        wheel(editor, R.id.common_date_time_wheel_view_month).setValue(12);
        wheel(editor, R.id.common_date_time_wheel_view_day).setValue(25);
        // No terms dialog: the "never again" answer on the monthly save recorded them.
        save(editor, false, false);
        Clock yearly = assertAlarm(str(R.string.clock_add_clock_title_new_alert), null);
        // For a yearly clock the trigger-days field holds the month, while the day is kept in the
        // alert time.
        assertEquals("12", yearly.getTriggerDaysOfCycle());
        assertEquals(25, yearly.getClockAlertTime().getLocalDay());
        ClocksManager.getInstance().deleteClock(RuntimeEnvironment.getApplication(), yearly);

        // Weekly keeps the weekday tapped: Sundays at 07:00.
        editor = open(null, null);
        // Sunday is added first because the last selected day can't be removed; tapping Monday to
        // Friday first would stop at Friday and leave Sunday unselected.
        tap(editor, 7, 1, 2, 3, 4, 5);
        setTime(editor, 7, 0);
        save(editor, false, false);
        ClockDateTime now = ClockDateTime.now();
        ClockDateTime sunday = new ClockDateTime(now.getLocalYear(), now.getLocalMonth(), now.getLocalDay(), 7, 0, 0, false);
        // Steps forward from today at 07:00 to the first future moment that falls on a Sunday
        // (weekday 7).
        while (!sunday.isGreaterThan(now) || sunday.getLocalWeekBeginMonday() != 7) {
            sunday.addDay(1);
        }
        Clock weekly = assertAlarm(str(R.string.clock_add_clock_title_wake_up), sunday);
        assertEquals(str(R.string.clock_period_once_every_week), weekly.getCycleType());
        assertEquals("7", weekly.getTriggerDaysOfCycle());
    }

    /**
     * Opens the cycle picker, clicks the entry whose label matches, confirms, returns the result
     * and checks the editor shows that label.
     */
    private void chooseCycle(ClockAddEditActivity editor, int cycleResId) {
        editor.findViewById(R.id.clock_add_activity_period_layout).performClick();
        SetClockCycleTypeActivity cycle = picker(editor, SetClockCycleTypeActivity.class);
        ListView list = (ListView) cycle.findViewById(R.id.add_clock_content_list_activity_clock_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (str(cycleResId).equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        ok(cycle);
        back(editor, cycle);
        assertEquals(str(cycleResId), text(editor, R.id.clock_add_activity_period));
    }

    @Test
    public void readOnlyItemsLockAndHiddenItemsHideTheirRows() {
        // The clock's own read-only items: no picker opens, the weekdays and the time stay.
        Clock locked = clock("晨跑", R.string.clock_period_workday, "1-2-3-4-5", 60, "");
        // The read-only items are a comma-separated list of keys; here they lock the title, the
        // ring, the time and the weekdays.
        locked.setReadOnlyItems("title,ring,trigger_time,trigger_day_of_week");
        add(locked);
        ClockAddEditActivity editor = open(ClockAddEditActivity.INTENT_ACTION_EDIT_CLOCK, String.valueOf(locked.id));
        assertFalse(editor.findViewById(R.id.clock_add_activity_title_layout).isEnabled());
        editor.findViewById(R.id.clock_add_activity_title_layout).performClick();
        editor.findViewById(R.id.clock_add_activity_sound_path_layout).performClick();
        editor.findViewById(R.id.clock_add_activity_period_layout).performClick();
        // None of the three taps started a picker, not even the period row.
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        // Tapping Saturday changes nothing while the weekdays are locked.
        tap(editor, 6);
        assertCycle(editor, R.string.clock_period_workday, "1-2-3-4-5");
        assertFalse(wheel(editor, R.id.common_date_time_wheel_view_hour).isEnabled());
        assertFalse(wheel(editor, R.id.common_date_time_wheel_view_minute).isEnabled());
        // Not locked: the remark picker still opens.
        editor.findViewById(R.id.clock_add_activity_remark_layout).performClick();
        // picker asserts the class that was started, so getting here shows the remark row still
        // opens its picker.
        picker(editor, SetClockRemakActivity.class);

        // A fake call clock: its config hides the ring, vibrate, crescendo and remark rows and
        // locks its task and notification mode.
        Clock fakeCall = add(clock(str(R.string.main_activity_add_clock_open_fake_call), R.string.clock_period_once_every_day, "", 60, ""));
        editor = open(ClockAddEditActivity.INTENT_ACTION_EDIT_CLOCK, String.valueOf(fakeCall.id));
        assertEquals(View.GONE, editor.findViewById(R.id.clock_add_activity_sound_path_layout).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.clock_add_activity_sound_crescendo_and_vibrate_layout).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.clock_add_activity_remark_layout).getVisibility());
        assertFalse(editor.findViewById(R.id.clock_add_activity_title_layout).isEnabled());
        // The title's arrow is INVISIBLE rather than GONE, so it still takes up its space in the
        // row.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.clock_add_activity_title_right_arrow).getVisibility());
        assertFalse(editor.findViewById(R.id.clock_add_activity_remind_mode_layout).isEnabled());
        // The snooze row stays visible for this clock.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.clock_add_activity_snooze_layout).getVisibility());
    }

    @Test
    public void theChallengeIsOfferedOnlyWhereTheGroupHasIt() {
        // Both come from wake-up templates; only the challenge group's settings gave a social type.
        Clock workday = clock("工作日起床", R.string.clock_period_workday, "1-2-3-4-5", 60, "");
        // Both clocks share the same icon key; only the challenge clock gets a social type, so
        // that alone decides whether the challenge row shows.
        workday.setClockIconKey("qichuangnaozhong");
        Clock challenge = clock("科学起床", R.string.clock_period_once_every_day, "", 60, "");
        challenge.setClockIconKey("qichuangnaozhong");
        challenge.socialType = TemplateGroupSettingsView.FIELD_WbQiChuang;
        add(workday);
        add(challenge);
        assertEquals(View.GONE, open(ClockAddEditActivity.INTENT_ACTION_EDIT_CLOCK, String.valueOf(workday.id))
                .findViewById(R.id.qichuang_item_layout).getVisibility());
        assertEquals(View.VISIBLE, open(ClockAddEditActivity.INTENT_ACTION_EDIT_CLOCK, String.valueOf(challenge.id))
                .findViewById(R.id.qichuang_item_layout).getVisibility());
    }

    @Test
    public void aClockAddedFromTheSoundRecordingKeepsTheRecordedSound() {
        // The intent carries the recording's name and path; the editor shows the name in its sound
        // row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClockAddEditActivity.class)
                .setAction(ClockAddEditActivity.INTENT_ACTION_OPEN_ADD_CLOCK_SCREEN_FROM_SOUND_RECORD_TALENT)
                .putExtra(ClockAddEditActivity.INTENT_KEY_OPEN_ADD_CLOCK_SCREEN_FROM_SOUND_RECORD_TALENT_SOUND_NAME, "我的录音")
                .putExtra(ClockAddEditActivity.INTENT_KEY_OPEN_ADD_CLOCK_SCREEN_FROM_SOUND_RECORD_TALENT_SOUND_PATH, "/sdcard/rec.amr");
        // Unlike open, this intent carries no clock id extra.
        ClockAddEditActivity editor = Robolectric.buildActivity(ClockAddEditActivity.class, intent).setup().get();
        assertEquals("我的录音", text(editor, R.id.clock_add_activity_sound_path));
    }

    /** A screen running its work through BaseActivity's task with the progress dialog. */
    public static class TaskScreen extends BaseActivity {
        /**
         * Counts finished tasks; written by doMyTaskDone and read from the waitUntil condition.
         */
        int mDone;

        void runTask() {
            // Starts BaseActivity's task with this text for its progress dialog; completion is
            // reported through doMyTaskDone.
            doMyAsyncTask("保存中");
        }

        @Override
        protected void doMyTaskDone() {
            mDone++;
        }
    }

    @Test
    public void aSecondTaskLeavesNoProgressDialogShowing() {
        TaskScreen screen = Robolectric.setupActivity(TaskScreen.class);
        // Runs two tasks in a row on one screen, waiting for each to finish before starting the
        // next; i is copied to a final local so the lambda can read it.
        for (int i = 1; i <= 2; i++) {
            screen.runTask();
            final int done = i;
            waitUntil("the task", () -> screen.mDone == done);
        }
        // Every dialog shown during both runs must be closed, including the first task's.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    private static ClockDateTime lunar(int lunarYear, int month, int day, int hour, int minute) {
        // Converts the lunar date to a solar one and builds the time on that date with zero
        // seconds.
        SolarDate date = ChineseCalendar.convertLunarToSolar(lunarYear, month, day);
        return new ClockDateTime(date.iYear, date.iMonth, date.iDay, hour, minute, 0, false);
    }

    private ClockAddEditActivity open(String action, String clockId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClockAddEditActivity.class);
        intent.setAction(action);
        intent.putExtra(ClockAddEditActivity.EXTRA_KEY_CLOCK_ID, clockId);
        // setup runs the activity through create, start and resume; a null action or clock id goes
        // into the intent as null.
        return Robolectric.buildActivity(ClockAddEditActivity.class, intent).setup().get();
    }

    /** The picker the last tap started, running. */
    private <T extends Activity> T picker(Activity parent, Class<T> screen) {
        // Takes the started-for-result request off the parent's queue, so calling this twice for
        // one tap finds nothing the second time.
        mPending = shadowOf(parent).getNextStartedActivityForResult();
        // Fails if the tap started a different screen from the one expected.
        assertEquals(screen.getName(), mPending.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, mPending.intent).setup().get();
    }

    /** Hands the closed picker's result to the screen that opened it. */
    private void back(Activity parent, Activity picker) {
        // Pickers finish themselves on confirm or selection, so a picker still running here means
        // the tap did not take.
        assertTrue(picker.isFinishing());
        shadowOf(parent).receiveResult(mPending.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    public static void ok(Activity screen) {
        // In the pickers the title bar's right button confirms the choice.
        screen.findViewById(R.id.title_bar_right_button).performClick();
    }

    public static NumberPicker wheel(Activity screen, int id) {
        return (NumberPicker) screen.findViewById(id);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Only hour and minute are set; the date wheels keep their values.
     */
    public static void setTime(Activity screen, int hour, int minute) {
        wheel(screen, R.id.common_date_time_wheel_view_hour).setValue(hour);
        wheel(screen, R.id.common_date_time_wheel_view_minute).setValue(minute);
    }

    /** Taps save, answers the terms dialog when it must come, and waits for the save. */
    public static void save(Activity editor, boolean expectTerms, boolean neverAgain) {
        // Serves both this editor and a countdown editor, choosing the save button by the
        // activity's type.
        int saveId = editor instanceof ClockAddEditActivity ? R.id.clock_add_activity_save_clock_button
                : R.id.clock_add_countdown_activity_save_clock_button;
        editor.findViewById(saveId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog counts as the terms dialog only if it is a CommonDialogImageContent
        // that is still showing, so a closed dialog from an earlier step is not mistaken for it.
        boolean termsShown = dialog instanceof CommonDialogImageContent && dialog.isShowing();
        assertEquals(expectTerms, termsShown);
        if (expectTerms) {
            // The left button is the "never again" choice that records the terms; the right one
            // closes the dialog without recording them.
            dialog.findViewById(neverAgain ? R.id.common_dialog_image_content_left_btn
                    : R.id.common_dialog_image_content_right_btn).performClick();
        }
        // Saving finishes in the background, so this waits until the editor is finishing before
        // reading its result.
        waitUntil("the clock saved", () -> editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    public static ShadowAlarmManager alarms() {
        // The shadow of the application's AlarmManager holds every alarm the app scheduled, for
        // the checks below.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** The active clock of that name, checked to go off at the given time (null: at its own alert time). */
    public static Clock assertAlarm(String name, ClockDateTime expected) {
        // Only the first clock with a matching name is checked; that clock either returns or
        // fails.
        for (Clock clock : ClocksManager.getInstance().getFutureClockList()) {
            if (name.equals(clock.getClockName())) {
                if (expected == null) {
                    // With no expected time the stored alert time is adopted, so only the alarm
                    // match is really checked.
                    expected = clock.getClockAlertTime();
                }
                // Times are compared through toString so a mismatch shows both values readably.
                assertEquals(expected.toString(), clock.getClockAlertTime().toString());
                for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
                    Intent intent = shadowOf(alarm.operation).getSavedIntent();
                    // An alarm belongs to the clock whose id equals the request-code extra in the
                    // alarm's saved intent.
                    if (intent.getIntExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", -1) == clock.id) {
                        // The alarm's trigger time is in UTC milliseconds, so the expected time is
                        // converted the same way.
                        assertEquals(expected.getUTCTimeInMillis(), alarm.triggerAtTime);
                        return clock;
                    }
                }
                // The clock was found but no scheduled alarm carries its id.
                fail("no alarm for " + name);
            }
        }
        fail("no clock " + name);
        // Never reached after fail; it is there only because the method must return a value.
        return null;
    }
}
