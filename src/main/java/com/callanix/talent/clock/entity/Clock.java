package com.callanix.talent.clock.entity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.common.calendar.ChineseCalendar;
import com.callanix.talent.common.calendar.LunarDate;
import com.callanix.talent.common.database.ClockDbUtils;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.model.BaseModel;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * One clock, a row of the table "clock". The clock time is kept in UTC milliseconds; the alert
 * time (clock time - ahead time + snooze) is kept in alert_datetime, which the lists are ordered
 * by.
 *
 * The action is one type and its entries, "type:entry;entry", e.g. "website:www.example.com" or
 * "app:com.example.app@http://example.com/app.apk"; the types are the ACTION_TYPE_* values.
 */
@DatabaseTable(tableName = "clock")
public class Clock extends BaseModel {

    private static final long serialVersionUID = -2367830151934201736L;

    public static final String CLOCK_NAME_COUNTDOWN = "倒计时";

    public static final String ACTION_TYPE_APP = "app";
    public static final String ACTION_TYPE_WEBSITE = "website";
    public static final String ACTION_TYPE_TA_TEL = "ta_tel";
    public static final String ACTION_TYPE_TA_MESSAGE = "ta_message";
    private static final String ACTION_TYPE_DIVIDER = ":";
    private static final String ACTION_ENTRY_DIVIDER = ";";
    private static final String ACTION_DISPLAY_DIVIDER = ",";

    public static final String NOTE_URL_PREFIX_HTTP = "http://";
    public static final String NOTE_URL_PREFIX_HTTPS = "https://";
    public static final String NOTE_URL_PREFIX_REST = "rest://";

    /** The template icon key of the wake-up challenge clocks. */
    private static final String QICHUANG_CLOCK_ICON_KEY = "qichuangnaozhong";

    @DatabaseField(generatedId = true, columnName = "_id")
    public int id;

    @DatabaseField(columnName = "clock_uuid")
    private String mClockUUID;

    @DatabaseField(columnName = "name")
    private String mClockName;

    @DatabaseField(columnName = "title")
    private String mClockTitle;

    @DatabaseField(columnName = "template_list_name")
    private String mClockTemplateListName;

    @DatabaseField(columnName = "clock_group")
    private String mClockGroupName;

    @DatabaseField(columnName = "period_type")
    private String mCycleType;

    @DatabaseField(columnName = "trigger_day_of_cycle")
    private String mTriggerDaysOfCycle;

    @DatabaseField(columnName = "notification_mode")
    private String mNotificationMode;

    /** Clock time, UTC milliseconds. */
    @DatabaseField(columnName = "datetime")
    private long mClockTimeMillis;

    @DatabaseField(columnName = "ahead_time")
    private long mAheadTime;

    /** Snooze added to the clock time, 0 when not snoozed. */
    @DatabaseField(columnName = "alert_later_time")
    private long mAlertLaterTime;

    /** Snooze length the user picked. */
    @DatabaseField(columnName = "alert_later_configured_time")
    private long mAlertLaterConfiguredTime;

    /** Shake-to-stop time, 0 for the normal close mode. */
    @DatabaseField(columnName = "alert_close_clock_mode_time")
    private int mClockCloseModeMills;

    @DatabaseField(columnName = "alert_datetime", dataType = DataType.DATE_LONG)
    private Date mAlertDateTime;

    @DatabaseField(columnName = "alert_ring")
    private String mClockSoundFileName;

    @DatabaseField(columnName = "alert_path_url")
    private String mClockSoundPathUrl;

    @DatabaseField(columnName = "alert_vibrator")
    private boolean mIsVibrator;

    @DatabaseField(columnName = "alert_crescendo")
    private boolean mIsSoundCrescendo;

    @DatabaseField(columnName = "alert_volume")
    private float mSoundVolume;

    @DatabaseField(columnName = "action")
    private String mClockAction;

    @DatabaseField(columnName = "remark")
    private String mClockNote;

    @DatabaseField(columnName = "is_enabled")
    private boolean mIsEnabled;

