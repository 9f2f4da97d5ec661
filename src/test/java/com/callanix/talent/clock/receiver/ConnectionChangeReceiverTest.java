/*
 * Checks that one receiver for the connectivity-change action is declared in the manifest and is
 * ConnectionChangeReceiver, and that a broadcast sent through the application is delivered to that
 * receiver instance.
 */
package com.callanix.talent.clock.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest registers the receiver for network changes, and the broadcast reaches it. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionChangeReceiverTest {
    @Test
    public void connectivityBroadcastReachesTheManifestReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
        // The package manager answers from the manifest declarations, so this fails if the intent
        // filter is removed or duplicated.
        List<ResolveInfo> declared = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, declared.size());
        assertEquals(ConnectionChangeReceiver.class.getName(), declared.get(0).activityInfo.name);

        // Robolectric creates the manifest receivers as live instances, and the shadow lists those
        // that match the intent.
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(intent);
        assertEquals(1, receivers.size());
        assertEquals(ConnectionChangeReceiver.class, receivers.get(0).getClass());
        // A receiver holds the pending result of the broadcast it was handed.
        assertNull(receivers.get(0).getPendingResult());
        app.sendBroadcast(intent);
        // The broadcast is queued on the main looper, so it has to be idled before onReceive has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        // A non-null pending result after delivery shows this very instance received the
        // broadcast.
        assertNotNull(receivers.get(0).getPendingResult());
    }
}
