package com.weather.forecast.mhdapps.meteo.network;

/**
 * The third onSuccess argument is a caller-set tag or, for history requests, the requested time.
 * The third onFailure argument is a message or an empty string.
 */
public interface WeatherCallback {

    /**
     * @param type     : the request type of the request.
     * @param response : the response string from this requested.
     */
    void onSuccess(RequestType type, String response, String tag);

    /**
     * @param type : the request type of the request.
     */
    void onFailure(RequestType type, int errorCode, String message);
}
