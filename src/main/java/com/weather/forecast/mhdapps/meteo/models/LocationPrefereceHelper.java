package com.weather.forecast.mhdapps.meteo.models;

import android.content.Context;

import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;

public class LocationPrefereceHelper {


    /**
     * Both methods use the key "POSITION" and must keep using the same one.
     */
    public void setLocationPosition(int position, Context c) {
        PreferenceHelper.saveIntSPR("POSITION", position, c);
    }

    public int getLocationPosition(Context c) {
        return PreferenceHelper.getIntSPR("POSITION", c);
    }
}
