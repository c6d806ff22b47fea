/*
 * Wraps the reply's daily.data list; AlarmService reads entry 0 as today.
 */
package com.weather.forecast.mhdapps.meteo.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

public class Daily implements Serializable {

    private ArrayList<DataDay> data;

    public ArrayList<DataDay> getData() {
        return data;
    }
}
