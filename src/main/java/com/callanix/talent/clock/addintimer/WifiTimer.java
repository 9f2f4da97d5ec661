package com.callanix.talent.clock.addintimer;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.callanix.talent.common.utils.MLog;
import com.zalvedor.R;

/**
 * Switches wifi on or off.
 */
public class WifiTimer extends SwitchTimer {

    @Override
    protected String getType() {
        return "wifi";
    }

    @Override
    protected int getNameResId() {
        return R.string.main_activity_add_clock_wifi;
    }

    @Override
    protected int getOnOperationResId() {
        return R.string.main_activity_add_clock_wifi_on;
    }

    @Override
    protected int getOffOperationResId() {
        return R.string.main_activity_add_clock_wifi_off;
    }

    @Override
    protected void setEnabled(Context context, boolean enabled) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(enabled);
        } catch (Exception e) {
            MLog.e("WifiTimer", "switch wifi failed", e);
        }
    }
}
