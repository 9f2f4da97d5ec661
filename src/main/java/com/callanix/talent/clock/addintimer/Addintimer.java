package com.callanix.talent.clock.addintimer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.addintimer.form.Field;
import com.callanix.talent.clock.entity.ClockNotificationMode;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.common.utils.StrUtils;
import com.zalvedor.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * A timer clock: a task (wifi on, a fake call, a photo, ...) that runs when its clock goes off.
 * Each type has its own actions, shown to the user as operation names, and a form of fields.
 * <p>
 * The clock keeps the timer as its action, in the protocol
 * "addintimer:TYPE:ACTION:VALUE1:VALUE2..." where each field value is URL-encoded.
 */
public abstract class Addintimer {

    public static final String PROTOCOL_PREFIX = "addintimer:";
    private static final String PROTOCOL_DIVIDER = ":";
    private static final String PROTOCOL_CHARSET = "UTF-8";

    protected String mAction;
    protected ArrayList<Field> mFields = new ArrayList<Field>();

    /**
     * The timer of the grid's type name (e.g. "wifi"), or null for none.
     */
    public static Addintimer getAddintimer(String type) {
        if ("camera".equals(type)) {
            return new CameraTimer();
        } else if ("audio_record".equals(type)) {
            return new AudioRecordTimer();
        } else if ("fake_sms".equals(type)) {
            return new FakeSmsTimer();
        } else if ("fake_call".equals(type)) {
            return new FakeCallTimer();
        } else if ("offline".equals(type)) {
            return new OfflineTimer();
        } else if ("bluetooth".equals(type)) {
            return new BluetoothTimer();
        } else if ("wifi".equals(type)) {
            return new WifiTimer();
        } else if ("mobile_connected".equals(type)) {
            return new MobileDataTimer();
        }
        return null;
    }

    /**
     * Rebuilds the timer a clock's action stores. Gives null for an action that is no timer
     * protocol: another kind of action, an unknown type or action, or a wrong number of values.
     */
    public static Addintimer getAddintimerByPro(String protocol) {
        if (StrUtils.isEmpty(protocol) || !protocol.startsWith(PROTOCOL_PREFIX)) {
            return null;
        }
        String[] parts = protocol.substring(PROTOCOL_PREFIX.length()).split(PROTOCOL_DIVIDER, -1);
        if (parts.length < 2) {
            return null;
        }
        Addintimer addintimer = getAddintimer(parts[0]);
        if (addintimer == null || !addintimer.getActions().contains(parts[1])
                || parts.length != addintimer.mFields.size() + 2) {
            return null;
        }
        addintimer.mAction = parts[1];
        try {
            for (int i = 0; i < addintimer.mFields.size(); i++) {
                addintimer.mFields.get(i).value = URLDecoder.decode(parts[i + 2], PROTOCOL_CHARSET);
            }
        } catch (Exception e) {
            return null;
        }
        return addintimer;
    }

    public String toProtocol() {
        StringBuffer sb = new StringBuffer(PROTOCOL_PREFIX);
        sb.append(getType()).append(PROTOCOL_DIVIDER).append(getAction());
        for (Field field : mFields) {
            sb.append(PROTOCOL_DIVIDER);
            try {
                sb.append(URLEncoder.encode(field.getValue(), PROTOCOL_CHARSET));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always there
            }
        }
        return sb.toString();
    }

    /**
     * The grid's type name, the first part of the protocol.
     */
    protected abstract String getType();

    /**
     * The action keys, in the order of getOperations; the first one is the default.
     */
    protected abstract ArrayList<String> getActions();

    /**
     * The operation names shown to the user, one per action; they become the clock's name.
     */
    public abstract ArrayList<String> getOperations();

    /**
     * The string resource of the timer's name (title bar and statistics).
     */
    protected abstract int getNameResId();

    public abstract void runAction(Context context);

    public String getAction() {
        if (mAction == null) {
            mAction = getActions().get(0);
        }
        return mAction;
    }

    /**
     * Takes the action of the given operation name; an unknown name leaves the action unchanged.
     */
    public void setActionByOP(String operation) {
        int index = getOperations().indexOf(operation);
        if (index >= 0) {
            mAction = getActions().get(index);
        }
    }

    public String getOperationByAction(String action) {
        int index = getActions().indexOf(action);
        if (index < 0) {
            return null;
        }
        return getOperations().get(index);
    }

    public void render(LinearLayout layout, Activity activity) {
        layout.removeAllViews();
        for (Field field : mFields) {
            layout.addView(field.getView(activity));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Field field : mFields) {
            field.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * True when every field has a value; otherwise a toast names the first empty one.
     */
    public boolean isValidated() {
        for (Field field : mFields) {
            if (!field.isValidated()) {
                Context context = ZalveDorApp.getContext();
                Toast.makeText(context, context.getString(R.string.addintimer_field_please_set, field.label),
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * A new timer clock goes off ten minutes from now.
     */
    public ClockDateTime getClockTime() {
        ClockDateTime clockTime = ClockDateTime.now();
        clockTime.addMinutes(10);
        return clockTime;
    }

    public String getCycleType() {
        return ZalveDorApp.getStringByResId(R.string.clock_period_no_repeat);
    }

    public float getSoundVolume() {
        return 0.0F;
    }

    public boolean isSoundCrescendo() {
        return false;
    }

    /**
     * Timers run without a ringing screen: the task runs and a notification tells it is done.
     */
    public String getNotificationMode() {
        return ClockNotificationMode.getModeByString(ZalveDorApp.getStringByResId(R.string.clock_notification_mode_status_bar));
    }

    public String getTitleName() {
        return ZalveDorApp.getStringByResId(getNameResId());
    }

    public String getAddintimerName(Context context) {
        return context.getString(getNameResId());
    }

    /**
     * The text of the notification (or of the alert screen's button) once the task ran; null
     * lets the clock's name tell it.
     */
    public String getNotificationTitle() {
        return null;
    }

    /**
     * A silent timer's alert screen finishes its clock and closes at once.
     */
    public boolean isSilenceMode() {
        return false;
    }

    protected String getFieldValue(int index) {
        return mFields.get(index).getValue();
    }

    /**
     * A folder beside the app's clock sounds, e.g. for photos or recordings, made if missing.
     */
    protected static File getStorageDir(String name) {
        File dir = new File(new File(ZalveDorApp.DIR_CLOCK_SOUNDS).getParentFile(), name);
        dir.mkdirs();
        return dir;
    }
}
