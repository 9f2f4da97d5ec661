/*
 * Keeps a selected flag for each item of a string list and draws each item as a row with a check
 * mark. The constructor seeds the flags from a list of default values. singleSelectItem and
 * toggleSelectItem change them for one or many choices and redraw, and getSelectOneItem and
 * getSelectedPositions read them back in position order. The caller's list is held by reference
 * and must keep its size, since every position needs a map entry.
 */
package com.callanix.talent.view.add.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvedor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * List of text items with a check mark, for one choice (isSingleSelect) or several.
 */
public class SelectItemCheckBoxAdapter extends BaseAdapter {

	private List<String> mItemList;
	private boolean mIsSingleSelect;

	/**
	 * Position -> selected, one entry per item, kept in position order.
	 */
	public Map<Integer, Boolean> mSelectedItemPositionMap = new TreeMap<Integer, Boolean>();

	public SelectItemCheckBoxAdapter(List<String> itemList, ArrayList<String> defaultSelectedList, boolean isSingleSelect) {
		mItemList = itemList;
		mIsSingleSelect = isSingleSelect;
		for (int i = 0; i < mItemList.size(); i++) {
			// Items are matched by value, so duplicate strings in the list are all selected in
			// multi mode; a null default list selects nothing.
			boolean selected = defaultSelectedList != null && defaultSelectedList.contains(mItemList.get(i));
			// A single list keeps only the first matching item.
			if (selected && mIsSingleSelect && mSelectedItemPositionMap.containsValue(true)) {
				selected = false;
			}
			// E.g. items [A, B, C] with defaults [C, B] give {0:false, 1:true, 2:false} in single
			// mode and {0:false, 1:true, 2:true} in multi mode.
			mSelectedItemPositionMap.put(i, selected);
		}
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void singleSelectItem(int position) {
		for (int i = 0; i < mItemList.size(); i++) {
			// Rewrites every entry so exactly one is true; a position outside the list leaves all
			// false.
			mSelectedItemPositionMap.put(i, i == position);
		}
		notifyDataSetChanged();
	}

	public void toggleSelectItem(int position) {
		// position must be in range: a missing entry comes back null and unboxing it throws
		// NullPointerException.
		mSelectedItemPositionMap.put(position, !mSelectedItemPositionMap.get(position));
		notifyDataSetChanged();
	}

	/**
	 * The first selected item, or null when none is selected.
	 */
	public String getSelectOneItem() {
		for (int i = 0; i < mItemList.size(); i++) {
			if (mSelectedItemPositionMap.get(i)) {
				return mItemList.get(i);
			}
		}
		return null;
	}

	public List<Integer> getSelectedPositions() {
		List<Integer> positions = new ArrayList<Integer>();
		for (int i = 0; i < mItemList.size(); i++) {
			if (mSelectedItemPositionMap.get(i)) {
				positions.add(i);
			}
		}
		return positions;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The mode is fixed at construction, so a reused convertView always comes from this same
		// layout.
		int layoutId = mIsSingleSelect ? R.layout.common_checkbox_single_textview_item : R.layout.common_checkbox_multi_textview_item;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		}
		TextView textView;
		ImageView checkImageView;
		if (mIsSingleSelect) {
			textView = (TextView) convertView.findViewById(R.id.common_checkbox_single_view_item_textview);
			checkImageView = (ImageView) convertView.findViewById(R.id.common_checkbox_single_view_item_imageview);
		} else {
			textView = (TextView) convertView.findViewById(R.id.common_checkbox_multi_view_item_textview);
			checkImageView = (ImageView) convertView.findViewById(R.id.common_checkbox_multi_view_item_imageview);
		}
		textView.setText(mItemList.get(position));
		boolean selected = mSelectedItemPositionMap.get(position);
		// INVISIBLE rather than GONE keeps the check mark's space, so the row's layout does not
		// shift when the selection changes.
		checkImageView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		convertView.setSelected(selected);
		return convertView;
	}
}
