/*
 * Generic single-choice list: the caller passes the entries, the current choice and an optional
 * title. The first tap both marks the entry and finishes with it, so there is no confirm button;
 * the left button cancels.
 */
package com.callanix.talent.view.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.add.adapter.SelectItemCheckBoxAdapter;
import com.zalvedor.R;

import java.util.ArrayList;

/**
 * Picks one entry of the list it is given. Tapping an entry returns it under
 * RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY.
 */
public class SetClockContentListActivity extends BaseActivity {

	public static final String SET_CLOCK_CONTENT_LIST_KEY = "SetClockTypeActivity.SET_CLOCK_CONTENT_LIST_KEY";
	public static final String SET_CLOCK_CONTENT_SELECTED_KEY = "SetClockTypeActivity.SET_CLOCK_CONTENT_SELECTED_KEY";
	public static final String SET_CLOCK_CONTENT_BIG_TITLE_KEY = "SetClockTypeActivity.SET_CLOCK_CONTENT_BIG_TITLE_KEY";
	/**
	 * The same key string is used by the other add-clock editors, so a caller can read any of
	 * their results with one key.
	 */
	public static final String RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY = "RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY";

	private TitleBarView mTitleBarView;
	private ListView mItemsListView;
	private SelectItemCheckBoxAdapter mSelectItemCheckBoxAdapter;
	private ArrayList<String> mItemList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_clock_content_list);

		Intent intent = getIntent();
		// A missing list gives an empty screen rather than a crash.
		mItemList = intent.getStringArrayListExtra(SET_CLOCK_CONTENT_LIST_KEY);
		if (mItemList == null) {
			mItemList = new ArrayList<String>();
		}
		ArrayList<String> defaultList = new ArrayList<String>();
		// The adapter gets a one-element list holding the preselected entry, or null when the
		// extra is absent.
		defaultList.add(intent.getStringExtra(SET_CLOCK_CONTENT_SELECTED_KEY));
		String bigTitle = intent.getStringExtra(SET_CLOCK_CONTENT_BIG_TITLE_KEY);

		mTitleBarView = (TitleBarView) findViewById(R.id.add_clock_content_list_activity_title_bar);
		mItemsListView = (ListView) findViewById(R.id.add_clock_content_list_activity_clock_listview);
		if (!StrUtils.isEmpty(bigTitle)) {
			mTitleBarView.setTitleName(bigTitle);
		}
		// INVISIBLE hides the button but keeps its space in the bar, unlike GONE.
		mTitleBarView.setRightBtnVisable(View.INVISIBLE);
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		mSelectItemCheckBoxAdapter = new SelectItemCheckBoxAdapter(mItemList, defaultList, true);
		mItemsListView.setAdapter(mSelectItemCheckBoxAdapter);
		mItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectItemCheckBoxAdapter.singleSelectItem(position);
				Intent data = new Intent();
				// The adapter was built from mItemList itself, so the tapped position indexes the
				// same entry.
				data.putExtra(RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY, mItemList.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
