/*
 * Manages the app's clocks as one shared instance. It reads and writes Clock rows through a
 * DbHelper, works out each clock's next occurrence for its cycle type (solar or lunar), and
 * registers or cancels one AlarmManager broadcast per clock, keyed by the clock id. Adding,
 * enabling or updating a clock follows the same order: adjustClockTime, then save to the database,
 * then scheduleAlarmInAndroidSystem. Snoozing and finishing a clock move its time on, write
 * HistoryClock records and reschedule it. reSetAllClocks checks every stored clock against the
 * current time and either re-rings it or reschedules it. Throughout, the effective alert instant
 * is clock time minus ahead time plus snooze time, and cycle types are matched against localized
 * string resources.
 */
package com.callanix.talent.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockSounds;
import com.callanix.talent.common.calendar.ChineseCalendar;
import com.callanix.talent.common.calendar.LunarDate;
import com.callanix.talent.common.calendar.SolarDate;
import com.callanix.talent.common.database.DbHelper;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.datetime.ClockTimeUtils;
import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.model.HistoryClock;
import com.callanix.talent.service.ClockReScheduleService;
import com.callanix.talent.service.ClockReceiverService;
import com.callanix.talent.service.NotificationUtils;
import com.callanix.talent.view.main.MainScreenUIHandler;
import com.zalvedor.R;

import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Every caller shares the single DbHelper field through getInstance(). reSetAllClocks and
 * doneClock are synchronized on this instance, so they never run at the same time as each other.
 */
public class ClocksManager {
    
    public static final String LOG_TAG = "ClocksManager";
    
    // Clock alert.
    public static final String CLOCK_ALERT_ACTION = "com.callanix.talent.clock.ClocksManager.CLOCK_ALERT_ACTION";
    public static final String CLOCK_ALERT_WILL_OPEN_DETAIL_PAGE = "com.callanix.talent.clock.ClocksManager.NEW_DETAIL_PAGE_WILL_OPEN_ACTION";

    /**
     * All table-level queries and bulk updates on Clock go through this helper. Single-record
     * saves (createOrUpdate, update, remove) are called on the Clock objects themselves.
     */
    private DbHelper<Clock> mClockDbHelper = new DbHelper<Clock>();
    
    /**
     * Used only by adjustClockTime to pad "now" before it searches for the next occurrence.
     * scheduleAlarmInAndroidSystem writes its own one-minute offset as a literal.
     */
    private static final int XIAOMI_DEVICE_CLOCK_ALERT_TIME_DIFF_ADJUST_MINUTES = 1;
    
    private ClocksManager() {
    }
    
    public static ClocksManager mClocksManager;
    
    /**
     * Lazy creation inside a static synchronized method, so two threads making the first call at
     * the same moment still get one shared instance.
     */
    public synchronized static ClocksManager getInstance() {
        if (mClocksManager == null) {
            mClocksManager = new ClocksManager();
        }
        return mClocksManager;
    }
    
    /**
     * The combined list starts with today's HistoryClock records, followed by every stored clock
     * sorted ascending by alert_datetime. This works because HistoryClock is a Clock subtype. The
     * list DbHelper returned is modified in place and handed back.
     */
    public List<Clock> getFutureClockList() {
        // 包含两部分，历史闹钟、和未来的闹钟
        List<HistoryClock> listHistoryClock = HistoryClock.getTodayHistoryClockList();
        List<Clock> listfuture = mClockDbHelper.queryForAllOrderby(Clock.class, "alert_datetime", true);
        listfuture.addAll(0, listHistoryClock);
        return listfuture;
    }
    
    /**
     * Returns every Clock row sorted by alert_datetime. No is_enabled filter is applied, so
     * callers such as reSetAllClocks check isPassed and isEnabled themselves.
     */
    public List<Clock> getActiveClockList(boolean isAsc) {
        return mClockDbHelper.queryForAllOrderby(Clock.class, "alert_datetime", isAsc);
    }

    /**
     * Returns every row whose from_same_group column equals the tag. doneClock walks this list to
     * move the other clocks of a group forward.
     */
    public List<Clock> getAllClockListFromSameGroup(boolean isAsc, String fromSameGroupTag) {
        return mClockDbHelper.queryForAll(Clock.class, "from_same_group", fromSameGroupTag);
    }

    public Clock getLastClockFromSameGroup(String fromSameGroupTag) {
        // The filter map requires both the group tag and is_enabled = true.
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("from_same_group", fromSameGroupTag);
        hashMap.put("is_enabled", true);
        
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so an hour of 24 rolls over to 00:00 of the next day.
        // For example, 15:20 on one day becomes 00:00:00 on the following day. Milliseconds are
        // left as they were.
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        
        // AlertDateTime, false, 1
        List<Clock> list = mClockDbHelper.queryForAllOrderby(Clock.class, hashMap, null, calendar.getTime(), "alert_datetime", false, 1l);

        Log.e("DDDDDDDDDDDDDD", list.size() + " TTTTTT");
        
        Clock clock = null;
        // Only the first row of the descending, single-row query is used. The method returns null
        // when nothing matches.
        if (list.size() > 0) {
            clock = list.get(0);
            Log.e("DDDDDDDDDDDDDD", clock.getClockAlertTime().toLocalUniversalString() + " TTTTTT");
        }
        return clock;
    }
    
    public List<Clock> getClockByClockGroupName(String clockGroupName) {
        // Rows of one named group, sorted ascending by alert_datetime.
        return mClockDbHelper.queryForAllOrderby(Clock.class, "clock_group", clockGroupName, "alert_datetime", true);
    }
    
