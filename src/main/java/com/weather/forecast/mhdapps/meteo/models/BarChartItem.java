/*
 * Carries one bar's value with its min and max bounds; the constructor never sets progressMax, so
 * it stays 0.
 */
package com.weather.forecast.mhdapps.meteo.models;

public class BarChartItem {

    public int progress = 0;
    public int progressMax = 0;
    public int min = 0;
    public int max = 0;

    public BarChartItem(int value, int min, int max) {
        this.progress = value;
        this.min = min;
        this.max = max;
    }
}
