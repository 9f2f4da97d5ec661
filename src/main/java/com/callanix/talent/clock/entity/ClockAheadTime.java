/*
 * Converts a clock's ahead time between milliseconds and display text, and reads the ahead time
 * written in templates. Seven standard lengths are paired by index with the clock_ahead_time
 * array, so that array must keep their count and order. Any other length is formatted with the
 * day, hour or minute dynamic string and read back by matching the same format. Each call reloads
 * the array, so callers get a new, modifiable list.
 */
package com.callanix.talent.clock.entity;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.common.utils.StrUtils;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * How long before the clock time a clock rings. The names are the entries of the clock_ahead_time
 * array, in the order of AHEAD_TIME_MILLS; other lengths are named by the dynamic strings, e.g.
 * "提前2小时".
 */
public class ClockAheadTime {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Ascending, which the insert search in getClockAheadTimeStringList relies on.
     */
    private static final long[] AHEAD_TIME_MILLS = {0, 15 * MINUTE, 30 * MINUTE, HOUR, DAY, 2 * DAY, 3 * DAY};

    private static ArrayList<String> getStandardList() {
        // Copied into an ArrayList because Arrays.asList is fixed-size and a name may be inserted
        // into the result.
        return new ArrayList<String>(Arrays.asList(ZalveDorApp.getContext().getResources()
                .getStringArray(R.array.clock_ahead_time)));
    }

    public static String getDefaultClockAheadTime() {
        return getStandardList().get(0);
    }

    /**
     * The standard names, with the name of selectedMills put in its place by length when it is
     * not one of them.
     */
    public static ArrayList<String> getClockAheadTimeStringList(long selectedMills) {
        ArrayList<String> list = getStandardList();
        boolean isStandard = false;
        int insertIndex = AHEAD_TIME_MILLS.length;
        // Scanning down, each larger value overwrites insertIndex, leaving the lowest such index.
        // For 2 hours, indexes 6, 5 and 4 qualify, so its name goes before the one-day entry; a
        // length past three days stays at the end.
        for (int i = AHEAD_TIME_MILLS.length - 1; i >= 0; i--) {
            if (AHEAD_TIME_MILLS[i] == selectedMills) {
                isStandard = true;
            }
            if (AHEAD_TIME_MILLS[i] > selectedMills) {
                insertIndex = i;
            }
        }
        if (!isStandard) {
            list.add(insertIndex, getAheadTimeStringByMillis(selectedMills));
        }
        return list;
    }

    public static String getAheadTimeStringByMillis(long mills) {
        for (int i = 0; i < AHEAD_TIME_MILLS.length; i++) {
            if (AHEAD_TIME_MILLS[i] == mills) {
                return getStandardList().get(i);
            }
        }
        // The largest whole unit wins: 48 hours reads as 2 days, 90 minutes falls to minutes, and
        // any seconds are dropped by the division.
        if (mills % DAY == 0) {
            return String.format(ZalveDorApp.getStringByResId(R.string.clock_ahead_time_dynamic_days), mills / DAY);
        } else if (mills % HOUR == 0) {
            return String.format(ZalveDorApp.getStringByResId(R.string.clock_ahead_time_dynamic_hours), mills / HOUR);
        }
        return String.format(ZalveDorApp.getStringByResId(R.string.clock_ahead_time_dynamic_minutes), mills / MINUTE);
    }

    /**
     * Reads a standard or a dynamic name; any other text gives 0.
     */
    public static long getAheadTimeMillisByString(String aheadTimeStr) {
        int index = getStandardList().indexOf(aheadTimeStr);
        if (index >= 0) {
            return AHEAD_TIME_MILLS[index];
        }
        // Each try gives -1 when the text misses that format; a matched 0 still counts as a match.
        long amount = parseDynamic(aheadTimeStr, R.string.clock_ahead_time_dynamic_days);
        if (amount >= 0) {
            return amount * DAY;
        }
        amount = parseDynamic(aheadTimeStr, R.string.clock_ahead_time_dynamic_hours);
        if (amount >= 0) {
            return amount * HOUR;
        }
        amount = parseDynamic(aheadTimeStr, R.string.clock_ahead_time_dynamic_minutes);
        if (amount >= 0) {
            return amount * MINUTE;
        }
        return 0;
    }

    private static long parseDynamic(String text, int formatResId) {
        if (text == null) {
            return -1;
        }
        // The format must contain %d. The limit -1 keeps an empty trailing part, so a format
        // ending in %d still yields parts[1].
        String[] parts = ZalveDorApp.getStringByResId(formatResId).split("%d", -1);
        Matcher matcher = Pattern.compile(Pattern.quote(parts[0]) + "(\\d+)" + Pattern.quote(parts[1]))
                .matcher(text);
        return matcher.matches() ? Long.parseLong(matcher.group(1)) : -1;
    }

    /**
     * A template's ahead time: a number followed by "m", "h" or "d" (minutes, hours, days), or
     * a bare number of minutes, e.g. "15m", "1d". Empty or unreadable text gives 0.
     */
    public static long getAheadTimeLong(String templateAheadTime) {
        if (StrUtils.isEmpty(templateAheadTime)) {
            return 0;
        }
        // Trimmed and lower-cased first, so " 2H " reads as two hours. Decimals or other units
        // fail the whole-string match and give 0.
        Matcher matcher = Pattern.compile("(\\d+)\\s*([mhd]?)").matcher(templateAheadTime.trim().toLowerCase());
        if (!matcher.matches()) {
            return 0;
        }
        long amount = Long.parseLong(matcher.group(1));
        String unit = matcher.group(2);
        if ("d".equals(unit)) {
            return amount * DAY;
        } else if ("h".equals(unit)) {
            return amount * HOUR;
        }
        return amount * MINUTE;
    }
}
