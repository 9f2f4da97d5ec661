/*
 * Serializable record linking a clock's UUID to the template and parent index it was created from,
 * plus whether that template was deleted. All fields start as null or false until set.
 */
package com.callanix.talent.clock.entity;

import java.io.Serializable;

/**
 * Which template a clock was made from; a row of clock_statistics, keyed by the clock's UUID.
 */
public class ClockStatistics implements Serializable {

    /**
     * Kept fixed so objects serialized before a change to this class can still be read; changing
     * it makes them fail to deserialize.
     */
    private static final long serialVersionUID = 8150318496390745127L;

    private String mClockUUID;
    private String mClockTemplateParentIndexId;
    private String mClockTemplateId;
    private boolean mClockTemplateIsDeleted;

    public String getClockUUID() {
        return mClockUUID;
    }

    public void setClockUUID(String clockUUID) {
        mClockUUID = clockUUID;
    }

    public String getClockTemplateParentIndexId() {
        return mClockTemplateParentIndexId;
    }

    public void setClockTemplateParentIndexId(String parentIndexId) {
        mClockTemplateParentIndexId = parentIndexId;
    }

    public String getClockTemplateId() {
        return mClockTemplateId;
    }

    public void setClockTemplateId(String templateId) {
        mClockTemplateId = templateId;
    }

    public boolean isClockTemplateIsDeleted() {
        return mClockTemplateIsDeleted;
    }

    public void setClockTemplateIsDeleted(boolean isDeleted) {
        mClockTemplateIsDeleted = isDeleted;
    }
}