    @DatabaseField(columnName = "passed")
    private boolean mIsPassed;

    @DatabaseField(columnName = "type")
    private int mClockType;

    @DatabaseField(columnName = "clock_icon_key")
    private String mClockIconKey;

    @DatabaseField(columnName = "clock_template_id")
    private String mClockTemplateId;

    @DatabaseField(columnName = "readonly_items")
    private String mReadOnlyItems;

    @DatabaseField(columnName = "linkage_items")
    private String mLinkageItems;

    @DatabaseField(columnName = "duration")
    private String mAlertDuration;

    /** Lunar date of the clock time, "year-month-day", month above 12 for a leap month. */
    @DatabaseField(columnName = "chinese_datetime")
    private String mChineseDateTime;

    @DatabaseField(columnName = "is_chinese_calendar_clock")
    private boolean mIsChineseCalendarClock;

    @DatabaseField(columnName = "from_same_group")
    private String mFromSameGroupTag;

    @DatabaseField(columnName = "group_var")
    private String mGroupVar;

    @DatabaseField(columnName = "group_switch")
    private boolean mIsGroupSwitch;

    @DatabaseField(columnName = "rest_notification")
    private String mRestNotification;

    @DatabaseField(columnName = "is_new_added")
    private boolean mIsNewAdded;

    @DatabaseField
    public String socialType;

    /** Template statistics written with the clock when it is saved. */
    private ClockStatistics mClockStatistics;

    public Clock() {
        mClockUUID = UUID.randomUUID().toString();
        mClockName = "";
        mClockTitle = "";
        mClockTemplateListName = "";
        mClockGroupName = "";
        mCycleType = ZalveDorApp.getStringByResId(R.string.clock_period_no_repeat);
        mTriggerDaysOfCycle = "";
        mNotificationMode = ClockNotificationMode.getDefaultMode();
        mAlertLaterConfiguredTime = ClockSnooze.getDefaultMillsClockSnooze();
        mClockSoundFileName = ClockSounds.getDefaultSoundName();
        mClockSoundPathUrl = "";
        mIsVibrator = true;
        mSoundVolume = 0.67F;
        mClockAction = "";
        mClockNote = "";
        mIsEnabled = true;
        mClockIconKey = "";
        mClockTemplateId = "";
        mReadOnlyItems = "";
        mLinkageItems = "";
        mAlertDuration = "";
        mChineseDateTime = "";
        mFromSameGroupTag = "";
        mGroupVar = "";
        mRestNotification = "";
        setClockTime(ClockDateTime.now());
    }

    /**
     * A copy with every field, the id included.
     */
    public Clock(Clock c) {
        id = c.id;
        mClockUUID = c.mClockUUID;
        mClockName = c.mClockName;
        mClockTitle = c.mClockTitle;
        mClockTemplateListName = c.mClockTemplateListName;
        mClockGroupName = c.mClockGroupName;
        mCycleType = c.mCycleType;
        mTriggerDaysOfCycle = c.mTriggerDaysOfCycle;
        mNotificationMode = c.mNotificationMode;
        mClockTimeMillis = c.mClockTimeMillis;
        mAheadTime = c.mAheadTime;
        mAlertLaterTime = c.mAlertLaterTime;
        mAlertLaterConfiguredTime = c.mAlertLaterConfiguredTime;
        mClockCloseModeMills = c.mClockCloseModeMills;
        mAlertDateTime = c.mAlertDateTime;
        mClockSoundFileName = c.mClockSoundFileName;
        mClockSoundPathUrl = c.mClockSoundPathUrl;
        mIsVibrator = c.mIsVibrator;
        mIsSoundCrescendo = c.mIsSoundCrescendo;
        mSoundVolume = c.mSoundVolume;
        mClockAction = c.mClockAction;
        mClockNote = c.mClockNote;
        mIsEnabled = c.mIsEnabled;
        mIsPassed = c.mIsPassed;
        mClockType = c.mClockType;
        mClockIconKey = c.mClockIconKey;
        mClockTemplateId = c.mClockTemplateId;
        mReadOnlyItems = c.mReadOnlyItems;
        mLinkageItems = c.mLinkageItems;
        mAlertDuration = c.mAlertDuration;
        mChineseDateTime = c.mChineseDateTime;
        mIsChineseCalendarClock = c.mIsChineseCalendarClock;
        mFromSameGroupTag = c.mFromSameGroupTag;
        mGroupVar = c.mGroupVar;
        mIsGroupSwitch = c.mIsGroupSwitch;
        mRestNotification = c.mRestNotification;
        mIsNewAdded = c.mIsNewAdded;
        socialType = c.socialType;
        mClockStatistics = c.mClockStatistics;
    }

