package com.weather.forecast.mhdapps.meteo.weather.listeners.current;

/**
 * Distance and other units event, dispatched by WeatherConfig.unitRefresher. Every
 * callback is a no-op here.
 */
public interface CurrentWeatherListener {

    default void onDistanceUnitChanged() {
    }

    default void onUnitChanged() {
    }

    default void refreshDistance() {
    }

    default void onCurrentWeatherChanged() {
    }

    default void onScreenOff() {
    }
}
