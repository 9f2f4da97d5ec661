package com.callanix.talent.clock.addintimer;

import android.content.Context;

import com.callanix.talent.ZalveDorApp;
import com.zalvedor.R;

import java.util.ArrayList;

/**
 * A timer that switches something of the phone on or off, as its operation says.
 */
public abstract class SwitchTimer extends Addintimer {

    public static final String ACTION_ON = "on";
    public static final String ACTION_OFF = "off";

    @Override
    protected ArrayList<String> getActions() {
        ArrayList<String> actions = new ArrayList<String>();
        actions.add(ACTION_ON);
        actions.add(ACTION_OFF);
        return actions;
    }

    @Override
    public ArrayList<String> getOperations() {
        ArrayList<String> operations = new ArrayList<String>();
        operations.add(ZalveDorApp.getStringByResId(getOnOperationResId()));
        operations.add(ZalveDorApp.getStringByResId(getOffOperationResId()));
        return operations;
    }

    protected abstract int getOnOperationResId();

    protected abstract int getOffOperationResId();

    protected abstract void setEnabled(Context context, boolean enabled);

    /**
     * A switch usually goes with the day, so it repeats every day.
     */
    @Override
    public String getCycleType() {
        return ZalveDorApp.getStringByResId(R.string.clock_period_once_every_day);
    }

    @Override
    public void runAction(Context context) {
        setEnabled(context, ACTION_ON.equals(getAction()));
    }
}
