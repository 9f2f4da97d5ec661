/*
 * Draws one row per ClockTemplate group: its icon looked up from the group's index id, its title,
 * and, for a group with clocks, a count text. That text is built from the group's clock count and
 * the number of its clocks already added, read from the clock database at bind time. setGroupList
 * swaps the list shown and redraws.
 */
package com.callanix.talent.view.add.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClockTemplateManager;
import com.callanix.talent.clock.entity.ClockTemplate;
import com.callanix.talent.common.database.ClockDbUtils;
import com.zalvedor.R;

import java.util.List;

/**
 * Rows of template groups: icon, name, and for a group with clocks how many it has and how many
 * of them the user has added.
 */
public class TemplateGroupAdapter extends BaseAdapter {
	private List<ClockTemplate> mGroupList;
	private LayoutInflater mInflater;

	public TemplateGroupAdapter(Context context, List<ClockTemplate> groupList) {
		mInflater = LayoutInflater.from(context);
		// The list is held by reference, so the caller's later changes show on the next redraw.
		mGroupList = groupList;
	}

	public void setGroupList(List<ClockTemplate> groupList) {
		mGroupList = groupList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mGroupList.size();
	}

	@Override
	public ClockTemplate getItem(int position) {
		return mGroupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_clock_add_template_select_group_item, parent, false);
		}
		ClockTemplate group = mGroupList.get(position);
		((ImageView) convertView.findViewById(R.id.activity_clock_add_template_select_group_icon)).setImageResource(
				ClockTemplateManager.getInstatnce().getClockIconRIDByIndexId(group.getIndexId(),
						ClockTemplateManager.CLOCK_TEMPLATE_ICON_DRAWABLE));
		((TextView) convertView.findViewById(R.id.activity_clock_add_template_select_group_name)).setText(group.getTitle());
		TextView countTextView = (TextView) convertView.findViewById(R.id.activity_clock_add_template_select_clocks_count);
		if (group.hasClock()) {
			// Queried on every bind; e.g. a group of 12 clocks of which 3 are added passes 12 and
			// 3 to the format string.
			int setCount = ClockDbUtils.getInstance(ZalveDorApp.getContext()).getClockTemplateSetCount(group.getIndexId());
			countTextView.setText(ZalveDorApp.getContext().getString(
					R.string.clock_add_clock_template_numbers_and_setted_clock_numbers, group.getClockCount(), setCount));
			countTextView.setVisibility(View.VISIBLE);
		} else {
			// GONE removes the count, so groups without clocks show only icon and title.
			countTextView.setVisibility(View.GONE);
		}
		return convertView;
	}
}
