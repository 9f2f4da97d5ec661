/*
 * Weekday picker screen. It turns the incoming number string into preselected day names and lets
 * taps toggle days in a checkbox list. On the right button it turns the selected positions back
 * into numbers, while the left button cancels with no data.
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
import java.util.List;

/**
 * Picks several weekdays (1 = Monday ... 7 = Sunday). They come in and go back under
 * KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE joined by "-", e.g. "1-3-5".
 */
public class SetAlertDaysOfCycleActivity extends BaseActivity {

	private TitleBarView mTitleBarView;
	private ListView mDaysListView;
	private SelectItemCheckBoxAdapter mSelectItemCheckBoxAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_clock_content_list);

		// This order fixes the mapping: list position p is day p + 1, used both when parsing and
		// when building the result.
		final ArrayList<String> dayNames = new ArrayList<String>();
		dayNames.add(getString(R.string.calendar_str_monday));
		dayNames.add(getString(R.string.calendar_str_tuesday));
		dayNames.add(getString(R.string.calendar_str_wednesday));
		dayNames.add(getString(R.string.calendar_str_thursday));
		dayNames.add(getString(R.string.calendar_str_friday));
		dayNames.add(getString(R.string.calendar_str_saturday));
		dayNames.add(getString(R.string.calendar_str_sunday));

		ArrayList<String> selectedNames = new ArrayList<String>();
		String days = getIntent().getStringExtra(SetClockCycleTypeActivity.KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE);
		if (!StrUtils.isEmpty(days)) {
			// Each part is trimmed and kept only when it is 1 to 7, e.g. "1- 3-x-9" preselects
			// Monday and Wednesday; a repeated number adds its name twice.
			for (String day : days.split("-")) {
				try {
					int d = Integer.parseInt(day.trim());
					if (d >= 1 && d <= 7) {
						selectedNames.add(dayNames.get(d - 1));
					}
				} catch (NumberFormatException e) {
					// not a day number: ignored
				}
			}
		}

		mTitleBarView = (TitleBarView) findViewById(R.id.add_clock_content_list_activity_title_bar);
		mTitleBarView.setTitleName(getString(R.string.clock_add_clock_cycle_days_of_week));
		mDaysListView = (ListView) findViewById(R.id.add_clock_content_list_activity_clock_listview);
		// The adapter gets names, not numbers, so preselection works by matching the day-name
		// text.
		mSelectItemCheckBoxAdapter = new SelectItemCheckBoxAdapter(dayNames, selectedNames, false);
		mDaysListView.setAdapter(mSelectItemCheckBoxAdapter);
		mDaysListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectItemCheckBoxAdapter.toggleSelectItem(position);
			}
		});

		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		mTitleBarView.setRightBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Positions are 0-based and come in the order the adapter returns them, so
				// positions 0, 2, 4 give "1-3-5".
				List<Integer> positions = mSelectItemCheckBoxAdapter.getSelectedPositions();
				// A repeating week needs at least one day.
				if (positions.isEmpty()) {
					// Nothing is returned here; the activity stays open so the user can pick a
					// day.
					showToast(getString(R.string.clock_add_clock_cycle_days_of_week));
					return;
				}
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < positions.size(); i++) {
					if (i > 0) {
						sb.append("-");
					}
					sb.append(positions.get(i) + 1);
				}
				Intent data = new Intent();
				data.putExtra(SetClockCycleTypeActivity.KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE, sb.toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
