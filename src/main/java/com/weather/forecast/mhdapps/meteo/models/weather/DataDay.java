/*
 * One day of the daily forecast, with the fields of Currently except that temperature comes as a
 * max and a min, only the apparent maximum is kept, and there is no summary; sunrise and sunset
 * times are added.
 */
package com.weather.forecast.mhdapps.meteo.models.weather;

import java.io.Serializable;

/**
 * One entry of daily.data, in the units of Currently; sunrise and sunset in epoch seconds.
 */
public class DataDay implements Serializable {

    /**
     * Suits LockScreenPermissions.formatDate, which multiplies by 1000 and formats in the place's
     * time zone.
     */
    private long time;
    private String icon;
    /**
     * AlarmService shows entry 0's max and min, each converted by
     * NotificationService.formatTemperature.
     */
    private double temperatureMax;
    private double temperatureMin;
    private double apparentTemperatureMax;
    private double dewPoint;
    private double humidity;
    private double cloudCover;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double precipIntensity;
    private double precipProbability;
    private String precipType;
    private int uvIndex;
    /**
     * Multiply by 1000L before building a Date; an int product would overflow.
     */
    private long sunriseTime;
    private long sunsetTime;

    public long getTime() {
        return time;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public double getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public int getUvIndex() {
        return uvIndex;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }
}
