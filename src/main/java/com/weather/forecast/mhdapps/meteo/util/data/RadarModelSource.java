package com.weather.forecast.mhdapps.meteo.util.data;

import com.weather.forecast.mhdapps.meteo.models.radar.RadarModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the temperature radar legend, in °C, warmest first: 31 bands of 3 degrees, 45..48 down
 * to -45..-42.
 */
public class RadarModelSource {

    public static List<RadarModel> getModels() {
        List<RadarModel> models = new ArrayList<>();
        for (int max = 48; max > -45; max -= 3) {
            models.add(new RadarModel(max - 3, max));
        }
        return models;
    }
}
