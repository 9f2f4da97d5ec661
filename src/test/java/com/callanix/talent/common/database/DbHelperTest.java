/*
 * Checks the clock-list queries of ClocksManager against Robolectric's SQLite. Clocks are saved
 * through the entity layer with small helpers that place them relative to now or at a local
 * wall-clock time. Results are turned into name or id lists so that the assertions check order as
 * well as membership. The cases cover ordering by alert time, filters by group and switch,
 * renaming and removal, the last clock of a same-group tag, and history rows kept apart from their
 * clocks.
 */
package com.callanix.talent.common.database;

import static com.callanix.talent.ClockTestSupport.clock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.model.HistoryClock;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The OrmLite queries of the clock lists, against Robolectric's SQLite. */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    /**
     * One minute in milliseconds; the ahead and snooze setters take milliseconds.
     */
    private static final long MINUTE = 60 * 1000L;
    /**
     * The manager is a singleton shared by every test; it reads the database each clock is saved
     * to.
     */
    private final ClocksManager mManager = ClocksManager.getInstance();

    /** Saves a clock of the group at now + minutes, rung aheadMinutes earlier. */
    private static Clock save(String name, String group, int minutes, int aheadMinutes, boolean enabled) {
        Clock c = clock(name, R.string.clock_period_no_repeat, "", minutes, "");
        c.setClockGroupName(group);
        // The ahead time moves the alert earlier: a clock at +60 with 45 minutes ahead alerts at
        // +15.
        c.setAheadTime(aheadMinutes * MINUTE);
        c.setClockEnabled(enabled);
        assertTrue(c.createOrUpdate());
        return c;
    }

    /** Local hour:minute on today + days. */
    private static ClockDateTime at(int days, int hour, int minute) {
        // The calendar uses the default zone. Days are added before the hour and minute are set,
        // so at(1, 1, 0) is 01:00 on tomorrow's calendar date.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return new ClockDateTime(c.getTimeInMillis());
    }

    private static List<String> names(List<? extends Clock> clocks) {
        List<String> names = new ArrayList<String>();
        for (Clock c : clocks) {
            names.add(c.getClockName());
        }
        return names;
    }

    @Test
    public void clockListsFollowTheAlertTimeAndFilterByGroupAndSwitch() {
        Clock late = save("late", "A", 90, 0, true);
        save("early", "A", 30, 0, false);
        save("ahead", "B", 60, 45, true);   // rings at +15
        Clock snoozed = save("snoozed", "B", 10, 0, true);
        snoozed.setAlertLaterTime(40 * MINUTE);   // rings at +50
        assertTrue(snoozed.update());

        // Alert times are ahead +15, early +30, snoozed 10+40=+50 and late +90, and true sorts
        // them ascending. The disabled clock early is still listed, so this list does not filter
        // by the switch.
        assertEquals(Arrays.asList("ahead", "early", "snoozed", "late"), names(mManager.getActiveClockList(true)));
        assertEquals(Arrays.asList("late", "snoozed", "early", "ahead"), names(mManager.getActiveClockList(false)));
        // Both next-clock lookups give ahead, because it alerts first and is also enabled.
        assertEquals("ahead", mManager.getNextClockNotCheckEnabled().getClockName());
        assertEquals("ahead", mManager.getNextEnabledClock().getClockName());

        // Group A lists early (+30) before late (+90), whatever their switches.
        assertEquals(Arrays.asList("early", "late"), names(mManager.getClockByClockGroupName("A")));
        // In A only late is enabled; in B both ahead and snoozed are.
        assertEquals(1, mManager.getClockEnableCountByClockGroupName("A"));
        assertEquals(2, mManager.getClockEnableCountByClockGroupName("B"));
        assertEquals("late", mManager.getClockById(late.id).getClockName());

        // Renaming A to C moves both clocks, so C has the one enabled clock that A had.
        mManager.updateClockGroupName("A", "C");
        assertTrue(mManager.getClockByClockGroupName("A").isEmpty());
        assertEquals(1, mManager.getClockEnableCountByClockGroupName("C"));

        assertTrue(mManager.isClockExist(late.id));
        assertTrue(late.remove());
        assertFalse(mManager.isClockExist(late.id));
        // After removal the lookup by id returns null rather than throwing.
        assertNull(mManager.getClockById(late.id));
    }

    @Test
    public void lastClockOfAGroupIsTheLatestEnabledOneBeforeTomorrow() {
        String[] names = {"yesterday", "today", "today-off", "tomorrow", "other-group"};
        // Times in order: yesterday 23:00, today 00:30, today-off 00:40, tomorrow 01:00, and
        // other-group 00:50. Index 4 gets tag g2 and index 2 is switched off.
        ClockDateTime[] times = {at(-1, 23, 0), at(0, 0, 30), at(0, 0, 40), at(1, 1, 0), at(0, 0, 50)};
        for (int i = 0; i < names.length; i++) {
            Clock c = clock(names[i], R.string.clock_period_once_every_day, "1-2-3-4-5-6-7", 0, "");
            c.setClockTime(times[i]);
            c.setFromSameGroupTag(i == 4 ? "g2" : "g1");
            c.setClockEnabled(i != 2);
            assertTrue(c.createOrUpdate());
        }

        // In g1, today-off is later but disabled, tomorrow falls on the next day and other-group
        // has another tag, which leaves today at 00:30 as the last clock.
        assertEquals("today", mManager.getLastClockFromSameGroup("g1").getClockName());
        // The full list for g1 has four entries: the disabled clock and tomorrow's clock are
        // included, while g2's clock is left out.
        assertEquals(4, mManager.getAllClockListFromSameGroup(true, "g1").size());
        // An unknown tag gives null rather than an empty result.
        assertNull(mManager.getLastClockFromSameGroup("none"));
    }

    @Test
    public void historyKeepsItsOwnRowsByDayAndByClock() {
        Clock c = clock("history", R.string.clock_period_once_every_day, "1-2-3-4-5-6-7", 0, "");
        c.setClockTime(at(0, 8, 0));
        assertTrue(c.createOrUpdate());

        // Each HistoryClock is built from the clock's state at that moment, so changing the
        // clock's time between constructions yields distinct rows: 08:00 today, 09:00 yesterday
        // and 07:00 today.
        HistoryClock morning = new HistoryClock(c);
        assertTrue(morning.createOrUpdate());
        c.setClockTime(at(-1, 9, 0));
        HistoryClock yesterday = new HistoryClock(c);
        assertTrue(yesterday.createOrUpdate());
        c.setClockTime(at(0, 7, 0));
        c.setClockNote("last");
        HistoryClock early = new HistoryClock(c);
        assertTrue(early.createOrUpdate());

        // each history row has its own id, the clock's id is kept apart
        assertTrue(morning.id != early.id && early.clockId == c.id && early.isPassed());
        // Today's history is sorted by time (07:00 before 08:00), and yesterday's row is left out.
        assertEquals(Arrays.asList(early.id, morning.id), ids(HistoryClock.getTodayHistoryClockList()));
        // The expected note comes from early, the last row saved, even though morning's time of
        // day is later.
        assertEquals("last", HistoryClock.getLatestHistoryClock(c.id).getClockNote());
        assertEquals(yesterday.id, HistoryClock.getHistoryClock(yesterday.id).id);
        // A clock id with no history gives null.
        assertNull(HistoryClock.getLatestHistoryClock(c.id + 1));

        // the main list: today's history first, then the clocks
        assertEquals(Arrays.asList(early.id, morning.id, c.id), ids(mManager.getFutureClockList()));
    }

    /**
     * For a HistoryClock this collects the history row's own id, not clockId, which is why the
     * history and clock ids can appear in one list.
     */
    private static List<Integer> ids(List<? extends Clock> clocks) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Clock c : clocks) {
            ids.add(c.id);
        }
        return ids;
    }
}
