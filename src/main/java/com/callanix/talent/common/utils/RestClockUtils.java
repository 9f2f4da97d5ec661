/*
 * Reads fields out of JSON replies whose top-level "ack" is 0, turns $.body into an HTML page, and
 * keeps comma-joined id lists per key in a private SharedPreferences file. Each getter returns ""
 * for a null object, a non-zero or missing ack, or any missing or mistyped field, and logs the
 * JSONException. getContent calls generateImgTag once per image. setCached and getCachedSkpids
 * share one static preferences instance, which is opened when the class loads.
 */
package com.callanix.talent.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.callanix.talent.ZalveDorApp;
import com.umeng.common.Log;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestClockUtils {
    private static final String TAG = "RestClockUtils";
    /**
     * Opened during class initialisation, so ZalveDorApp.getContext() must already return a
     * context the first time any method here is called.
     */
    private static SharedPreferences mSharedPreferences = ZalveDorApp.getContext()
            .getSharedPreferences("rest_api_cached_ids",
                    Context.MODE_PRIVATE);

    /**
     * Returns $.body.id only when $.ack is 0. For example, {"ack":0,"body":{"id":"7"}} yields "7",
     * and {"ack":1} yields "".
     */
    public static String getIdFromJson(JSONObject json) {
        String result = "";
        if (json != null) {
            try {
                // getInt throws when ack is absent, and that case also ends in "".
                if (json.getInt("ack") == 0) {
                    JSONObject body = json.getJSONObject("body");
                    result = body.getString("id");
                }
            } catch (JSONException e) {
                Log.e(TAG, "Error when get $.body.id" + e);
            }
        }
        return result;
    }

    /**
     * Same pattern as getIdFromJson, but reads $.body.notification.
     */
    public static String getNotificationFromJson(JSONObject json) {
        String result = "";
        if (json != null) {
            try {
                if (json.getInt("ack") == 0) {
                    JSONObject body = json.getJSONObject("body");
                    result = body.getString("notification");
                }
            } catch (JSONException e) {
                Log.e(TAG, "Error when get $.body.notification" + e);
            }
        }
        return result;
    }

    /**
     * Requires content, title, subtitle and images all to be present. If any one is missing, the
     * JSONException is caught and "" is returned, even though content was readable.
     */
    public static String getContent(JSONObject json) {
        String result = "";
        if (json != null) {
            try {
                if (json.getInt("ack") == 0) {
                    JSONObject body = json.getJSONObject("body");
                    String content = body.getString("content");
                    String title = body.getString("title");
                    String subTitle = body.getString("subtitle");
                    JSONArray imageArr = body.getJSONArray("images");

                    // Each image's ref text is replaced everywhere in content by its img tag. An
                    // entry with an empty ref, or with an empty tag because src is empty, is
                    // skipped. A missing ref key throws and ends the whole method with "".
                    if (!StrUtils.isEmpty(content) && imageArr.length() > 0) {
                        for (int i = 0; i < imageArr.length(); i++) {
                            JSONObject image = imageArr.getJSONObject(i);
                            String ref = image.getString("ref");
                            String imageTag = generateImgTag(image);
                            if (!StrUtils.isEmpty(ref) && !StrUtils.isEmpty(imageTag)) {
                                content = content.replace(ref, imageTag);
                            }
                        }
                    }

                    // The heading and body wrapper are added only when both title and content are
                    // non-empty. Otherwise content is returned with only the image refs replaced.
                    if (!StrUtils.isEmpty(title) && !StrUtils.isEmpty(content)) {
                        String titleStr = "<h3 style='padding:0;margin:0;'>" + TextUtils.htmlEncode(title)
                                + "</h3>" + "<span style='color:gray;padding-top:3px;' >"
                                + TextUtils.htmlEncode(subTitle) + "</span>";
                        content = titleStr + content;
                        // Runs after the heading is prepended, so backslashes in the title or
                        // subtitle also become spaces; for example, a\b becomes "a b".
                        content = content.replace("\\", " ");

                        content = "<body style='padding: 10px 5px 0 5px;'>" + content
                                + "</body>";
                    }

                    // When title is empty, this is the bare fragment with no heading and no body
                    // tag.
                    result = content;
                }
            } catch (JSONException e) {
                Log.e(TAG, "Error when get $.body.content" + e);
            }
        }
        return result;
    }

    /**
     * Appends skpid to the comma-separated list under key unless it already equals one of the
     * entries. An empty skpid changes nothing. For example, stored "a,b" plus "c" gives "a,b,c",
     * while plus "b" leaves "a,b".
     */
    public static void setCached(String key, String skpid) {
        if (!StrUtils.isEmpty(skpid)) {
            String finalIds = mSharedPreferences.getString(key, "");
            if (StrUtils.isEmpty(finalIds)) {
                finalIds = finalIds + skpid;
            } else {
                // Entries are compared whole, so "ab" does not count as containing "a".
                String[] idsArr = finalIds.split(",");
                List<String> idsList = Arrays.asList(idsArr);
                if (!idsList.contains(skpid)) {
                    finalIds = finalIds + "," + skpid;
                }
            }

            // commit writes synchronously on the calling thread.
            mSharedPreferences.edit().putString(key, finalIds).commit();
        }
    }

    /**
     * Returns the raw comma-joined string, or "" when nothing was stored under key.
     */
    public static String getCachedSkpids(String key) {
        return mSharedPreferences.getString(key, "");
    }

    /**
     * Builds a full-width img tag with src and alt HTML-encoded; alt defaults to "" when absent.
     * Returns "" when src is empty, or when it is missing and the JSONException is logged.
     */
    private static String generateImgTag(JSONObject image) {
        String result = "";

        try {
            String src = image.getString("src");
            String alt = image.has("alt") ? image.getString("alt") : "";
            if (!StrUtils.isEmpty(src)) {
                result = "<img style='width:100%' src='" + TextUtils.htmlEncode(src) + "' alt='"
                        + TextUtils.htmlEncode(alt) + "' />";
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error when generate Img Tag" + e);
        }

        return result;
    }

}
