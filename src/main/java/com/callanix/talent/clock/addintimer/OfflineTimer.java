package com.callanix.talent.clock.addintimer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.callanix.talent.common.utils.MLog;
import com.zalvedor.R;

/**
 * Switches airplane mode on or off: writes the setting, then tells the system it changed.
 */
public class OfflineTimer extends SwitchTimer {

    @Override
    protected String getType() {
        return "offline";
    }

    @Override
    protected int getNameResId() {
        return R.string.main_activity_add_clock_offline;
    }

    @Override
    protected int getOnOperationResId() {
        return R.string.main_activity_add_clock_offline_on;
    }

    @Override
    protected int getOffOperationResId() {
        return R.string.main_activity_add_clock_offline_off;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void setEnabled(Context context, boolean enabled) {
        try {
            ContentResolver resolver = context.getContentResolver();
            // From 4.2 on the setting moved to Settings.Global.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Settings.Global.putInt(resolver, Settings.Global.AIRPLANE_MODE_ON, enabled ? 1 : 0);
            } else {
                Settings.System.putInt(resolver, Settings.System.AIRPLANE_MODE_ON, enabled ? 1 : 0);
            }
            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intent.putExtra("state", enabled);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            MLog.e("OfflineTimer", "switch airplane mode failed", e);
        }
    }
}
