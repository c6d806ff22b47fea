/*
 * Holds a minimum and a maximum temperature as ints; the constructor sets them, and they stay
 * publicly writable.
 */
package com.weather.forecast.mhdapps.meteo.models.radar;

public class RadarModel {

    public  int minTemperature;
    public  int maxTemperature;

    public RadarModel(int min, int max) {
        minTemperature = min;
        maxTemperature = max;
    }
}
