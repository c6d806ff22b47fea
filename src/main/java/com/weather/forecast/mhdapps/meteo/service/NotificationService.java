/*
 * Shared base of the weather notifications. onStartCommand picks a place and shows the cached
 * forecast; the WeatherRequester callbacks then save and redraw. AlarmService overrides the
 * showNotification and getRequestType hooks. The chosen place stays in address between
 * onStartCommand and the callbacks, so a fresh forecast is saved under the coordinates it was
 * fetched for. Each branch either stops the service itself or leaves the stop to onSuccess or
 * onFailure, and both of those call stopSelf.
 */
package com.weather.forecast.mhdapps.meteo.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.database.ApplicationModules;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.models.location.Address;
import com.weather.forecast.mhdapps.meteo.models.weather.Currently;
import com.weather.forecast.mhdapps.meteo.models.weather.WeatherEntity;
import com.weather.forecast.mhdapps.meteo.network.RequestType;
import com.weather.forecast.mhdapps.meteo.network.WeatherCallback;
import com.weather.forecast.mhdapps.meteo.network.WeatherRequester;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;

/**
 * Posts the ongoing weather notification (id 1122): the temperature of the first place with
 * coordinates (the current location while it is on), in the chosen unit, and the summary. The
 * cached forecast is shown at once; when it is more than 30 minutes old and the network is up, a
 * fresh one is fetched, saved and shown. Started by the half-hour alarm and directly whenever the
 * notification must be redrawn.
 */
public class NotificationService extends Service implements WeatherCallback {

    /**
     * One channel for both notifications. Creating it again on each post leaves an existing
     * channel in place.
     */
    private static final String CHANNEL_ID = "weather";
    /**
     * Protected so AlarmService can put the place's text in its title.
     */
    protected Address address;

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reset first, so a place from an earlier start is not reused when none qualifies now.
        address = null;
        // Places without geometry or location are skipped; the list order decides which place is
        // shown.
        for (Address item : ApplicationModules.getAddressList(this)) {
            if (item.getGeometry() != null && item.getGeometry().getLocation() != null) {
                address = item;
                break;
            }
        }
        // Nothing to show, so stop without fetching; START_NOT_STICKY keeps the system from
        // recreating the service.
        if (address == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        double latitude = address.getGeometry().getLocation().getLat();
        double longitude = address.getGeometry().getLocation().getLng();
        WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(this, latitude, longitude);
        if (weather != null) {
            // Shown before any fetch, so the notification updates even offline or while the
            // request runs.
            showNotification(weather);
        }
        // For a missing cache an updated time of 0 is passed, which is as old as possible, so a
        // fetch is due.
        if (LockScreenPermissions.isNetworkConnected(this)) {
            // A fresh cache is answered with onFailure at once, which stops the service.
            new WeatherRequester(getRequestType(), this)
                    .getWeatherDataIfStale(latitude, longitude, weather == null ? 0L : weather.getUpdatedTime());
        } else {
            // Offline: the cached notification, if any, stays and the service ends.
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /**
     * AlarmService overrides this; the type goes to WeatherRequester and comes back in the
     * callbacks.
     */
    protected RequestType getRequestType() {
        return RequestType.NOTIFI_TEMP_WEATHER;
    }

    @Override
    public void onSuccess(RequestType type, String response, String tag) {
        // A body Gson can't read gives null; then nothing is saved or shown and the old
        // notification stays.
        WeatherEntity weather = LockScreenPermissions.parseWeather(response);
        if (weather != null) {
            // Stamped with the receipt time; the next start passes it to getWeatherDataIfStale.
            weather.setUpdatedTime(System.currentTimeMillis());
            // The reply carries no address text, so it is stored with the forecast.
            weather.setAddressFormatted(address.getFormatted_address());
            ApplicationModules.getInstance().saveWeatherData(this, address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng(), weather);
            showNotification(weather);
        }
        stopSelf();
    }

    @Override
    public void onFailure(RequestType type, int errorCode, String tag) {
        // Errors, and the immediate answer for a fresh cache, end the service and leave the
        // current notification as it is.
        stopSelf();
    }

    /**
     * Whole degrees in the chosen unit with the unit letter, e.g. "20°C". Forecast values are °F.
     */
    public static String formatTemperature(Context context, double fahrenheit) {
        // The setting is stored as text, so only "true" in any case selects Fahrenheit; anything
        // else, null included, gives Celsius.
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context))) {
            return Math.round(fahrenheit) + "°" + context.getString(R.string.F);
        }
        // Example: 50.9 °F converts to 10.5, and Math.round gives "11°C".
        return Math.round(LockScreenPermissions.fahrenheitToCelsius(fahrenheit)) + "°" + context.getString(R.string.C);
    }

    /**
     * Current conditions only; AlarmService overrides this to describe a chosen hour.
     */
    protected void showNotification(WeatherEntity weather) {
        Currently currently = weather.getCurrently();
        postNotification(1122, true, currently.getIcon(),
                formatTemperature(this, currently.getTemperature()) + "  " + address.getFormatted_address(),
                LockScreenPermissions.translateSummary(currently.getSummary(), this));
    }

    /**
     * The id decides which notification is replaced: 1122 for the ongoing one, 1123 for
     * AlarmService's daily one.
     */
    protected void postNotification(int id, boolean ongoing, String icon, String title, String text) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Android 8.0 and later need a channel before notify; low importance posts without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification_channel_weather), NotificationManager.IMPORTANCE_LOW));
        }
        // Tapping opens the app's launch activity. FLAG_UPDATE_CURRENT reuses the one
        // PendingIntent for request code 0.
        PendingIntent openApp = PendingIntent.getActivity(this, 0,
                getPackageManager().getLaunchIntentForPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
        // The forecast icon key goes through getIconResource; an ongoing notification can't be
        // swiped away.
        manager.notify(id, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(LockScreenPermissions.getIconResource(icon))
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(ongoing)
                .setContentIntent(openApp)
                .build());
    }
}
