/*
 * Checks the About screen in two states of the UMInfoAgent login data. The first test reads
 * versionName straight from the manifest file and compares the header with the formatted version
 * string. It then taps the website, mail and unbound Sina rows. The second test marks Sina as
 * authorised before the screen is built, then taps the Sina row under different response statuses,
 * reading the toast each time. Rows are tapped by position, so the ROW_ constants must match the
 * list's order.
 */
package com.callanix.talent.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMInfoAgent;
import com.zalvedor.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** About: version, follow on Sina Weibo, website, e-mail. */
@RunWith(RobolectricTestRunner.class)
public class SettingAboutActivityTest {
    private static final int ROW_SINA = 1, ROW_WEBSITE = 2, ROW_MAIL = 3; // row 0 is the version header

    private static void tap(SettingAboutActivity about, int position) {
        ListView list = (ListView) about.findViewById(R.id.setting_about_list_view);
        // The adapter's own id is passed with the position, and the main looper is then drained so
        // posted work, such as the toast or a started screen, has happened before the caller
        // checks.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last toast, shown with BaseActivity's own view. */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void aboutShowsTheVersionAndItsRowsDoWhatTheySay() throws Exception {
        SettingAboutActivity about = Robolectric.setupActivity(SettingAboutActivity.class);
        TextView version = (TextView) about.findViewById(R.id.setting_about_header_version);
        // The path is relative, so the test must run from the module's folder.
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
        // (?s) lets .* cross lines, and the greedy leading .* keeps the last versionName in the
        // file; if there is none, the whole file is returned and the assertion fails.
        String versionName = manifest.replaceAll("(?s).*android:versionName=\"([^\"]*)\".*", "$1");
        assertEquals(about.getString(R.string.setting_about_version, versionName), version.getText().toString());

        tap(about, ROW_WEBSITE);
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // Only the scheme is checked, so any http address passes.
        assertEquals("http", web.getData().getScheme());

        tap(about, ROW_MAIL);
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // Sina Weibo not bound: the user is told and sent to the binding screen.
        tap(about, ROW_SINA);
        assertEquals(about.getString(R.string.weibo_sinaweibo_unbinded), toast());
        assertEquals(SettingBindingListActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followAnswersWithTheSuccessOrFailureText() {
        Application app = RuntimeEnvironment.getApplication();
        UMInfoAgent.setOauthed(app, SHARE_MEDIA.SINA);
        SettingAboutActivity about = Robolectric.setupActivity(SettingAboutActivity.class);

        tap(about, ROW_SINA);
        // Authorised, and before any status is set, the follow reports failure and, unlike the
        // unbound case, starts no screen.
        assertEquals(about.getString(R.string.weibo_sinaweibo_fan_fail), toast());
        assertNull(shadowOf(about).getNextStartedActivity());

        // 5029 (already following) counts as a success, as 200 does.
        UMInfoAgent.setResponseStatus(app, 5029);
        tap(about, ROW_SINA);
        assertEquals(about.getString(R.string.weibo_sinaweibo_fan_success), toast());
        UMInfoAgent.setResponseStatus(app, UMInfoAgent.STATUS_OK);
        // Clears the success toast shown above so the next check cannot pass on it.
        ShadowToast.reset();
        tap(about, ROW_SINA);
        assertEquals(about.getString(R.string.weibo_sinaweibo_fan_success), toast());
    }
}
