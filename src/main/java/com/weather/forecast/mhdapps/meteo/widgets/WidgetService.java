/*
 * Supplies the rows of the widgets' flipper. onGetViewFactory hands the host a WidgetFactory,
 * whose onDataSetChanged copies the time-format preference and the saved places that have
 * coordinates into its own fields. getCount and getViewAt read only that copy, so a place added or
 * deleted in the app appears only after the next onDataSetChanged. getViewAt builds one row per
 * kept place from the weather cache and attaches a fill-in intent, which the provider's
 * pending-intent template completes into a launch of the app.
 */
package com.weather.forecast.mhdapps.meteo.widgets;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.database.ApplicationModules;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.models.location.Address;
import com.weather.forecast.mhdapps.meteo.models.weather.WeatherEntity;
import com.weather.forecast.mhdapps.meteo.service.NotificationService;
import com.weather.forecast.mhdapps.meteo.util.DateUtils;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Items of both widgets' AdapterViewFlipper: one per place with coordinates, showing its name,
 * local time, and the cached temperature and icon. Places, units and the time format are read
 * again on every notifyAppWidgetViewDataChanged.
 */
public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // A new factory on each call, built on the application context; the intent's widget id is
        // never read, so every widget's factory loads the same list.
        return new WidgetFactory(getApplicationContext());
    }

    static class WidgetFactory implements RemoteViewsFactory {

        private final Context context;
        private final List<Address> addresses = new ArrayList<>();
        /**
         * Set by onDataSetChanged and used in getViewAt to choose the 12-hour or 24-hour time
         * pattern.
         */
        private boolean is12HTimeFormat;

        WidgetFactory(Context context) {
            this.context = context;
        }

        /**
         * Nothing to prepare here: until onDataSetChanged fills the list, getCount returns 0.
         */
        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            // The flag is stored as text; parseBoolean yields true only for "true" in any letter
            // case, and false for null or any other value.
            is12HTimeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
            // Cleared first so that each refresh replaces the list instead of appending to it.
            addresses.clear();
            for (Address address : ApplicationModules.getAddressList(context)) {
                // Places without a geometry or location are dropped, because getViewAt
                // dereferences both to look up the cached weather.
                if (address.getGeometry() != null && address.getGeometry().getLocation() != null) {
                    addresses.add(address);
                }
            }
        }

        @Override
        public void onDestroy() {
            addresses.clear();
        }

        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // position runs from 0 to getCount() - 1 of the copy made by the last
            // onDataSetChanged.
            Address address = addresses.get(position);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.item_widget);
            views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
            WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(context,
                    address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            // The place's local time, or the device's without a forecast.
            int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
            // Without cached weather, the temperature and icon views keep whatever the item_widget
            // layout sets.
            if (weather != null) {
                double temperature = weather.getCurrently().getTemperature();
                views.setTextViewText(R.id.tv_temperature_widget, NotificationService.formatTemperature(context, temperature));
                views.setImageViewResource(R.id.iv_weather_widget, LockScreenPermissions.getIconResource(weather.getCurrently().getIcon()));
                try {
                    // The forecast's offset is hours as text, converted to milliseconds: "5.5"
                    // gives 5.5 * 3600000 = 19800000. Text that cannot be parsed keeps the device
                    // offset.
                    offset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
                } catch (NumberFormatException ignored) {
                }
            }
            // For 15:07, the pattern "hh:mm a" gives 03:07 PM and "HH:mm" gives 15:07.
            views.setTextViewText(R.id.tv_time_widget, DateUtils.formatCurrentTime(offset, is12HTimeFormat ? "hh:mm a" : "HH:mm"));

            Intent fillInIntent = new Intent();
            fillInIntent.putExtra("KEY_HAS_WIDGET", true);
            fillInIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // Set on the row's root view, so a tap anywhere on the item fills the provider's
            // template intent.
            views.setOnClickFillInIntent(R.id.ll_item_widget, fillInIntent);
            return views;
        }

        @Override
        public RemoteViews getLoadingView() {
            // null lets the host show its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Every row uses item_widget, so there is a single view type.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, so the host cannot match rows across a change in which
            // places are reordered.
            return false;
        }
    }
}
