/*
 * Converts between snooze display names and lengths in milliseconds, pairing entry i of the
 * clock_snooze array with SNOOZE_MINUTES[i], so the array must list six names in that order.
 * Unknown names and lengths fall back to the first entry, five minutes.
 */
package com.callanix.talent.clock.entity;

import com.callanix.talent.ZalveDorApp;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Snooze lengths. The names are the entries of the clock_snooze array, in the order of
 * SNOOZE_MINUTES.
 */
public class ClockSnooze {

    private static final int[] SNOOZE_MINUTES = {5, 10, 15, 20, 30, 60};
    /**
     * Shared by both default methods, so the default name and the default length always come from
     * the same entry.
     */
    private static final int DEFAULT_INDEX = 0;
    /**
     * Long, so each minutes-times-this product is computed in long; 60 minutes gives 3,600,000.
     */
    private static final long MILLS_OF_MINUTE = 60 * 1000L;

    public static ArrayList<String> getClockSnoozeList() {
        return new ArrayList<String>(Arrays.asList(ZalveDorApp.getContext().getResources()
                .getStringArray(R.array.clock_snooze)));
    }

    public static String getDefaultClockSnooze() {
        return getClockSnoozeList().get(DEFAULT_INDEX);
    }

    public static long getDefaultMillsClockSnooze() {
        return SNOOZE_MINUTES[DEFAULT_INDEX] * MILLS_OF_MINUTE;
    }

    /** An unknown name gives the default snooze. */
    public static long getMillsByClockSnoozeStr(String snoozeStr) {
        int index = getClockSnoozeList().indexOf(snoozeStr);
        return index >= 0 ? SNOOZE_MINUTES[index] * MILLS_OF_MINUTE : getDefaultMillsClockSnooze();
    }

    /** A length that is not in the list shows as the default snooze. */
    public static String getClockSnoozeStrByMills(long mills) {
        for (int i = 0; i < SNOOZE_MINUTES.length; i++) {
            // Exact match only: 7 minutes in milliseconds matches no entry and shows as the
            // default name.
            if (SNOOZE_MINUTES[i] * MILLS_OF_MINUTE == mills) {
                return getClockSnoozeList().get(i);
            }
        }
        return getDefaultClockSnooze();
    }
}
