/*
 * Shows one level of the template group tree: the children of the group whose index id arrives
 * under KEY_PARENT_GROUP_ID, titled with that group's title when it is found. openGroup decides
 * for a picked group whether to go one level deeper with another instance of this screen or to its
 * clocks, and ClockAddTemplateActivity uses it too. Each level waits for its child and finishes
 * with RESULT_OK when the child does, so a saved clock closes every screen back to the first.
 */
package com.callanix.talent.view.add.template;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.callanix.talent.clock.entity.ClockTemplate;
import com.callanix.talent.common.database.ClockTemplateDbUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.add.adapter.TemplateGroupAdapter;
import com.zalvedor.R;

import java.util.List;

/**
 * Lists the template groups under KEY_PARENT_GROUP_ID. A group with sub-groups opens another
 * SelectTemplateGroupActivity, any other opens SelectTemplateClocksActivity; a saved clock closes
 * this screen with RESULT_OK.
 */
public class SelectTemplateGroupActivity extends BaseActivity {
	public static final String KEY_PARENT_GROUP_ID = "SelectTemplateGroupActivity" + ".KEY_PARENT_GROUP_ID";
	private static final int REQUEST_CODE_SELECT_TEMPLATE = 0x11000010;

	/**
	 * Held so the click handler indexes the same list the adapter shows.
	 */
	private List<ClockTemplate> mGroupList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_template_group);
		String parentIndexId = getIntent().getStringExtra(KEY_PARENT_GROUP_ID);
		ClockTemplateDbUtils dbUtils = ClockTemplateDbUtils.getInstance(this);

		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.select_template_activity_group_title_bar);
		ClockTemplate parentTemplate = dbUtils.getTemplateByIndexID(parentIndexId);
		if (parentTemplate != null) {
			titleBarView.setTitleName(parentTemplate.getTitle());
		}
		titleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish without setResult leaves RESULT_CANCELED, so the screen below stays open.
				finish();
			}
		});

		mGroupList = dbUtils.getGroupListByParentIndexId(parentIndexId);
		ListView listView = (ListView) findViewById(R.id.select_template_activity_group_listview);
		listView.setAdapter(new TemplateGroupAdapter(this, mGroupList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openGroup(SelectTemplateGroupActivity.this, mGroupList.get(position), REQUEST_CODE_SELECT_TEMPLATE);
			}
		});
	}

	/**
	 * Opens the screen for one group: its sub-groups when it has any, else its clocks.
	 */
	static void openGroup(BaseActivity activity, ClockTemplate group, int requestCode) {
		Intent intent;
		// A group counts as a leaf exactly when this query returns no sub-groups, and each click
		// costs one query.
		if (ClockTemplateDbUtils.getInstance(activity).getGroupListByParentIndexId(group.getIndexId()).size() > 0) {
			intent = new Intent(activity, SelectTemplateGroupActivity.class);
			intent.putExtra(KEY_PARENT_GROUP_ID, group.getIndexId());
		} else {
			intent = new Intent(activity, SelectTemplateClocksActivity.class);
			// The two screens read the id under their own KEY_PARENT_GROUP_ID constants, so each
			// intent uses the constant of the screen it starts.
			intent.putExtra(SelectTemplateClocksActivity.KEY_PARENT_GROUP_ID, group.getIndexId());
		}
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the success up; any other result leaves this level open.
		if (requestCode == REQUEST_CODE_SELECT_TEMPLATE && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
