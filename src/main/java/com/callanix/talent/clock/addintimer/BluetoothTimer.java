package com.callanix.talent.clock.addintimer;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.callanix.talent.common.utils.MLog;
import com.zalvedor.R;

/**
 * Switches bluetooth on or off; a phone without bluetooth is left alone.
 */
public class BluetoothTimer extends SwitchTimer {

    @Override
    protected String getType() {
        return "bluetooth";
    }

    @Override
    protected int getNameResId() {
        return R.string.main_activity_add_clock_bluetooth;
    }

    @Override
    protected int getOnOperationResId() {
        return R.string.main_activity_add_clock_bluetooth_on;
    }

    @Override
    protected int getOffOperationResId() {
        return R.string.main_activity_add_clock_bluetooth_off;
    }

    @Override
    protected void setEnabled(Context context, boolean enabled) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                return;
            }
            if (enabled) {
                adapter.enable();
            } else {
                adapter.disable();
            }
        } catch (Exception e) {
            MLog.e("BluetoothTimer", "switch bluetooth failed", e);
        }
    }
}
