/*
 * Static helpers for clock repeat cycles, whose names are localized string resources. They list
 * cycle names, build a clock time's display text for a given cycle, map English cycle codes to
 * localized names, and give the trigger days of the week for a cycle. Every comparison is against
 * resource strings, so callers must pass the localized names, not codes.
 */
package com.callanix.talent.clock.entity;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.common.calendar.ChineseCalendar;
import com.callanix.talent.common.calendar.LunarDate;
import com.callanix.talent.common.calendar.MyDate;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.utils.StrUtils;
import com.zalvedor.R;

import java.util.ArrayList;

public class ClockCycleType {

    public static String getDefaultCycleType() {
        return ZalveDorApp.getStringByResId(R.string.clock_period_workday);
    }

    public static String getNoRepeatCycleType() {
        return ZalveDorApp.getStringByResId(R.string.clock_period_no_repeat);
    }

    /**
     * Copies the resource array into a new mutable list, reading the lunar-only array when the
     * flag is set.
     */
    public static ArrayList<String> getClockCycleNameList(boolean isOnlyLunarClockCycle) {
        ArrayList<String> periodNameList = new ArrayList<String>();
        String[] clockPeriodArray = null;
        if (isOnlyLunarClockCycle) {
            clockPeriodArray = ZalveDorApp.getContext().getResources().getStringArray(R.array.clock_cycle_type_lunar);
        } else {
            clockPeriodArray = ZalveDorApp.getContext().getResources().getStringArray(R.array.clock_cycle_type);
        }
        for (int i = 0; i < clockPeriodArray.length; i++) {
            periodNameList.add(clockPeriodArray[i]);
        }
        return periodNameList;
    }


