/*
 * Starts a view intent on a market-scheme URI built from a package name, so a market app opens
 * that package's page.
 */
package com.callanix.talent.common.entity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * An app a clock action opens.
 */
public class InstalledAppInfo {

    /**
     * Opens the app's page in the market app.
     */
    public static void downloadApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK is needed when the context is not an Activity, such as an application or
        // service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