    public Clock(String name, String groupName, boolean isEnabled, String cycleType,
            String triggerDaysOfCycle, ClockDateTime clockTime, long aheadTime, long alertLaterTime,
            long alertLaterConfiguredTime, String soundName, boolean isVibrator,
            boolean isSoundCrescendo, float soundVolume, String action, String note,
            String alertDuration, boolean isGroupSwitch) {
        this(name, "", groupName, false, isEnabled, cycleType, triggerDaysOfCycle, clockTime,
                aheadTime, alertLaterTime, alertLaterConfiguredTime, soundName, isVibrator,
                isSoundCrescendo, soundVolume, action, note, alertDuration, "", "", isGroupSwitch);
    }

    public Clock(String name, String title, String groupName, boolean isChineseCalendarClock,
            boolean isEnabled, String cycleType, String triggerDaysOfCycle, ClockDateTime clockTime,
            long aheadTime, long alertLaterTime, long alertLaterConfiguredTime, String soundName,
            boolean isVibrator, boolean isSoundCrescendo, float soundVolume, String action,
            String note, String alertDuration, String readOnlyItems, String linkageItems,
            boolean isGroupSwitch) {
        this();
        mClockName = name;
        mClockTitle = title;
        mClockTemplateListName = name;
        mClockGroupName = groupName;
        mIsChineseCalendarClock = isChineseCalendarClock;
        mIsEnabled = isEnabled;
        mCycleType = cycleType;
        mTriggerDaysOfCycle = triggerDaysOfCycle;
        mAheadTime = aheadTime;
        mAlertLaterTime = alertLaterTime;
        mAlertLaterConfiguredTime = alertLaterConfiguredTime;
        mClockSoundFileName = soundName;
        mIsVibrator = isVibrator;
        mIsSoundCrescendo = isSoundCrescendo;
        mSoundVolume = soundVolume;
        mClockAction = action;
        mClockNote = note;
        mAlertDuration = alertDuration;
        mReadOnlyItems = readOnlyItems;
        mLinkageItems = linkageItems;
        mIsGroupSwitch = isGroupSwitch;
        setClockTime(clockTime);
        setChineseDateTime(clockTime);
    }

    /**
     * Also writes the template statistics the clock carries.
     */
    @Override
    public boolean createOrUpdate() {
        boolean result = super.createOrUpdate();
        if (result && mClockStatistics != null) {
            ClockDbUtils.getInstance(ZalveDorApp.getContext()).saveClockStatistics(mClockStatistics);
        }
        return result;
    }

    private void updateAlertDateTime() {
        mAlertDateTime = new Date(mClockTimeMillis - mAheadTime + mAlertLaterTime);
    }

    public int getId() {
        return id;
    }

    public String getClockIdStr() {
        return String.valueOf(id);
    }

    /** The AlarmManager request code of the clock is its id. */
    public int getBroadcastRequestCode() {
        return id;
    }

    public String getClockUUID() {
        return mClockUUID;
    }

    public void setClockUUID(String uuid) {
        mClockUUID = uuid;
    }

    public String getClockName() {
        return mClockName;
    }

    public void setClockName(String name) {
        mClockName = name;
    }

    public String getClockTemplateListName() {
        return mClockTemplateListName;
    }

    public String getClockGroupName() {
        return mClockGroupName;
    }

    public void setClockGroupName(String groupName) {
        mClockGroupName = groupName;
    }

