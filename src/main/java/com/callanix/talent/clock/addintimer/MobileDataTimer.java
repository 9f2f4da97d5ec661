package com.callanix.talent.clock.addintimer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.callanix.talent.common.utils.MLog;
import com.zalvedor.R;

import java.lang.reflect.Method;

/**
 * Switches mobile data on or off through ConnectivityManager's hidden setMobileDataEnabled; where
 * the system no longer has it, through the "mobile_data" global setting.
 */
public class MobileDataTimer extends SwitchTimer {

    @Override
    protected String getType() {
        return "mobile_connected";
    }

    @Override
    protected int getNameResId() {
        return R.string.main_activity_add_clock_mobile_data;
    }

    @Override
    protected int getOnOperationResId() {
        return R.string.main_activity_add_clock_mobile_data_on;
    }

    @Override
    protected int getOffOperationResId() {
        return R.string.main_activity_add_clock_mobile_data_off;
    }

    @Override
    protected void setEnabled(Context context, boolean enabled) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Method method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
            method.setAccessible(true);
            method.invoke(connectivityManager, enabled);
        } catch (Exception e) {
            try {
                Settings.Global.putInt(context.getContentResolver(), "mobile_data", enabled ? 1 : 0);
            } catch (Exception ex) {
                MLog.e("MobileDataTimer", "switch mobile data failed", ex);
            }
        }
    }
}
