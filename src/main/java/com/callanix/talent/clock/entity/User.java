/*
 * Plain holder for the user_info row: its row id and a count of the clocks that went off, read and
 * written only through the getters and setters.
 */
package com.callanix.talent.clock.entity;

/**
 * The local user, the row of user_info.
 */
public class User {

    /** Row id, 0 before the row is written. */
    private long mId;
    private int mClockEnableAmount;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    /** How many clocks went off for the user. */
    public int getClockEnableAmount() {
        return mClockEnableAmount;
    }

    public void setClockEnableAmount(int clockEnableAmount) {
        mClockEnableAmount = clockEnableAmount;
    }
}