    public String getCycleType() {
        return mCycleType;
    }

    public void setCycleType(String cycleType) {
        mCycleType = cycleType;
    }

    public String getTriggerDaysOfCycle() {
        return mTriggerDaysOfCycle;
    }

    public void setTriggerDaysOfCycle(String triggerDaysOfCycle) {
        mTriggerDaysOfCycle = triggerDaysOfCycle;
    }

    public String getNotificationMode() {
        return mNotificationMode;
    }

    public void setNotificationMode(String notificationMode) {
        mNotificationMode = notificationMode;
    }

    /**
     * A new ClockDateTime each call, so changing it does not change the clock.
     */
    public ClockDateTime getClockTime() {
        return new ClockDateTime(mClockTimeMillis);
    }

    public void setClockTime(ClockDateTime clockTime) {
        mClockTimeMillis = clockTime.getUTCTimeInMillis();
        updateAlertDateTime();
    }

    /**
     * When the clock rings: clock time - ahead time + snooze.
     */
    public ClockDateTime getClockAlertTime() {
        return new ClockDateTime(mAlertDateTime.getTime());
    }

    public long getAheadTime() {
        return mAheadTime;
    }

    public void setAheadTime(long aheadTime) {
        mAheadTime = aheadTime;
        updateAlertDateTime();
    }

    public long getAlertLaterTime() {
        return mAlertLaterTime;
    }

    public void setAlertLaterTime(long alertLaterTime) {
        mAlertLaterTime = alertLaterTime;
        updateAlertDateTime();
    }

    public long getAlertLaterConfiguredTime() {
        return mAlertLaterConfiguredTime;
    }

    public void setAlertLaterConfiguredTime(long alertLaterConfiguredTime) {
        mAlertLaterConfiguredTime = alertLaterConfiguredTime;
    }

    public int getClockCloseModeMills() {
        return mClockCloseModeMills;
    }

    public void setClockCloseModeMills(int closeModeMills) {
        mClockCloseModeMills = closeModeMills;
    }

    /** The sound's display name. */
    public String getClockSoundFileName() {
        return mClockSoundFileName;
    }

    public void setClockSoundFileName(String soundName) {
        mClockSoundFileName = soundName;
    }

    public String getClockSoundPathUrl() {
        return mClockSoundPathUrl;
    }

    public void setClockSoundPathUrl(String soundPathUrl) {
        mClockSoundPathUrl = soundPathUrl;
    }

    public boolean isVibrator() {
        return mIsVibrator;
    }

    public void setVibrator(boolean isVibrator) {
        mIsVibrator = isVibrator;
    }

    public boolean isSoundCrescendo() {
        return mIsSoundCrescendo;
    }

    public void setSoundCrescendo(boolean isSoundCrescendo) {
        mIsSoundCrescendo = isSoundCrescendo;
    }

    public float getSoundVolume() {
        return mSoundVolume;
    }

    public void setSoundVolume(float soundVolume) {
        mSoundVolume = soundVolume;
    }

    /** A clock whose volume is turned all the way down. */
    public boolean isSilent() {
        return mSoundVolume <= 0;
    }

    public String getClockAction() {
        return mClockAction;
    }

    public void setClockAction(String action) {
        mClockAction = action;
    }

    public String getClockNote() {
        return mClockNote;
    }

