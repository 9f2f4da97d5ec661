/*
 * Immutable settings row that holds an integer id and a display name for SettingListAdapter.
 */
package com.callanix.talent.view.settings.adapter;

/**
 * Settings row: row id (picks click action) and name
 */
public class SettingListItem {
    private int mItemId;
    private String mItemName;

    public SettingListItem(int itemId, String itemName) {
        mItemId = itemId;
        mItemName = itemName;
    }

    public int getItemId() {
        return mItemId;
    }

    public String getItemName() {
        return mItemName;
    }
}
