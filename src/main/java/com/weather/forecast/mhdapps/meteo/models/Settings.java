/*
 * Serializable user settings: boolean switches for 12-hour time, Fahrenheit, km distance, lock
 * screen and two notification modes, plus int unit codes, with pressure defaulting to 1 and the
 * others to 0.
 */
package com.weather.forecast.mhdapps.meteo.models;

import java.io.Serializable;

public class Settings implements Serializable {

    public boolean isTimeFormat12 = false;
    public boolean isTemperatureF = false;
    public boolean isDistanceKm = true;
    public boolean isLockScreen = false;
    public boolean isDailyNotification = false;
    public boolean isOngoingNotification = false;

    public int precipitationUnit = 0;
    public int windSpeedUnit = 0;
    public int pressureUnit = 1;
}
