/*
 * Reads and writes the phone's contacts and call log through the content resolver. Both methods
 * catch and log every exception, so a missing permission or a provider error ends in an empty
 * number or no new row rather than a crash.
 */
package com.callanix.talent.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;

/**
 * The phone's own records: contacts' numbers and the call log.
 */
public class DeviceManager {

    private static final String LOG_TAG = "DeviceManager";

    /**
     * The first number of the contact with this display name, or "" when there is none.
     */
    public static String getPhoneNumber(Context context, String name) {
        if (StrUtils.isEmpty(name)) {
            return "";
        }
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        Cursor cursor = null;
        try {
            // Matches the display name exactly, passing it as a selection argument rather than
            // building it into the query. With several matches, the first row the provider returns
            // wins.
            cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " = ?", new String[]{ name }, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex finds NUMBER because the projection includes it.
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                return number == null ? "" : number;
            }
        } catch (Exception e) {
            MLog.e(LOG_TAG, "read contacts failed", e);
        } finally {
            // The cursor is closed on every path, including the early return.
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * Adds an incoming call from this number and name, made now, to the call log.
     */
    public static void insertCallLog(Context context, String number, String name) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.CACHED_NAME, name);
        // Recorded as a new incoming call of zero seconds at the current time.
        values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        values.put(CallLog.Calls.DATE, System.currentTimeMillis());
        values.put(CallLog.Calls.DURATION, 0);
        values.put(CallLog.Calls.NEW, 1);
        try {
            context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        } catch (Exception e) {
            MLog.e(LOG_TAG, "write call log failed", e);
        }
    }
}
