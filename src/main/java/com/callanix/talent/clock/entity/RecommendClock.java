/*
 * Mutable holder for one recommended template: its id, parent id and name, whether it is still to
 * be recommended, whether it stands for a group, and its sequence value. It carries no logic; the
 * fields start as null, false and 0 until set.
 */
package com.callanix.talent.clock.entity;

/**
 * A template recommended to the user, a row of recommend_clock. The flag is cleared once clocks
 * of the template were added.
 */
public class RecommendClock {

    private String mTemplateId;
    private String mTemplateParentId;
    private String mTemplateName;
    private boolean mIsNeedRecommend;
    private boolean mIsGroup;
    /**
     * Ordering value; nothing here enforces that it is unique or within a range.
     */
    private int mRecommendSequence;

    public String getTemplateId() {
        return mTemplateId;
    }

    public void setTemplateId(String templateId) {
        mTemplateId = templateId;
    }

    public String getTemplateParentId() {
        return mTemplateParentId;
    }

    public void setTemplateParentId(String templateParentId) {
        mTemplateParentId = templateParentId;
    }

    public String getTemplateName() {
        return mTemplateName;
    }

    public void setTemplateName(String templateName) {
        mTemplateName = templateName;
    }

    public boolean isNeedRecommend() {
        return mIsNeedRecommend;
    }

    public void setIsNeedRecommend(boolean isNeedRecommend) {
        mIsNeedRecommend = isNeedRecommend;
    }

    public boolean isGroup() {
        return mIsGroup;
    }

    public void setIsGroup(boolean isGroup) {
        mIsGroup = isGroup;
    }

    public int getRecommendSequence() {
        return mRecommendSequence;
    }

    public void setRecommendSequence(int recommendSequence) {
        mRecommendSequence = recommendSequence;
    }
}
