/*
 * Entry screen for adding a clock from a template: it shows the recommended groups, or search
 * results while the box holds text, and opens the chosen group. mRecommendList is built once in
 * onCreate. mShownList points either at it or at a fresh result list, and it is both the adapter's
 * list and what the click handler indexes. Choosing a group goes through
 * SelectTemplateGroupActivity.openGroup, and a RESULT_OK from that chain is passed on.
 */
package com.callanix.talent.view.add.template;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callanix.talent.clock.entity.ClockTemplate;
import com.callanix.talent.common.database.ClockTemplateDbUtils;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.add.adapter.TemplateGroupAdapter;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommended template groups (those whose template carries a recommend text), or, while the
 * search box holds text, the groups whose name or pinyin matches its words. A saved clock closes
 * this screen with RESULT_OK.
 */
public class ClockAddTemplateActivity extends BaseActivity {
	/**
	 * One code serves every group opened, since any RESULT_OK from that chain means a clock was
	 * saved.
	 */
	private static final int REQUEST_CODE_SELECT_TEMPLATE = 0x11000100;

	private List<ClockTemplate> mRecommendList = new ArrayList<ClockTemplate>();
	private List<ClockTemplate> mShownList;
	private TemplateGroupAdapter mAdapter;
	private TextView mNoResultTextView;
	private View mClearButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_add_template_main);

		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.clock_add_template_title_bar);
		titleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Must run before mShownList is set and the adapter built, since both point at
		// mRecommendList.
		addRecommendGroups("");
		mShownList = mRecommendList;
		mNoResultTextView = (TextView) findViewById(R.id.clock_add_template_no_search_result_textview);
		ListView listView = (ListView) findViewById(R.id.clock_add_template_settings_content_listview);
		mAdapter = new TemplateGroupAdapter(this, mShownList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SelectTemplateGroupActivity.openGroup(ClockAddTemplateActivity.this, mShownList.get(position),
						REQUEST_CODE_SELECT_TEMPLATE);
			}
		});

		final EditText searchEditText = (EditText) findViewById(R.id.clock_add_template_settings_content_search_edittext);
		mClearButton = findViewById(R.id.clock_add_template_settings_content_search_edittext_clear);
		mClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires the watcher, which restores the recommended list and
				// hides this button.
				searchEditText.setText("");
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed first, so leading spaces do not yield an empty first word when search
				// splits the text.
				search(s.toString().trim());
			}
		});
	}

	/**
	 * Walks the group tree under parentIndexId and keeps the groups that carry a recommend text.
	 */
	private void addRecommendGroups(String parentIndexId) {
		// Depth first: a group is added before any recommended group beneath it, so the list
		// follows tree order; every level visited costs one database query.
		for (ClockTemplate group : ClockTemplateDbUtils.getInstance(this).getGroupListByParentIndexId(parentIndexId)) {
			if (!StrUtils.isEmpty(group.getRecommend())) {
				mRecommendList.add(group);
			}
			addRecommendGroups(group.getIndexId());
		}
	}

	private void search(String text) {
		if (StrUtils.isEmpty(text)) {
			mShownList = mRecommendList;
			mClearButton.setVisibility(View.GONE);
		} else {
			mShownList = new ArrayList<ClockTemplate>();
			// Splits on runs of whitespace, e.g. "morning  run" becomes ["morning", "run"]; only
			// groups are kept from the results, since picking a row opens a group.
			for (ClockTemplate template : ClockTemplateDbUtils.getInstance(this).search(text.split("\\s+"))) {
				if (template.isGroup()) {
					mShownList.add(template);
				}
			}
			mClearButton.setVisibility(View.VISIBLE);
		}
		// When no group carries a recommend text, the no-result text shows even without a search.
		mNoResultTextView.setVisibility(mShownList.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.setGroupList(mShownList);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK closes this screen; backing out of the chain leaves it open for another
		// choice.
		if (requestCode == REQUEST_CODE_SELECT_TEMPLATE && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
