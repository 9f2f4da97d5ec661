/*
 * Checks how Clock reads its action string, a type prefix and a colon followed by
 * semicolon-separated entries, into one list per action type. It also checks the display strings
 * the screens build from that string. Further checks convert the ahead-time, snooze and close-mode
 * names into milliseconds and back.
 */
package com.callanix.talent.clock.entity;

import static com.callanix.talent.ClockTestSupport.clock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callanix.talent.ZalveDorApp;
import com.zalvedor.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A clock's action, as the add screen shows and the alert screen runs it, and its settings' names. */
@RunWith(RobolectricTestRunner.class)
public class ClockTest {

    /**
     * Builds one non-repeating clock and sets only its action, so each case differs in nothing
     * else.
     */
    private static Clock withAction(String action) {
        Clock c = clock("c", R.string.clock_period_no_repeat, "", 10, "");
        c.setClockAction(action);
        return c;
    }

    @Test
    public void eachActionTypeFillsOnlyItsOwnList() {
        // An app entry may carry an at-sign and a download address after the package name.
        Clock app = withAction("app:com.example.reader@http://apps.example/reader.apk;com.example.news");
        assertEquals(Arrays.asList("com.example.reader@http://apps.example/reader.apk", "com.example.news"),
                app.getClockActionAppsList());
        // The action is read only into the list that matches its prefix, so the other lists stay
        // empty.
        assertTrue(app.getClockActionWebsiteList().isEmpty() && app.getClockActionTaTelList().isEmpty());
        // apps that are not installed show by package name
        assertEquals("com.example.reader,com.example.news", app.getClockActionDisplayString());
        assertEquals("打开应用", app.getClockActionTypeDisplayString());

        Clock web = withAction("website:www.example.com");
        assertEquals(Collections.singletonList("www.example.com"), web.getClockActionWebsiteList());
        assertTrue(web.getClockActionAppsList().isEmpty());
        // The static overload takes the raw action string instead of a clock.
        assertEquals("打开网址", Clock.getClockActionTypeDisplayString(web.getClockAction()));

        Clock tel = withAction("ta_tel:张三;李四");
        assertEquals(Arrays.asList("张三", "李四"), tel.getClockActionTaTelList());
        assertTrue(tel.getClockActionTaMessageList().isEmpty());
        // The list overload joins entries with commas, with no trailing separator.
        assertEquals("张三,李四", Clock.getClockActionDisplayString(tel.getClockActionTaTelList()));

        Clock sms = withAction("ta_message:王五");
        assertEquals(Collections.singletonList("王五"), sms.getClockActionTaMessageList());
        assertEquals("给Ta发短信", sms.getClockActionTypeDisplayString());

        // the list a timer form keeps its apps in is read the same way
        assertEquals(Collections.singletonList("com.example.news"), Clock.getClockActionAppsList("app:com.example.news"));
        // Building the string is the inverse of reading it: the type, a colon, then the entries
        // joined by semicolons.
        assertEquals("app:a;b", Clock.getClockActionString(Clock.ACTION_TYPE_APP, Arrays.asList("a", "b")));
    }

    @Test
    public void noActionOrAnotherProtocolHasNoEntries() {
        // An empty string, null, a prefix with nothing after it, an entry with no prefix and an
        // unknown prefix all yield four empty lists.
        for (String action : new String[] {"", null, "website:", "www.example.com", "addintimer:wifi:on"}) {
            Clock c = withAction(action);
            assertTrue(c.getClockActionAppsList().isEmpty() && c.getClockActionWebsiteList().isEmpty()
                    && c.getClockActionTaTelList().isEmpty() && c.getClockActionTaMessageList().isEmpty());
            // the add screen then shows "nothing"
            assertEquals("", Clock.getClockActionDisplayString(action));
        }
    }

    @Test
    public void settingNamesOfTheAddScreenAreMilliseconds() {
        // All setting values are compared in milliseconds, so one minute is 60000.
        long minute = 60 * 1000L;
        assertEquals(15 * minute, ClockAheadTime.getAheadTimeMillisByString(str(R.string.clock_ahead_time_15_minutes)));
        assertEquals(24 * 60 * minute, ClockAheadTime.getAheadTimeMillisByString(str(R.string.clock_ahead_time_1_day)));
        // a template's own ahead time gets a name of its own, placed by length, and reads back
        String twoHours = ClockAheadTime.getAheadTimeStringByMillis(120 * minute);
        assertEquals("提前2小时", twoHours);
        assertEquals(120 * minute, ClockAheadTime.getAheadTimeMillisByString(twoHours));
        // The name is inserted among the standard choices by length, and two hours lands at index
        // 4.
        assertEquals(4, ClockAheadTime.getClockAheadTimeStringList(120 * minute).indexOf(twoHours));
        // The short form "30m" parses to 30 minutes, that is 1800000 ms.
        assertEquals(30 * minute, ClockAheadTime.getAheadTimeLong("30m"));
        // The "no ahead time" name maps to zero.
        assertEquals(0, ClockAheadTime.getAheadTimeMillisByString(str(R.string.clock_ahead_time_no)));

        assertEquals(60 * minute, ClockSnooze.getMillsByClockSnoozeStr(str(R.string.clock_snooze_1_hour)));
        assertEquals(str(R.string.clock_snooze_30_minutes), ClockSnooze.getClockSnoozeStrByMills(30 * minute));
        // The 10-second shake mode is 10000 ms, and normal closing has no duration, so it maps to
        // 0.
        assertEquals(10000, ClockCloseMode.getMillsByClockCloseModeStr(str(R.string.clock_close_clock_shake_mode_10_seconds)));
        assertEquals(0, ClockCloseMode.getMillsByClockCloseModeStr(str(R.string.clock_close_clock_normal_mode)));
    }

    /**
     * Resolves the text through ZalveDorApp, so names match the app's own strings.
     */
    private static String str(int resId) {
        return ZalveDorApp.getStringByResId(resId);
    }
}
