/*
 * Holds a temperature unit and a wind speed unit as strings, defaulting to "C" and "Kmh" when
 * built without arguments.
 */
package com.weather.forecast.mhdapps.meteo.models;

public class AppSettings {

    public String temperature;
    public String windSpeed;

    public AppSettings() {
        temperature = "C";
        windSpeed = "Kmh";
    }

    public AppSettings(String temp, String wind) {
        temperature = temp;
        windSpeed = wind;
    }

}
