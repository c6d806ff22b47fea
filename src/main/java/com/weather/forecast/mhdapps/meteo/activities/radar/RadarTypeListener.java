/*
 * Single callback through which a chosen radar type is reported to its listener.
 */
package com.weather.forecast.mhdapps.meteo.activities.radar;

import com.weather.forecast.mhdapps.meteo.models.radar.RadarType;

public interface RadarTypeListener {
    void onTypeSelected(RadarType type);
}
