/*
 * Checks how RestClockUtils reads server replies and remembers ids it has seen. Body fields are
 * read only when ack is 0, and the HTML page is built from title, subtitle, content and image
 * references. Each test starts with an empty cache, so the append test sees only its own ids.
 */
package com.callanix.talent.common.utils;

import static org.junit.Assert.assertEquals;

import com.callanix.talent.ClockTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestClockUtilsTest {

    @Before
    public void clearRestCache() throws Exception {
        ClockTestSupport.clearRestCache();
    }

    @Test
    public void readsBodyFieldsOnlyForAckZero() throws Exception {
        // org.json's lenient parser accepts the unquoted keys and single-quoted strings used in
        // these fixtures.
        JSONObject ok = new JSONObject("{ack:0, body:{id:'n17', notification:'今日要闻'}}");
        assertEquals("n17", RestClockUtils.getIdFromJson(ok));
        assertEquals("今日要闻", RestClockUtils.getNotificationFromJson(ok));
        // A non-zero ack, a missing body and a null object all give an empty string, never null.
        assertEquals("", RestClockUtils.getIdFromJson(new JSONObject("{ack:1, body:{id:'n17'}}")));
        assertEquals("", RestClockUtils.getIdFromJson(new JSONObject("{ack:0}")));
        assertEquals("", RestClockUtils.getIdFromJson(null));
    }

    @Test
    public void contentGetsTitleAndImages() throws Exception {
        JSONObject json = new JSONObject("{ack:0, body:{title:'A&B', subtitle:'s', content:'<p>x</p>[img1]',"
                + " images:[{ref:'[img1]', src:'http://h/p.png'}]}}");
        // The title is HTML-escaped (& becomes &amp;), and the [img1] marker in the content is
        // replaced by an img tag whose src comes from the images entry with the matching ref.
        assertEquals("<body style='padding: 10px 5px 0 5px;'><h3 style='padding:0;margin:0;'>A&amp;B</h3>"
                + "<span style='color:gray;padding-top:3px;' >s</span><p>x</p>"
                + "<img style='width:100%' src='http://h/p.png' alt='' /></body>", RestClockUtils.getContent(json));
        // a missing field gives nothing
        assertEquals("", RestClockUtils.getContent(new JSONObject("{ack:0, body:{content:'x'}}")));
    }

    @Test
    public void cachedIdsAreAppendedOnce() {
        // The cache is keyed by the MD5 string of a request address.
        String key = new StringToMD5("rest://clockapi.example/api/news/hot/17").getMD5String();
        assertEquals("", RestClockUtils.getCachedSkpids(key));
        RestClockUtils.setCached(key, "a");
        RestClockUtils.setCached(key, "b");
        RestClockUtils.setCached(key, "a");
        RestClockUtils.setCached(key, "");
        // The repeated "a" and the empty id are not stored again, so ids are comma-joined once
        // each in first-seen order.
        assertEquals("a,b", RestClockUtils.getCachedSkpids(key));
    }
}
