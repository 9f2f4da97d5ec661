package com.callanix.talent.view.settings.adapter;

/**
 * 设置列表中的一行：行号（决定点击后的动作）和显示的名称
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
