/*
 * Draws bound-account rows, one per SettingBindingListItem: icon, name and an on/off button that
 * only mirrors isBinded. Button clicks go to the OnOffOnButtonListener along with the row
 * position. The adapter changes no state itself, so the caller must update the items and have the
 * list redraw.
 */
package com.callanix.talent.view.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callanix.talent.view.control.CommonOffOnButton;
import com.zalvedor.R;

import java.util.List;

/**
 * Bound accounts adapter: platform icon, name and bound switch per row
 */
public class SettingBindingListAdapter extends BaseAdapter {

    /**
     * Called when a row's switch is clicked; position is the row
     */
    public interface OnOffOnButtonListener {
        /**
         * position indexes the list passed to the constructor, the same index getItem uses.
         */
        void onClick(View view, int position);
    }

    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so changes the caller makes to these items appear on the next
     * redraw.
     */
    private List<SettingBindingListItem> mList;
    private OnOffOnButtonListener mOnOffOnButtonListener;

    public SettingBindingListAdapter(Context context, List<SettingBindingListItem> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    public void setOnOffOnButtonListener(OnOffOnButtonListener listener) {
        mOnOffOnButtonListener = listener;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_setting_binding_list_item, parent, false);
        }
        SettingBindingListItem item = mList.get(position);
        ImageView iconImageView = (ImageView) convertView.findViewById(R.id.setting_binding_list_item_binding_icon);
        TextView nameTextView = (TextView) convertView.findViewById(R.id.setting_binding_list_item_binding_name);
        CommonOffOnButton bindingButton = (CommonOffOnButton) convertView.findViewById(R.id.setting_binding_list_item_binding_button);

        iconImageView.setImageResource(item.getBindingAccountIconRID());
        nameTextView.setText(item.getBindingAccountName());
        // Switch only shows state; listener binds/unbinds, list refreshes after
        bindingButton.setCurrentStatusOn(item.isBinded());
        // Each getView sets a new listener that replaces the one on a recycled row, so the
        // captured position always matches the row shown. With no listener set, clicks do nothing.
        bindingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnOffOnButtonListener != null) {
                    mOnOffOnButtonListener.onClick(v, position);
                }
            }
        });
        return convertView;
    }
}
