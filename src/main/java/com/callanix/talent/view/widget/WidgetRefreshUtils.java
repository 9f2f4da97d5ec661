/*
 * Fills the widget layout with the next enabled clock and two launch buttons, then pushes it to
 * the placed widgets. buildViews does the work and is shared with ClockWidgetProvider's onUpdate.
 * refreshWidget looks up every widget id of that provider through the application context and
 * applies the same views to all of them.
 */
package com.callanix.talent.view.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.datetime.ClockDateTime;
import com.callanix.talent.view.add.ClockAddEditActivity;
import com.callanix.talent.view.add.template.SelectTemplateClocksActivity;
import com.zalvedor.R;

/**
 * Builds the home-screen widget's views and pushes them to every placed widget.
 */
public class WidgetRefreshUtils {

	/**
	 * Extra set to true on both button intents to mark a start from the widget.
	 */
	public static final String INTENT_KEY_START_SCREEN_FROM_WIDGET = "com.callanix.talent.view.widget.INTENT_KEY_START_SCREEN_FROM_WIDGET";

	/** the template group the recommend button opens */
	private static final String RECOMMEND_TEMPLATE_GROUP_ID = "qichuangnaozhong_kexueqichuangnaozhong";

	public static void refreshWidget() {
		// Uses the application context, so callers need neither an activity nor the provider's
		// context.
		Context context = ZalveDorApp.getContext();
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,
				ClockWidgetProvider.class));
		// No widget on the home screen: nothing to refresh.
		if (appWidgetIds == null || appWidgetIds.length == 0) {
			return;
		}
		appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context));
	}

	static RemoteViews buildViews(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

		Clock nextClock = ClocksManager.getInstance().getNextEnabledClock();
		// With no enabled clock, the hour and minute show dashes and the title shows a fixed
		// message.
		if (nextClock == null) {
			views.setTextViewText(R.id.widget_clock_item_detail_hour, "--");
			views.setTextViewText(R.id.widget_clock_item_detail_minute, "--");
			views.setTextViewText(R.id.widget_clock_item_detail_title, "没有下一个闹钟");
		} else {
			ClockDateTime alertTime = nextClock.getClockAlertTime();
			views.setTextViewText(R.id.widget_clock_item_detail_hour, alertTime.toLocalString("HH"));
			views.setTextViewText(R.id.widget_clock_item_detail_minute, alertTime.toLocalString("mm"));
			views.setTextViewText(R.id.widget_clock_item_detail_title, nextClock.getClockName());
		}

		// FLAG_ACTIVITY_NEW_TASK is required because a widget starts activities from outside any
		// task.
		Intent addIntent = new Intent(context, ClockAddEditActivity.class);
		addIntent.setAction(ClockAddEditActivity.INTENT_ACTION_ADD_SOLAR_CLOCK);
		addIntent.putExtra(INTENT_KEY_START_SCREEN_FROM_WIDGET, true);
		addIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT makes a rebuild replace the extras of an existing matching
		// PendingIntent instead of keeping the old ones.
		views.setOnClickPendingIntent(R.id.widget_clock_title_bar_add_button, PendingIntent
				.getActivity(context, 0, addIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		Intent recommendIntent = new Intent(context, SelectTemplateClocksActivity.class);
		recommendIntent.putExtra(SelectTemplateClocksActivity.KEY_PARENT_GROUP_ID,
				RECOMMEND_TEMPLATE_GROUP_ID);
		// This extra uses a literal key, unlike the class constants used for the other extras.
		recommendIntent.putExtra("INTENT_KEY_IS_OPEN_WAKEUP_CLOCK_GROUP", true);
		recommendIntent.putExtra(INTENT_KEY_START_SCREEN_FROM_WIDGET, true);
		recommendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 1 here and 0 above keep the two buttons' PendingIntents apart.
		views.setOnClickPendingIntent(R.id.widget_add_recommend_clock_button, PendingIntent
				.getActivity(context, 1, recommendIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		return views;
	}
}
