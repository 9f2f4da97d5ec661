/*
 * Lists launchable installed apps for the user to pick one, sorted by label and narrowed by a
 * search box. onCreate fills mAllApps once from the package manager. filter copies the matching
 * entries into mShownApps, which AppAdapter draws and the item click indexes, so the two always
 * agree on positions. Picking an app returns one app action for its package and closes the screen.
 */
package com.callanix.talent.view.add.action;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks one installed app that can be launched. The app's action (e.g. "app:com.example") comes
 * back under "SetClockActionActivity.RESPONSE_VALUE_SET_CLOCK_ACTION_KEY".
 */
public class SetClockActionAppActivity extends BaseActivity {

	public static final String RESPONSE_VALUE_SET_CLOCK_ACTION_KEY = "SetClockActionActivity.RESPONSE_VALUE_SET_CLOCK_ACTION_KEY";

	private TitleBarView mTitleBarView;
	private EditText mSearchEditText;
	private TextView mNoResultTextView;
	private ListView mAppListView;
	/**
	 * mAllApps holds every candidate in label order; mShownApps is the filtered view of it and the
	 * only list the adapter and click handler read.
	 */
	private List<ResolveInfo> mAllApps = new ArrayList<ResolveInfo>();
	private List<ResolveInfo> mShownApps = new ArrayList<ResolveInfo>();
	private AppAdapter mAdapter;
	private PackageManager mPackageManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_clock_action_app);
		mPackageManager = getPackageManager();

		mTitleBarView = (TitleBarView) findViewById(R.id.add_clock_action_app_activity_title_bar);
		mSearchEditText = (EditText) findViewById(R.id.add_clock_action_app_activity_search_edittext);
		mNoResultTextView = (TextView) findViewById(R.id.add_clock_action_app_activity_contacts_textview);
		mAppListView = (ListView) findViewById(R.id.add_clock_action_app_activity_listview);

		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		// MAIN plus LAUNCHER matches activities that appear in the launcher, so only apps the user
		// can open are listed.
		Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
		launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<String> packages = new ArrayList<String>();
		for (ResolveInfo info : mPackageManager.queryIntentActivities(launcherIntent, 0)) {
			String packageName = info.activityInfo.packageName;
			// Each app once, and not this app itself.
			if (!packages.contains(packageName) && !packageName.equals(getPackageName())) {
				// The first launcher activity of a package is the one kept, e.g. an app with two
				// launcher icons shows once, with the icon and label of whichever the package
				// manager listed first.
				packages.add(packageName);
				mAllApps.add(info);
			}
		}
		// String.compareTo is case sensitive, so labels starting with an upper-case letter sort
		// before lower-case ones, e.g. "Zed" before "alpha".
		Collections.sort(mAllApps, new Comparator<ResolveInfo>() {
			@Override
			public int compare(ResolveInfo a, ResolveInfo b) {
				return getLabel(a).compareTo(getLabel(b));
			}
		});

		mAdapter = new AppAdapter();
		mAppListView.setAdapter(mAdapter);
		mAppListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<String> apps = new ArrayList<String>();
				// position indexes mShownApps, the filtered list, not mAllApps; the result carries
				// a single package name.
				apps.add(mShownApps.get(position).activityInfo.packageName);
				Intent data = new Intent();
				data.putExtra(RESPONSE_VALUE_SET_CLOCK_ACTION_KEY, Clock.getClockActionString(Clock.ACTION_TYPE_APP, apps));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filter(s.toString().trim());
			}
		});
		// Runs once with no keyword to fill the list and set the no-result text, which shows when
		// no launchable app other than this one exists.
		filter("");
	}

	private String getLabel(ResolveInfo info) {
		CharSequence label = info.loadLabel(mPackageManager);
		// Falls back to the package name so sorting and searching always have a non-null string.
		return label == null ? info.activityInfo.packageName : label.toString();
	}

	private void filter(String keyword) {
		mShownApps.clear();
		for (ResolveInfo info : mAllApps) {
			// Matching is a case-sensitive substring test on the label, e.g. "Map" matches "Maps"
			// but not "maps".
			if (StrUtils.isEmpty(keyword) || getLabel(info).contains(keyword)) {
				mShownApps.add(info);
			}
		}
		// The adapter reads mShownApps directly, so this refresh must follow the refill.
		mAdapter.notifyDataSetChanged();
		mNoResultTextView.setVisibility(mShownApps.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private class AppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mShownApps.size();
		}

		@Override
		public Object getItem(int position) {
			return mShownApps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused; icon and label are set on every bind so a reused row never shows a
			// previous app.
			if (convertView == null) {
				convertView = LayoutInflater.from(SetClockActionAppActivity.this).inflate(
						R.layout.activity_add_clock_action_app_listview_item, parent, false);
			}
			ResolveInfo info = mShownApps.get(position);
			((ImageView) convertView.findViewById(R.id.activity_add_clock_action_app_listview_item_app_icon))
					.setImageDrawable(info.loadIcon(mPackageManager));
			((TextView) convertView.findViewById(R.id.activity_add_clock_action_app_listview_item_app_name))
					.setText(getLabel(info));
			return convertView;
		}
	}
}
