/*
 * Ring picker backed by two parallel lists, mSoundNames and mSoundPaths, where index i is one row.
 * loadSounds fills them, onCreate finds the caller's current ring in them, a tap plays and marks a
 * row, and the right button returns that row. Playback goes through the shared SoundPlayer and is
 * stopped in onPause.
 */
package com.callanix.talent.view.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.SoundPlayer;
import com.callanix.talent.clock.entity.ClockSounds;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.zalvedor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks a ring: the rings of clock_sound_effect_and_file_name that are bundled or downloaded,
 * then the other files in ZalveDorApp.DIR_CLOCK_SOUNDS. A tap plays the ring at the volume it
 * was given; the right button returns its name under RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY and,
 * for a file of no entry, its path under RESPONSE_VALUE_SOUND_PATH_URL.
 */
public class SetClockSoundActivity extends BaseActivity {

	public static final String SET_CLOCK_CONTENT_SELECTED_KEY = "SetClockSoundActivity.SET_CLOCK_CONTENT_SELECTED_KEY";
	public static final String SET_CLOCK_SOUND_SELECTED_URI_KEY = "SetClockSoundActivity.SET_CLOCK_SOUND_SELECTED_URI_KEY";
	public static final String SET_CLOCK_SOUND_VOLUME_KEY = "SetClockSoundActivity.SET_CLOCK_SOUND_VOLUME_KEY";
	public static final String RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY = "RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY";
	public static final String RESPONSE_VALUE_SOUND_PATH_URL = "RESPONSE_VALUE_SOUND_PATH_URL";

	private TitleBarView mTitleBarView;
	private ListView mSoundListView;
	/**
	 * Always the same length as mSoundPaths, as both are only appended to together.
	 */
	private List<String> mSoundNames = new ArrayList<String>();
	private List<String> mSoundPaths = new ArrayList<String>();
	/**
	 * -1 means no row is chosen: no checkbox is ticked and the right button cancels.
	 */
	private int mSelectedPosition = -1;
	private float mVolume;
	private SoundAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_clock_sound);

		Intent intent = getIntent();
		String selectedName = intent.getStringExtra(SET_CLOCK_CONTENT_SELECTED_KEY);
		String selectedPath = intent.getStringExtra(SET_CLOCK_SOUND_SELECTED_URI_KEY);
		// Without a volume extra the preview plays at 1.0.
		mVolume = intent.getFloatExtra(SET_CLOCK_SOUND_VOLUME_KEY, 1.0F);

		loadSounds();
		for (int i = 0; i < mSoundNames.size(); i++) {
			// A row matches on name, then on path when both sides have one; e.g. name Bell with
			// path P matches a bundled Bell row (path "") or a file row whose path is P, and the
			// first match wins.
			if (mSoundNames.get(i).equals(selectedName)
					&& (StrUtils.isEmpty(selectedPath) || StrUtils.isEmpty(mSoundPaths.get(i)) || mSoundPaths.get(i).equals(selectedPath))) {
				mSelectedPosition = i;
				break;
			}
		}

		mTitleBarView = (TitleBarView) findViewById(R.id.add_clock_sound_activity_title_bar);
		mSoundListView = (ListView) findViewById(R.id.add_clock_sound_activity_content_listview);
		mAdapter = new SoundAdapter();
		mSoundListView.setAdapter(mAdapter);
		mSoundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectedPosition = position;
				mAdapter.notifyDataSetChanged();
				// Volume is set before every play so each preview uses the caller's volume.
				SoundPlayer.getInstance().setMediaPlayerVolume(mVolume);
				SoundPlayer.getInstance().play(SetClockSoundActivity.this, mSoundNames.get(position), mSoundPaths.get(position));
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
				// With no row chosen the result is a cancel, even though the right button was
				// pressed.
				if (mSelectedPosition < 0) {
					setResult(RESULT_CANCELED);
				} else {
					Intent data = new Intent();
					data.putExtra(RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY, mSoundNames.get(mSelectedPosition));
					data.putExtra(RESPONSE_VALUE_SOUND_PATH_URL, mSoundPaths.get(mSelectedPosition));
					setResult(RESULT_OK, data);
				}
				finish();
			}
		});
	}

	/**
	 * A ring of the list plays by its name (path ""); any other file plays by its path.
	 */
	private void loadSounds() {
		List<String> listedFiles = new ArrayList<String>();
		String[] items = getResources().getStringArray(R.array.clock_sound_effect_and_file_name);
		for (String item : items) {
			// Each array entry must contain ':'; without one, indexOf gives -1 and substring
			// throws.
			String name = item.substring(0, item.indexOf(':'));
			// File names of all listed rings are recorded, present or not, so the folder pass
			// below never adds them as extra rows.
			listedFiles.add(ClockSounds.getSoundFileNameByDisplayName(name));
			if (ClockSounds.isDefaultSoundsExistInProjectOrSDcard(name)) {
				mSoundNames.add(name);
				mSoundPaths.add("");
			}
		}
		File[] files = new File(ZalveDorApp.DIR_CLOCK_SOUNDS).listFiles();
		if (files != null) {
			// File sorts by path name, giving a stable alphabetical order of the extra files.
			Arrays.sort(files);
			for (File file : files) {
				if (file.isFile() && !listedFiles.contains(file.getName())) {
					mSoundNames.add(ClockSounds.getSoundDisplayNameByFileName(file.getName()));
					mSoundPaths.add(file.getAbsolutePath());
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the preview so it does not keep playing once the screen is left or covered.
		SoundPlayer.getInstance().stop();
	}

	private class SoundAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSoundNames.size();
		}

		@Override
		public Object getItem(int position) {
			return mSoundNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the checkbox is set on every bind; notifyDataSetChanged after
			// a tap redraws the rows to move the tick.
			if (convertView == null) {
				convertView = LayoutInflater.from(SetClockSoundActivity.this).inflate(R.layout.select_listview_sound_items_layout, parent, false);
			}
			((TextView) convertView.findViewById(R.id.select_listview_sound_layout_name_textview)).setText(mSoundNames.get(position));
			((CheckBox) convertView.findViewById(R.id.select_listview_sound_layout_checkbox)).setChecked(position == mSelectedPosition);
			return convertView;
		}
	}
}
