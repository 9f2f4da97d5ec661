package com.callanix.talent.view.settings.adapter;

/**
 * 绑定帐号列表中的一行：平台图标（同时用来区分平台）、名称和是否已绑定
 */
public class SettingBindingListItem {
    private int mBindingAccountIconRID;
    private String mBindingAccountName;
    private boolean mIsBinded;

    public SettingBindingListItem(int bindingAccountIconRID, String bindingAccountName, boolean isBinded) {
        mBindingAccountIconRID = bindingAccountIconRID;
        mBindingAccountName = bindingAccountName;
        mIsBinded = isBinded;
    }

    public int getBindingAccountIconRID() {
        return mBindingAccountIconRID;
    }

    public String getBindingAccountName() {
        return mBindingAccountName;
    }

    public boolean isBinded() {
        return mIsBinded;
    }

    public void setIsBinded(boolean isBinded) {
        mIsBinded = isBinded;
    }
}
