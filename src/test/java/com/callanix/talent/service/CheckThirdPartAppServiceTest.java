/*
 * Drives CheckThirdPartAppService synchronously: onHandleIntent is called on the test thread and
 * the main looper is drained. Robolectric's package, alarm and notification managers are then
 * inspected. APP is absent and a market is installed. A run stores a ThirdAppModel with the market
 * name and notice count, posts a notice when one is due, and schedules the next run at 09:00. The
 * tests fake the passing of days by rewriting the last-notice time through updateLastNoticeTime.
 */
package com.callanix.talent.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.model.ThirdAppModel;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class CheckThirdPartAppServiceTest {
    /**
     * The package the service looks for; the tests expect it not to be installed unless
     * install(APP) is called.
     */
    private static final String APP = "com.puntek.calculator";
    private static final String MARKET = "com.xiaomi.market";

    private Application mApp;
    private CheckThirdPartAppService mService;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The market must be registered before the service is set up and run, so that the first
        // run finds a market to record.
        install(MARKET);
        mService = Robolectric.setupService(CheckThirdPartAppService.class);
    }

    @Test
    public void missingAppIsNoticedThroughTheMarketOnItsSchedule() {
        // First run: the app is missing, so a model row is saved with zero notices, nothing is
        // posted, and the alarm is set for 09:00 tomorrow.
        runService(null);
        ThirdAppModel app = ThirdAppModel.getThirdAppModel(APP);
        assertEquals(MARKET, app.getMarketAppName());
        assertEquals(0, app.getNoticeTimes());
        assertEquals(0, notifications().size());
        ScheduledAlarm alarm = alarm();
        assertEquals(nineOClock(ClockDateTime.now(), 1), alarm.getTriggerAtMs());

        // A day later the alarm runs the service again and the notice comes.
        ThirdAppModel.updateLastNoticeTime(APP, MARKET, daysFromNow(-1), 0);
        // The last notice is backdated one day with zero notices so far. Rerunning with the
        // alarm's saved intent shows that the scheduled wake-up performs the same check.
        runService(shadowOf(alarm.operation).getSavedIntent());
        assertEquals(1, notifications().size());
        assertEquals(1, ThirdAppModel.getThirdAppModel(APP).getNoticeTimes());
        // After a notice the count becomes 1, and the next run moves to 09:00 three days from now.
        assertEquals(nineOClock(ClockDateTime.now(), 3), alarm().getTriggerAtMs());

        // Tapping it opens the app's page in that market.
        runService(shadowOf(notifications().get(0).contentIntent).getSavedIntent());
        // Running the notification's tap intent through the service starts a view intent for the
        // app's market page.
        Intent market = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + APP, market.getDataString());
        // The package is set so the page opens in the recorded market rather than in a chooser.
        assertEquals(MARKET, market.getPackage());
    }

    @Test
    public void noticeWaitsOneDayFirstThenThreeDaysOnEitherSideOfTheLastOne() {
        // Creates the model row that updateLastNoticeTime then rewrites for each case.
        runService(null);
        // {days from now of the last notice, notices so far, 1 when a notice is due}
        int[][] cases = { { 0, 0, 0 }, { 1, 0, 1 }, { -2, 1, 0 }, { -3, 1, 1 }, { 2, 1, 0 }, { 3, 1, 1 } };
        // Cases: with no notice yet, one day either way from the last notice makes one due; after
        // the first, three days are needed. For example {-2, 1, 0} is not due and expects 09:00 on
        // last + 3 days, which is tomorrow.
        for (int[] c : cases) {
            String name = "days " + c[0] + ", notices " + c[1];
            ClockDateTime last = daysFromNow(c[0]);
            ThirdAppModel.updateLastNoticeTime(APP, MARKET, last, c[1]);
            // Clears earlier notices so the size counts only what this run posted.
            notificationManager().cancelAll();
            runService(null);
            assertEquals(name, c[2], notifications().size());
            assertEquals(name, c[1] + c[2], ThirdAppModel.getThirdAppModel(APP).getNoticeTimes());
            long expected = c[2] == 1 ? nineOClock(ClockDateTime.now(), 3)
                    : nineOClock(last, c[1] == 0 ? 1 : 3);
            assertEquals(name, expected, alarm().getTriggerAtMs());
        }
    }

    @Test
    public void installedAppIsLeftAloneAndTheFirstMarketOfTheListIsUsed() {
        // With APP installed the service stores no model and schedules no alarm; the next
        // assertion relies on alarm() returning null.
        install(APP);
        runService(null);
        assertNull(ThirdAppModel.getThirdAppModel(APP));
        assertNull(alarm());

        shadowOf(mApp.getPackageManager()).deletePackage(APP);
        install("com.qihoo.appstore");
        runService(null);
        // With both markets installed, the new one is stored, so the service's own market list
        // puts it ahead of MARKET.
        assertEquals("com.qihoo.appstore", ThirdAppModel.getThirdAppModel(APP).getMarketAppName());
    }

    private void install(String packageName) {
        // A minimal PackageInfo with matching application info is enough for the shadow package
        // manager to report the package as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    /** Runs the service's work, then what it posted to the main thread. */
    private void runService(Intent intent) {
        // Calling onHandleIntent directly skips the worker thread, so the work finishes before
        // this line returns.
        mService.onHandleIntent(intent);
        // Draining the main looper runs anything the service posted there, such as notification or
        // activity calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ScheduledAlarm alarm() {
        // Returns the earliest pending alarm, or null when none is scheduled.
        return shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    private static ClockDateTime daysFromNow(int days) {
        ClockDateTime dateTime = ClockDateTime.now();
        dateTime.addDay(days);
        return dateTime;
    }

    /** 09:00 local time, plusDays after the day of dateTime. */
    private static long nineOClock(ClockDateTime dateTime, int plusDays) {
        // Uses the default zone and adds days before setting 09:00, so a dateTime at 23:30 with
        // plusDays 1 gives 09:00 on the next calendar day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime.getUTCTimeInMillis());
        calendar.add(Calendar.DAY_OF_MONTH, plusDays);
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
