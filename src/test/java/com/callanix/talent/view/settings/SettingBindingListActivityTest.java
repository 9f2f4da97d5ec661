/*
 * Covers the binding list in three states set on UMInfoAgent before the screen is built: nothing
 * authorised, Tencent authorised, and Douban authorised with no active network. Every button check
 * redraws its row through the adapter. As a result, each check shows the stored state at that
 * moment rather than a view captured before the click.
 */
package com.callanix.talent.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.callanix.talent.view.control.CommonOffOnButton;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMInfoAgent;
import com.zalvedor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Account binding: rows Sina, Tencent, Renren, Douban. */
@RunWith(RobolectricTestRunner.class)
public class SettingBindingListActivityTest {
    /**
     * Taken when JUnit makes the test instance, which it does for each test method.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    private static ListView list(SettingBindingListActivity activity) {
        return (ListView) activity.findViewById(R.id.setting_binding_list_view);
    }

    /** The on/off button of a row as the list draws it now. */
    private static CommonOffOnButton button(SettingBindingListActivity activity, int position) {
        ListView list = list(activity);
        // A null convertView makes the adapter build a fresh row, so the button state comes from
        // its current data rather than from what was drawn earlier.
        return (CommonOffOnButton) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.setting_binding_list_item_binding_button);
    }

    @Test
    public void bindingFailsWhenTheStandInAuthorisesNoOne() {
        SettingBindingListActivity binding = Robolectric.setupActivity(SettingBindingListActivity.class);
        assertFalse(button(binding, 0).isCurrentStatusOn());

        // Tapping Sina's row starts authorisation, and with no one authorised it ends in a toast
        // that begins with a fixed failure text.
        list(binding).performItemClick(null, 0, 0);

        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("授权失败"));
        assertFalse(UMInfoAgent.isOauthed(mApp, SHARE_MEDIA.SINA));
        assertFalse(button(binding, 0).isCurrentStatusOn());

        // A failed or cancelled result handed to the screen leaves the row unbound too.
        binding.doOauthVerify(SHARE_MEDIA.SINA, false);
        assertFalse(button(binding, 0).isCurrentStatusOn());
    }

    @Test
    public void unbindingAnAuthorisedPlatformTurnsItsSwitchOff() {
        UMInfoAgent.setOauthed(mApp, SHARE_MEDIA.TENCENT);
        SettingBindingListActivity binding = Robolectric.setupActivity(SettingBindingListActivity.class);
        CommonOffOnButton tencent = button(binding, 1);
        assertTrue(tencent.isCurrentStatusOn());

        // The button is clicked rather than the row; for an authorised platform this unbinds it.
        tencent.performClick();

        assertFalse(UMInfoAgent.isOauthed(mApp, SHARE_MEDIA.TENCENT));
        assertFalse(button(binding, 1).isCurrentStatusOn());
    }

    @Test
    public void withoutANetworkNothingIsUnbound() {
        UMInfoAgent.setOauthed(mApp, SHARE_MEDIA.DOUBAN);
        // A null active network means the screen finds no connection.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SettingBindingListActivity binding = Robolectric.setupActivity(SettingBindingListActivity.class);

        // Position 3 is Douban; the tap must stop at the network check, leaving the account
        // authorised and its switch on.
        list(binding).performItemClick(null, 3, 3);

        assertEquals(binding.getString(R.string.setting_binding_network_unavailable), ShadowToast.getTextOfLatestToast());
        assertTrue(UMInfoAgent.isOauthed(mApp, SHARE_MEDIA.DOUBAN));
        assertTrue(button(binding, 3).isCurrentStatusOn());
    }
}
