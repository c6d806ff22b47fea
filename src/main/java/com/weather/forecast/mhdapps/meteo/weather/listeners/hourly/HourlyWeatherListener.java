package com.weather.forecast.mhdapps.meteo.weather.listeners.hourly;

/**
 * Time-format event (WeatherConfig.timeFormatRefresher) and minute tick (WeatherConfig.timeRefresher).
 * Every callback is a no-op here.
 */
public interface HourlyWeatherListener {

    default void onTimeFormatChanged() {
    }

    default void refreshTimeFormat() {
    }

    default void onHourlyWeatherChanged() {
    }

    default void onWeatherUpdate() {
    }

    default void updateTime() {
    }

    default void updateCurrentTime() {
    }

    default void onWeatherDataChanged() {
    }
}
