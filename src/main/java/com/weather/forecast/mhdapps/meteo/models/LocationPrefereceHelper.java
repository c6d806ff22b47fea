/*
 * Stores and reads one int, a location position, under the preference key "POSITION" through
 * PreferenceHelper; both calls need a Context to reach that store.
 */
package com.weather.forecast.mhdapps.meteo.models;

import android.content.Context;

import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;

public class LocationPrefereceHelper {


    public void setLocationPosition(int position, Context context) {
        PreferenceHelper.saveIntSPR("POSITION", position, context);
    }

    public int getLocationPosition(Context context) {
        return PreferenceHelper.getIntSPR("POSITION", context);
    }
}
