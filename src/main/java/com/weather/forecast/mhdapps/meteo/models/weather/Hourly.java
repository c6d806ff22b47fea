/*
 * Wraps hourly.data; AlarmService scans it for the first entry at its alarm hour.
 */
package com.weather.forecast.mhdapps.meteo.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

public class Hourly implements Serializable {

    private ArrayList<DataHour> data;

    public ArrayList<DataHour> getData() {
        return data;
    }
}
