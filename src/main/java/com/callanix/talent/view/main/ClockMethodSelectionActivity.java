/*
 * Shows the ways to add a clock as a grid split into titled sections, and opens the screen for the
 * way the user picks. onCreate fills mItems, where each Item holds a label, an icon, a section
 * number, an optional badge, an added-count text and the Intent to launch. GridAdapter reads that
 * same list to draw the cells and section headers. A tap stores the item in mClockedItem and
 * starts its Intent for a result. When that screen returns RESULT_OK, the item's name is reported
 * to ClockEventManager, RESULT_OK is passed on and this screen closes.
 */
package com.callanix.talent.view.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.callanix.talent.clock.ClockEventManager;
import com.callanix.talent.clock.addintimer.AudioRecordTimer;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.callanix.talent.view.add.ClockAddEditActivity;
import com.callanix.talent.view.add.countdown.ClockAddCountDownActivity;
import com.callanix.talent.view.add.template.ClockAddTemplateActivity;
import com.callanix.talent.view.add.template.SelectTemplateClocksActivity;
import com.callanix.talent.view.add.template.SelectTemplateGroupActivity;
import com.zalvedor.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleArrayAdapter;

import java.util.ArrayList;

public class ClockMethodSelectionActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private GridView mGridView;
    private Context mContext;
    /**
     * Each category value is an item's section number. It is used both as the sticky header id and
     * as the index into mHeaderTitles, so the values must stay 0 to 4 in the same order as that
     * array.
     */
    private static final int CATEGORY_QUICKLY = 0;
    public static final int CATEGORY_WAKEUP = 1;
    private static final int CATEGORY_JING_PIN = 2;
    private static final int CATEGORY_QI_PA = 3;
    private static final int CATEGORY_DING_SHI = 4;
    /**
     * Section titles, indexed by the CATEGORY_ constants; adding a category needs a title at its
     * index here.
     */
    private final String[] mHeaderTitles = {"快速添加", "起床闹钟", "精品闹钟", "奇葩闹钟", "定时自动功能"};
    /**
     * Sentinel that getView treats as "no badge", hiding the hot icon instead of loading a
     * resource.
     */
    public static final int IHOT_ICON_INVISABLE_ID = -1;
    /**
     * Request code that onActivityResult matches to recognise results from the screens this
     * activity starts.
     */
    public static final int REQUEST_CODE_ADD_CLOCK_ACTIVITY = 286261248;
    /**
     * The single list behind the grid. GridAdapter indexes it by grid position, so it must not be
     * reordered or changed after the adapter is set.
     */
    private ArrayList<Item> mItems = new ArrayList<Item>();
    private TitleBarView mTitleBarView;
    /**
     * The last tapped item, kept so onActivityResult can report its name once the launched screen
     * returns.
     */
    private Item mClockedItem;
    /**
     * Matched against Item.name in onItemClick. It must equal the label of the "audio_record"
     * item, or that item would skip the AudioRecordTimer check.
     */
    private static final String METHOD_NAME_AUTO_RECORD = "定时录音";

    /**
     * One grid cell. position is the section (a CATEGORY_ value), not the grid index, and count is
     * display text where "0" hides the count label.
     */
    class Item {
        public String name;
        public int icon;
        public int position;
        public int hotImgID;
        public String count;
        public Intent intent;

        public Item(String name, int icon, int position, int hotImgID, String count, Intent intent) {
            this.name = name;
            this.icon = icon;
            this.position = position;
            this.hotImgID = hotImgID;
            this.count = count;
            this.intent = intent;
        }
    }

    /**
     * Reads mItems directly rather than its own data, so the list passed to the constructor must
     * be mItems for headers and cells to agree.
     */
    class GridAdapter<T> extends StickyGridHeadersSimpleArrayAdapter<T> {

        public GridAdapter(Context context, ArrayList<T> datas, int headerViewLayoutResId, int textViewResId) {
            super(context, datas, headerViewLayoutResId, textViewResId);
        }

        @Override
        public long getHeaderId(int position) {
            // Equal ids on neighbouring items put them under one header, which is why items are
            // added grouped by section.
            return mItems.get(position).position;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            View v = super.getHeaderView(position, convertView, parent);
            // Relies on the base adapter's header view carrying a HeaderViewHolder as its tag.
            HeaderViewHolder holder = (HeaderViewHolder) v.getTag();
            holder.textView.setText(mHeaderTitles[mItems.get(position).position]);
            return v;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base adapter fills text1, but the label and icon are set again below from the
            // Item.
            View v = super.getView(position, convertView, parent);
            Item item = mItems.get(position);
            TextView tv = (TextView) v.findViewById(android.R.id.text1);
            TextView installCount = (TextView) v.findViewById(R.id.install_count);
            ImageView hotImageView = (ImageView)v.findViewById(R.id.hot_icon);
            // Compared as text, so only the exact string "0" hides the label. Every item here
            // passes a non-null count; a null one would throw.
            if (item.count.equals("0")) {
                installCount.setVisibility(View.GONE);
            } else {
                // The count text is shown as given with a fixed suffix; no number formatting is
                // done here.
                installCount.setText(item.count + "人添加");
                installCount.setVisibility(View.VISIBLE);
            }

            if (item.hotImgID == IHOT_ICON_INVISABLE_ID) {
                hotImageView.setVisibility(View.GONE);

            } else {
                hotImageView.setVisibility(View.VISIBLE);
                hotImageView.setImageResource(item.hotImgID);
            }

            tv.setText(mItems.get(position).name);
            // The icon goes in the top slot, so it is drawn above the label.
            tv.setCompoundDrawablesWithIntrinsicBounds(0, mItems.get(position).icon, 0, 0);
            // The column divider counts the column from the first item of this item's section,
            // since a section need not hold a multiple of four items. The bottom divider test
            // uses the index in mItems.
            View columnDivider = v.findViewById(R.id.line2);
            View bottomDivider = v.findViewById(R.id.line);
            // Walks back while the previous item has the same section number. For example, for
            // index 15 (in the section spanning indexes 12 to 18) it stops at 12.
            int sectionStart = position;
            while (sectionStart > 0 && mItems.get(sectionStart - 1).position == item.position) {
                sectionStart--;
            }

            // Column divider is hidden on the last of the four columns
            if ((position - sectionStart + 1) % 4 == 0) {
                columnDivider.setVisibility(View.GONE);
            } else {
                columnDivider.setVisibility(View.VISIBLE);
            }

            // Bottom divider only under the first row of the quick-add section
            if (mItems.get(position).position == CATEGORY_QUICKLY && position < 4) {
                bottomDivider.setVisibility(View.VISIBLE);
            } else {
                bottomDivider.setVisibility(View.GONE);
            }

            return v;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and views are fetched before the list is built; initList needs mGridView, and the
        // title bar listener needs mTitleBarView.
        setContentView(R.layout.activity_clock_method_selection);
        mContext = this;
        mGridView = (GridView) findViewById(R.id.asset_grid);
        mTitleBarView = (TitleBarView) findViewById(R.id.clock_add_activity_title_bar);

        // One local variable is reused, but each item gets its own new Intent, so no two items
        // share extras or actions.
        Intent intent = new Intent(this, ClockAddEditActivity.class);
        // The solar and lunar items both open ClockAddEditActivity and differ only by this action
        // string.
        intent.setAction("INTENT_ACTION_ADD_SOLAR_CLOCK");
        mItems.add(new Item("公历闹钟", R.drawable.select_clock_method_icon_gongli, CATEGORY_QUICKLY, IHOT_ICON_INVISABLE_ID, "97万", intent));

        intent = new Intent(this, ClockAddEditActivity.class);
        intent.setAction("INTENT_ACTION_ADD_LUNAR_CLOCK");
        mItems.add(new Item("农历闹钟", R.drawable.select_clock_method_icon_nongli, CATEGORY_QUICKLY, R.drawable.hot_icon_tuijian, "71万", intent));

        intent = new Intent(this, ClockAddEditActivity.class);
        // No action or extra is set, so ClockAddEditActivity receives a bare intent for this item.
        mItems.add(new Item("周期闹钟", R.drawable.select_clock_method_icon_zhouqi, CATEGORY_QUICKLY, R.drawable.hot_icon_img, "55万", intent));

        intent = new Intent(this, ClockAddCountDownActivity.class);
        mItems.add(new Item("倒计时", R.drawable.select_clock_method_icon_djs, CATEGORY_QUICKLY, IHOT_ICON_INVISABLE_ID, "27万", intent));

        // Template items pass a group id under SelectTemplateClocksActivity's extra key; the items
        // at 205 and 210 use SelectTemplateGroupActivity with its own key instead.
        intent = new Intent(this, SelectTemplateClocksActivity.class);
        intent.putExtra("SelectTemplateClocksActivity.KEY_PARENT_GROUP_ID",
                "qichuangnaozhong_kexueqichuangnaozhong");
        mItems.add(new Item("科学起床", R.drawable.select_clock_method_icon_kexueqichuang, CATEGORY_WAKEUP, R.drawable.hot_icon_img, "121万", intent));

        intent = new Intent(this, SelectTemplateClocksActivity.class);
        intent.putExtra("SelectTemplateClocksActivity.KEY_PARENT_GROUP_ID",
                "qichuangnaozhong_baoliqichuangnaozhong");
        mItems.add(new Item("暴力起床", R.drawable.select_clock_method_icon_baoliqichuang, CATEGORY_WAKEUP, IHOT_ICON_INVISABLE_ID, "19万", intent));

        intent = new Intent(this, SelectTemplateClocksActivity.class);
        intent.putExtra("SelectTemplateClocksActivity.KEY_PARENT_GROUP_ID",
                "qichuangnaozhong_mingxingjiaochuangnaozhong");
        mItems.add(new Item("明星起床", R.drawable.select_clock_method_icon_mingxingqichuang, CATEGORY_WAKEUP, IHOT_ICON_INVISABLE_ID, "18万", intent));

        intent = new Intent(this, SelectTemplateClocksActivity.class);
        intent.putExtra("SelectTemplateClocksActivity.KEY_PARENT_GROUP_ID",
                "qichuangnaozhong_mengmeizhijiaochuangnaozhong");
        mItems.add(new Item("萌妹子起床", R.drawable.select_clock_method_icon_meiziqichuang, CATEGORY_WAKEUP, IHOT_ICON_INVISABLE_ID, "5万", intent));

        intent = new Intent(this, SelectTemplateClocksActivity.class);
        intent.putExtra("SelectTemplateClocksActivity.KEY_PARENT_GROUP_ID",
                "qichuangnaozhong_gongzuoriqichuangnaozhong");
        mItems.add(new Item("工作日起床", R.drawable.select_clock_method_icon_gongzuoriqichuang,
                CATEGORY_WAKEUP, R.drawable.hot_icon_img, "112万", intent));

        intent = new Intent(this, SelectTemplateClocksActivity.class);
        intent.putExtra("SelectTemplateClocksActivity.KEY_PARENT_GROUP_ID",
                "qichuangnaozhong_zhoumoqichuangnaozhong");
        mItems.add(new Item("周末起床", R.drawable.select_clock_method_icon_zhoumoqichuang,
                CATEGORY_WAKEUP, R.drawable.hot_icon_tuijian, "2万", intent));

        intent = new Intent(this, SelectTemplateClocksActivity.class);
        intent.putExtra("SelectTemplateClocksActivity.KEY_PARENT_GROUP_ID",
                "qichuangnaozhong_zinveqichuangnaozhong");
        mItems.add(new Item("自虐起床", R.drawable.select_clock_method_icon_znqichuang,
                CATEGORY_WAKEUP, IHOT_ICON_INVISABLE_ID, "3千", intent));

        intent = new Intent(this, SelectTemplateClocksActivity.class);
        intent.putExtra("SelectTemplateClocksActivity.KEY_PARENT_GROUP_ID",
                "qichuangnaozhong_gongjijiaozaonaozhong");
        mItems.add(new Item("公鸡起床", R.drawable.select_clock_method_icon_gongjiqichuang,
                CATEGORY_WAKEUP, IHOT_ICON_INVISABLE_ID, "2千", intent));

        intent = new Intent(this, SelectTemplateClocksActivity.class);
        intent.putExtra("SelectTemplateClocksActivity.KEY_PARENT_GROUP_ID",
                "jiankangnaozhong_jiankangzuoxinaozhong");
        mItems.add(new Item("健康作息", R.drawable.select_clock_method_icon_jiankang,
                CATEGORY_JING_PIN, R.drawable.hot_icon_tuijian, "9万", intent));

        intent = new Intent(this, SelectTemplateGroupActivity.class);
        intent.putExtra("SelectTemplateGroupActivity.KEY_PARENT_GROUP_ID",
                "xinwentoutiao");
        mItems.add(new Item("新闻头条", R.drawable.select_clock_method_icon_news, CATEGORY_JING_PIN, IHOT_ICON_INVISABLE_ID, "7万", intent));

        intent = new Intent(this, SelectTemplateGroupActivity.class);
        intent.putExtra("SelectTemplateGroupActivity.KEY_PARENT_GROUP_ID",
                "shenghuonaozhong_xingzuoyunshi");
        mItems.add(new Item("星座运势", R.drawable.select_clock_method_icon_xingzuo, CATEGORY_JING_PIN, IHOT_ICON_INVISABLE_ID, "11万", intent));

        intent = new Intent(this, SelectTemplateClocksActivity.class);
        intent.putExtra("SelectTemplateClocksActivity.KEY_PARENT_GROUP_ID",
                "shenghuonaozhong_jierinaozhong_chuantongjieri");
        mItems.add(new Item("传统节日", R.drawable.select_clock_method_icon_chuantongjieri, CATEGORY_JING_PIN, IHOT_ICON_INVISABLE_ID, "2万", intent));

        intent = new Intent(this, SelectTemplateClocksActivity.class);
        intent.putExtra("SelectTemplateClocksActivity.KEY_PARENT_GROUP_ID",
                "shenghuonaozhong_rijinaozhong");
        mItems.add(new Item("勤写日记", R.drawable.select_clock_method_icon_qinxieriji, CATEGORY_JING_PIN, IHOT_ICON_INVISABLE_ID, "1.3万", intent));

        intent = new Intent(this, SelectTemplateClocksActivity.class);
        intent.putExtra("SelectTemplateClocksActivity.KEY_PARENT_GROUP_ID",
                "shenghuonaozhong_lishishangdejintian");
        mItems.add(new Item("当日历史", R.drawable.select_clock_method_icon_dangrilishi, CATEGORY_JING_PIN, IHOT_ICON_INVISABLE_ID, "1.1万", intent));

        // Reported during onCreate while the list is built, not when an item is tapped.
        ClockEventManager.getInstatnce().EventAddClockStartTemplate();
        intent = new Intent(mContext, ClockAddTemplateActivity.class);
        // A count of "0" means getView hides the added-count label for this item.
        mItems.add(new Item("热门闹钟", R.drawable.select_clock_method_icon_remen, CATEGORY_JING_PIN, IHOT_ICON_INVISABLE_ID, "0", intent));

        intent = new Intent(mContext, ClockAddEditActivity.class);
        // The items from here on all open ClockAddEditActivity and differ only by this timer-type
        // extra.
        intent.putExtra("EXTRA_KEY_ADD_CLOCK_TIMER_TYPE", "camera");
        mItems.add(new Item("定时拍照", R.drawable.activity_clock_main_add_clock_photo_icon, CATEGORY_QI_PA, IHOT_ICON_INVISABLE_ID, "2千", intent));

        intent = new Intent(mContext, ClockAddEditActivity.class);
        intent.putExtra("EXTRA_KEY_ADD_CLOCK_TIMER_TYPE", "audio_record");
        mItems.add(new Item("定时录音", R.drawable.activity_clock_main_add_clock_record_icon, CATEGORY_QI_PA, IHOT_ICON_INVISABLE_ID, "2万", intent));

        intent = new Intent(mContext, ClockAddEditActivity.class);
        intent.putExtra("EXTRA_KEY_ADD_CLOCK_TIMER_TYPE", "fake_sms");
        mItems.add(new Item("伪装短信", R.drawable.activity_clock_main_add_clock_fake_msm_icon, CATEGORY_QI_PA, R.drawable.hot_icon_tuijian, "3千", intent));

        intent = new Intent(mContext, ClockAddEditActivity.class);
        intent.putExtra("EXTRA_KEY_ADD_CLOCK_TIMER_TYPE", "fake_call");
        mItems.add(new Item("伪装电话", R.drawable.activity_clock_main_add_clock_fake_call_icon, CATEGORY_QI_PA, R.drawable.hot_icon_tuijian, "5万", intent));

        intent = new Intent(mContext, ClockAddEditActivity.class);
        intent.putExtra("EXTRA_KEY_ADD_CLOCK_TIMER_TYPE", "offline");
        mItems.add(new Item("飞行模式", R.drawable.activity_clock_main_add_clock_offline_icon, CATEGORY_DING_SHI, IHOT_ICON_INVISABLE_ID, "3千", intent));

        intent = new Intent(mContext, ClockAddEditActivity.class);
        intent.putExtra("EXTRA_KEY_ADD_CLOCK_TIMER_TYPE", "bluetooth");
        mItems.add(new Item("蓝牙开关", R.drawable.activity_clock_main_add_clock_bluetooth_icon, CATEGORY_DING_SHI, IHOT_ICON_INVISABLE_ID, "5千", intent));

        intent = new Intent(mContext, ClockAddEditActivity.class);
        intent.putExtra("EXTRA_KEY_ADD_CLOCK_TIMER_TYPE", "wifi");
        mItems.add(new Item("WIFI", R.drawable.activity_clock_main_add_clock_wifi_icon, CATEGORY_DING_SHI, IHOT_ICON_INVISABLE_ID, "1千", intent));

        intent = new Intent(mContext, ClockAddEditActivity.class);
        intent.putExtra("EXTRA_KEY_ADD_CLOCK_TIMER_TYPE", "mobile_connected");
        mItems.add(new Item("移动网络", R.drawable.activity_clock_main_add_clock_mobile_data_icon, CATEGORY_DING_SHI, IHOT_ICON_INVISABLE_ID, "3万", intent));

        // Called after every item is added, so the adapter sees the complete list from the start.
        initList();
        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button finishes without setting a result.
                finish();
            }
        });
    }

    private void initList() {
        // This activity is its own click listener; grid positions map directly onto mItems
        // indexes.
        mGridView.setOnItemClickListener(this);
        // The two layouts are the header view and the cell view passed to the sticky grid adapter.
        mGridView.setAdapter(new GridAdapter<Item>(mContext, mItems, R.layout.view_clock_method_selection_header, R.layout.view_clock_method_selection_item));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored before launching so the result handler knows which item was used.
        mClockedItem = mItems.get(position);
        // The click is reported for every tap, before any check decides whether a screen opens.
        ClockEventManager.getInstatnce().EventAddClockClick(mItems.get(position).name);
        if (mClockedItem != null) {
            if (METHOD_NAME_AUTO_RECORD.equals(mClockedItem.name)) {
                // For the recording item, nothing is started unless
                // AudioRecordTimer.checkRecordTalent returns true.
                if (AudioRecordTimer.checkRecordTalent(mContext)) {
                    startActivityForResult(mClockedItem.intent, REQUEST_CODE_ADD_CLOCK_ACTIVITY);
                }
            } else {
                if (mClockedItem.intent != null) {
                    // Every item shares one request code, so the result handler tells items apart
                    // only through mClockedItem.
                    startActivityForResult(mClockedItem.intent, REQUEST_CODE_ADD_CLOCK_ACTIVITY);
                }

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass is called first, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_ADD_CLOCK_ACTIVITY:
                // Cancelled or other results leave this screen open so the user can pick again.
                if (resultCode == RESULT_OK) {
                    if (mClockedItem != null) {
                        ClockEventManager.getInstatnce().EventAddClockClickFinished(mClockedItem.name);
                    }
                    // Passes success back to whoever opened this screen, then closes it, so a
                    // completed add returns past this picker in one step.
                    setResult(RESULT_OK);
                    this.finish();
                }
                break;
            default:
                break;
        }
    }

}
