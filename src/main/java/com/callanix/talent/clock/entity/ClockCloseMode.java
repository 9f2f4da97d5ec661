/*
 * Maps each shake-to-stop duration to its display name by index into the clock_close_mode array,
 * which must list the four modes in the order of CLOSE_MODE_MILLS. Unknown names and durations
 * both fall back to the normal mode at index 0, so neither lookup fails on values outside the
 * table.
 */
package com.callanix.talent.clock.entity;

import com.callanix.talent.ZalveDorApp;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * How a ringing clock is stopped: normally (0 ms) or by shaking the phone for 5, 10 or 15 seconds.
 * The names are the entries of the clock_close_mode array, in the order of CLOSE_MODE_MILLS.
 */
public class ClockCloseMode {

    /**
     * Milliseconds of shaking needed to stop the ring; 0 means no shaking.
     */
    private static final int[] CLOSE_MODE_MILLS = {0, 5000, 10000, 15000};

    public static ArrayList<String> getClockCloseModeList() {
        return new ArrayList<String>(Arrays.asList(ZalveDorApp.getContext().getResources()
                .getStringArray(R.array.clock_close_mode)));
    }

    public static String getDefaultClockCloseMode() {
        return getClockCloseModeList().get(0);
    }

    /** An unknown name gives 0, the normal mode. */
    public static int getMillsByClockCloseModeStr(String closeModeStr) {
        int index = getClockCloseModeList().indexOf(closeModeStr);
        return index >= 0 ? CLOSE_MODE_MILLS[index] : 0;
    }

    /** A time that is not in the list shows as the normal mode. */
    public static String getClockCloseModeStrByMills(int mills) {
        for (int i = 0; i < CLOSE_MODE_MILLS.length; i++) {
            if (CLOSE_MODE_MILLS[i] == mills) {
                return getClockCloseModeList().get(i);
            }
        }
        return getDefaultClockCloseMode();
    }
}
