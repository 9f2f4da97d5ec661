package com.callanix.talent.clock;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.database.ClockBaseDatabaseHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Usage events: sent to Umeng analytics, and for the user's own record (addClockEvent) written to
 * clock_event_table.
 */
public class ClockEventManager {

    private static final String LOG_TAG = "ClockEventManager";

    private static final String TABLE_NAME_CLOCK_EVENT = "clock_event_table";

    private static final String KEY_CLOCK_NAME = "闹钟名称";
    private static final String KEY_CLOCK_CYCLE = "闹钟周期";
    private static final String KEY_GROUP_NAME = "闹钟组";
    private static final String KEY_ITEM_NAME = "名称";

    private static ClockEventManager mClockEventManager;

    private ClockEventManager() {
    }

    public static synchronized ClockEventManager getInstatnce() {
        if (mClockEventManager == null) {
            mClockEventManager = new ClockEventManager();
        }
        return mClockEventManager;
    }

    private Context getContext() {
        return ZalveDorApp.getContext();
    }

    // ---- plain Umeng events

    public void UmEvent(String eventId) {
        MobclickAgent.onEvent(getContext(), eventId);
    }

    public void UmEvent(String eventId, String key, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        UmEvent(eventId, map);
    }

    public void UmEvent(String eventId, HashMap<String, String> map) {
        MobclickAgent.onEvent(getContext(), eventId, map);
    }

    public void UMengEventByEventId(String eventId) {
        UmEvent(eventId);
    }

    /**
     * An event counted by value, e.g. the minutes a clock was missed by; the value is its label.
     */
    public void onEventCalaulateType(String eventId, long value) {
        MobclickAgent.onEvent(getContext(), eventId, String.valueOf(value));
    }

    // ---- the user's record

    /**
     * Writes an event of the given type (1 account bound, 2 clocks saved to a group, 3 clock added,
     * 4 clock received) with its description and the time now.
     */
    public void addClockEvent(int type, String desc) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("desc", desc);
        values.put("created_time", System.currentTimeMillis());
        try {
            SQLiteDatabase db = ClockBaseDatabaseHelper.getInstance().getWritableDatabase();
            db.insert(TABLE_NAME_CLOCK_EVENT, null, values);
        } catch (Exception e) {
            Log.e(LOG_TAG, "addClockEvent", e);
        }
    }

    // ---- clocks

    public void UMengEventAddClock(Clock clock) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(KEY_CLOCK_NAME, clock.getClockName());
        map.put(KEY_CLOCK_CYCLE, clock.getCycleType());
        UmEvent("add_clock", map);
    }

    public void UMengEventAddClockSound(String soundName) {
        UmEvent("add_clock_sound", KEY_ITEM_NAME, soundName);
    }

    public void UMengEventClockRemindedAndConfirm(Clock clock) {
        UmEvent("clock_reminded_confirm", KEY_CLOCK_NAME, clock.getClockName());
    }

    public void UMengEventClockRemindedAndViewDetail(Clock clock) {
        UmEvent("clock_reminded_view_detail", KEY_CLOCK_NAME, clock.getClockName());
    }

    public void UMengEventCancelAddClockNeedDownloadRing() {
        UmEvent("cancel_add_clock_need_download_ring");
    }

    /** Milliseconds between the alert time and the time the alert screen showed. */
    public void EventReceiveSysClockAlertExTime(long exclusiveTime) {
        onEventCalaulateType("receive_system_clock_alert_ex_time", exclusiveTime);
    }

    public void EventEditAlertSound() {
        UmEvent("edit_alert_sound");
    }

    public void EventClickInstallCalcNotificationBar() {
        UmEvent("click_install_calc_notification_bar");
    }

    // ---- the add-clock path

    public void EventAddClockClick(String itemName) {
        UmEvent("add_clock_click", KEY_ITEM_NAME, itemName);
    }

    public void EventAddClockClickFinished(String itemName) {
        UmEvent("add_clock_click_finished", KEY_ITEM_NAME, itemName);
    }

    public void EventAddClockStartTemplate() {
        UmEvent("add_clock_start_template");
    }

    public void EventAddClockStartTemplateEditDone() {
        UmEvent("add_clock_start_template_edit_done");
    }

    public void EventAddClockStartCustomEditDone() {
        UmEvent("add_clock_start_custom_edit_done");
    }

    public void EventAddClockSelectT2() {
        UmEvent("add_clock_select_t2");
    }

    public void EventAddClockSelectTmeplateFinal() {
        UmEvent("add_clock_select_template_final");
    }

    public void EventAddClockDone() {
        UmEvent("add_clock_done");
    }

    public void EventAddClockDoneTemplateClock() {
        UmEvent("add_clock_done_template_clock");
    }

    public void EventAddClockDoneUserDefinedClock() {
        UmEvent("add_clock_done_user_defined_clock");
    }

    public void EventAddClockDoneWakeupClock() {
        UmEvent("add_clock_done_wakeup_clock");
    }

    public void EventAddClockDoneFromAnalog_view() {
        UmEvent("add_clock_done_from_analog_view");
    }

    public void EventAddTimerClock(String timerName) {
        UmEvent("add_timer_clock", KEY_ITEM_NAME, timerName);
    }

    public void EventAddRecommendClockDone(String templateName) {
        UmEvent("add_recommend_clock_done", KEY_ITEM_NAME, templateName);
    }

    public void EventAddAClockToGroupStatistic(String groupName) {
        UmEvent("add_clock_to_group", KEY_GROUP_NAME, groupName);
    }

    public void EventAddClockToDefaultGroup() {
        UmEvent("add_clock_to_default_group");
    }

    public void EventAddClockToExistGroup() {
        UmEvent("add_clock_to_exist_group");
    }

    public void EventUserAddnNewClockFinish() {
        UmEvent("user_add_new_clock_finish");
    }
}