    public void setClockNote(String note) {
        mClockNote = note;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public void setClockEnabled(boolean isEnabled) {
        mIsEnabled = isEnabled;
    }

    public boolean isPassed() {
        return mIsPassed;
    }

    public void setClockPassed(boolean isPassed) {
        mIsPassed = isPassed;
    }

    /** 1 for a countdown clock, 0 otherwise. */
    public int getClockType() {
        return mClockType;
    }

    public void setClockType(int clockType) {
        mClockType = clockType;
    }

    public String getClockIconKey() {
        return mClockIconKey;
    }

    public void setClockIconKey(String iconKey) {
        mClockIconKey = iconKey;
    }

    /** A clock of the wake-up challenge templates whose group settings gave it a social type. */
    public boolean isQiChuangClock() {
        return QICHUANG_CLOCK_ICON_KEY.equals(mClockIconKey) && !StrUtils.isEmpty(socialType);
    }

    public void setClockTemplateId(String templateId) {
        mClockTemplateId = templateId;
    }

    public String getReadOnlyItems() {
        return mReadOnlyItems;
    }

    public void setReadOnlyItems(String readOnlyItems) {
        mReadOnlyItems = readOnlyItems;
    }

    public String getLinkageItems() {
        return mLinkageItems;
    }

    /** "单次", "持续" or a length ending in "m". */
    public String getAlertDuration() {
        return mAlertDuration;
    }

    public boolean isChineseCalendarClock() {
        return mIsChineseCalendarClock;
    }

    public void setChineseCalendarClock(boolean isChineseCalendarClock) {
        mIsChineseCalendarClock = isChineseCalendarClock;
    }

    /**
     * Keeps the lunar date of dateTime for a lunar clock; a solar clock keeps none.
     */
    public void setChineseDateTime(ClockDateTime dateTime) {
        if (mIsChineseCalendarClock) {
            LunarDate lunarDate = ChineseCalendar.convertSolarToLunar(dateTime.getLocalYear(),
                    dateTime.getLocalMonth(), dateTime.getLocalDay());
            mChineseDateTime = lunarDate.iYear + "-" + lunarDate.iMonth + "-" + lunarDate.iDay;
        } else {
            mChineseDateTime = "";
        }
    }

    public String getFromSameGroupTag() {
        return mFromSameGroupTag;
    }

    public void setFromSameGroupTag(String tag) {
        mFromSameGroupTag = tag;
    }

    public String getGroupVar() {
        return mGroupVar;
    }

    public void setGroupVar(String groupVar) {
        mGroupVar = groupVar;
    }

    public boolean isGroupSwitch() {
        return mIsGroupSwitch;
    }

    public void setRestNotification(String restNotification) {
        mRestNotification = restNotification;
    }

    public void setIsNewAdded(boolean isNewAdded) {
        mIsNewAdded = isNewAdded;
    }

    /**
     * Kept with the clock until it is saved. socialType is left alone: only the template group
     * settings set it.
     */
    public void setClockStatistics(ClockStatistics statistics) {
        mClockStatistics = statistics;
    }

    // ---- note

    public boolean isClockNoteURL() {
        return !StrUtils.isEmpty(mClockNote) && (mClockNote.startsWith(NOTE_URL_PREFIX_REST)
                || mClockNote.startsWith(NOTE_URL_PREFIX_HTTP)
                || mClockNote.startsWith(NOTE_URL_PREFIX_HTTPS));
    }

    public boolean isClockRestURL() {
        return !StrUtils.isEmpty(mClockNote) && mClockNote.startsWith(NOTE_URL_PREFIX_REST);
    }

    /**
     * The note URL, its placeholders (%province, %city, %area) still in it; "" for a text note.
     */
    public String getClockNoteURLWithParams() {
        if (StrUtils.isEmpty(mClockNote) || !isClockNoteURL()) {
            return "";
        }
        return mClockNote.trim();
    }

    // ---- action

    /**
     * The type part of an action, "" when it has none.
     */
    private static String getClockActionType(String action) {
        if (StrUtils.isEmpty(action)) {
            return "";
        }
        int index = action.indexOf(ACTION_TYPE_DIVIDER);
        return index > 0 ? action.substring(0, index) : "";
    }

    /**
     * The non-empty entries of an action of the given type; empty for any other action.
     */
    private static List<String> getClockActionList(String action, String type) {
        List<String> list = new ArrayList<String>();
        if (type.equals(getClockActionType(action))) {
            String entries = action.substring(type.length() + ACTION_TYPE_DIVIDER.length());
            for (String entry : entries.split(ACTION_ENTRY_DIVIDER)) {
                if (!StrUtils.isEmpty(entry.trim())) {
                    list.add(entry.trim());
                }
            }
        }
        return list;
    }

    /**
     * Builds an action of the given type from its entries, e.g. ("website", [a, b]) gives
     * "website:a;b".
     */
    public static String getClockActionString(String type, List<String> entries) {
        StringBuilder sb = new StringBuilder(type).append(ACTION_TYPE_DIVIDER);
        for (int i = 0; i < entries.size(); i++) {
            if (i > 0) {
                sb.append(ACTION_ENTRY_DIVIDER);
            }
            sb.append(entries.get(i));
        }
        return sb.toString();
    }

    /** Entries "package" or "package@address". */
    public static List<String> getClockActionAppsList(String action) {
        return getClockActionList(action, ACTION_TYPE_APP);
    }

    public List<String> getClockActionAppsList() {
        return getClockActionAppsList(mClockAction);
    }

    public List<String> getClockActionWebsiteList() {
        return getClockActionList(mClockAction, ACTION_TYPE_WEBSITE);
    }

    /** Contact names to call. */
    public List<String> getClockActionTaTelList() {
        return getClockActionList(mClockAction, ACTION_TYPE_TA_TEL);
    }

    /** Contact names to message. */
    public List<String> getClockActionTaMessageList() {
        return getClockActionList(mClockAction, ACTION_TYPE_TA_MESSAGE);
    }

    /**
     * The apps by their label when installed, by package name otherwise, joined by ",".
     */
    public static String getClockActionAppDisplayString(List<String> appList) {
        PackageManager pm = ZalveDorApp.getContext().getPackageManager();
        List<String> names = new ArrayList<String>();
        for (String app : appList) {
            String packageName = app.split("@")[0];
            String name = packageName;
            try {
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                name = pm.getApplicationLabel(info).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // not installed: the package name is shown
            }
            names.add(name);
        }
        return getClockActionDisplayString(names);
    }

    public static String getClockActionDisplayString(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(ACTION_DISPLAY_DIVIDER);
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    /**
     * What the action opens or whom it reaches; "" for no action or one of an unknown type.
     */
    public static String getClockActionDisplayString(String action) {
        String type = getClockActionType(action);
        if (ACTION_TYPE_APP.equals(type)) {
            return getClockActionAppDisplayString(getClockActionAppsList(action));
        } else if (ACTION_TYPE_WEBSITE.equals(type) || ACTION_TYPE_TA_TEL.equals(type)
                || ACTION_TYPE_TA_MESSAGE.equals(type)) {
            return getClockActionDisplayString(getClockActionList(action, type));
        }
        return "";
    }

    public String getClockActionDisplayString() {
        return getClockActionDisplayString(mClockAction);
    }

    /**
     * The name of the action's type, e.g. "打开网址"; "" for an unknown type.
     */
    public static String getClockActionTypeDisplayString(String action) {
        String type = getClockActionType(action);
        if (ACTION_TYPE_APP.equals(type)) {
            return ZalveDorApp.getStringByResId(R.string.clock_add_action_activity_app);
        } else if (ACTION_TYPE_WEBSITE.equals(type)) {
            return ZalveDorApp.getStringByResId(R.string.clock_add_action_activity_website);
        } else if (ACTION_TYPE_TA_TEL.equals(type)) {
            return ZalveDorApp.getStringByResId(R.string.clock_add_action_activity_ta_tel);
        } else if (ACTION_TYPE_TA_MESSAGE.equals(type)) {
            return ZalveDorApp.getStringByResId(R.string.clock_add_action_activity_ta_message);
        }
        return "";
    }

    public String getClockActionTypeDisplayString() {
        return getClockActionTypeDisplayString(mClockAction);
    }

    @Override
    public String toString() {
        return "Clock[id=" + id + ", name=" + mClockName + ", cycle=" + mCycleType + " "
                + mTriggerDaysOfCycle + ", time=" + getClockTime() + ", alert="
                + getClockAlertTime() + ", enabled=" + mIsEnabled + ", passed=" + mIsPassed
                + ", group=" + mClockGroupName + "]";
    }
}
