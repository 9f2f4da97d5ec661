/*
 * Checks that the cycle picker answers with the chosen cycle's name and its days string. choose
 * opens the picker with the workday cycle selected and days "1-2-3-4-5", clicks the row whose text
 * matches the wanted cycle, and presses the title bar's right button. If the picker is still open,
 * it has started the weekday picker; choose drives that screen and hands its result back with
 * receiveResult. Either way, the picker must end with RESULT_OK and the cycle name under
 * "RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY". daysOf reduces this to the days extra, so one test can
 * compare every cycle.
 */
package com.callanix.talent.view.add;

import static com.callanix.talent.ClockTestSupport.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.callanix.talent.common.datetime.ClockDateTime;
import com.zalvedor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The cycle picker: each cycle comes back with its days string; several days go through the weekday picker. */
@RunWith(RobolectricTestRunner.class)
public class SetClockCycleTypeActivityTest {

    /**
     * The selected extra is always the workday string whatever cycle is wanted, so only the row
     * click below changes the selection; the days extra is passed through to the weekday picker
     * when that picker opens.
     */
    private static Intent choose(int cycleResId, String days) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetClockCycleTypeActivity.class);
        intent.putExtra(SetClockCycleTypeActivity.KEY_SET_CLOCK_CYCLE_SELECTED, str(R.string.clock_period_workday));
        intent.putExtra(SetClockCycleTypeActivity.KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE, days);
        SetClockCycleTypeActivity picker = Robolectric.buildActivity(SetClockCycleTypeActivity.class, intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.add_clock_content_list_activity_clock_listview);
        // Rows are matched by their text against the resource string, so the click lands on
        // whatever position the cycle has in the adapter.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (str(cycleResId).equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        picker.findViewById(R.id.title_bar_right_button).performClick();
        // A picker that has not finished is waiting on the weekday picker; the multiple-days cycle
        // takes this branch, since its expected "1-3-5" can only come from the unticking below.
        if (!picker.isFinishing()) {
            // Several days a week: the weekday picker answers first.
            ShadowActivity.IntentForResult daysPicker = shadowOf(picker).getNextStartedActivityForResult();
            // The weekday picker receives the incoming days unchanged, so it opens with Monday to
            // Friday ticked.
            assertEquals("1-2-3-4-5", daysPicker.intent.getStringExtra(SetClockCycleTypeActivity.KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE));
            SetAlertDaysOfCycleActivity weekdays = Robolectric.buildActivity(SetAlertDaysOfCycleActivity.class, daysPicker.intent).setup().get();
            ListView dayList = (ListView) weekdays.findViewById(R.id.add_clock_content_list_activity_clock_listview);
            // Monday to Friday are ticked; untick Tuesday and Thursday.
            dayList.performItemClick(null, 1, 1);
            dayList.performItemClick(null, 3, 3);
            weekdays.findViewById(R.id.title_bar_right_button).performClick();
            // Feeds the weekday picker's result code and intent to the cycle picker as the answer
            // to its own request, after which the cycle picker finishes.
            shadowOf(picker).receiveResult(daysPicker.intent, shadowOf(weekdays).getResultCode(), shadowOf(weekdays).getResultIntent());
        }
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(str(cycleResId), result.getStringExtra("RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY"));
        return result;
    }

    private static String daysOf(int cycleResId) {
        return choose(cycleResId, "1-2-3-4-5").getStringExtra(SetClockCycleTypeActivity.KEY_SET_CLOCK_CYCLE_DAYS_OF_CYCLE);
    }

    @Test
    public void eachCycleComesBackWithItsDays() {
        assertEquals("1-2-3-4-5", daysOf(R.string.clock_period_workday));
        assertEquals("6-7", daysOf(R.string.clock_period_weekend));
        assertEquals("1-2-3-4-5-6-7", daysOf(R.string.clock_period_once_every_day));
        // The weekly cycle stores a single Monday-based weekday number for today, compared here
        // with the value ClockDateTime gives at test time.
        assertEquals(String.valueOf(ClockDateTime.now().getLocalWeekBeginMonday()), daysOf(R.string.clock_period_once_every_week));
        // The monthly cycle and no-repeat come back with an empty days string, not null.
        assertEquals("", daysOf(R.string.clock_period_once_every_month));
        assertEquals("", daysOf(R.string.clock_period_no_repeat));
        assertEquals("1-3-5", daysOf(R.string.clock_period_mutiple_one_week));
    }
}
