package com.weather.forecast.mhdapps.meteo.util.radar;

import android.content.Context;

import com.weather.forecast.mhdapps.meteo.R;

/**
 * The radar types (each one a layer of the radar page) and the map size the page is built for.
 */
public class RadarTypeHelper {

    /**
     * Map size in dp, set by the radar screen from the space the map gets. 0 until it is measured.
     */
    public static int mapWidthDp = 0;
    public static int mapHeightDp = 0;

    /**
     * The stored radar type is the name of one of these. The first one is the default.
     */
    public enum RadarMode {
        TEMPERATURE("temp", R.string.radar_type_temperature),
        WIND("wind", R.string.radar_type_wind),
        RAIN("rain", R.string.radar_type_rain),
        CLOUDS("clouds", R.string.radar_type_clouds),
        PRESSURE("pressure", R.string.radar_type_pressure),
        WAVES("waves", R.string.radar_type_waves);

        /**
         * The layer name the radar page takes.
         */
        final String overlay;
        final int titleRes;

        RadarMode(String overlay, int titleRes) {
            this.overlay = overlay;
            this.titleRes = titleRes;
        }
    }

    /**
     * The mode of a stored type; the default mode when nothing (or an unknown name) is stored.
     */
    static RadarMode getMode(String radarType) {
        for (RadarMode mode : RadarMode.values()) {
            if (mode.toString().equals(radarType)) {
                return mode;
            }
        }
        return RadarMode.values()[0];
    }

    public static String getTitle(Context context, String radarType) {
        return context.getString(getMode(radarType).titleRes);
    }
}
