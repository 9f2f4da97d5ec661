/*
 * Drives the wake-up challenge through saved clocks joined to one challenge type.
 * SocialClockTool.checkSocialClock records a win (false) or a later (true) in the per-clock
 * SocialClock row and in the SocialClockGroup totals, then builds a share text from those counts.
 * UMInfoAgent stands in for the sharing layer: setUp authorises Sina with an OK status, tests
 * change the status or the authorisation, and getSentShare shows the last text sent. A failed
 * share is queued as an alarm whose intent carries the text for a later retry.
 */
package com.callanix.talent.clock.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.callanix.talent.ClockTestSupport;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.model.SocialClock;
import com.callanix.talent.model.SocialClockGroup;
import com.callanix.talent.view.alert.ClockAlertActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMInfoAgent;
import com.zalvedor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The wake-up challenge: counts, share texts and the retry of a failed share. */
@RunWith(RobolectricTestRunner.class)
public class SocialClockToolTest {
    /**
     * Every clock and group in these tests uses this one challenge type, so group() always finds
     * the same row.
     */
    private static final String TYPE = "qichuang";

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // By default every share succeeds, and tests that need a failure or no authorisation
        // change this afterwards.
        UMInfoAgent.setOauthed(mApp, SHARE_MEDIA.SINA);
        UMInfoAgent.setResponseStatus(mApp, UMInfoAgent.STATUS_OK);
    }

    /** A saved clock, joined to the challenge (as the add screens join it) when join is set. */
    private Clock challenge(String groupTag, int minutesFromNow, boolean join) {
        // A negative minutesFromNow puts the clock's time in the past.
        ClockDateTime time = ClockDateTime.now();
        time.addMinutes(minutesFromNow);
        Clock clock = new Clock("起床", "默认闹钟组", true, ClockTestSupport.str(R.string.clock_period_no_repeat), "",
                time, 0, 0, 5 * 60 * 1000, "测试铃声", true, false, 0.67F, "", "", "持续", groupTag != null);
        if (groupTag != null) {
            clock.setFromSameGroupTag(groupTag);
        }
        clock.socialType = TYPE;
        // The clock is saved before it joins, and with join false it stays saved but outside the
        // challenge.
        clock.createOrUpdate();
        if (join) {
            SocialClockGroup.addSoicalClock(clock, TYPE);
        }
        return clock;
    }

    private SocialClockGroup group() {
        return SocialClockGroup.getSocialClockGroupByType(TYPE);
    }

    private String sent() {
        return UMInfoAgent.getSentShare(mApp);
    }

    @Test
    public void stoppingAChallengeAlertCountsAWinAndSharesIt() {
        Clock clock = challenge(null, -1, true);
        // The request-code extra is the clock id, which makes the alert screen load this clock.
        Intent intent = new Intent(mApp, ClockAlertActivity.class)
                .putExtra("KEY_CLOCK_BROADCAST_REQUEST_CODE", clock.getId());
        ClockAlertActivity alert = Robolectric.buildActivity(ClockAlertActivity.class, intent).setup().get();

        // Pressing stop on the alert counts as a win.
        alert.findViewById(R.id.clock_alert_activity_stop_clock_button_layout).performClick();

        // One win is counted on the clock row and one on the group, and the text calls it the
        // first win of one battle.
        assertEquals(1, SocialClock.getSocialClock(clock).success_count);
        assertEquals(1, group().successCount);
        assertTrue(sent(), sent().contains("至今1次作战中的第1个完胜"));
    }

    @Test
    public void aShareFailingForTheNetworkIsSentAgainByAlarm() throws Exception {
        Clock clock = challenge(null, -1, true);
        // Any status other than STATUS_OK makes the share fail.
        UMInfoAgent.setResponseStatus(mApp, -1);
        long before = System.currentTimeMillis();

        SocialClockTool.checkSocialClock(clock, true);

        assertEquals(1, group().failedCount);
        assertNull(sent());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm retry = alarms.getNextScheduledAlarm();
        assertNotNull(retry);
        // The retry is set about 20 minutes out, with one second allowed for the time between
        // taking before and scheduling.
        assertTrue(retry.getTriggerAtMs() >= before + 20 * 60 * 1000L - 1000);
        // The alarm's intent carries the whole share text in its "content" extra, so the retry
        // sends the text built now, not new counts.
        String content = shadowOf(retry.operation).getSavedIntent().getStringExtra("content");
        assertTrue(content, content.contains("偷懒了一小下"));

        // The network is back when the alarm goes off: SocialClockCheckReceiver sends it.
        UMInfoAgent.setResponseStatus(mApp, UMInfoAgent.STATUS_OK);
        // Firing the pending intent delivers it to its receiver, which runs once the main looper
        // is idled.
        retry.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(content, sent());
    }

    @Test
    public void theShareTextFollowsTheCounts() {
        Clock clock = challenge(null, -1, true);
        SocialClockTool.checkSocialClock(clock, false);
        // After one win the text reads as win 1 of 1 battle and ends with the account and link.
        assertTrue(sent(), sent().startsWith("我成功在今天的@示例官方账号 #起床大作战# 中完胜。这是至今1次作战中的第1个完胜！"));
        assertTrue(sent(), sent().endsWith(" @示例官方账号 http://clockapp.example/"));

        SocialClockTool.checkSocialClock(clock, true);
        SocialClockTool.checkSocialClock(clock, true);
        // With a win and two laters, there are 3 battles and 1 win.
        assertTrue(sent(), sent().contains("偷懒了一小下，没有拿到完胜。至今3次作战中，我完胜过1次。"));
        SocialClockTool.checkSocialClock(clock, true);
        // The fourth check is the third later out of 4 battles.
        assertTrue(sent(), sent().contains("这是4次以来，不光彩的第3次失败。"));
        SocialClockTool.checkSocialClock(clock, true);
        SocialClockTool.checkSocialClock(clock, true);
        assertTrue(sent(), sent().contains("不光彩的第5次失败。"));
        SocialClockTool.checkSocialClock(clock, true);
        // Six laters in a row after the win switch to a different opening line.
        assertTrue(sent(), sent().startsWith("#起床大作战# 这是已经我连续第 6 次被起床妖+被子魔羞辱。"));

        // After a win, a single later with more than five failures.
        SocialClockTool.checkSocialClock(clock, false);
        SocialClockTool.checkSocialClock(clock, true);
        // A win followed by one later makes 7 failures in all, which chooses the "fully defeated"
        // opening even though the run of laters is only one.
        assertTrue(sent(), sent().startsWith("我在 #起床大作战# 中被起床妖完全打败了"));
    }

    @Test
    public void continuousLatersAreCountedUntilAWin() {
        Clock clock = challenge(null, -1, true);
        SocialClockTool.checkSocialClock(clock, true);
        assertEquals(1, group().continuousLaterCount);
        // The group counts the first later, but the clock's own continuousLater flag is set only
        // from the second one in a row.
        assertFalse(SocialClock.getSocialClock(clock).continuousLater);
        SocialClockTool.checkSocialClock(clock, true);
        assertEquals(2, group().continuousLaterCount);
        assertTrue(SocialClock.getSocialClock(clock).continuousLater);
        SocialClockTool.checkSocialClock(clock, false);
        // A win resets only the run of laters, while failedCount and successCount keep growing.
        assertEquals(0, group().continuousLaterCount);
        assertEquals(2, group().failedCount);
        assertEquals(1, group().successCount);
    }

    @Test
    public void theClocksOfAGroupShareOneRowAndOnlyTheLastSnoozeCounts() {
        // A template group with its group switch on joins only its first clock.
        Clock first = challenge("group-1", -120, true);
        // This clock is later than first, so it is the last one of the group.
        Clock last = challenge("group-1", -60, false);

        SocialClockTool.checkSocialClock(first, true);
        // The count is read through last yet was recorded on first, which shows that the group's
        // clocks share one row.
        assertEquals(1, SocialClock.getSocialClock(last).failed_count);
        // A later on any clock but the last is recorded on the row only, so the group total stays
        // 0 and nothing is shared.
        assertEquals(0, group().failedCount);
        assertNull(sent());

        SocialClockTool.checkSocialClock(last, true);
        // The later on the last clock brings the shared row to 2 and counts once on the group.
        assertEquals(2, SocialClock.getSocialClock(first).failed_count);
        assertEquals(1, group().failedCount);
        assertNotNull(sent());

        // Without Sina authorised the counts go on but nothing is shared.
        UMInfoAgent.removeOauth(mApp, SHARE_MEDIA.SINA);
        String before = sent();
        SocialClockTool.checkSocialClock(first, false);
        // The win still counts without Sina authorisation, and the last sent text is unchanged.
        assertEquals(1, group().successCount);
        assertEquals(before, sent());
    }
}
