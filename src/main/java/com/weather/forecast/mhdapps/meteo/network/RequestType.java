package com.weather.forecast.mhdapps.meteo.network;

public enum RequestType {

    /*
     * The address details request type
     */
    ADDRESS_DETAILS,

    /*
     * The weather request type
     */
    WEATHER_REQUEST,
    /*
     * The hourly weather request type
     */
    WEATHER_REQUEST_HOURLY,

    /*
     * The current location request type
     */
    LOCATION_REQUEST,
    /*
     * The current location request type uses IP
     */
    CURRENT_LOCATION_IP,
    /**
     * Enum names are concatenated into request tags, so renaming a constant changes the tag its
     * requests are sent with.
     */
    LOCK_WEATHER,
    NOTIFI_WEATHER,
    WIDGET_WEATHER,
    NOTIFI_TEMP_WEATHER
}
