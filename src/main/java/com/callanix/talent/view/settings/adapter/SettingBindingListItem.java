/*
 * Holds one bound-account row for SettingBindingListAdapter: an icon resource, a display name and
 * a bound flag.
 */
package com.callanix.talent.view.settings.adapter;

/**
 * Bound account row: platform icon (also its id), name, bound flag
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

    /**
     * The only setter, since the bound flag is the one value that changes after construction. The
     * adapter shows the new value on its next getView.
     */
    public void setIsBinded(boolean isBinded) {
        mIsBinded = isBinded;
    }
}
