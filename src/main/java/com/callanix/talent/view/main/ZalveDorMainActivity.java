/*
 * Shows the clock list on the main screen and sends taps to the detail or edit screens.
 * ClocksAdapter holds the list from ClocksManager.getFutureClockList and draws each row.
 * refreshClocksList reloads that list on resume, after a confirmed add and after a switch toggle.
 * It is also reached through MainScreenUIHandler once this activity has registered in onCreate.
 * Row taps go to openClock. Row switches go to switchClock, which enables or disables the clock
 * through ClocksManager and then reloads.
 */
package com.callanix.talent.view.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockCycleType;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.datetime.ClockTimeUtils;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.model.HistoryClock;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.add.ClockAddEditActivity;
import com.callanix.talent.view.add.countdown.ClockAddCountDownActivity;
import com.callanix.talent.view.detail.ClockShowActivity;
import com.callanix.talent.view.settings.SettingAboutActivity;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: today's rung clocks (history) and upcoming clocks.
 * Clocks can be toggled or tapped to edit; history ones open details.
 */
public class ZalveDorMainActivity extends BaseActivity {

	/**
	 * Request code that links the add-method screen's result to the reload in onActivityResult.
	 */
	private static final int REQUEST_CODE_ADD_CLOCK = 1;

	private ListView mClocksListView;
	private ClocksAdapter mClocksAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_talent_main);

		mClocksListView = (ListView) findViewById(R.id.clocks_list_activity_sticky_list_header_listview);
		mClocksAdapter = new ClocksAdapter(this);
		mClocksListView.setAdapter(mClocksAdapter);
		mClocksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openClock(mClocksAdapter.getItem(position));
			}
		});

		// Left: about
		findViewById(R.id.drawer_slider_view_layout_upper_layer_left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ZalveDorMainActivity.this, SettingAboutActivity.class));
			}
		});

		// Right: add clock
		findViewById(R.id.drawer_slider_view_layout_upper_layer_right_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(ZalveDorMainActivity.this, ClockMethodSelectionActivity.class),
						REQUEST_CODE_ADD_CLOCK);
			}
		});

		// Registration comes last, so refresh requests from other threads only reach a fully built
		// screen. It is paired with unRegister in onDestroy.
		MainScreenUIHandler.getInstance().register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, without scrolling, so changes made on other
		// screens show up.
		refreshClocksList(false);
	}

	@Override
	protected void onDestroy() {
		MainScreenUIHandler.getInstance().unRegister(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_ADD_CLOCK && resultCode == RESULT_OK) {
			// Only a confirmed add reloads and jumps to the top. A cancelled add leaves the list
			// as onResume loaded it.
			refreshClocksList(true);
		}
	}

	void refreshClocksList(boolean isGoToday) {
		mClocksAdapter.setClocks(ClocksManager.getInstance().getFutureClockList());
		// setSelection runs only when the list has rows; an empty list has nothing to scroll to.
		if (isGoToday && mClocksAdapter.getCount() > 0) {
			mClocksListView.setSelection(0);
		}
	}

	/**
	 * History clocks open details, others open their editor (a countdown clock, type 1, its own).
	 */
	private void openClock(Clock clock) {
		// HistoryClock rows open the detail screen by id. Every other clock opens an editor chosen
		// by getClockType, with the id passed as a String and the group name alongside.
		if (clock instanceof HistoryClock) {
			Intent intent = new Intent(this, ClockShowActivity.class);
			intent.putExtra(ClockShowActivity.KEY_HISTORY_CLOCK_UU_ID, clock.getId());
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, clock.getClockType() == 1 ? ClockAddCountDownActivity.class : ClockAddEditActivity.class);
			intent.setAction(ClockAddEditActivity.INTENT_ACTION_EDIT_CLOCK);
			intent.putExtra(ClockAddEditActivity.EXTRA_KEY_CLOCK_ID, String.valueOf(clock.getId()));
			intent.putExtra(ClockAddEditActivity.EXTRA_KEY_CLOCK_GROUP_NAME, clock.getClockGroupName());
			startActivity(intent);
		}
	}

	private void switchClock(Clock clock, boolean isOn) {
		if (isOn) {
			ClocksManager.getInstance().enableClock(this, clock);
		} else {
			ClocksManager.getInstance().disableClock(this, clock);
		}
		// Reloading after the change rebuilds every row, so the gray masks and switch states
		// follow the new enabled flag.
		refreshClocksList(false);
	}

	/**
	 * Keeps the list it is given by reference and uses the position as item id. getItem returns
	 * the Clock itself, so the item-click listener can open it directly.
	 */
	private class ClocksAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<Clock> mClocks = new ArrayList<Clock>();

		public ClocksAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public void setClocks(List<Clock> clocks) {
			mClocks = clocks;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mClocks.size();
		}

		@Override
		public Clock getItem(int position) {
			return mClocks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.activity_clock_talent_main_clocks_list_item, parent, false);
			}
			final Clock clock = getItem(position);
			boolean isHistory = clock instanceof HistoryClock;
			ClockDateTime alertTime = clock.getClockAlertTime();

			((TextView) convertView.findViewById(R.id.main_list_item_hour)).setText(alertTime.getLocalHourStr());
			((TextView) convertView.findViewById(R.id.main_list_item_min)).setText(alertTime.getLocalMinuteStr());
			((TextView) convertView.findViewById(R.id.main_list_item_title)).setText(clock.getClockName());

			StringBuilder note = new StringBuilder();
			// Builds the note text: a fixed label for history rows or the day span for the others,
			// then the cycle, then the clock note unless it is empty or a URL. The parts are
			// joined by two spaces.
			note.append(isHistory ? "已响" : ClockTimeUtils.getDaySpanString(alertTime));
			note.append("  ").append(ClockCycleType.getDisplayCycleString(clock.getCycleType()));
			if (!StrUtils.isEmpty(clock.getClockNote()) && !clock.isClockNoteURL()) {
				note.append("  ").append(clock.getClockNote());
			}
			((TextView) convertView.findViewById(R.id.main_list_item_note)).setText(note.toString());

			CheckBox switchCheckBox = (CheckBox) convertView.findViewById(R.id.main_list_item_switch);
			// Clearing the listener before setChecked matters for recycled rows. Otherwise the old
			// listener would fire switchClock for the previous clock while the new state is being
			// set.
			switchCheckBox.setOnCheckedChangeListener(null);
			switchCheckBox.setChecked(clock.isEnabled());
			// History rows hide the switch but still get a fresh state and listener, so a reused
			// view keeps no binding from an earlier clock.
			switchCheckBox.setVisibility(isHistory ? View.GONE : View.VISIBLE);
			switchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					switchClock(clock, isChecked);
				}
			});

			// Gray out history and disabled clocks
			convertView.findViewById(R.id.main_list_item_top_layer_gray_mask_layer).setVisibility(
					isHistory || !clock.isEnabled() ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
