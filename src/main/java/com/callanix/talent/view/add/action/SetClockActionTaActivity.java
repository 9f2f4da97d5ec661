/*
 * Shows the names of contacts that have a phone number, filtered by a search box, and returns the
 * picked name. onCreate loads all names once into mAllContacts. filter refills mShownContacts in
 * place, and that same list instance backs the ArrayAdapter, so the list view and the click
 * handler always see the same positions. An optional title extra replaces the title bar's text.
 */
package com.callanix.talent.view.add.action;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one contact who has a phone number. The contact's name comes back under
 * "SetClockActionTaActivity.contacts"; the alert screen looks the number up by that name.
 */
public class SetClockActionTaActivity extends BaseActivity {

	public static final String SET_CLOCK_ACTION_TITLE_NAME = "SetClockActionTaActivity.SET_CLOCK_ACTION_TITLE_NAME";
	public static final String RESPONSE_VALUE_CONTACTS = "SetClockActionTaActivity.contacts";

	private TitleBarView mTitleBarView;
	private EditText mSearchEditText;
	private TextView mNoResultTextView;
	private ListView mContactsListView;
	private List<String> mAllContacts = new ArrayList<String>();
	/**
	 * Passed to the ArrayAdapter by reference, so it must be changed in place with clear and add;
	 * assigning a new list would leave the adapter showing the old one.
	 */
	private List<String> mShownContacts = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_clock_action_ta);

		mTitleBarView = (TitleBarView) findViewById(R.id.add_clock_action_ta_activity_title_bar);
		mSearchEditText = (EditText) findViewById(R.id.add_clock_action_ta_activity_contacts_search_edittext);
		mNoResultTextView = (TextView) findViewById(R.id.add_clock_action_ta_activity_contacts_textview);
		mContactsListView = (ListView) findViewById(R.id.add_clock_action_ta_activity_contacts_listview);

		String title = getIntent().getStringExtra(SET_CLOCK_ACTION_TITLE_NAME);
		// Without the extra, the title from the layout stays.
		if (!StrUtils.isEmpty(title)) {
			mTitleBarView.setTitleName(title);
		}
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		mAllContacts = loadContactNames();
		mAdapter = new ArrayAdapter<String>(this, R.layout.activity_add_clock_action_ta_listview_item,
				R.id.activity_add_clock_action_ta_listview_item_people_name, mShownContacts);
		mContactsListView.setAdapter(mAdapter);
		mContactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// Returns the name only; two contacts with the same name are one entry and cannot
				// be told apart.
				data.putExtra(RESPONSE_VALUE_CONTACTS, mShownContacts.get(position));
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
		// Fills the list at start and shows the no-result text when no contact could be read.
		filter("");
	}

	private void filter(String keyword) {
		mShownContacts.clear();
		for (String name : mAllContacts) {
			// Case-sensitive substring match on the display name, e.g. "ann" does not match
			// "Anna".
			if (StrUtils.isEmpty(keyword) || name.contains(keyword)) {
				mShownContacts.add(name);
			}
		}
		mAdapter.notifyDataSetChanged();
		mNoResultTextView.setVisibility(mShownContacts.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Names of the contacts with a phone number, each once, in the provider's name order.
	 */
	private List<String> loadContactNames() {
		List<String> names = new ArrayList<String>();
		Cursor cursor = null;
		try {
			// The phone table has one row per number, so a contact with two numbers yields two
			// rows; the contains check below keeps the name once.
			cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME }, null, null,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String name = cursor.getString(0);
					if (!StrUtils.isEmpty(name) && !names.contains(name)) {
						names.add(name);
					}
				}
			}
		} catch (Exception e) {
			// no contacts provider or no permission: an empty list
		} finally {
			// Closed on every path, including after a failed read.
			if (cursor != null) {
				cursor.close();
			}
		}
		return names;
	}
}
