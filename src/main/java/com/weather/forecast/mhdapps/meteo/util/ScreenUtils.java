/*
 * Reads system bar heights from the platform's own dimension resources by name, and the screen
 * size from the current display metrics.
 */
package com.weather.forecast.mhdapps.meteo.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen and system bar sizes, in pixels.
 */
public class ScreenUtils {

    public static int getStatusBarHeight(Context context) {
        return getDimension(context, "status_bar_height");
    }

    /**
     * 0 when the device shows no navigation bar.
     */
    public static int getNavigationBarHeight(Context context) {
        // The bar counts as absent if this config resource does not exist or is false, and then
        // the dimension is not read.
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (id == 0 || !context.getResources().getBoolean(id)) {
            return 0;
        }
        return getDimension(context, "navigation_bar_height");
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    private static int getDimension(Context context, String name) {
        // getIdentifier returns 0 for an unknown name, so a missing dimension gives 0 here instead
        // of a failed resource lookup.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
