package com.weather.forecast.mhdapps.meteo.activities.radar.views;

import com.weather.forecast.mhdapps.meteo.models.radar.RadarType;

// When the drop down menu show and the radar type is selected
public interface RadarTypeListener {
    /**
     * Called with the tapped type, even if it is already selected.
     */
    void onTypeSelected(RadarType type);
}
