/*
 * Answers the system's widget update by building the views once with
 * WidgetRefreshUtils.buildViews. The same views are then applied to every widget id passed in.
 */
package com.callanix.talent.view.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The home-screen widget with the next enabled clock. Between system updates it is refreshed
 * with the notification bar (WidgetRefreshUtils.refreshWidget).
 */
public class ClockWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		appWidgetManager.updateAppWidget(appWidgetIds, WidgetRefreshUtils.buildViews(context));
	}
}
