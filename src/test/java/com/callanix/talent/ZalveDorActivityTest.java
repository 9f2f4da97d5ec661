/*
 * Runs a first start end to end under Robolectric with the local test server running. It drives
 * the launcher until it finishes, then checks that it opens the main screen and starts the
 * notification, third-party check and reset services. It then builds the main activity from the
 * same intent and checks the list, the scheduled alarms and a rendered screenshot. The server is
 * stopped in finally, so a failed assertion leaves neither the server running nor the property
 * set.
 */
package com.callanix.talent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callanix.stub.ClockServer;
import com.callanix.talent.clock.MockClocks;
import com.callanix.talent.service.CheckThirdPartAppService;
import com.callanix.talent.service.ClockNotificationService;
import com.callanix.talent.service.ResetAllClocksService;
import com.callanix.talent.view.main.ZalveDorMainActivity;
import com.zalvedor.R;

import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The launcher runs the app's init and opens the main screen with the sample clocks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZalveDorActivityTest {

    @Test
    public void firstStartSeedsSampleClocksAndOpensMainScreen() throws Exception {
        ClockServer server = ClockTestSupport.startServer();
        try {
            final ZalveDorActivity launcher = Robolectric.buildActivity(ZalveDorActivity.class).setup().get();
            // Polls until the launcher calls finish, idling the main looper in between so its
            // posted steps can run.
            ClockTestSupport.waitUntil("the main screen", () -> launcher.isFinishing());
            Intent next = shadowOf(launcher).getNextStartedActivity();
            assertEquals(ZalveDorMainActivity.class.getName(), next.getComponent().getClassName());

            // The queue is drained once here, and the three lookups below all search this one
            // list.
            List<Intent> services = ClockTestSupport.startedServices();
            assertNotNull(ClockTestSupport.started(services, ClockNotificationService.class));
            assertNotNull(ClockTestSupport.started(services, CheckThirdPartAppService.class));
            assertEquals("no_alert_detect_appstart", ClockTestSupport.started(services, ResetAllClocksService.class)
                    .getStringExtra(ResetAllClocksService.INTENT_KEY_RESET_CLOCK_REASON));

            // The main activity is built from the launcher's own intent, the same one it started.
            ZalveDorMainActivity main = Robolectric.buildActivity(ZalveDorMainActivity.class, next).setup().get();
            ListView list = (ListView) main.findViewById(R.id.clocks_list_activity_sticky_list_header_listview);
            // The adapter count covers every sample clock. The title loop below reads only the
            // rows laid out as children, which is enough to find the three checked names.
            assertEquals(MockClocks.MOCK_CLOCKS_AMOUNT, list.getAdapter().getCount());
            Set<String> names = new HashSet<String>();
            for (int i = 0; i < list.getChildCount(); i++) {
                names.add(((TextView) list.getChildAt(i).findViewById(R.id.main_list_item_title)).getText().toString());
            }
            assertTrue(names.contains(MockClocks.DEFAULT_CLOCK_SLEEP_NAME));
            assertTrue(names.contains(MockClocks.DEFAULT_CLOCK_GET_UP_NAME_WEEKEND));
            assertTrue(names.contains(MockClocks.DEFAULT_CLOCK_FIRST_NEWS_NAME));
            // The samples are scheduled: the two enabled ones have alarms.
            assertEquals(2, shadowOf((android.app.AlarmManager) RuntimeEnvironment.getApplication()
                    .getSystemService(android.content.Context.ALARM_SERVICE)).getScheduledAlarms().size());

            View root = main.getWindow().getDecorView();
            // GraphicsMode NATIVE on the class makes this draw real pixels. The PNG is written to
            // target/main-screen.png and is never compared against anything.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            ClockTestSupport.stopServer(server);
        }
    }
}
