/*
 * Drives the home-screen reminder list widget. onUpdate builds each widget's layout: the title
 * opens the main screen, ReminderWidgetRemoteViewsService fills the list, and a row click starts
 * the detail screen through a shared pending-intent template. Other code calls
 * sendRefreshBroadcast after reminders change. onReceive catches that update action and tells
 * every instance of this widget that its list data changed, which makes the list factory reload.
 */
package metu.mobi.aareminder.pro.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import metu.mobi.aareminder.pro.R;
import metu.mobi.aareminder.pro.main.ReminderDetailActivity;
import metu.mobi.aareminder.pro.main.ReminderMainActivity;

public class ReminderWidgetProvider extends AppWidgetProvider {

    public static void sendRefreshBroadcast(Context context) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The explicit component makes the broadcast reach only this provider.
        intent.setComponent(new ComponentName(context, ReminderWidgetProvider.class));
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                int appWidgetIds[] = mgr.getAppWidgetIds(new ComponentName(context, ReminderWidgetProvider.class));
                // This makes the list's factory run onDataSetChanged and rebuild its rows.
                mgr.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widgetListView);
            }
        }
        // The base class still routes the broadcast to the matching callback, such as onUpdate.
        super.onReceive(context, intent);
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.reminder_collection_widget);
            Intent appIntent = new Intent(context, ReminderMainActivity.class);
            PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, appIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.widgetTitleLabel, appPendingIntent);

            Intent intent = new Intent(context, ReminderWidgetRemoteViewsService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            remoteViews.setRemoteAdapter(R.id.widgetListView, intent);
            // The empty view shows while the factory's count is zero, which happens on any day
            // without reminders.
            remoteViews.setEmptyView(R.id.widgetListView, R.id.empty_view);

            Intent appIntentTem = new Intent(context, ReminderDetailActivity.class);
            // The parent stack makes Back from the detail screen go to its declared parent
            // activity. Each row's fill-in intent adds the reminder id to this template.
            PendingIntent appPendingIntentTemplate = TaskStackBuilder.create(context)
                    .addNextIntentWithParentStack(appIntentTem)
                    .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setPendingIntentTemplate(R.id.widgetListView, appPendingIntentTemplate);

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }

    }

}
