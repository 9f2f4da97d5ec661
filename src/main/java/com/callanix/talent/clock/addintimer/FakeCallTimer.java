package com.callanix.talent.clock.addintimer;

import android.content.Context;
import android.content.Intent;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.addintimer.form.Field;
import com.callanix.talent.clock.addintimer.view.FakeCallActivity;
import com.callanix.talent.clock.entity.ClockNotificationMode;
import com.zalvedor.R;

import java.util.ArrayList;

/**
 * Shows a made-up incoming call from a contact. The call screen rings by itself, so the clock's
 * own alert closes at once.
 */
public class FakeCallTimer extends Addintimer {

    public static final String ACTION_CALL = "call";

    public FakeCallTimer() {
        mFields.add(new Field(Field.Types.Contacts, "",
                ZalveDorApp.getStringByResId(R.string.addintimer_fake_call_contact_label),
                ZalveDorApp.getStringByResId(R.string.addintimer_fake_call_contact_hint)));
    }

    @Override
    protected String getType() {
        return "fake_call";
    }

    @Override
    protected ArrayList<String> getActions() {
        ArrayList<String> actions = new ArrayList<String>();
        actions.add(ACTION_CALL);
        return actions;
    }

    @Override
    public ArrayList<String> getOperations() {
        ArrayList<String> operations = new ArrayList<String>();
        operations.add(ZalveDorApp.getStringByResId(R.string.main_activity_add_clock_open_fake_call));
        return operations;
    }

    @Override
    protected int getNameResId() {
        return R.string.main_activity_add_clock_open_fake_call;
    }

    /**
     * Goes through the alert screen rather than a notification, which would give the call away.
     */
    @Override
    public String getNotificationMode() {
        return ClockNotificationMode.getModeByString(ZalveDorApp.getStringByResId(R.string.clock_notification_mode_ring));
    }

    @Override
    public boolean isSilenceMode() {
        return true;
    }

    @Override
    public void runAction(Context context) {
        Intent intent = new Intent(context, FakeCallActivity.class);
        intent.putExtra(FakeCallActivity.FAKE_CALL_NAME_KEY, getFieldValue(0));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
