package com.weather.forecast.mhdapps.meteo.util.radar;

import android.content.Context;

import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.models.AppSettings;
import com.weather.forecast.mhdapps.meteo.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

/**
 * The radar types offered in the type menu and the radar page for a type, a place and the units.
 * The page is Windy's public embedded map.
 */
public class RadarTypeSource {

    /**
     * When true, buildRadarUrl gives HTML markup (loaded with loadDataWithBaseURL) instead of a URL.
     */
    public static boolean isOfflineHtml = false;

    private static final int ZOOM = 5;

    public static List<RadarType> getTypes(Context context) {
        List<RadarType> types = new ArrayList<>();
        for (RadarTypeHelper.RadarMode mode : RadarTypeHelper.RadarMode.values()) {
            types.add(new RadarType(context.getString(mode.titleRes), mode.toString(),
                    R.drawable.ic_radar_type, R.drawable.ic_radar_type_active));
        }
        return types;
    }

    /**
     * settings.temperature is "C" or "F", settings.windSpeed "Kmh" or "Mph". The page is sized to
     * RadarTypeHelper.mapWidthDp x mapHeightDp once those are known.
     */
    public static String buildRadarUrl(String radarType, double lat, double lng, AppSettings settings) {
        String url = "https://embed.windy.com/embed2.html?lat=" + lat + "&lon=" + lng
                + "&detailLat=" + lat + "&detailLon=" + lng + "&zoom=" + ZOOM
                + "&level=surface&overlay=" + RadarTypeHelper.getMode(radarType).overlay
                + "&marker=true&metricTemp=" + ("F".equalsIgnoreCase(settings.temperature) ? "%C2%B0F" : "%C2%B0C")
                + "&metricWind=" + ("Kmh".equalsIgnoreCase(settings.windSpeed) ? "km%2Fh" : "mph");
        if (RadarTypeHelper.mapWidthDp > 0 && RadarTypeHelper.mapHeightDp > 0) {
            url += "&width=" + RadarTypeHelper.mapWidthDp + "&height=" + RadarTypeHelper.mapHeightDp;
        }
        if (isOfflineHtml) {
            return "<html><body style=\"margin:0\"><iframe src=\"" + url
                    + "\" style=\"border:0;width:100%;height:100%\"></iframe></body></html>";
        }
        return url;
    }
}
