package com.weather.forecast.mhdapps.meteo.custom;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Value labels of the home hour chart: the whole-degree temperature with a degree sign.
 */
public class ChartMarkerView implements IValueFormatter {

    public ChartMarkerView(Context context) {
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return Math.round(value) + "\u00B0";
    }
}
