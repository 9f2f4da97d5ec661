/*
 * Screen that lets the user pick one alarm repeat cycle from a list and returns it to the caller
 * together with the day string it covers. onCreate reads the current cycle, the saved day string
 * and the lunar-only flag from the intent, then fills a single-choice list. The right title-bar
 * button returns a fixed day string for the workday, weekend, daily and once-a-week choices. For
 * the multi-day weekly choice it instead opens SetAlertDaysOfCycleActivity and relays that
 * screen's days from onActivityResult. The left button cancels.
 */
package com.callanix.talent.view.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.ClockCycleType;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.add.adapter.SelectItemCheckBoxAdapter;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 周期
 */
public class SetClockCycleTypeActivity extends BaseActivity {
    
    /**
     * 周期提醒
     */
    public static final String KEY_SET_CLOCK_CYCLE_SELECTED = "KEY_SET_CLOCK_CYCLE_SELECTED";

    /**
     * 周期提醒循环日期，以 1-2-3-7为参数
     */
    public static final String KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE = "KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE";

    /**
     * 阳历闹钟 或者 农历闹钟
     */
    public static final String KEY_IS_ONLY_DISPLAY_LUNAR_CYCLE = "KEY_IS_ONLY_DISPLAY_LUNAR_CYCLE";

    /**
     * Read from KEY_IS_ONLY_DISPLAY_LUNAR_CYCLE. It decides which list of cycle names
     * ClockCycleType supplies.
     */
    private boolean mIsOnlyDisplayLunarCycle = false;

    /**
     * Used only to match the result in onActivityResult. It must stay non-negative, since
     * startActivityForResult delivers results only for non-negative codes.
     */
    public static final int REQUEST_CODE_SET_TRIGGER_DAYS_OF_CYCLE
            = 0x01110001;

    /**
     * Overwritten in onCreate by the intent extra, which is null when the caller did not pass that
     * key.
     */
    private String mCycleType = ClockCycleType.getDefaultCycleType();
    private String mTriggerDaysOfCycle = "";
    
    private TitleBarView mTitleBarView;
    private ListView mItemsListView;

    private SelectItemCheckBoxAdapter mSelectItemCheckBoxAdapter;
    private List<String> mCycleTypeNameList;
    private ArrayList<String> mDefaultList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_clock_content_list);

        Intent intent = getIntent();
        // getStringExtra returns null for a missing key, so the field defaults above do not
        // survive onCreate.
        mCycleType = intent.getStringExtra(KEY_SET_CLOCK_CYCLE_SELECTED);
        mTriggerDaysOfCycle = intent.getStringExtra(KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE);
        mIsOnlyDisplayLunarCycle = intent.getBooleanExtra(KEY_IS_ONLY_DISPLAY_LUNAR_CYCLE, false);
        mCycleTypeNameList = ClockCycleType.getClockCycleNameList(mIsOnlyDisplayLunarCycle);

        initView(getString(R.string.set_clock_cycle));

    }

    private void initView(String bigTitle) {
         mTitleBarView = (TitleBarView)findViewById(R.
                 id.add_clock_content_list_activity_title_bar);
        mItemsListView = (ListView)findViewById(R.id.add_clock_content_list_activity_clock_listview);
        mDefaultList = new ArrayList<String>();
        // The current cycle name is the only entry in the default list handed to the adapter.
        mDefaultList.add(mCycleType);
        mSelectItemCheckBoxAdapter = new SelectItemCheckBoxAdapter(mCycleTypeNameList, mDefaultList, true);
        mItemsListView.setAdapter(mSelectItemCheckBoxAdapter);
        mItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mSelectItemCheckBoxAdapter.singleSelectItem(position);
            }
        });
        
        
        if (!StrUtils.isEmpty(bigTitle)) {
            mTitleBarView.setTitleName(bigTitle);
        }
        mTitleBarView.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is matched against localized string resources, so the branch taken
                // depends on the display text rather than on an id.
                String selectedCycleType = mSelectItemCheckBoxAdapter.getSelectOneItem();
                // The multi-day weekly choice needs days picked on a second screen. The current
                // day string is sent there, and the reply arrives in onActivityResult.
                if (ZalveDorApp.getStringByResId(R.string.clock_period_mutiple_one_week).
                        equals(selectedCycleType)) {
                    //每周多天提醒设置
                    Intent intent = new Intent(SetClockCycleTypeActivity.this,
                            SetAlertDaysOfCycleActivity.class);
                    intent.putExtra(KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE, mTriggerDaysOfCycle);
                    startActivityForResult(intent, REQUEST_CODE_SET_TRIGGER_DAYS_OF_CYCLE);
                } else {
                    Intent intent = new Intent();
                    // This key carries the chosen cycle name back to the caller.
                    intent.putExtra("RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY",
                            selectedCycleType);
                    if (getString(R.string.clock_period_workday).equals(selectedCycleType)) {
                        // Fixed strings: workday gives "1-2-3-4-5", weekend gives "6-7", and daily
                        // gives all seven digits. Once-a-week gives today's number from
                        // getLocalWeekBeginMonday as a single digit, such as "3". Any other choice
                        // gives an empty string.
                        intent.putExtra(KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE, "1-2-3-4-5");
                    } else if (getString(R.string.clock_period_weekend).equals(selectedCycleType)) {
                        intent.putExtra(KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE, "6-7");
                    } else if (getString(R.string.clock_period_once_every_week).equals(selectedCycleType)) {
                        int nowWeekDay = ClockDateTime.now().getLocalWeekBeginMonday();
                        intent.putExtra(KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE, Integer.toString(nowWeekDay));
                    } else if (getString(R.string.clock_period_once_every_day).equals(selectedCycleType)) {
                        intent.putExtra(KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE, "1-2-3-4-5-6-7");
                    } else {
                        intent.putExtra(KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE, "");
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels without result data, so the caller keeps its previous cycle.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty reply returns early and leaves this screen open, so the user can
        // choose again.
        if (data == null || resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_SET_TRIGGER_DAYS_OF_CYCLE:
                String daysOfCycle = data.getStringExtra(KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE);
                //完成周期设置获取每周循环的天数设置
                Intent intent = new Intent();
                // Used as the fallback when no entry in the map is marked true.
                String selectedCycleType = ClockCycleType.getDefaultCycleType();
                Map<Integer, Boolean> itemMap = mSelectItemCheckBoxAdapter.mSelectedItemPositionMap;
                // Walks the adapter's position map with a running counter i and takes the name at
                // index i for each key whose value is true. If several were true, the last one
                // found wins. For example, with three keys visited and only the third true, the
                // name at index 2 is returned.
                int i = 0;
                Iterator<Integer> it = itemMap.keySet().iterator();
                while (it.hasNext()) {
                    if (itemMap.get(it.next()) == true) {
                        selectedCycleType = mCycleTypeNameList.get(i);
                    }
                    i++;
                }

                intent.putExtra("RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY",
                        selectedCycleType);
                // The days come straight from the second screen, so the caller gets both the name
                // and the days in one result.
                intent.putExtra(KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE, daysOfCycle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
