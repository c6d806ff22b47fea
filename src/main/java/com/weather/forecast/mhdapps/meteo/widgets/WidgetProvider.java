package com.weather.forecast.mhdapps.meteo.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.weather.forecast.mhdapps.meteo.R;

/**
 * Home-screen widget flipping through the saved places, one item each with its cached temperature
 * and icon (items from WidgetService). Tapping an item opens the app on that place:
 * KEY_HAS_WIDGET and KEY_LOCATION_WIDGET (the place's formatted address) come with the item's
 * fill-in intent.
 */
public class WidgetProvider extends AppWidgetProvider {

    protected int getLayoutId() {
        return R.layout.widget_weather;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Intent serviceIntent = new Intent(context, WidgetService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The data makes each widget's intent distinct, so each gets its own factory.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
            RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId());
            views.setRemoteAdapter(R.id.adapter_view_flipper, serviceIntent);

            // A fresh task, so MainActivity is created again and reads the widget extras.
            Intent openIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            views.setPendingIntentTemplate(R.id.adapter_view_flipper, PendingIntent.getActivity(context, appWidgetId,
                    openIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
