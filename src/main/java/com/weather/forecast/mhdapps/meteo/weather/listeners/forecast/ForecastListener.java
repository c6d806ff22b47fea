package com.weather.forecast.mhdapps.meteo.weather.listeners.forecast;

/**
 * Temperature-unit event, dispatched by WeatherConfig.temperatureRefresher. Every callback is a
 * no-op here, so implementers override only what they need.
 */
public interface ForecastListener {

    default void onTemperatureUnitChanged() {
    }

    default void refreshTemperature() {
    }

    default void onForecastChanged() {
    }

    default void onScreenOn() {
    }

    /**
     * Not dispatched by the registry.
     */
    default void showLoading() {
    }

    default void hideLoading() {
    }
}
