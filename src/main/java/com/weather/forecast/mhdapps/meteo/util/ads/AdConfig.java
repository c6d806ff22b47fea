package com.weather.forecast.mhdapps.meteo.util.ads;

/**
 * Ad sizes in dp, set once the screen is known.
 */
public class AdConfig {

    public static int adHeight;
    public static int adWidth;
}
