/*
 * Puts one instance of the clock widget on a shadow AppWidgetManager and follows it through the
 * life of a single clock: none, added, disabled, re-enabled and deleted. After each step it checks
 * the title and time fields. It then clicks the widget's two add buttons and checks that the
 * screens they start carry the from-widget flag. The shadow manager and widget id are kept in
 * fields so the helpers can reread the widget's current views after every change.
 */
package com.callanix.talent.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.clock.entity.ClockCycleType;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.service.NotificationUtils;
import com.callanix.talent.view.add.ClockAddEditActivity;
import com.callanix.talent.view.add.template.SelectTemplateClocksActivity;
import com.zalvedor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class ClockWidgetProviderTest {

    private ShadowAppWidgetManager mWidgets;
    private int mWidgetId;

    @Test
    public void widgetFollowsTheNextClockAndItsButtonsOpenTheAddScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName provider = new ComponentName(app, ClockWidgetProvider.class);
        // The manifest's receiver must point its appwidget-provider meta-data at widget_small,
        // while the layout rendered below is widget_layout, created directly.
        assertEquals(R.xml.widget_small, app.getPackageManager()
                .getReceiverInfo(provider, PackageManager.GET_META_DATA)
                .metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        mWidgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget inflates the layout and runs the provider's update, so the first read
        // already shows the no-clock text.
        mWidgetId = mWidgets.createWidget(ClockWidgetProvider.class, R.layout.widget_layout);
        assertEquals("没有下一个闹钟", text(R.id.widget_clock_item_detail_title));

        // Added as the add screen does: saved, then the notification refreshed.
        ClockDateTime time = ClockDateTime.now();
        time.addHour(3);
        Clock clock = new Clock();
        clock.setClockName("喝水");
        clock.setCycleType(ClockCycleType.getNoRepeatCycleType());
        clock.setClockTime(time);
        clock.setClockEnabled(true);
        ClocksManager.getInstance().addClock(app, clock, false, true);
        // The fields are read only after this refresh, as the add screen leaves things, so this
        // step checks the widget after both calls.
        NotificationUtils.refreshNotification();
        assertEquals("喝水", text(R.id.widget_clock_item_detail_title));
        // Hour and minute are separate fields formatted from the same time; a clock at 15:07 would
        // show 15 and 07.
        assertEquals(time.toLocalString("HH"), text(R.id.widget_clock_item_detail_hour));
        assertEquals(time.toLocalString("mm"), text(R.id.widget_clock_item_detail_minute));

        clock = ClocksManager.getInstance().getNextEnabledClock();
        // Disable, enable and delete go through ClocksManager alone, with no refresh call, and the
        // widget must follow each one.
        ClocksManager.getInstance().disableClock(app, clock);
        assertEquals("没有下一个闹钟", text(R.id.widget_clock_item_detail_title));
        ClocksManager.getInstance().enableClock(app, clock);
        assertEquals("喝水", text(R.id.widget_clock_item_detail_title));
        ClocksManager.getInstance().deleteClock(app, clock);
        assertEquals("没有下一个闹钟", text(R.id.widget_clock_item_detail_title));

        assertOpens(app, R.id.widget_clock_title_bar_add_button, ClockAddEditActivity.class);
        assertOpens(app, R.id.widget_add_recommend_clock_button, SelectTemplateClocksActivity.class);
    }

    private void assertOpens(Application app, int buttonId, Class<?> screen) {
        // The click lands on the rendered widget view, and the activity it starts is recorded on
        // the application.
        mWidgets.getViewFor(mWidgetId).findViewById(buttonId).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // With false as the default, a missing extra fails the check.
        assertTrue(intent.getBooleanExtra(WidgetRefreshUtils.INTENT_KEY_START_SCREEN_FROM_WIDGET, false));
    }

    private String text(int id) {
        return ((TextView) mWidgets.getViewFor(mWidgetId).findViewById(id)).getText().toString();
    }
}
