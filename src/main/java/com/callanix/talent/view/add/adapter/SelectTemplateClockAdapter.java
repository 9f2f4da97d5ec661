/*
 * Backs a list of clock templates that the user ticks with checkboxes, keeping one checked flag
 * per list position in a map. init() rebuilds that map on construction and whenever a new list is
 * set. A one-off clock whose time has already passed is always unchecked and, once drawn,
 * disabled. getView inflates one of two row layouts depending on mCannotClickIn, then fills in the
 * name and the displayed time, plus a sound line and a cycle description in the full layout.
 * Checkbox and row clicks write the map and call the activity's refreshSaveClockButton();
 * getSelectedItemsCount() and mutilSelectItems() read and write the same map from outside.
 */
package com.callanix.talent.view.add.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.calendar.ChineseCalendar;
import com.callanix.talent.common.calendar.LunarDate;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.utils.Typefaces;
import com.callanix.talent.view.add.template.SelectTemplateClocksActivity;
import com.zalvedor.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List Adapter for SelectTemplateClocksActivity Relative views include: clock
 * name, clock hour and minute, detail information, sound
 * 
 */
public class SelectTemplateClockAdapter extends BaseAdapter {
	/**
	 * Keyed by list index, holding the checked state; init() puts an entry for every index from 0
	 * to size-1, and getView and getSelectedItemsCount unbox these values directly.
	 */
	public Map<Integer, Boolean> mSelectedItemPositionMap;
	private List<Clock> mClocksList;
	
	SelectTemplateClocksActivity mSelectTemplateClocksActivity;
	/**
	 * The constructor always overwrites this default; only init() reads it.
	 */
	private boolean mIsSelectAll = true;
	/**
	 * True selects the compact layout, where the whole row toggles the checkbox and the sound and
	 * detail texts are left unset.
	 */
	private boolean mCannotClickIn = true;

	/**
	 * @param selectTemplateClocksActivity
	 * @param clocksTemplateList : data
	 * @param isSelectAll : is select all item
	 */
	public SelectTemplateClockAdapter(SelectTemplateClocksActivity selectTemplateClocksActivity, List<Clock> clocksTemplateList, boolean isSelectAll) {
		mSelectTemplateClocksActivity = selectTemplateClocksActivity;
		mClocksList = clocksTemplateList;
		mIsSelectAll =isSelectAll;
		// Must run after mClocksList is assigned, because init() iterates over it.
		init();
	}
	
	/**
	 * @param clocksTemplateList : data
	 */
	public void setClocksTemplateList(List<Clock> clocksTemplateList) {
		// Any previous selection is discarded; init() recomputes every position from mIsSelectAll.
		mClocksList = clocksTemplateList;
		init();
		this.notifyDataSetChanged();
	}
	
	@SuppressLint("UseSparseArrays")
	private void init() {
		// A new map is built rather than cleared in place, so no entries from a longer previous
		// list can survive.
		mSelectedItemPositionMap = new HashMap<Integer, Boolean>();
		// init, set cooresponding position's checkbox selected
		for (int i = 0; i < mClocksList.size(); i++) {
			ClockDateTime clockTime = mClocksList.get(i).getClockTime();
			// If clock period is no repeat and it's time is less than now, set this clock unselectable
			if (ZalveDorApp.getStringByResId(R.string.clock_period_no_repeat).equals(mClocksList.get(i).getCycleType()) &&
					clockTime.isLessEqualsThan(ClockDateTime.now())) {
				// For example, a no-repeat clock set for earlier today is stored as false even
				// when mIsSelectAll is true.
				mSelectedItemPositionMap.put(i, false);
			} else {
				// Selected according to mIsSelectAll
				mSelectedItemPositionMap.put(i, mIsSelectAll);
			}
		}
	}

