package com.weather.forecast.mhdapps.meteo.network;

/**
 * Handle output response from executing http requests.
 */
public interface ResponseCallback {

    void onResult(boolean ok, Object response);
}
