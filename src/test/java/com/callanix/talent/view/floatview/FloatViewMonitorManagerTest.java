/*
 * Drives the floating window through one run. A clock two hours ahead is stored, and the small
 * window is shown. A tap swaps it for the big window, whose fields are checked against that clock,
 * and then against the no-clock text once the clock is disabled. The big window's switch swaps
 * back, closing removes every window, and a keep-alive check restores exactly one. Window counts
 * come from Robolectric's shadow of the WindowManager, and the singleton ClocksManager carries
 * state from step to step.
 */
package com.callanix.talent.view.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockCycleType;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.zalvedor.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatViewMonitorManagerTest {

    @Test
    public void smallAndBigWindowsSwitchAndTheBigOneShowsTheNextClock() {
        Application app = RuntimeEnvironment.getApplication();
        // An enabled one-off clock two hours ahead becomes the next enabled clock, which is the
        // one the big window reads.
        ClockDateTime inTwoHours = ClockDateTime.now();
        inTwoHours.addHour(2);
        Clock clock = new Clock();
        clock.setClockName("晨跑");
        clock.setCycleType(ClockCycleType.getNoRepeatCycleType());
        clock.setClockTime(inTwoHours);
        clock.setClockEnabled(true);
        ClocksManager.getInstance().addClock(app, clock, false, true);

        FloatViewMonitorManager.switchView(app, true);
        assertEquals(1, windows(app).size());
        // A tap on the small window brings up the big one.
        View small = windows(app).get(0);
        assertTrue(small instanceof FloatViewFirst);
        // The clock is read on both sides of the tap because the minute can roll over while the
        // big window is built; the shown time must match one of the two readings.
        String before = ClockDateTime.now().toLocalString("HH:mm");
        touch(small, MotionEvent.ACTION_DOWN);
        touch(small, MotionEvent.ACTION_UP);
        String after = ClockDateTime.now().toLocalString("HH:mm");
        assertEquals(1, windows(app).size());
        View big = windows(app).get(0);
        assertTrue(big instanceof FloatViewSecond);
        String nowText = text(big, R.id.float_view_big_now_time);
        assertTrue(nowText, nowText.equals(before) || nowText.equals(after));
        assertEquals("晨跑", text(big, R.id.float_view_big_next_clock_layout_title));
        assertEquals(inTwoHours.toLocalString("HH:mm"), text(big, R.id.float_view_big_next_clock_layout_hour));
        // A clock set 2 hours ahead leaves 2 × 60 = 120 minutes, the number the minutes field must
        // show.
        assertEquals("120分钟后", text(big, R.id.float_view_big_next_clock_layout_minutes));

        // Disabling the only enabled clock leaves no next clock, and refresh() is called before
        // reading so the big window already on screen redraws in place.
        ClocksManager.getInstance().disableClock(app, ClocksManager.getInstance().getNextEnabledClock());
        FloatViewMonitorManager.refresh();
        assertEquals("没有下一个闹钟", text(big, R.id.float_view_big_next_clock_layout_title));

        // Its switch goes back to the small window.
        big.findViewById(R.id.float_view_big_next_clock_layout_switch).performClick();
        assertEquals(1, windows(app).size());
        assertTrue(windows(app).get(0) instanceof FloatViewFirst);

        FloatViewMonitorManager.closeFloatView(app);
        assertEquals(0, windows(app).size());
        assertFalse(FloatViewMonitorManager.isWindowShowing());

        // Keep-alive brings back one window, and a switch never adds a showing window again.
        FloatViewMonitorManager.checkKeepAlive(app);
        assertEquals(1, windows(app).size());
        // While a window is showing, switchView must replace it rather than add one, so the count
        // stays at 1.
        FloatViewMonitorManager.switchView(app, true);
        assertEquals(1, windows(app).size());
        FloatViewMonitorManager.closeFloatView(app);
        assertEquals(0, windows(app).size());
    }

    /**
     * Called afresh after every step, so each count reflects the views added to the application's
     * WindowManager at that moment.
     */
    private static List<View> windows(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at (10, 10) with equal down and event times, dispatched through
        // the view's normal touch path and then recycled.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String text(View root, int id) {
        // A missing id gives null from findViewById and so a NullPointerException here, which
        // fails the test.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
