package com.callanix.talent.clock.addintimer;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.addintimer.form.Field;
import com.callanix.talent.common.utils.DeviceManager;
import com.callanix.talent.common.utils.MLog;
import com.callanix.talent.common.utils.StrUtils;
import com.zalvedor.R;

import java.util.ArrayList;

/**
 * Puts a made-up SMS from (or to) a contact into the phone's inbox (or sent box); the clock's
 * notification shows it.
 */
public class FakeSmsTimer extends Addintimer {

    public static final String ACTION_RECEIVE = "receive";
    public static final String ACTION_SEND = "send";

    private static final int SMS_TYPE_INBOX = 1;
    private static final int SMS_TYPE_SENT = 2;

    public FakeSmsTimer() {
        mFields.add(new Field(Field.Types.Contacts, "",
                ZalveDorApp.getStringByResId(R.string.addintimer_fake_sms_contact_label),
                ZalveDorApp.getStringByResId(R.string.addintimer_fake_sms_contact_hint)));
        mFields.add(new Field(Field.Types.TextField, "",
                ZalveDorApp.getStringByResId(R.string.addintimer_fake_sms_content_label),
                ZalveDorApp.getStringByResId(R.string.addintimer_fake_sms_content_hint)));
    }

    @Override
    protected String getType() {
        return "fake_sms";
    }

    @Override
    protected ArrayList<String> getActions() {
        ArrayList<String> actions = new ArrayList<String>();
        actions.add(ACTION_RECEIVE);
        actions.add(ACTION_SEND);
        return actions;
    }

    @Override
    public ArrayList<String> getOperations() {
        ArrayList<String> operations = new ArrayList<String>();
        operations.add(ZalveDorApp.getStringByResId(R.string.main_activity_add_clock_open_fake_sms_receive));
        operations.add(ZalveDorApp.getStringByResId(R.string.main_activity_add_clock_open_fake_sms_send));
        return operations;
    }

    @Override
    protected int getNameResId() {
        return R.string.main_activity_add_clock_open_fake_sms;
    }

    @Override
    public String getNotificationTitle() {
        if (ACTION_SEND.equals(getAction())) {
            return ZalveDorApp.getContext().getString(R.string.addintimer_fake_sms_sent_title, getFieldValue(0), getFieldValue(1));
        }
        return getFieldValue(0) + ": " + getFieldValue(1);
    }

    @Override
    public void runAction(Context context) {
        String name = getFieldValue(0);
        String address = DeviceManager.getPhoneNumber(context, name);
        if (StrUtils.isEmpty(address)) {
            address = name;
        }
        boolean isReceived = ACTION_RECEIVE.equals(getAction());
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", getFieldValue(1));
        values.put("date", System.currentTimeMillis());
        values.put("read", 0);
        values.put("type", isReceived ? SMS_TYPE_INBOX : SMS_TYPE_SENT);
        try {
            context.getContentResolver().insert(Uri.parse(isReceived ? "content://sms/inbox" : "content://sms/sent"), values);
        } catch (Exception e) {
            MLog.e("FakeSmsTimer", "insert sms failed", e);
        }
    }
}
