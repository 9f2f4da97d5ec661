/*
 * Shared helpers for the engine tests. They start a local ClockServer and point the app's server
 * property at it, clear RestClockUtils' cached preferences, and build and save clocks relative to
 * now. They also run the main looper until a condition holds and read the services started through
 * the Robolectric application. startServer and stopServer are meant to surround a test as a pair.
 * startedServices drains the queue, so each call sees only the starts since the previous call.
 */
package com.callanix.talent;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.callanix.stub.ClockServer;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.utils.NetworkUtils;
import com.callanix.talent.common.utils.RestClockUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the engine tests (not a test). */
public class ClockTestSupport {

    public static final String NEWS_NOTE = "rest://clockapi.example/api/news/hot/17";
    public static final String NEWS_1 = "今日头条：城市地铁新线路今晨开通运营";

    /** Starts the stand-in server and points the app at it. */
    public static ClockServer startServer() throws Exception {
        ClockServer server = ClockServer.start(0);
        System.setProperty(NetworkUtils.SERVER_PROPERTY, "127.0.0.1:" + server.port());
        return server;
    }

    public static void stopServer(ClockServer server) {
        System.clearProperty(NetworkUtils.SERVER_PROPERTY);
        server.stop();
    }

    /** RestClockUtils keeps the preferences of the first test's application: empties them. */
    public static void clearRestCache() throws Exception {
        // Reads the private static field by reflection. commit writes synchronously, so the next
        // test starts with empty preferences.
        java.lang.reflect.Field field = RestClockUtils.class.getDeclaredField("mSharedPreferences");
        field.setAccessible(true);
        ((SharedPreferences) field.get(null)).edit().clear().commit();
    }

    public static String str(int resId) {
        return ZalveDorApp.getStringByResId(resId);
    }

    /** A clock (not saved) at now + minutes, vibrating, snooze 5 minutes. */
    public static Clock clock(String name, int cycleResId, String days, int minutesFromNow, String note) {
        // A negative minutesFromNow gives a clock that is already past, which the boot tests use
        // for missed clocks.
        ClockDateTime time = ClockDateTime.now();
        time.addMinutes(minutesFromNow);
        // 5 * 60 * 1000 is the 300000 ms snooze. The group name, ringtone name and final mode
        // string are the same for every test clock.
        return new Clock(name, "默认闹钟组", true, str(cycleResId), days, time, 0, 0, 5 * 60 * 1000,
                "测试铃声", true, false, 0.67F, "", note, "持续", false);
    }

    /** Saves and schedules a clock the way the add screens do. */
    public static Clock add(Clock clock) {
        // Saves through ClocksManager with the Robolectric application as context, and returns the
        // same object so calls can be chained.
        ClocksManager.getInstance().addClock(RuntimeEnvironment.getApplication(), clock, false, true);
        return clock;
    }

    /** Runs the main looper until cond holds, while background threads do their part. */
    public static void waitUntil(String what, BooleanSupplier cond) {
        // Runs at most 1000 rounds of idling plus a 20 ms sleep, roughly 20 s, before failing. An
        // interrupt also ends the wait and fails.
        for (int i = 0; i < 1000; i++) {
            // Idling the main looper runs the tasks that background threads posted before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Every service started since the last call, in order. */
    public static List<Intent> startedServices() {
        List<Intent> list = new ArrayList<Intent>();
        Intent intent;
        // Each getNextStartedService call removes one intent, so the loop empties the queue.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            list.add(intent);
        }
        return list;
    }

    /** The first started service of that class, or null. */
    public static Intent started(List<Intent> intents, Class<?> serviceClass) {
        for (Intent intent : intents) {
            // Intents without a component are skipped. Matching uses the class name only, and only
            // the first match is returned.
            if (intent.getComponent() != null && serviceClass.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}
