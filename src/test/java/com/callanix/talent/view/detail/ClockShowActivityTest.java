package com.callanix.talent.view.detail;

import static com.callanix.talent.ClockTestSupport.clock;
import static com.callanix.talent.ClockTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.callanix.stub.ClockServer;
import com.callanix.talent.ClockTestSupport;
import com.callanix.talent.model.HistoryClock;
import com.zalvedor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The detail of a finished clock: a plain note as text, a rest:// note as HTML from the server. */
@RunWith(RobolectricTestRunner.class)
public class ClockShowActivityTest {

    @Before
    public void clearRestCache() throws Exception {
        // The rest cache holds which items were already shown, so clearing it keeps earlier tests
        // from changing which item loads.
        ClockTestSupport.clearRestCache();
    }

    private ClockShowActivity open(String note) {
        return open("读书", note);
    }

    private ClockShowActivity open(String name, String note) {
        // The history row is made from a no-repeat clock with offset -1, one that has already gone
        // off.
        HistoryClock history = new HistoryClock(clock(name, R.string.clock_period_no_repeat, "", -1, note));
        history.createOrUpdate();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClockShowActivity.class)
                .putExtra(ClockShowActivity.KEY_HISTORY_CLOCK_UU_ID, history.id);
        return Robolectric.buildActivity(ClockShowActivity.class, intent).setup().get();
    }

    @Test
    public void plainNoteIsShownAsText() {
        final TextView text = (TextView) open("第三章").findViewById(R.id.clock_note_textview);
        // The note is set after setup, so the test polls for it.
        waitUntil("the note", () -> "第三章".equals(text.getText().toString()));
        assertEquals(View.VISIBLE, text.getVisibility());
    }

    @Test
    public void weatherClockFillsItsWebNotesPlaceholders() {
        // The placeholders %province, %city and %area are each replaced with beijing before the
        // URL is loaded.
        final ShadowWebView web = shadowOf((WebView) open("天气闹钟", "http://weather.example/w?p=%province&c=%city&a=%area")
                .findViewById(R.id.clock_detail_activity_content_webview));
        waitUntil("the page", () -> web.getLastLoadedUrl() != null);
        assertEquals("http://weather.example/w?p=beijing&c=beijing&a=beijing", web.getLastLoadedUrl());
    }

    @Test
    public void restNoteShowsTheNextUnreadItemAsHtml() throws Exception {
        ClockServer server = ClockTestSupport.startServer();
        try {
            // HTML arrives through loadDataWithBaseURL, so the test polls that value and checks
            // its data text.
            final ShadowWebView first = shadowOf((WebView) open(ClockTestSupport.NEWS_NOTE)
                    .findViewById(R.id.clock_detail_activity_content_webview));
            waitUntil("the first item", () -> first.getLastLoadDataWithBaseURL() != null);
            assertTrue(first.getLastLoadDataWithBaseURL().data.contains("城市地铁新线路今晨开通运营"));

            // The shown id is remembered, so the next open asks for the item after it.
            final ShadowWebView second = shadowOf((WebView) open(ClockTestSupport.NEWS_NOTE)
                    .findViewById(R.id.clock_detail_activity_content_webview));
            waitUntil("the second item", () -> second.getLastLoadDataWithBaseURL() != null);
            assertTrue(second.getLastLoadDataWithBaseURL().data.contains("本周气温回升，周末晴好"));

            // Nothing left: the fetch-failed row; its retry loads again.
            ClockShowActivity third = open(ClockTestSupport.NEWS_NOTE);
            final View failed = third.findViewById(R.id.clock_detail_info_fetch_failed_layout);
            waitUntil("the failed row", () -> failed.getVisibility() == View.VISIBLE);
            // Clearing the cache forgets the shown items, so the retry starts again from the first
            // one.
            ClockTestSupport.clearRestCache();
            third.findViewById(R.id.clock_detail_info_fetch_again_button).performClick();
            final ShadowWebView retried = shadowOf((WebView) third.findViewById(R.id.clock_detail_activity_content_webview));
            waitUntil("the retried item", () -> retried.getLastLoadDataWithBaseURL() != null);
            assertTrue(retried.getLastLoadDataWithBaseURL().data.contains("城市地铁新线路今晨开通运营"));
        } finally {
            ClockTestSupport.stopServer(server);
        }
    }
}
