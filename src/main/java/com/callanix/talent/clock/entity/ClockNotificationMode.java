/*
 * Translates between the stored mode values "clock" and "nbar" and their localized display names.
 * Both lookups test only for the status-bar text or value, so any other input, null included,
 * resolves to the ring mode.
 */
package com.callanix.talent.clock.entity;

import com.callanix.talent.ZalveDorApp;
import com.zalvedor.R;

import java.util.ArrayList;

/**
 * How a clock reminds: "clock" rings with the alert screen, "nbar" posts a notification.
 */
public class ClockNotificationMode {

    /**
     * Stored values; getNotificationModes lists the display names in this same order, ring first,
     * then status bar.
     */
    public static final String MODE_CLOCK = "clock";
    public static final String MODE_NBAR = "nbar";

    public static String getDefaultMode() {
        return MODE_CLOCK;
    }

    /** The display names, ring first. */
    public static ArrayList<String> getNotificationModes() {
        ArrayList<String> modes = new ArrayList<String>();
        modes.add(ZalveDorApp.getStringByResId(R.string.clock_notification_mode_ring));
        modes.add(ZalveDorApp.getStringByResId(R.string.clock_notification_mode_status_bar));
        return modes;
    }

    /** Display name to mode; anything but the status-bar name gives the ring mode. */
    public static String getModeByString(String modeStr) {
        if (ZalveDorApp.getStringByResId(R.string.clock_notification_mode_status_bar).equals(modeStr)) {
            return MODE_NBAR;
        }
        return MODE_CLOCK;
    }

    /** Mode to display name; anything but "nbar" shows as the ring mode. */
    public static String getModeStrByVal(String mode) {
        if (MODE_NBAR.equals(mode)) {
            return ZalveDorApp.getStringByResId(R.string.clock_notification_mode_status_bar);
        }
        return ZalveDorApp.getStringByResId(R.string.clock_notification_mode_ring);
    }
}
