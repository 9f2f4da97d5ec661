/*
 * Follows the add flow from the main screen into the grid of ways to add a clock, and then through
 * every entry in the grid. The main screen's add button must start ClockMethodSelectionActivity.
 * The grid is built from that same intent, each enabled position is clicked, and the intent each
 * click starts for result is collected in grid order. Those intents are checked by index for
 * screen, action and extras, and each is used to build its screen. Results are then fed back to
 * the grid.
 */
package com.callanix.talent.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.callanix.talent.view.add.ClockAddEditActivity;
import com.callanix.talent.view.add.countdown.ClockAddCountDownActivity;
import com.callanix.talent.view.add.template.ClockAddTemplateActivity;
import com.callanix.talent.view.add.template.SelectTemplateClocksActivity;
import com.callanix.talent.view.add.template.SelectTemplateGroupActivity;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The main screen's add button opens the grid; every entry opens its screen; a saved clock closes the grid with OK. */
@RunWith(RobolectricTestRunner.class)
public class ClockMethodSelectionActivityTest {

    @Test
    public void eachEntryOpensItsScreenAndASavedClockClosesTheGrid() {
        // The package manager reports a microphone from here on; this is set before any screen is
        // built so every screen below sees it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        ZalveDorMainActivity main = Robolectric.buildActivity(ZalveDorMainActivity.class).setup().get();
        main.findViewById(R.id.drawer_slider_view_layout_upper_layer_right_button).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ClockMethodSelectionActivity.class.getName(), open.getComponent().getClassName());

        // Built from the very intent the main screen started, so the grid gets the same action and
        // extras.
        ClockMethodSelectionActivity grid = Robolectric.buildActivity(ClockMethodSelectionActivity.class, open).setup().get();
        GridView gridView = (GridView) grid.findViewById(R.id.asset_grid);
        ListAdapter adapter = gridView.getAdapter();
        List<Intent> started = new ArrayList<Intent>();
        // Positions are walked in adapter order, so started holds the entries in grid order, and
        // the indexes used below depend on that order.
        for (int pos = 0; pos < adapter.getCount(); pos++) {
            // Headers and the fillers beside them are not entries.
            if (adapter.isEnabled(pos)) {
                // A null view still reaches the grid's item click listener with the position and
                // id, as a tap would.
                gridView.performItemClick(null, pos, adapter.getItemId(pos));
                // Takes the next unread intent started for result, so each click must start
                // exactly one; otherwise the pairing of positions and intents shifts.
                ShadowActivity.IntentForResult next = shadowOf(grid).getNextStartedActivityForResult();
                assertEquals(ClockMethodSelectionActivity.REQUEST_CODE_ADD_CLOCK_ACTIVITY, next.requestCode);
                started.add(next.intent);
            }
        }
        // Of the 27 entries, only some are pinned by index: 0 to 4, 13, 18, and the eight timer
        // entries from 19 to 26.
        assertEquals(27, started.size());
        assertOpens(started.get(0), ClockAddEditActivity.class, ClockAddEditActivity.INTENT_ACTION_ADD_SOLAR_CLOCK);
        assertOpens(started.get(1), ClockAddEditActivity.class, ClockAddEditActivity.INTENT_ACTION_ADD_LUNAR_CLOCK);
        // A null action asserts that the entry starts its screen with no action set.
        assertOpens(started.get(2), ClockAddEditActivity.class, null);
        assertOpens(started.get(3), ClockAddCountDownActivity.class, null);
        assertOpens(started.get(4), SelectTemplateClocksActivity.class, null);
        assertEquals("qichuangnaozhong_kexueqichuangnaozhong",
                started.get(4).getStringExtra("SelectTemplateClocksActivity.KEY_PARENT_GROUP_ID"));
        assertOpens(started.get(13), SelectTemplateGroupActivity.class, null);
        assertEquals("xinwentoutiao", started.get(13).getStringExtra("SelectTemplateGroupActivity.KEY_PARENT_GROUP_ID"));
        assertOpens(started.get(18), ClockAddTemplateActivity.class, null);
        String[] timers = {"camera", "audio_record", "fake_sms", "fake_call", "offline", "bluetooth", "wifi", "mobile_connected"};
        // Entry 19 + i carries timers[i] as its timer-type extra; for example, 19 is camera and 26
        // is mobile_connected.
        for (int i = 0; i < timers.length; i++) {
            assertOpens(started.get(19 + i), ClockAddEditActivity.class, null);
            assertEquals(timers[i], started.get(19 + i).getStringExtra(ClockAddEditActivity.EXTRA_KEY_ADD_CLOCK_TIMER_TYPE));
        }

        // Every screen opens.
        for (Intent intent : started) {
            // Each screen goes through create, start and resume on its own intent; not finishing
            // means none closed itself straight away on the extras it got.
            Activity screen = Robolectric.buildActivity(intentClass(intent), intent).setup().get();
            assertTrue(intent.toString(), !screen.isFinishing());
        }

        // A cancelled add keeps the grid; a saved one closes it with OK.
        shadowOf(grid).receiveResult(started.get(26), Activity.RESULT_CANCELED, null);
        assertTrue(!grid.isFinishing());
        shadowOf(grid).receiveResult(started.get(26), Activity.RESULT_OK, null);
        assertTrue(grid.isFinishing());
        // The grid passes RESULT_OK on to whoever started it; the main screen's test relies on
        // that to reload its list.
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> intentClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Checks both class name and action; passing null for action asserts that the intent carries
     * no action.
     */
    private static void assertOpens(Intent intent, Class<?> screen, String action) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getAction());
    }
}