    public void updateClockGroupName(String prevClockGroupName, String curClockGroupName) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("clock_group", curClockGroupName);
        // Renames the group on every matching row in one update. No alarms are touched, because
        // the schedule is keyed by clock id, not by group name.
        mClockDbHelper.update(Clock.class, hashMap, "clock_group", prevClockGroupName);
    }
    
    public int getClockEnableCountByClockGroupName(String clockGroupName) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("clock_group", clockGroupName);
        hashMap.put("is_enabled", true);
        // Counts rows that are in the named group and enabled.
        return mClockDbHelper.countOfFields(Clock.class, hashMap);
    }
    
    // Traverse all clocks, and check whether have clocks alert, but not receive the broadcast.
    public synchronized void reSetAllClocks(Context context, String fromWhere) {
        
        // Takes one snapshot of "now" for the whole loop, so every clock is compared against the
        // same instant. For each clock that has not passed, the method cancels its system alarm.
        // An overdue clock is then re-rung immediately or moved forward; a future clock is simply
        // re-registered.
        ClockDateTime now = new ClockDateTime();
        
        // Sorted ascending by alert time. All rows are included, and the enabled and passed checks
        // happen inside the loop.
        List<Clock> clockList = getActiveClockList(true);
        MLog.v(LOG_TAG, "Begin Reset All Clocks! clockList: " + clockList.size());
        int noAlerClockCount = 0;
        
        for (Clock c : clockList) {
            // Get real clock time.
            long clockTimeLong = c.getClockTime().getLocalTimeInMillis() - c.getAheadTime() + c.getAlertLaterTime();
            long nowLong = now.getLocalTimeInMillis();
            
            // Skip passed clocks.
            if (c.isPassed()) {
                continue;
            }
            
            MLog.v(LOG_TAG, "Enabled, and not passed Clocks!");
            
            // 判断条件是：没有响
            if (nowLong > clockTimeLong) {
                // Integer division floors the result, so 90 seconds overdue counts as 1 minute.
                long passedMinutes = (nowLong - clockTimeLong) / 60000;
                
                // 最多统计120分钟
                if (passedMinutes > 120) {
                    // Caps the reported lateness, for example 300 minutes overdue is reported as
                    // 120. The ≤10-minute decision below uses this capped value, which cannot
                    // change its outcome.
                    passedMinutes = 120;
                }
                
                // Lateness events are sent only for enabled clocks, and only when fromWhere is one
                // of the four known strings. Any other value sends nothing.
                if (c.isEnabled()) {
                    // 打点统计
                    if ("no_alert_detect_boot".equals(fromWhere)) {
                        ClockEventManager.getInstatnce().onEventCalaulateType("no_alert_detect_boot", passedMinutes);
                        
                    } else if ("no_alert_detect_appupdate_install".equals(fromWhere)) {
                        ClockEventManager.getInstatnce().onEventCalaulateType("no_alert_detect_appupdate_install", passedMinutes);
                        
                    } else if ("no_alert_detect_time".equals(fromWhere)) {
                        ClockEventManager.getInstatnce().onEventCalaulateType("no_alert_detect_time", passedMinutes);
                        
                    } else if ("no_alert_detect_appstart".equals(fromWhere)) {
                        ClockEventManager.getInstatnce().onEventCalaulateType("no_alert_detect_appstart", passedMinutes);
                        
                    }
                }
                
                // The old registration is cancelled before the clock is re-rung or rescheduled.
                // Otherwise the stale alarm could still fire in addition to the new handling.
                removeAlarmFromAndroidSystem(context, c.getId());
                
                // 错过不超过10分钟的已开启闹钟，直接重响
                if (passedMinutes <= 10 && c.isEnabled()) {
                    // Starts ClockReceiverService directly, with the same action and id extra that
                    // the scheduled broadcast would carry, so the clock rings without waiting for
                    // AlarmManager.
                    Intent newIntent = new Intent(context, ClockReceiverService.class);
                    newIntent.putExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", c.getId());
                    newIntent.setAction(ClocksManager.CLOCK_ALERT_ACTION);
                    context.startService(newIntent);
                
                } else {
                    // Update clock time, and recreate AlarmManager
                    reSetClock(context, c);
                }
                
                // Counts every overdue clock that has not passed, whether it is enabled or not.
                noAlerClockCount ++;
                
            } else {
                // 还未到时间的闹钟
                removeAlarmFromAndroidSystem(context, c.getId());
                
                // The alert is still ahead, so reSetClock only re-registers the alarm. The
                // database row is not rewritten.
                reSetClock(context, c);
            }
        }
        
        // 全部统计一遍，方便按用户上报数据
        if (noAlerClockCount > 0) {
            // 打点统计
            if ("no_alert_detect_boot".equals(fromWhere)) {
                // A single per-call total is sent, with a "user_" prefix on the event name. It
                // goes out only if at least one clock was overdue and fromWhere is one of the four
                // known values.
                ClockEventManager.getInstatnce().onEventCalaulateType("user_no_alert_detect_boot", noAlerClockCount);
                
            } else if ("no_alert_detect_appupdate_install".equals(fromWhere)) {
                ClockEventManager.getInstatnce().onEventCalaulateType("user_no_alert_detect_appupdate_install", noAlerClockCount);
                
            } else if ("no_alert_detect_time".equals(fromWhere)) {
                ClockEventManager.getInstatnce().onEventCalaulateType("user_no_alert_detect_time", noAlerClockCount);
                
            } else if ("no_alert_detect_appstart".equals(fromWhere)) {
                ClockEventManager.getInstatnce().onEventCalaulateType("user_no_alert_detect_appstart", noAlerClockCount);
                
            }
        }
        
        // The main screen list is refreshed once, after all clocks have been processed.
        MainScreenUIHandler.getInstance().refreshMainScreenClocksList();
        
        MLog.v(LOG_TAG, "End Reset All Clocks!");
    }
    
    // Reset clock, not alert the clock.
    public void reSetClock(Context context, Clock clock) {
        
        // Skip passed clocks.
        if (clock.isPassed()) {
            // Passed clocks are left exactly as they are, including any system alarm.
            return;
        }
        
        // Get real alert time.
        long clockTimeLong = clock.getClockTime().getLocalTimeInMillis() - clock.getAheadTime() + clock.getAlertLaterTime();
        // Compares the effective alert instant (clock time minus ahead plus snooze) with now. A
        // future instant only needs scheduling. A past one means the occurrence is over and the
        // clock must be finished or moved forward.
        long nowLong = ClockDateTime.now().getLocalTimeInMillis();
        
        // 当前的闹钟触发时间大于现在的时间.
        if (clockTimeLong > nowLong) {
            // The database row is not changed on this path. Only the AlarmManager entry is
            // refreshed.
            scheduleAlarmInAndroidSystem(context, clock);
            
        } else {
            
            // 清空稍后提醒时间.
            clock.setAlertLaterTime(0);
            
            // 1.更新到下一次.
            // 2.移除系统的待唤醒记录
            String alarmType = clock.getCycleType();
            // A one-off clock whose time has gone is finished: its alarm is cancelled, a history
            // record is written, and the clock row is deleted.
            if (ZalveDorApp.getStringByResId(R.string.clock_period_no_repeat).equals(alarmType)) {
                // 删除掉系统的待唤醒闹钟
                removeAlarmFromAndroidSystem(context, clock.id);
                
                // 完成的闹钟，插入历史闹钟
                HistoryClock hc = new HistoryClock(clock);
                // The id is set to 0 before saving, so the history record does not carry the
                // clock's own id.
                hc.id = 0;
                // The history record is saved before clock.remove() deletes the live clock row.
                hc.createOrUpdate();
                
                // 一次性就完成了
                clock.remove();
                
            } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_day).equals(alarmType) || 
                    ZalveDorApp.getStringByResId(R.string.clock_period_once_every_week).equals(alarmType) || 
                    ZalveDorApp.getStringByResId(R.string.clock_period_once_every_month).equals(alarmType) || 
                    ZalveDorApp.getStringByResId(R.string.clock_period_once_every_year).equals(alarmType) || 
                    ZalveDorApp.getStringByResId(R.string.clock_period_once_every_hour).equals(alarmType) || 
                    ZalveDorApp.getStringByResId(R.string.clock_period_workday).equals(alarmType) || 
                    ZalveDorApp.getStringByResId(R.string.clock_period_weekend).equals(alarmType) || 
                    ZalveDorApp.getStringByResId(R.string.clock_period_mutiple_one_week).equals(alarmType)) {
                // Every repeating type goes through updateClock, which steps the time past now,
                // saves it and schedules it. A cycle type outside these lists gets no further
                // handling here.
                updateClock(context, clock);
                
            }
        }
    }
    
    public Clock getClockById(int clockId) {
        // Looks up one clock by primary key through DbHelper.
        return mClockDbHelper.query(Clock.class, clockId);
    }
    
    // Get the next enabled clock.
    public Clock getNextEnabledClock() {
        // Restricts the query to enabled rows sorted ascending by alert_datetime, and returns the
        // single Clock that queryForKey yields.
        return mClockDbHelper.queryForKey(Clock.class, "is_enabled", true, "alert_datetime", true);
    }
    
    public Clock getNextClockNotCheckEnabled() {
        // Same as above but ignores is_enabled, returning the first row by ascending
        // alert_datetime.
        return mClockDbHelper.queryForFirst(Clock.class, "alert_datetime", true);
    }
    
    /**
     * Does nothing when the group name is empty or the list is empty. Otherwise each clock is
     * given the group name and added with isAdjustForNewAddedClock = true, so adjustClockTime does
     * not pad the current time for these clocks.
     */
    public void addClockList(Context context, List<Clock> clockList, String clockGroupName, boolean isNeedStatistic) {
        if (StrUtils.isEmpty(clockGroupName)) {
            return;
        }
        
        if (clockList.size() == 0) {
            return;
        }
        
        for (Clock clock : clockList) {
            clock.setClockGroupName(clockGroupName);
            addClock(context, clock, isNeedStatistic, true);
        }
    }
    
    public boolean isClockExist(int clockId) {
        // The clock exists when at least one row has this _id.
        return mClockDbHelper.countOfField(Clock.class, "_id", clockId) > 0;
    }
    
    /**
     * add Clock
     * @param context
     * @param clock
     * @param isNeedStatistic: 是否需要打点统计
     */
    public void addClock(Context context, Clock clock, boolean isNeedStatistic, boolean isAdjustForNewAddedClock) {
        
        // The time is moved to the next occurrence before anything is saved. The clock time and
        // the Chinese date are both set from the same adjusted value so they stay in step.
        ClockDateTime adjustDateTime = adjustClockTime(
                clock.getClockName(), clock.getCycleType(), clock.getClockTime(), clock.getAheadTime(), clock.getTriggerDaysOfCycle(), 
                clock.isChineseCalendarClock(), isAdjustForNewAddedClock);
        clock.setClockTime(adjustDateTime);
        clock.setChineseDateTime(adjustDateTime);

        // For repeating types, adjustClockTime returns a time later than now plus the ahead time.
        // A no-repeat time is returned unchanged, so a one-off clock set in the past ends up here
        // and is stored as history.
        if (adjustDateTime.getUTCTimeInMillis() < new ClockDateTime().getUTCTimeInMillis()) {
            // 插入到历史中
            clock.remove();
            // From here on, `clock` refers to a HistoryClock built from the original. The
            // createOrUpdate below therefore saves a history record, and the instanceof check
            // skips scheduling it.
            clock = new HistoryClock(clock);
        }

        // Logs the id before the save.
        Log.v(LOG_TAG, "BroadcastRequestCode: " + clock.id);
        
        // update to DB
        clock.createOrUpdate();
        
        // Logs the id after the save, just before scheduling.
        Log.v(LOG_TAG, "BroadcastRequestCode: " + clock.id + "   Schedule clock.");

        
        // Only live clocks get an AlarmManager entry and the scheduling event.
        if (!(clock instanceof HistoryClock)) {
            scheduleAlarmInAndroidSystem(context, clock);
            
            // 添加闹钟统计。只针对可用的闹钟
            if (isNeedStatistic) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("闹钟名称", clock.getClockName());
                ClockEventManager.getInstatnce().UmEvent("schedule_clock_to_system", map);
            }
        }
        
        // 添加闹钟统计.历史也要加进去的
        if (isNeedStatistic) {
            // These add-clock events are sent for live and history records alike.
            ClockEventManager.getInstatnce().addClockEvent(3, "");
            ClockEventManager.getInstatnce().UMengEventAddClock(clock);
            
            String soundName = clock.getClockSoundFileName();
            int clockSoundRecoureId = ClockSounds.getSoundRecourseIDByDisplayName(soundName);
            // The sound event is sent only when the sound's display name maps to a positive
            // resource id.
            if (clockSoundRecoureId > 0) {
                ClockEventManager.getInstatnce().UMengEventAddClockSound(soundName);
            }
        }
    }

    // 按周期类型，把闹钟时间调整到现在之后的下一次
    public ClockDateTime adjustClockTime(String clockName, String cycleType, ClockDateTime clockTime, long aheadTime, 
            String triggerDaysOfCycle, boolean isLocalCalendar, boolean isAdjustForNewAddedClock) {
        
        // Each branch builds a candidate at the clock's hour and minute (seconds set to 0),
        // anchored near now, then steps by the cycle until the candidate minus aheadTime is later
        // than now. No-repeat clocks and unrecognised cycle types get clockTime back unchanged.
        ClockDateTime nowClockTime = new ClockDateTime();
        
        // 不是新增闹钟的话，小米设备上把当前时间加一分钟，避免设置进去的闹钟很容易在当前分钟里面响
        if (!isAdjustForNewAddedClock) {
            // 当前时间增加1分钟、秒加2秒，倒计时闹钟除外。
            if (ZalveDorApp.isXiaomiDevice()) {
                // Countdown clocks are never padded, so their exact time is kept.
                if (!Clock.CLOCK_NAME_COUNTDOWN.equals(clockName)) {
                    // Example with ZalveDorApp.isXiaomiDevice() true, an existing daily clock at
                    // 08:00, and now 07:59:10: the padded now is 08:00:12, so today's 08:00 is
                    // rejected and tomorrow's 08:00 is chosen.
                    nowClockTime.addMinutes(XIAOMI_DEVICE_CLOCK_ALERT_TIME_DIFF_ADJUST_MINUTES);
                    nowClockTime.addSecond(2);
                }
            }
        }
        
        // This default is what no-repeat clocks and unmatched types return.
        ClockDateTime resultClockDateTime = clockTime;
        
        if (ZalveDorApp.getStringByResId(R.string.clock_period_no_repeat).equals(cycleType)) {
            // 一次性执行的，不用调整时间
            
            resultClockDateTime = clockTime;
            
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_day).equals(cycleType)) {
            // 每天执行的，不断增加，直到时间大于此刻
            ClockDateTime localClockTime = clockTime;

            // 新建当前日期的闹钟.
            resultClockDateTime = new ClockDateTime(
                    nowClockTime.getLocalYear(), nowClockTime.getLocalMonth(), nowClockTime.getLocalDay(), 
                    localClockTime.getLocalHour(), localClockTime.getLocalMinute(), 0, false);
            
            // 不断增加一天
            boolean isAdded = false;
            // Example: clock 07:30, ahead time 10 minutes, now 07:25. Today's 07:30 minus 10
            // minutes is 07:20, which is not after 07:25, so one day is added and the result is
            // tomorrow at 07:30.
            while (resultClockDateTime.getUTCTimeInMillis() - aheadTime <= nowClockTime.getUTCTimeInMillis()) {
                resultClockDateTime.addDay(1);
                isAdded = true;
            }
            
            // isAdded only decides whether to write this log line. It does not change the result.
            if (!isAdded) {
                Log.e("Test", "AdjustClockTime: Not Adjust. Next:" + resultClockDateTime + ", Now=" +  nowClockTime);
                
            }
            
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_year).equals(cycleType)) {
            // 每年执行的，不断增加，直到时间大于此刻
            ClockDateTime localClockTime = clockTime;
            // For lunar yearly clocks, both the clock's date and today are converted to lunar
            // dates. The clock's lunar month and day are then placed in the current lunar year and
            // moved on year by year.
            if (isLocalCalendar) {
                // 公历年月日，转换成农历，得到农历年月日
                LunarDate localClockLunarDate = ChineseCalendar.convertSolarToLunar(
                        localClockTime.getLocalYear(), localClockTime.getLocalMonth(), localClockTime.getLocalDay());
                LunarDate nowClockLunarDate = ChineseCalendar.convertSolarToLunar(
                        nowClockTime.getLocalYear(), nowClockTime.getLocalMonth(), nowClockTime.getLocalDay());
                
                // 农历年月日转换回来，变成公历年月日
                int validMonth = 0;
                // Month values above 12 mark a leap month, and subtracting 12 gives the plain
                // month number. For example, 16 becomes 4.
                if (localClockLunarDate.iMonth <= 12) {
                    validMonth = localClockLunarDate.iMonth;
                    
                } else {
                    validMonth = localClockLunarDate.iMonth - 12;   // 闰月
                }
                // The first candidate is the clock's lunar month and day in today's lunar year,
                // converted back to a solar date.
                SolarDate nowGlDate = ChineseCalendar.convertLunarToSolar(nowClockLunarDate.iYear, validMonth, localClockLunarDate.iDay);
                resultClockDateTime = new ClockDateTime(nowGlDate.iYear, nowGlDate.iMonth, nowGlDate.iDay, localClockTime.getLocalHour(), localClockTime.getLocalMinute(), 0, false);
                
                // 逐年往后找，农历日超过该月天数时取该月最后一天
                int yearDiffCount = 1;
                // Each pass builds the date in lunar year (current + yearDiffCount), starting one
                // year ahead and counting up.
                while (resultClockDateTime.getUTCTimeInMillis() - aheadTime <= nowClockTime.getUTCTimeInMillis()) {
                    nowGlDate = ChineseCalendar.convertLunarToSolar(nowClockLunarDate.iYear + yearDiffCount, localClockLunarDate.iMonth, localClockLunarDate.iDay);
                    resultClockDateTime = new ClockDateTime(nowGlDate.iYear, nowGlDate.iMonth, nowGlDate.iDay, localClockTime.getLocalHour(), localClockTime.getLocalMinute(), 0, false);

                    // Example: a clock on lunar day 30, in a year whose matching lunar month has
                    // only 29 days, fires on day 29 of that month.
                    int intervalLunarDaysOfmonth = ChineseCalendar.getLunarMonthDays(nowClockLunarDate.iYear + yearDiffCount, localClockLunarDate.iMonth);
                    if (localClockLunarDate.iDay > intervalLunarDaysOfmonth) {
                        nowGlDate = ChineseCalendar.convertLunarToSolar(nowClockLunarDate.iYear + yearDiffCount, localClockLunarDate.iMonth, intervalLunarDaysOfmonth);
                        resultClockDateTime = new ClockDateTime(nowGlDate.iYear, nowGlDate.iMonth, nowGlDate.iDay, localClockTime.getLocalHour(), localClockTime.getLocalMinute(), 0, false);
                    }
                    // Moves the next pass one more lunar year ahead.
                    yearDiffCount ++;
                }
                
            } else {
                // 每年执行的，不断增加，直到时间大于此刻
                resultClockDateTime = new ClockDateTime(
                    nowClockTime.getLocalYear(), localClockTime.getLocalMonth(), localClockTime.getLocalDay(), 
                    localClockTime.getLocalHour(), localClockTime.getLocalMinute(), 0, false);
                
                // 不断增加一年
                while (resultClockDateTime.getUTCTimeInMillis() - aheadTime <= nowClockTime.getUTCTimeInMillis()) {
                    // Solar yearly: the clock's month and day in the current year, stepped forward
                    // a year at a time.
                    resultClockDateTime.addYear(1);
                }
            }
            
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_month).equals(cycleType)) {
            // 每个月执行的，不断增加，直到时间大于此刻
            ClockDateTime localClockTime = clockTime;
            
            // For lunar monthly clocks, the first candidate is the clock's lunar day inside
            // today's lunar month.
            if (isLocalCalendar) {
                // 公历年月日，转换成农历，得到农历年月日
                LunarDate clockLunarDate = ChineseCalendar.convertSolarToLunar(localClockTime.getLocalYear(), localClockTime.getLocalMonth(), localClockTime.getLocalDay());
                LunarDate nowClockLunarDate = ChineseCalendar.convertSolarToLunar(nowClockTime.getLocalYear(), nowClockTime.getLocalMonth(), nowClockTime.getLocalDay());
                
                // 本农历月中闹钟所在的农历日
                SolarDate dateGl = ChineseCalendar.convertLunarToSolar(nowClockLunarDate.iYear, nowClockLunarDate.iMonth, clockLunarDate.iDay);
                // The candidate is rebuilt at the clock's hour and minute, with seconds set to 0.
                resultClockDateTime = new ClockDateTime(
                        dateGl.iYear, dateGl.iMonth, dateGl.iDay, 
                        localClockTime.getLocalHour(), localClockTime.getLocalMinute(), 0, false);
                
                // 不断增加一个月
                while (resultClockDateTime.getUTCTimeInMillis() - aheadTime <= nowClockTime.getUTCTimeInMillis()) {
                    
                    // 先跳30天，再按农历日矫正
                    resultClockDateTime.addDay(30);
                    
                    // After the 30-day jump, the landing date is read back as a lunar date. Lunar
                    // months have 29 or 30 days, so the jump can land a day or so off the target
                    // lunar day.
                    LunarDate resultLunarDate = ChineseCalendar.convertSolarToLunar(resultClockDateTime.getLocalYear(), resultClockDateTime.getLocalMonth(), resultClockDateTime.getLocalDay());
                    int curLunarYear = resultLunarDate.iYear;
                    int curLunarMonth = resultLunarDate.iMonth;
                    int curLunarDay = resultLunarDate.iDay;
                    
                    // 农历的某个月的日期变了，那就调整到一个月最大的那一天
                    int intervalLunarDaysOfmonth = ChineseCalendar.getLunarMonthDays(curLunarYear, curLunarMonth);
                    // If the clock's lunar day does not exist in the landed month, the last day of
                    // that month is used instead.
                    if (clockLunarDate.iDay > intervalLunarDaysOfmonth) {
                        SolarDate tempDateGl = ChineseCalendar.convertLunarToSolar(curLunarYear, curLunarMonth, intervalLunarDaysOfmonth);
                        resultClockDateTime = new ClockDateTime(
                                tempDateGl.iYear, tempDateGl.iMonth, tempDateGl.iDay, 
                                localClockTime.getLocalHour(), localClockTime.getLocalMinute(), 0, false);
                        
                    } else {
                        // Example: the clock is on lunar day 15 and the jump lands on lunar day
                        // 16. The delta is -1, so one day is taken off to land on day 15.
                        int monthDayDelta = clockLunarDate.iDay - curLunarDay;

                        // 历月的各种变化，进行一步一步矫正
                        if (monthDayDelta != 0) {
                            resultClockDateTime.addDay(monthDayDelta);
                            
                        } else {
                            Log.v(LOG_TAG, "diff=0");
                            
                        }
                    }
                }
                
            } else {
                // 按公历时间增加
                resultClockDateTime = new ClockDateTime(
                        nowClockTime.getLocalYear(), nowClockTime.getLocalMonth(), localClockTime.getLocalDay(), 
                        localClockTime.getLocalHour(), localClockTime.getLocalMinute(), 0, false);
                
                // 不断增加一个月
                while (resultClockDateTime.getUTCTimeInMillis() - aheadTime <= nowClockTime.getUTCTimeInMillis()) {
                    // Solar monthly: the clock's day of the month in the current month, stepped
                    // forward a month at a time.
                    resultClockDateTime.addMonth(1);
                }
            }

        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_week).equals(cycleType)) {
            // 每星期执行的，不断增加，直到时间大于此刻
            ClockDateTime localClockTime = clockTime;
            
            // 新建当前日期的闹钟.
            resultClockDateTime = new ClockDateTime(
                    nowClockTime.getLocalYear(), nowClockTime.getLocalMonth(), nowClockTime.getLocalDay(), 
                    localClockTime.getLocalHour(), localClockTime.getLocalMinute(), 0, false);
            
            // A weekly clock stores a single day index in triggerDaysOfCycle, on the same
            // Monday-based scale that getLocalWeekBeginMonday uses.
            int triggerDayOfWeek = Integer.parseInt(triggerDaysOfCycle);
            int currentDayOfWeekByMonday = resultClockDateTime.getLocalWeekBeginMonday();
            
            // 计算天的增量
            int deltaDay = 0;
            // The shift is (trigger − today) wrapped into 0..6. Example: today index 5 and trigger
            // 2 gives 7 + 2 − 5 = 4 days ahead. A shift of 0 keeps today, and the loop below then
            // adds a week if today's time has already gone.
            if (currentDayOfWeekByMonday <= triggerDayOfWeek) {
                deltaDay = triggerDayOfWeek - currentDayOfWeekByMonday;
                
            } else {
                deltaDay = 7 + triggerDayOfWeek - currentDayOfWeekByMonday;
            }
            resultClockDateTime.addDay(deltaDay);
            
            // 不断增加一周
            while (resultClockDateTime.getUTCTimeInMillis() - aheadTime <= nowClockTime.getUTCTimeInMillis()) {
                // Steps whole weeks until the alert time minus ahead is after now.
                resultClockDateTime.addWeek(1);
            }
            
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_hour).equals(cycleType)) {
            // 每个小时执行的，不断增加，直到时间大于此刻
            ClockDateTime localClockTime = clockTime;
            
            // 新建当前日期的闹钟.
            resultClockDateTime = new ClockDateTime(
                    nowClockTime.getLocalYear(), nowClockTime.getLocalMonth(), nowClockTime.getLocalDay(), 
                    nowClockTime.getLocalHour(), localClockTime.getLocalMinute(), 0, false);
            
            // 不断增加一小时
            while (resultClockDateTime.getUTCTimeInMillis() - aheadTime <= nowClockTime.getUTCTimeInMillis()) {
                // Example: now 10:40 and the clock minute is 15. The candidate 10:15 has gone, so
                // the result becomes 11:15.
                resultClockDateTime.addHour(1);
            }
            
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_mutiple_one_week).equals(cycleType) || 
                ZalveDorApp.getStringByResId(R.string.clock_period_weekend).equals(cycleType) || 
                ZalveDorApp.getStringByResId(R.string.clock_period_workday).equals(cycleType)) {
            // 每星期几执行的，不断增加，直到时间大于此刻
            ClockDateTime localClockTime = clockTime;
            
            // This is the same object as nowClockTime, so any padding applied above also applies
            // here.
            ClockDateTime adjustNowClockTime = nowClockTime;
            
            // 新建当前日期的闹钟.
            resultClockDateTime = new ClockDateTime(
                    adjustNowClockTime.getLocalYear(), adjustNowClockTime.getLocalMonth(), adjustNowClockTime.getLocalDay(), 
                    localClockTime.getLocalHour(), localClockTime.getLocalMinute(), 0, false);
            
            String triggerDayOfWeek = triggerDaysOfCycle;
            // Trigger days come as a dash-separated list of Monday-based indices. The search takes
            // the first match in array order, so an ascending list gives the earliest coming day.
            String[] triggerDaysOfWeekArray = StrUtils.split(triggerDayOfWeek, '-');
            
            // 最后一个触发日
            String lastTriggerDayOfWeek = triggerDaysOfWeekArray[triggerDaysOfWeekArray.length - 1];
            
            // Today's index on the same Monday-based scale as the trigger days.
            int nowDayOfWeek = adjustNowClockTime.getLocalWeekBeginMonday();
            if ((triggerDaysOfWeekArray != null && triggerDaysOfWeekArray.length > 0) && 
                    !StrUtils.isEmpty(lastTriggerDayOfWeek)) {
                
                // Set once a trigger day lands after now (minus ahead). The while loop ends on it.
                boolean isFind = false;
                // 0 while scanning this week, 7 for next week, and so on, so days earlier in the
                // week match one week later.
                int dayInterval = 0;
                
                // 循环退出条件：找到了第一个晚于现在的闹钟
                // 每轮循环对应一周
                while (!isFind) {
                    
                    // 每轮循环中的所有触发日，找到第一个晚于现在的那个.若循环到最后一个，还没有找到。那么开始下一轮循环。
                    for (int i = 0; i < triggerDaysOfWeekArray.length && !isFind; i ++) {
                        
                        int alarmDayByMonday = Integer.parseInt(triggerDaysOfWeekArray[i]);
                        int alarmDayByDay = alarmDayByMonday + dayInterval;
                        
                        // Today's own trigger counts only if today's time minus ahead is still
                        // after now. The candidate stays at today.
                        if (alarmDayByDay == nowDayOfWeek) {
                            
                            if (adjustNowClockTime.getLocalTimeInMillis() < resultClockDateTime.getLocalTimeInMillis() - aheadTime) {
                                isFind = true;
                            }
                            
                        } else if (alarmDayByDay > nowDayOfWeek) {
                            
                            // Example: today index 3, triggers "1-3-5", time 08:00, now 09:00.
                            // Index 1 is earlier in the week, and index 3 has passed for today.
                            // Index 5 gives today plus 2 days at 08:00, which is chosen.
                            ClockDateTime adjustClockTime = new ClockDateTime(resultClockDateTime.getUTCTimeInMillis());
                            // 判断时间是否晚于当前
                            adjustClockTime.addDay(alarmDayByDay - nowDayOfWeek);
                            
                            if (adjustNowClockTime.getLocalTimeInMillis() < adjustClockTime.getLocalTimeInMillis() - aheadTime) {
                                isFind = true;
                                resultClockDateTime = adjustClockTime;
                            }
                        }
                    }
                    // No match this week, so every trigger day is tried again one week later.
                    dayInterval += 7;
                }
            }
        } 
        
        return resultClockDateTime;
    }
    
    /**
     * 找准时间：找到比现在时间大的下一次时间
     * Note: 一定要务必是当前确定响的闹钟，才可以调用.
     */
    public void adjustToNextTime(Context context, Clock clock) {
        
        // Designed for a clock that is ringing now. Simple cycle types step exactly one period
        // forward from the stored time, however far behind now that time is. The multi-weekday
        // types search from today. The result is then saved and scheduled.
        String alarmType = clock.getCycleType();
        ClockDateTime originalNowTime = clock.getClockTime();
        // resultDateTime is the same object that getClockTime returned, so the add* calls below
        // change it in place before setClockTime stores it.
        ClockDateTime resultDateTime = originalNowTime;
        
        if (ZalveDorApp.getStringByResId(R.string.clock_period_no_repeat).equals(alarmType)) {
            // 一次性闹钟不调整
            
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_day).equals(alarmType)) {
            
            // Example: a daily clock stored at 08:00 Monday becomes 08:00 Tuesday, whatever the
            // current time.
            resultDateTime.addDay(1);
            
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_week).equals(alarmType)) {
            
            resultDateTime.addWeek(1);
            
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_month).equals(alarmType)) {
            
            resultDateTime.addMonth(1);
            
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_year).equals(alarmType)) {
            
            resultDateTime.addYear(1);
            
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_hour).equals(alarmType)) {
            
            resultDateTime.addHour(1);
            
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_mutiple_one_week).equals(alarmType) || 
                ZalveDorApp.getStringByResId(R.string.clock_period_weekend).equals(alarmType) || 
                ZalveDorApp.getStringByResId(R.string.clock_period_workday).equals(alarmType)) {
            
            // 今天日期加上闹钟的时分
            ClockDateTime adjustNowClockTime = new ClockDateTime();
            ClockDateTime localClockTime = originalNowTime;
            
            // Today's date at the clock's hour and minute is the starting point for the weekday
            // search.
            ClockDateTime curClockTime = new ClockDateTime(
                    adjustNowClockTime.getLocalYear(), adjustNowClockTime.getLocalMonth(), adjustNowClockTime.getLocalDay(), 
                    localClockTime.getLocalHour(), localClockTime.getLocalMinute(), 0, false);
            
            String triggerDayOfWeek = clock.getTriggerDaysOfCycle();
            String[] triggerDaysOfWeekArray = StrUtils.split(triggerDayOfWeek, '-');
            
            // 最后一个触发日
            String lastTriggerDayOfWeek = triggerDaysOfWeekArray[triggerDaysOfWeekArray.length - 1];
            
            int nowDayOfWeek = adjustNowClockTime.getLocalWeekBeginMonday();
            if ((triggerDaysOfWeekArray != null && triggerDaysOfWeekArray.length > 0) && !StrUtils.isEmpty(lastTriggerDayOfWeek)) {
                
                boolean isFind = false;
                int dayInterval = 0;
                
                while (!isFind) {
                    
                    for (int i = 0; i < triggerDaysOfWeekArray.length && !isFind; i ++) {
                        
                        int alarmDayByMonday = Integer.parseInt(triggerDaysOfWeekArray[i]);
                        int alarmDayByDay = alarmDayByMonday + dayInterval;
                        int preAlarmDayByDay = -1;
                        
                        // 本轮循环中在现在时间之后的周几，那么调到本轮,否则进入下一次周几轮循环.
                        if (curClockTime.getLocalTimeInMillis() - clock.getAheadTime() > adjustNowClockTime.getLocalTimeInMillis()) {
                            
                            isFind = false;
                            
                            if (i > 0) {
                                preAlarmDayByDay = Integer.parseInt(triggerDaysOfWeekArray[i - 1]) + dayInterval;
                                
                            } else if (i == 0) {
                                // For the first entry, the previous day wraps to the last entry in
                                // the list, without adding dayInterval.
                                preAlarmDayByDay = Integer.parseInt(triggerDaysOfWeekArray[triggerDaysOfWeekArray.length - 1]);
                            }
                            
                            
                            if (alarmDayByDay > nowDayOfWeek) {
                                
                                if (preAlarmDayByDay != -1) {
                                    // A trigger day is chosen when it is after today and the entry
                                    // before it is today or later. Example: triggers "1-3-5",
                                    // today index 3: entry 5 has previous 3, which is today, so
                                    // the clock moves 2 days ahead.
                                    if (preAlarmDayByDay > nowDayOfWeek || 
                                            (preAlarmDayByDay == nowDayOfWeek && 
                                            adjustNowClockTime.getLocalTimeInMillis() < curClockTime.getLocalTimeInMillis() - clock.getAheadTime())) {
                                        isFind = true;
                                        
                                        // 跳到找到的那一天
                                        curClockTime.addDay(alarmDayByDay - nowDayOfWeek);
                                        
                                        Log.v(LOG_TAG, "mei响过的闹钟调整为下xia一次");
                                    }
                                }
                            }
                        
                        } else {
                            // Today's slot has gone, so the search is the same as in
                            // adjustClockTime: the first trigger day after today wins.
                            if (alarmDayByDay == nowDayOfWeek) {
                                
                                if (adjustNowClockTime.getLocalTimeInMillis() < curClockTime.getLocalTimeInMillis() - clock.getAheadTime()) {
                                    isFind = true;
                                }
                                
                            } else if (alarmDayByDay > nowDayOfWeek) {
                                
                                // The candidate is the clock's stored time shifted by the gap in
                                // days between today and the trigger day.
                                ClockDateTime adjustClockTime = new ClockDateTime(resultDateTime.getUTCTimeInMillis());
                                // 判断时间是否晚于当前
                                adjustClockTime.addDay(alarmDayByDay - nowDayOfWeek);
                                
                                if (adjustNowClockTime.getLocalTimeInMillis() < adjustClockTime.getLocalTimeInMillis() - clock.getAheadTime()) {
                                    isFind = true;
                                    curClockTime = adjustClockTime;
                                }
                            }
                            Log.v(LOG_TAG, "已经响过的闹钟调整为下一次");
                        }
                    }
                    // Not found in this week, so the trigger days are tried again one week later.
                    dayInterval += 7;
                }
                // The search result replaces the stored time only when the trigger list was
                // usable.
                resultDateTime = curClockTime;
            }
        }
        
        // The time is stored and saved before it is scheduled, so the registered alarm and the
        // database row agree. The log shows the alert instant, which is the time minus ahead.
        clock.setClockTime(resultDateTime);
        Log.v(LOG_TAG, "调整后的时间： " + new ClockDateTime(resultDateTime.getUTCTimeInMillis() - clock.getAheadTime()).toString());
        clock.update();
        
        scheduleAlarmInAndroidSystem(context, clock);
    }
    
    public void enableClock(Context context, Clock clock) {
        clock.setClockEnabled(true);
        
        // Uses the alert time, not the bare clock time, to decide whether the clock must first be
        // moved forward.
        long clockLong = clock.getClockAlertTime().getLocalTimeInMillis();
        long nowLong = ClockDateTime.now().getLocalTimeInMillis();
        
        // 设置时，如果是比现在的时间早，那么调到下一个。如果晚，那么直接设置
        if (clockLong < nowLong) {
            // A time already gone is moved to the next occurrence by updateClock, which saves,
            // schedules and refreshes the notification itself.
            updateClock(context, clock);
            
        } else {
            // The time is still ahead, so the enabled flag is saved and the clock is scheduled
            // unchanged.
            clock.update();
            scheduleAlarmInAndroidSystem(context, clock);
        }
        
        // 打点记录
        ClockEventManager.getInstatnce().UmEvent("enable_clock", "闹钟名称", clock.getClockName());
        NotificationUtils.refreshNotification();
    }
    
    public void disableClock(Context context, Clock clock) {
        clock.setClockEnabled(false);
        
        // The disabled flag is saved first, then the registration keyed by the clock id is
        // cancelled.
        clock.update();
        removeAlarmFromAndroidSystem(context, clock.id);
        
        // 打点记录
        ClockEventManager.getInstatnce().UmEvent("disable_clock", "闹钟名称", clock.getClockName());
    
        NotificationUtils.refreshNotification();
    }

    public boolean updateClock(Context context, Clock clock) {
        
        // isAdjustForNewAddedClock is false here, so the padding for ZalveDorApp.isXiaomiDevice()
        // applies.
        ClockDateTime adjustDateTime = adjustClockTime(
                clock.getClockName(), clock.getCycleType(), clock.getClockTime(), clock.getAheadTime(), clock.getTriggerDaysOfCycle(), 
                clock.isChineseCalendarClock(), false);
        clock.setClockTime(adjustDateTime);
        clock.setChineseDateTime(adjustDateTime);
        
        // update to DB
        boolean isPass = clock.update();
        
        // scheduleAlarms
        scheduleAlarmInAndroidSystem(context, clock);

        NotificationUtils.refreshNotification();
        
        // Returns whatever clock.update() reported. Scheduling happens regardless of that result.
        return isPass;
    }
    
    public void deleteClock(Context context, Clock clock) {
        if (clock == null) {
            return;
        }
        // The system alarm is cancelled before the row is deleted, using the clock's id as the
        // request code.
        removeAlarmFromAndroidSystem(context, clock.id);
        
        clock.remove();
        
        NotificationUtils.refreshNotification();
    }

    public void deleteClock(Context context, int id) {
        // If the lookup yields null, the other overload returns at once.
        Clock clock = getClockById(id);
        deleteClock(context, clock);
    }

    /**
     * 把闹钟的提醒时间注册到系统AlarmManager
     * @param context
     * @param clock
     */
    public void scheduleAlarmInAndroidSystem(Context context, Clock clock) {

        // Passed clocks are never registered. Disabled clocks, or clocks whose alert time is not
        // after now, are skipped silently.
        if (clock.isPassed()) {
            return;
        }
        
        // 确保是已经开启的闹钟.
        if (clock.isEnabled()) {

            // 本地日期时间
            long clockLong = clock.getClockAlertTime().getLocalTimeInMillis();
            long nowLong = new ClockDateTime().getLocalTimeInMillis();
            
            // 提醒时间都必须在现在时间之后，否则不调起AlarmManager
            if (clockLong > nowLong) {
                
                long alertFutureTime = clock.getClockAlertTime().getLocalTimeInMillis();
                
                if (ZalveDorApp.isXiaomiDevice() 
                        && !Clock.CLOCK_NAME_COUNTDOWN.equals(clock.getClockName())) {
                    // Example: alert 08:00:00 and now 07:55 gives 07:59:00. If now were 07:59:30,
                    // the adjusted time would already be past, so 08:00:00 is kept.
                    long timeAdjust = alertFutureTime - 1 * 60 * 1000;
                    if (timeAdjust > ClockDateTime.now().getLocalTimeInMillis()) {
                        alertFutureTime = timeAdjust;
                    }
                }

                // broadcast
                Intent intent = new Intent(CLOCK_ALERT_ACTION);
                // The receiving side reads the clock id from this extra.
                intent.putExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", clock.id);
                // The clock id is the request code and FLAG_CANCEL_CURRENT is set, so scheduling
                // the same clock again replaces its earlier PendingIntent. Each clock has at most
                // one live registration.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, clock.id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                
                AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP wakes the device at the given time.
                am.set(AlarmManager.RTC_WAKEUP, alertFutureTime, pendingIntent);
                
                MLog.v(LOG_TAG, "Schedule AlarmManager到系统：" + alertFutureTime + " 闹钟：" + clock.toString());
            }
            
        }
    }

    public void removeAlarmFromAndroidSystem(Context context, int broadCastRequestCode) {
        // remove
        Intent i = new Intent(CLOCK_ALERT_ACTION);
        i.putExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", broadCastRequestCode);
        // Built with the same action and request code as in scheduleAlarmInAndroidSystem, so
        // Android treats it as the same PendingIntent. Extras do not take part in that match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, broadCastRequestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Both the PendingIntent and the AlarmManager entry are cancelled, so nothing stays
        // registered under this id.
        pendingIntent.cancel();
        am.cancel(pendingIntent);
    }
    
    /**
     * Inner, non-static class, so it can only be created through a ClocksManager instance. The
     * casts require every compared element to be a Clock.
     */
    public class ClockComparator implements Comparator<Object> {
        @Override
        public int compare(Object lhs, Object rhs) {
            long lAlarmTime = ((Clock)lhs).getClockTime().getUTCTimeInMillis();
            long rAlarmTime = ((Clock)rhs).getClockTime().getUTCTimeInMillis();
            // Sorts latest first. For example, 09:00 compared with 08:00 returns -1, so 09:00
            // comes first.
            return lAlarmTime > rAlarmTime ? -1 : (lAlarmTime == rAlarmTime ? 0 : 1);
        }
    }

    /**
     * 复制闹钟，并把副本的时间调整到下一次。
     */
    public Clock copyNextTime(Clock c) {
        // Only returns the adjusted copy. It does not write to the database or register an alarm.
        Clock clock = new Clock(c);
        String alarmType = clock.getCycleType();
        ClockDateTime originalNowTime = clock.getClockTime();
        ClockDateTime resultDateTime = originalNowTime;
        
        if (ZalveDorApp.getStringByResId(R.string.clock_period_no_repeat).equals(alarmType)) {
            // 一次性闹钟不调整
            
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_day).equals(alarmType)) {
            
            // Single steps from the stored time, as in adjustToNextTime, with no loop up to now.
            resultDateTime.addDay(1);
            
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_week).equals(alarmType)) {
            
            resultDateTime.addWeek(1);
            
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_month).equals(alarmType)) {
            
            resultDateTime.addMonth(1);
            
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_year).equals(alarmType)) {
            
            resultDateTime.addYear(1);
            
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_hour).equals(alarmType)) {
            
            resultDateTime.addHour(1);

        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_mutiple_one_week).equals(alarmType) || 
                ZalveDorApp.getStringByResId(R.string.clock_period_weekend).equals(alarmType) || 
                ZalveDorApp.getStringByResId(R.string.clock_period_workday).equals(alarmType)) {
            
            // 今天日期加上闹钟的时分
            ClockDateTime adjustNowClockTime = new ClockDateTime();
            ClockDateTime localClockTime = originalNowTime;
            
            // Today's date at the copied clock's hour and minute, the start of the weekday search.
            ClockDateTime curClockTime = new ClockDateTime(
                    adjustNowClockTime.getLocalYear(), adjustNowClockTime.getLocalMonth(), adjustNowClockTime.getLocalDay(), 
                    localClockTime.getLocalHour(), localClockTime.getLocalMinute(), 0, false);
            
            String triggerDayOfWeek = clock.getTriggerDaysOfCycle();
            String[] triggerDaysOfWeekArray = StrUtils.split(triggerDayOfWeek, '-');
            
            // 最后一个触发日
            String lastTriggerDayOfWeek = triggerDaysOfWeekArray[triggerDaysOfWeekArray.length - 1];
            
            int nowDayOfWeek = adjustNowClockTime.getLocalWeekBeginMonday();
            if ((triggerDaysOfWeekArray != null && triggerDaysOfWeekArray.length > 0) && !StrUtils.isEmpty(lastTriggerDayOfWeek)) {
                
                boolean isFind = false;
                int dayInterval = 0;
                
                while (!isFind) {
                    
                    for (int i = 0; i < triggerDaysOfWeekArray.length && !isFind; i ++) {
                        
                        int alarmDayByMonday = Integer.parseInt(triggerDaysOfWeekArray[i]);
                        int alarmDayByDay = alarmDayByMonday + dayInterval;
                        int preAlarmDayByDay = -1;
                        
                        // 本轮循环中在现在时间之后的周几，那么调到本轮,否则进入下一次周几轮循环.
                        if (curClockTime.getLocalTimeInMillis() - clock.getAheadTime() > adjustNowClockTime.getLocalTimeInMillis()) {
                            
                            isFind = false;
                            
                            if (i > 0) {
                                preAlarmDayByDay = Integer.parseInt(triggerDaysOfWeekArray[i - 1]) + dayInterval;
                                
                            } else if (i == 0) {
                                preAlarmDayByDay = Integer.parseInt(triggerDaysOfWeekArray[triggerDaysOfWeekArray.length - 1]);
                            }
                            
                            
                            if (alarmDayByDay > nowDayOfWeek) {
                                
                                if (preAlarmDayByDay != -1) {
                                    if (preAlarmDayByDay > nowDayOfWeek || 
                                            (preAlarmDayByDay == nowDayOfWeek && 
                                            adjustNowClockTime.getLocalTimeInMillis() < curClockTime.getLocalTimeInMillis() - clock.getAheadTime())) {
                                        isFind = true;
                                        
                                        // 跳到找到的那一天
                                        curClockTime.addDay(alarmDayByDay - nowDayOfWeek);
                                        
                                        Log.v(LOG_TAG, "mei响过的闹钟调整为下xia一次");
                                    }
                                }
                            }
                        
                        } else {
                            // Today's slot has gone, so the first trigger day after today is used.
                            if (alarmDayByDay == nowDayOfWeek) {
                                
                                if (adjustNowClockTime.getLocalTimeInMillis() < curClockTime.getLocalTimeInMillis() - clock.getAheadTime()) {
                                    isFind = true;
                                }
                                
                            } else if (alarmDayByDay > nowDayOfWeek) {
                                
                                ClockDateTime adjustClockTime = new ClockDateTime(resultDateTime.getUTCTimeInMillis());
                                // 判断时间是否晚于当前
                                adjustClockTime.addDay(alarmDayByDay - nowDayOfWeek);
                                
                                if (adjustNowClockTime.getLocalTimeInMillis() < adjustClockTime.getLocalTimeInMillis() - clock.getAheadTime()) {
                                    isFind = true;
                                    curClockTime = adjustClockTime;
                                }
                            }
                            Log.v(LOG_TAG, "已经响过的闹钟调整为下一次");
                        }
                    }
                    // Tries the trigger list again one week later.
                    dayInterval += 7;
                }
                resultDateTime = curClockTime;
            }
        } 
        
        // The clock time and the Chinese date are set together, as in addClock.
        clock.setClockTime(resultDateTime);
        clock.setChineseDateTime(resultDateTime);
        
        return clock;
    }

    public void snoozeClockAction(Clock clock) {
        // A null clock does nothing, not even the UI or notification refresh.
        if (clock == null) {
            return;
        }

        // 取消通知
        NotificationUtils.cancelNotification(clock.id);
        
        // A grouped clock with group switching on and a group tag is finished instead of snoozed.
        // Group handling is turned off in that call, so only this clock is affected.
        if (clock.isGroupSwitch() && !StrUtils.isEmpty(clock.getFromSameGroupTag())) {
            // 科学起床闹钟，直接完成当前这条闹钟。
            doneClock(clock, false);
            Log.v(LOG_TAG, "科学起床闹钟，点击稍后提醒，关闭当前闹钟: " + clock.toString());
            
        } else {
            // Once the clock time has passed, the snooze counts from now: the configured delay
            // plus that difference plus the ahead time (the alert is clock time - ahead + snooze).
            // Otherwise the configured delay is added to the current snooze.
            long diffMillseconds = ClockDateTime.now().getDiffMillseconds(clock.getClockTime());
            if (diffMillseconds > 0) {
                // Example: ahead time 0, configured snooze 5 minutes, clock time 08:00 and 2
                // minutes past it. The snooze becomes 7 minutes, so the alert is 08:00 − 0 + 7 =
                // 08:07, which is 5 minutes after now.
                clock.setAlertLaterTime(clock.getAlertLaterConfiguredTime() + diffMillseconds + clock.getAheadTime());
                
            } else {
                // Repeated snoozes add up. A current snooze of 5 minutes plus a configured 5 gives
                // 10.
                clock.setAlertLaterTime(clock.getAlertLaterTime() + clock.getAlertLaterConfiguredTime());
            }

            // 更新到闹钟库
            clock.update();
            
            // 再次调起定时.
            ClocksManager.getInstance().scheduleAlarmInAndroidSystem(ZalveDorApp.getContext(), clock);
            
            Log.v(LOG_TAG, "稍后提醒: " + clock.getAlertLaterConfiguredTime() + "；设置后=" + clock.toString());
    
            // Tapping the notification starts ClockReScheduleService with this clock id.
            Intent intent = new Intent(ZalveDorApp.getContext(), ClockReScheduleService.class);
            intent.putExtra("INTENT_KEY_CLOCK_ID", clock.id);
            // The notification text shows the new alert time, which already includes the snooze.
            NotificationUtils.showNotification(intent, clock.getClockName() + "(已稍后)", 
                    "闹钟将在" + clock.getClockAlertTime().toLocalTimeString() + "再响，可点击取消",
                    clock.getId(), true, true);
        }
        
        // Both paths refresh the main list and the notification.
        MainScreenUIHandler.getInstance().refreshMainScreenClocksList();
        
        NotificationUtils.refreshNotification();
    }

    /**
     * 完成闹钟：生成历史闹钟，循环闹钟调整到下一次并重新调度。
     */
    public synchronized void doneClock(Clock clock, boolean isNeedHandleGroupSwitch) {
        // Records the finished occurrence and moves the clock on. Repeating clocks get a history
        // entry and are re-added at their next time. One-off clocks get a history entry and are
        // deleted. Only enabled clocks are processed.
        if (clock == null) {
            return;
        }

        // mark done .
        String fromSameGroupTag = clock.getFromSameGroupTag();
        
        // 科学起床，isGroupSwitch这个字段确保是开启的才执行该判断
        if (isNeedHandleGroupSwitch && clock.isGroupSwitch() && !StrUtils.isEmpty(fromSameGroupTag)) {
            // Used only when group handling is requested and the clock has group switching on and
            // a group tag.
            List<Clock> clockList = getAllClockListFromSameGroup(false, fromSameGroupTag);
            
            for (Clock curGroupClock : clockList) {
                // Only group clocks whose alert hour and minute compare greater than this clock's
                // (a result of 1) are moved to their next time.
                if (ClockTimeUtils.isHourMinuteGreater(curGroupClock.getClockAlertTime(), clock.getClockAlertTime()) == 1) { 
                    
                    Log.v(LOG_TAG, curGroupClock.toString());
                    
                    // The snooze is cleared before adjustToNextTime, which saves the clock and
                    // registers its alarm.
                    curGroupClock.setAlertLaterTime(0);
                    getInstance().adjustToNextTime(ZalveDorApp.getContext(), curGroupClock);
                }
            }
            
            Log.v(LOG_TAG, clock.toString());
            
            // The snooze is cleared, then doneClock is called again with group handling off so
            // this clock takes the normal path. Java locks are reentrant, so the synchronized
            // recursive call does not block itself.
            clock.setAlertLaterTime(0);
            
            // 递归一次
            doneClock(clock, false);
            
        } else {
            
            // A disabled clock writes no history and is not moved on. Only the UI and notification
            // refresh below run.
            if (clock.isEnabled()) {
                
                // Any cycle type other than no-repeat takes the repeating path.
                if (!clock.getCycleType().equals(ZalveDorApp.getStringByResId(R.string.clock_period_no_repeat))) {
                    
                    // 插入一条历史闹钟
                    HistoryClock hc = new HistoryClock(clock);
                    // The history snapshot is taken before the new-added flag, rest notification
                    // and snooze are cleared.
                    hc.createOrUpdate();
                    
                    // 清除掉新闹钟标示.
                    clock.setIsNewAdded(false);
                    // Clears the clock's rest notification text.
                    clock.setRestNotification("");
                    
                    // 调整到下一次并保存
                    clock.setAlertLaterTime(0);
                    // addClock with both flags false: no events are sent, and the padding for
                    // ZalveDorApp.isXiaomiDevice() applies. It moves the clock past now, saves it
                    // and registers the alarm.
                    addClock(ZalveDorApp.getContext(), clock, false, false);
                    
                    Log.e(LOG_TAG, "doneClock() 恢复现在, 生成闹钟历史" + clock.toString());
                    
                } else {
                    
                    // 清除稍后提醒时间.
                    clock.setAlertLaterTime(0);
                    
                    // 插入到历史闹钟中
                    HistoryClock hc = new HistoryClock(clock);
                    // The history record is saved before the one-off clock row is deleted.
                    hc.createOrUpdate();
                    
                    // 一次性闹钟完成后删除.
                    clock.remove();
                }
                
                Log.e(LOG_TAG, "False: " + clock.toString());
            }
            
            // The group path reaches this refresh through the recursive call.
            MainScreenUIHandler.getInstance().refreshMainScreenClocksList();
            
            NotificationUtils.refreshNotification();
        }
    }
}
