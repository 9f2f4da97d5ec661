/*
 * Holds the current_main_screen_help table name and its version 20 to 21 upgrade step, which adds
 * the analog clock hint flag through ClockDbUtils.addColumnIfMissing, with existing rows
 * defaulting to 0.
 */
package com.callanix.talent.common.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * The current_main_screen_help table of clock.db: which main-screen hints were already used.
 */
public class MainScreenHelpDbUtils {

    public static final String TABLE_NAME_MAIN_SCREEN_HELP = "current_main_screen_help";

    /**
     * Version 21 adds the analog clock hint.
     */
    public static void upgradeDbFromV20ToV21(SQLiteDatabase db) {
        ClockDbUtils.addColumnIfMissing(db, TABLE_NAME_MAIN_SCREEN_HELP,
                "cloumn_main_screen_help_is_analog_clock_introduce_clicked", "TINYINT DEFAULT 0");
    }
}
