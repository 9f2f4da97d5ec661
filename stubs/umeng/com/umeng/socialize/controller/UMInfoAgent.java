// Stand-in for Umeng's social SDK (not served by any registry): keeps which platforms are authorised (none until a test's setOauthed), the status answers carry, and the last share sent.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMInfoAgent {
    /** Status of every answer until setResponseStatus sets another: a failure. */
    public static final int STATUS_FAILED = 500;
    public static final int STATUS_OK = 200;

    private static final String PREFS_NAME = "umeng_socialize_stand_in";
    private static final String KEY_OAUTH = "oauth_";
    private static final String KEY_STATUS = "status";
    private static final String KEY_SENT_SHARE = "sent_share";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isOauthed(Context context, SHARE_MEDIA platform) {
        return prefs(context).getBoolean(KEY_OAUTH + platform.name(), false);
    }

    public static void removeOauth(Context context, SHARE_MEDIA platform) {
        prefs(context).edit().remove(KEY_OAUTH + platform.name()).commit();
    }

    /** The stand-in's only way to authorise a platform (a test calls it). */
    public static void setOauthed(Context context, SHARE_MEDIA platform) {
        prefs(context).edit().putBoolean(KEY_OAUTH + platform.name(), true).commit();
    }

    /** Sets the status that shares, follows and user look-ups answer with from now on. */
    public static void setResponseStatus(Context context, int status) {
        prefs(context).edit().putInt(KEY_STATUS, status).commit();
    }

    static int getResponseStatus(Context context) {
        return prefs(context).getInt(KEY_STATUS, STATUS_FAILED);
    }

    static void setSentShare(Context context, String content) {
        prefs(context).edit().putString(KEY_SENT_SHARE, content).commit();
    }

    /** The text of the last share answered with success, or null if none was. */
    public static String getSentShare(Context context) {
        return prefs(context).getString(KEY_SENT_SHARE, null);
    }
}
