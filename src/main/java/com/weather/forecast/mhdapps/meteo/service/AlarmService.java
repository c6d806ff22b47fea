package com.weather.forecast.mhdapps.meteo.service;

import android.content.Intent;

import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.models.weather.DataDay;
import com.weather.forecast.mhdapps.meteo.models.weather.DataHour;
import com.weather.forecast.mhdapps.meteo.models.weather.WeatherEntity;
import com.weather.forecast.mhdapps.meteo.network.RequestType;
import com.weather.forecast.mhdapps.meteo.util.DateUtils;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;

/**
 * Posts the daily forecast notification while KEY_DAILY_NOTIFICATION is on, for the same place
 * and from the same cache or fetch as NotificationService. Started by the 06:00, 12:00 and 18:00
 * alarms: the forecast hour named by the "HOUR_OF_DAY" extra is described, or the current weather
 * when the extra is missing, with the day's max and min.
 */
public class AlarmService extends NotificationService {

    private int hourOfDay = -1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", this)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        hourOfDay = intent == null ? -1 : intent.getIntExtra("HOUR_OF_DAY", -1);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected RequestType getRequestType() {
        return RequestType.NOTIFI_WEATHER;
    }

    @Override
    protected void showNotification(WeatherEntity weather) {
        String icon = weather.getCurrently().getIcon();
        String summary = weather.getCurrently().getSummary();
        double temperature = weather.getCurrently().getTemperature();
        int offset = 0;
        try {
            // Hours, possibly fractional: "5.5" is 19,800,000 ms.
            offset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
        } catch (NumberFormatException ignored) {
        }
        // The hourly list starts at the current hour, so the first entry at that hour of the day
        // is the next one to come.
        for (DataHour hour : weather.getHourly().getData()) {
            if (DateUtils.formatTime(hour.getTime() * 1000L, offset, "H").equals(String.valueOf(hourOfDay))) {
                icon = hour.getIcon();
                summary = hour.getSummary();
                temperature = hour.getTemperature();
                break;
            }
        }
        DataDay today = weather.getDaily().getData().get(0);
        postNotification(1123, false, icon,
                formatTemperature(this, temperature) + "  " + address.getFormatted_address(),
                LockScreenPermissions.translateSummary(summary, this)
                        + "  " + getString(R.string.max_temperature) + formatTemperature(this, today.getTemperatureMax())
                        + "  " + getString(R.string.min_temperature) + formatTemperature(this, today.getTemperatureMin()));
    }
}