	@Override
	public int getCount() {
		return mClocksList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Counts the true entries for indices within the current list size.
	 */
	public int getSelectedItemsCount() {
		int count = 0;
		for(int i=0; i<mClocksList.size(); i++) {
			// Unboxing a missing key would throw NullPointerException, so this relies on init()
			// having filled every index.
			if (mSelectedItemPositionMap.get(i)) {
				count++;
			}
		}
		return count;
	}
	/**
	 * Caches the views looked up once per inflated row; it is stored as the row's tag and reused
	 * when the row is recycled.
	 */
	public final class ViewHolder {
		public CheckBox cBox;
		public TextView clockNameTextView;
		public TextView clockDeatailTextView;
		public TextView clockHourTextView;
		public TextView clocMinuteTextView;
		public TextView clocSoundTextView;
		public ImageView clocSoundDownloadImageView;
	}

	/**
	 * Set whether list items use the layout that cannot be clicked in
	 */
	public void setCannnotClickIn(boolean isCannotClickIn) {
		// Only rows inflated after this call get the new layout, because recycled convertViews
		// keep the layout they were inflated with.
		mCannotClickIn = isCannotClickIn;
	}
	
	/**
	 * A field initializer, so it runs before the constructor body; it is bound to the application
	 * context.
	 */
	private LayoutInflater mInflater = LayoutInflater.from(ZalveDorApp.getContext());
	/**
	 * Reassigned on every getView call, so it refers to whichever row was bound most recently.
	 */
	public ViewHolder holder = null;

	/**
	 * Return clock item view
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			// Different views in different situations
			convertView = mInflater.inflate((mCannotClickIn ? R.layout.activity_clock_add_template_select_clock_item_cannot_in : R.layout.activity_clock_add_template_select_clock_item), null);
			holder.cBox = (CheckBox) convertView.findViewById(R.id.add_normal_activity_list_item_clock_name_checkbox);
			holder.clockNameTextView = (TextView) convertView.findViewById(R.id.add_normal_activity_list_item_clock_name_textview);
			holder.clockDeatailTextView = (TextView) convertView.findViewById(R.id.add_normal_activity_list_item_clock_detail_textview);
			holder.clockHourTextView = (TextView) convertView.findViewById(R.id.add_normal_activity_list_item_clock_time_hour_textview);
			holder.clocMinuteTextView = (TextView) convertView.findViewById(R.id.add_normal_activity_list_item_clock_time_minute_textview);
			// If a font cannot be loaded, the exception is swallowed and the TextView keeps its
			// default typeface.
			try {
				holder.clockHourTextView.setTypeface(Typefaces.get(ZalveDorApp.getContext(), "fonts/HelveticaNeueLTPro-Bd.otf"));
				holder.clocMinuteTextView.setTypeface(Typefaces.get(ZalveDorApp.getContext(), "fonts/HelveticaNeueLTPro-Th.otf"));
			} catch (Exception e) {
			}
			holder.clocSoundTextView = (TextView) convertView.findViewById(R.id.add_normal_activity_list_item_clock_sound_textview);
			holder.clocSoundDownloadImageView = (ImageView)convertView.findViewById(R.id.add_normal_activity_list_item_clock_sound_download_imageview);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A final copy lets the click listeners below capture the position.
		final int selectedPosition = position;
		Clock clock = mClocksList.get(position);
		
		// If clock period is no repeat and it's time is less than now, set this clock unselectable
		ClockDateTime clockTime = clock.getClockTime();
		// The same past one-off test as init() is run again here. The checked and enabled states,
		// listener and text colour are set in both branches because a recycled view still carries
		// the previous row's values. Setting a listener makes the checkbox clickable again.
		if (ZalveDorApp.getStringByResId(R.string.clock_period_no_repeat).equals(clock.getCycleType()) &&
				clockTime.isLessEqualsThan(ClockDateTime.now())) {
			holder.cBox.setChecked(false);
			holder.cBox.setClickable(false);
			holder.cBox.setEnabled(false);
			holder.cBox.setOnClickListener(null);
			holder.clockNameTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.common_text_color_gray_to_white));
		} else {
			// Restores the stored state, since a recycled view may still show another row's check.
			holder.cBox.setChecked(mSelectedItemPositionMap.get(position));
			holder.cBox.setEnabled(true);
			
			holder.cBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox) v;
					// The CheckBox has already toggled itself before onClick runs, so isChecked()
					// returns the new state.
					mSelectedItemPositionMap.put(selectedPosition, checkBox.isChecked());
					mSelectTemplateClocksActivity.refreshSaveClockButton();
				}
			});
			holder.clockNameTextView.setTextColor(ZalveDorApp.getColorByResId(R.color.gray_deep_new_design));
		}
		holder.clockNameTextView.setText(clock.getClockTemplateListName());
		// The displayed time is the clock time minus the ahead time, both in milliseconds; for
		// example, an 08:00 clock with an ahead time of 600000 shows 07:50.
		ClockDateTime clockDateTime = new ClockDateTime(clock.getClockTime().getUTCTimeInMillis() - clock.getAheadTime());
		holder.clockHourTextView.setText(clockDateTime.getLocalHourStr());
		holder.clocMinuteTextView.setText(clockDateTime.getLocalMinuteStr());
		
		if( mCannotClickIn ) {
			final CheckBox checkBox = holder.cBox;
			// In this layout the whole row toggles the checkbox, unless it is disabled. The listener
			// is replaced on every bind, so it always points at the current position.
			convertView.findViewById(R.id.common_checkbox_multi_view_item_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A disabled checkbox marks a past one-off clock, so taps on its row are
					// ignored.
					if (!checkBox.isEnabled()) {
						return;
					}
					// A tap on the row does not toggle the CheckBox, so it is flipped by hand
					// before the map is updated.
					checkBox.setChecked(!checkBox.isChecked());
					mSelectedItemPositionMap.put(selectedPosition, checkBox.isChecked());
					mSelectTemplateClocksActivity.refreshSaveClockButton();
				}
			});
		} else {
			// The sound line and the detail line are filled only in the full layout.
			holder.clocSoundTextView.setText("铃声: "+clock.getClockSoundFileName());
			
			String cycleType = clock.getCycleType();
			StringBuffer clockDetail = new StringBuffer();
			
			
			String cycleStr = "";
			String chineseYearStr = "";
			String chineseMonthStr = "";
			String chineseDayStr = "";
			
			if(clock.isChineseCalendarClock()) {// 农历
				clockDetail.append(ZalveDorApp.getStringByResId(R.string.clock_add_clock_time_view_chinese_calendar));
				
				// The lunar date is converted from the local date of the adjusted display time,
				// not from the raw clock time.
				LunarDate lunarDate = ChineseCalendar.convertSolarToLunar(clockDateTime.getLocalYear(), clockDateTime.getLocalMonth(), clockDateTime.getLocalDay());
				
				chineseYearStr = LunarDate.getChineseYear(lunarDate.iYear);
				// Month values above 12 are reduced by 12 before lookup; for example, 17 becomes
				// 5.
				int month = (lunarDate.iMonth > 12 ? lunarDate.iMonth-12 : lunarDate.iMonth);
				chineseMonthStr = LunarDate.getChineseMonth(month);
				chineseDayStr = LunarDate.getChineseDay(lunarDate.iDay);
			} else {// 公历
				chineseYearStr = clockDateTime.getLocalYearStr() + ZalveDorApp.getStringByResId(R.string.str_time_year);
				chineseMonthStr = clockDateTime.getLocalMonthStr() + ZalveDorApp.getStringByResId(R.string.str_time_month);
				chineseDayStr	= clockDateTime.getLocalDayStr() + ZalveDorApp.getStringByResId(R.string.str_time_day);
			}
			
			if(ZalveDorApp.getStringByResId(R.string.clock_period_mutiple_one_week).equals(cycleType)){//多次-每周
				clockDetail.append("周");
				// Trigger days are dash-separated; "1-3-5" becomes "1, 周3, 周5", and after the
				// leading 周 and replaceNumberToChinese the result reads 周一, 周三, 周五.
				cycleStr = clock.getTriggerDaysOfCycle().replace("-", ", 周");
				cycleStr = replaceNumberToChinese(cycleStr);
				clockDetail.append(cycleStr);
			}else if(ZalveDorApp.getStringByResId(R.string.clock_period_once_every_month).equals(cycleType)){//一次-每月
				clockDetail.append("每月");
				// The monthly trigger day is shown as stored, followed by the day suffix and a
				// calendar marker.
				cycleStr = clock.getTriggerDaysOfCycle();
				clockDetail.append(cycleStr);
				clockDetail.append("日");
				if(clock.isChineseCalendarClock()) {// 农历
					clockDetail.append("(农历)");
				} else {
					clockDetail.append("(公历)");
				}
			}else if(ZalveDorApp.getStringByResId(R.string.clock_period_once_every_year).equals(cycleType)){//一次-每年
				clockDetail.append("每年");
				// Yearly clocks show only the month and day, never the year.
				clockDetail.append(chineseMonthStr);
				clockDetail.append(chineseDayStr);
				if(clock.isChineseCalendarClock()) {// 农历
					clockDetail.append("(农历)");
				} else {
					clockDetail.append("(公历)");
				}
			}else if(ZalveDorApp.getStringByResId(R.string.clock_period_once_every_week).equals(cycleType)){//一次-每周
				clockDetail.append("每周");
				cycleStr = clock.getTriggerDaysOfCycle();
				cycleStr = replaceNumberToChinese(cycleStr);
				clockDetail.append(cycleStr);
			}else if(ZalveDorApp.getStringByResId(R.string.clock_period_no_repeat).equals(cycleType)){//无重复
				// No-repeat clocks show the full date, year included.
				clockDetail.append(chineseYearStr);
				clockDetail.append(chineseMonthStr);
				clockDetail.append(chineseDayStr);
				if(clock.isChineseCalendarClock()) {// 农历
					clockDetail.append("(农历)");
				} else {
					clockDetail.append("(公历)");
				}
			} else if(ZalveDorApp.getStringByResId(R.string.clock_period_once_every_day).equals(cycleType)){//一次-每天
				//只显示周期
				clockDetail.append(clock.getCycleType());
			}else {
				// Any cycle type not matched above shows the raw cycle text, two spaces, then the
				// full date.
				clockDetail.append(clock.getCycleType());
				clockDetail.append("  ");
				clockDetail.append(chineseYearStr);
				clockDetail.append(chineseMonthStr);
				clockDetail.append(chineseDayStr);
			}
			// cycleStr is reused to hold the finished detail text.
			cycleStr = clockDetail.toString();
			holder.clockDeatailTextView.setText(cycleStr);
		}
		return convertView;
	}
	
	public void mutilSelectItems(int position,boolean isSelect){
		// The position is not range-checked; notifyDataSetChanged() redraws the rows so their
		// checkboxes match the map.
		mSelectedItemPositionMap.put(position, isSelect);
		this.notifyDataSetChanged();
	}

	/**
	 * Maps the digits 1 to 6 to Chinese numerals and 7 to the character for Sunday; all other
	 * characters, including 0, 8 and 9, pass through unchanged.
	 */
	private String replaceNumberToChinese(String str){
		return str
		.replace('1', '一')
		.replace('2', '二')
		.replace('3', '三')
		.replace('4', '四')
		.replace('5', '五')
		.replace('6', '六')
		.replace('7', '日');
	}
}
