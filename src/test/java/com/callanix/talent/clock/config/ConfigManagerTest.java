/*
 * Checks the per-clock-type lists of add-screen settings that ConfigManager locks or hides, each
 * read by the type's display name from string resources, and how getConfigStr joins an array.
 */
package com.callanix.talent.clock.config;

import static com.callanix.talent.ClockTestSupport.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalvedor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings each clock type locks or hides on the add screen. */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    @Test
    public void listsOfEachClockType() {
        // The instance comes from getInstance, so every lookup below reads the same lists.
        ConfigManager config = ConfigManager.getInstance();
        String fakeCall = str(R.string.main_activity_add_clock_open_fake_call);
        String fakeSms = str(R.string.main_activity_add_clock_open_fake_sms);

        // Fake calls lock the ring and notification mode as well as the task, and hide the ring
        // too, so the ring sits in both lists.
        assertEquals("task,ring,nofification_mode", config.getUneditedConfig(fakeCall));
        assertEquals("ring,shake,crescendo,note", config.getHiddenConfig(fakeCall));
        assertEquals("task,nofification_mode", config.getUneditedConfig(fakeSms));
        assertEquals("shake,crescendo,note", config.getHiddenConfig(fakeSms));
        assertEquals("task", config.getUneditedConfig(str(R.string.main_activity_add_clock_open_web)));
        // A type can lock settings yet hide none, in which case the hidden list is null rather
        // than empty.
        assertNull(config.getHiddenConfig(str(R.string.main_activity_add_clock_open_web)));
        // A name with no entry gives null, not an empty string.
        assertNull(config.getUneditedConfig("闹钟"));

        // Both a null and an empty array give an empty string, and a single element comes back
        // with no separator added.
        assertEquals("", config.getConfigStr(null));
        assertEquals("", config.getConfigStr(new String[0]));
        assertEquals("a", config.getConfigStr(new String[] {"a"}));
    }
}