    /**
     * For example, hour 9 and minute 5 in the daily cycle give "09:05". A period that matches none
     * of the branches, including null, falls back to the HH:mm form from toLocalString.
     */
    public static String getClockTimeStrByDateTime(String period, ClockDateTime clockDateTime, boolean isLunar) {
        String clockYear = "";
        String clockMonth = "";
        String clockDay = "";
        MyDate myDate = null;
        if (isLunar) {
            // myDate is set only on the lunar path, and every later use of it sits inside an
            // isLunar branch.
            myDate = ChineseCalendar.convertSolarToLunar(clockDateTime.getLocalYear(), clockDateTime.getLocalMonth(), clockDateTime.getLocalDay());
            clockYear = Integer.toString(myDate.iYear);
            clockMonth = Integer.toString(myDate.iMonth);
            clockDay = Integer.toString(myDate.iDay);
        } else {
            clockYear = Integer.toString(clockDateTime.getLocalYear());
            clockMonth = Integer.toString(clockDateTime.getLocalMonth());
            clockDay = Integer.toString(clockDateTime.getLocalDay());
        }
        // Hour and minute are padded to two digits, for example 7 to "07"; day and month are not.
        String clockHour = toMinuteFormat(Integer.toString(clockDateTime.getLocalHour()));
        String clockMinute = toMinuteFormat(Integer.toString(clockDateTime.getLocalMinute()));
        String clockWeek = clockDateTime.getLocalWeekString();

        StringBuffer sb = null;
        if (ZalveDorApp.getStringByResId(R.string.clock_period_no_repeat).equals(period)) {
            sb = new StringBuffer();

            if (isLunar) {
                // The lunar no-repeat form uses a Chinese lunar prefix and a Chinese year, month
                // and day, with no weekday appended.
                sb.append("农历");
                sb.append(LunarDate.getChineseYear(myDate.iYear));
                sb.append(LunarDate.getChineseMonth(myDate.iMonth));
                sb.append(LunarDate.getChineseDay(myDate.iDay));
            } else {
                // Numbers are not padded, so month 3 and day 7 appear as "-3-7".
                sb.append(clockYear);
                sb.append("-");
                sb.append(clockMonth);
                sb.append("-");
                sb.append(clockDay);
            }

            if (!isLunar) {
                sb.append(" ");
                sb.append(clockWeek);
            }
            sb.append(" ");
            sb.append(clockHour);
            sb.append(":");
            sb.append(clockMinute);
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_day).equals(period)) {
            sb = new StringBuffer();
            sb.append(clockHour);
            sb.append(":");
            sb.append(clockMinute);
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_week).equals(period)) {
            sb = new StringBuffer();
            sb.append(clockHour);
            sb.append(":");
            sb.append(clockMinute);
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_month).equals(period)) {
            sb = new StringBuffer();
            sb.append(ZalveDorApp.getStringByResId(R.string.str_time_every));
            sb.append(ZalveDorApp.getStringByResId(R.string.str_time_month));
            // Monthly shows only the day, in lunar or solar form, followed by the time.
            if (isLunar) {
                sb.append("农历");
                sb.append(LunarDate.getChineseDay(myDate.iDay));
            } else {
                sb.append(clockDay);
                sb.append(ZalveDorApp.getStringByResId(R.string.str_time_day));
            }
            sb.append(", ");
            sb.append(clockHour);
            sb.append(":");
            sb.append(clockMinute);
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_year).equals(period)) {
            sb = new StringBuffer();
            sb.append(ZalveDorApp.getStringByResId(R.string.str_time_every));
            sb.append(ZalveDorApp.getStringByResId(R.string.str_time_year));
            if (isLunar) {
                sb.append("农历");
                sb.append(LunarDate.getChineseMonth(myDate.iMonth));
                sb.append(LunarDate.getChineseDay(myDate.iDay));
            } else {
                sb.append(clockMonth);
                sb.append(ZalveDorApp.getStringByResId(R.string.str_time_month));
                sb.append(clockDay);
                sb.append(ZalveDorApp.getStringByResId(R.string.str_time_day));
            }

            sb.append(", ");
            sb.append(clockHour);
            sb.append(":");
            sb.append(clockMinute);
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_hour).equals(period)) {
            sb = new StringBuffer();
            sb.append(ZalveDorApp.getStringByResId(R.string.str_time_every));
            sb.append(ZalveDorApp.getStringByResId(R.string.str_time_hour));
            sb.append(" ");
            sb.append(clockMinute);
            sb.append(ZalveDorApp.getStringByResId(R.string.str_time_minute));
        } else {
            sb = new StringBuffer();
            sb.append(clockDateTime.toLocalString("HH:mm"));
        }
        return sb.toString();
    }


    /**
     * Pads a one-character string with a leading zero and turns an empty one into "00". Longer
     * strings pass through unchanged, and the same method is used for hours.
     */
    private static String toMinuteFormat(String minute) {
        if (StrUtils.isEmpty(minute)) {
            minute = "00";
        } else {
            if (minute.length() == 1) {
                minute = "0" + minute;
            }
        }
        return minute;
    }

    /**
     * Maps codes such as "daily" to their localized names; any other input, including null or an
     * already localized name, is returned unchanged.
     */
    public static String getDisplayCycleString(String period) {
        if ("none".equals(period)) {
            period = ZalveDorApp.getStringByResId(R.string.clock_period_no_repeat);
        } else if ("daily".equals(period)) {
            period = ZalveDorApp.getStringByResId(R.string.clock_period_once_every_day);
        } else if ("weekly".equals(period)) {
            period = ZalveDorApp.getStringByResId(R.string.clock_period_once_every_week);
        } else if ("monthly".equals(period)) {
            period = ZalveDorApp.getStringByResId(R.string.clock_period_once_every_month);
        } else if ("yearly".equals(period)) {
            period = ZalveDorApp.getStringByResId(R.string.clock_period_once_every_year);
        } else if ("customize".equals(period)) {
            period = ZalveDorApp.getStringByResId(R.string.clock_period_mutiple_one_week);
        }
        return period;
    }

    /**
     * Days are numbered so that workdays are 1 to 5 and the weekend is 6 and 7, joined by "-".
     * Weekly uses the current day, so the result depends on when it is called, and unmatched types
     * return "".
     */
    public static String getTrigerDaysOfWeekByCycleType(String cycleType) {
        String cycleStr = "";
        if (ZalveDorApp.getStringByResId(R.string.clock_period_workday).equals(cycleType)) {
            cycleStr = "1-2-3-4-5";
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_weekend).equals(cycleType)) {
            cycleStr = "6-7";
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_week).equals(cycleType)) {
            cycleStr = Integer.toString(ClockDateTime.now().getLocalWeekBeginMonday());
        } else if (ZalveDorApp.getStringByResId(R.string.clock_period_once_every_day).equals(cycleType)) {
            cycleStr = "1-2-3-4-5-6-7";
        }
        return cycleStr;
    }
}
