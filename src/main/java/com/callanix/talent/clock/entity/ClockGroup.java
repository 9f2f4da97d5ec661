/*
 * Holds one clock group's name, weight and note as plain strings; the name is fixed at
 * construction.
 */
package com.callanix.talent.clock.entity;

/**
 * A named group of clocks, a row of clock_group_table.
 */
public class ClockGroup {

    private String mClockGroupName;
    private String mClockGroupWeight;
    private String mClockGroupNote;

    public ClockGroup(String clockGroupName) {
        mClockGroupName = clockGroupName;
        // Weight and note start empty rather than null, so the getters return a string until a
        // setter stores something else.
        mClockGroupWeight = "";
        mClockGroupNote = "";
    }

    public String getClockGroupName() {
        return mClockGroupName;
    }

    public String getClockGroupWeight() {
        return mClockGroupWeight;
    }

    public void setClockGroupWeight(String weight) {
        mClockGroupWeight = weight;
    }

    public String getClockGroupNote() {
        return mClockGroupNote;
    }

    public void setClockGroupNote(String note) {
        mClockGroupNote = note;
    }
}
