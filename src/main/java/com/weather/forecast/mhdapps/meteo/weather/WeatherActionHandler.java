package com.weather.forecast.mhdapps.meteo.weather;

/**
 * Actions the lock-screen pages ask of the window that shows them.
 */
public interface WeatherActionHandler {

    void dismiss();

    void disallowParentIntercept();
}
