/*
 * Draws a plain settings list from SettingListItem rows, showing only each item's name.
 */
package com.callanix.talent.view.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvedor.R;

import java.util.List;

/**
 * Settings list adapter (e.g. about), one name per row
 */
public class SettingListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<SettingListItem> mList;

    public SettingListAdapter(Context context, List<SettingListItem> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the item's own id rather than the position. An item-click listener's id argument
        // therefore names the row wherever it sits in the list.
        return mList.get(position).getItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are reused through convertView. Only the name is rewritten, which is all a row
            // shows.
            convertView = mInflater.inflate(R.layout.activity_setting_list_item, parent, false);
        }
        TextView nameTextView = (TextView) convertView.findViewById(R.id.setting_list_item_name);
        nameTextView.setText(mList.get(position).getItemName());
        return convertView;
    }
}
