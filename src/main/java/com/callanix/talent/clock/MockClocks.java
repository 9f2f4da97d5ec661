/*
 * Seeds a default clock group and three sample clocks, a count that MOCK_CLOCKS_AMOUNT matches.
 * mockClocks adds the group first, then builds each Clock dated 1 January of the current local
 * year at a fixed hour, with a dash-separated day list, and hands it to ClocksManager.addClock.
 */
package com.callanix.talent.clock;

import android.content.Context;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockSnooze;
import com.callanix.talent.common.database.ClockGroupDbUtils;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.zalvedor.R;

public class MockClocks {

	 public final static String DEFAULT_CLOCK_GROUP_NAME = "默认闹钟组";
     
     public final static String DEFAULT_CLOCK_HELP_NAME = "闹钟达人帮助";
     public final static String DEFAULT_CLOCK_HELP_NOTE = "帮助页面";
     
     public final static String DEFAULT_CLOCK_FIRST_NEWS_NAME = "头条新闻";

     public final static String DEFAULT_CLOCK_SLEEP_NAME = "早睡闹钟";
     public final static String DEFAULT_CLOCK_SLEEP_NOTE = "已经23点了，可以早些上床休息了。早睡早起，方能养生。";
     
     public final static String DEFAULT_CLOCK_GET_UP_NAME_WORK_DAY = "工作日起床";
     public final static String DEFAULT_CLOCK_GET_UP_NAME_WEEKEND = "周末起床";
     
     public final static String DEFAULT_CLOCK_WEATHER_NAME = "天气闹钟";
     /**
      * Placeholder tokens for a weather note; mockClocks does not use them.
      */
     public final static String DEFAULT_CLOCK_WEATHER_NOTE_URL_AREA = "%area";
     public final static String DEFAULT_CLOCK_WEATHER_NOTE_URL_PROVINCE = "%province";
     public final static String DEFAULT_CLOCK_WEATHER_NOTE_URL_CITY = "%city";
	
	public final static int MOCK_CLOCKS_AMOUNT = 3;
	
	/**
	 * The group is created first because each clock below names DEFAULT_CLOCK_GROUP_NAME as its
	 * group.
	 */
	public static void mockClocks(Context context) {
		
	    ClockGroupDbUtils.getInstance(context).addClockGoup(
                DEFAULT_CLOCK_GROUP_NAME, false);
        
        ClockDateTime now =  ClockDateTime.now();
        int year = now.getLocalYear();
        
        // Daily clock for 23:00 on days "1-2-3-4-5-6-7". Only the year comes from now; the month,
        // day and time are fixed.
        final Clock clock1 = new Clock(DEFAULT_CLOCK_SLEEP_NAME,
                DEFAULT_CLOCK_GROUP_NAME, true,
                ZalveDorApp.getStringByResId(R.string.clock_period_once_every_day),
                "1-2-3-4-5-6-7", new ClockDateTime(year, 1, 1, 23, 0, 0,
                false), 0, 0, ClockSnooze.getDefaultMillsClockSnooze(),
                ZalveDorApp.getStringByResId(R.string.clock_add_clock_sound_effect_melodious),
                false, false,
                0.67F,
                "",
                DEFAULT_CLOCK_SLEEP_NOTE,
                "单次", false);
        // The only clock here that is switched off after construction before being added.
        clock1.setClockEnabled(false);
        ClocksManager.getInstance().addClock(context, clock1, false, true);
        
        
        // Weekend clock for 9:00 on days "6-7". It passes 60 * 10 * 1000 = 600000 ms in the slot
        // where the other two clocks pass 0.
        final Clock clock3 = new Clock(DEFAULT_CLOCK_GET_UP_NAME_WEEKEND,
                DEFAULT_CLOCK_GROUP_NAME, true,
                ZalveDorApp.getStringByResId(R.string.clock_period_weekend),
                "6-7", new ClockDateTime(year, 1, 1, 9, 0, 0,
                false), 60 * 10 * 1000, 0, ClockSnooze.getDefaultMillsClockSnooze(),
                ZalveDorApp.getStringByResId(R.string.clock_add_clock_sound_effect_violin),
                true, true,
                0.67F,
                "",
                "",
                "持续", false);
        ClocksManager.getInstance().addClock(context, clock3, false, true);
        
        
        // Daily clock for 9:30. Its note argument holds a request address instead of text, and it
        // passes 600 * 1000 = 600000 ms where the others use
        // ClockSnooze.getDefaultMillsClockSnooze().
        final Clock clock4 = new Clock(DEFAULT_CLOCK_FIRST_NEWS_NAME,
                DEFAULT_CLOCK_GROUP_NAME, true,
                ZalveDorApp.getStringByResId(R.string.clock_period_once_every_day),
                "1-2-3-4-5-6-7", new ClockDateTime(year, 1, 1, 9, 30, 0,
                false), 0, 0, 600 * 1000, 
                ZalveDorApp.getStringByResId(R.string.clock_add_clock_sound_effect_melodious), 
                false, false, 
                0.67F,
                "", 
                "rest://clockapi.example/api/news/hot/17",
                "单次", false);
        // The only clock here given an explicit notification mode after construction.
        clock4.setNotificationMode("nbar");
        ClocksManager.getInstance().addClock(context, clock4, false, true);
	}
	

}
