package com.weather.forecast.mhdapps.meteo.widgets;

import com.weather.forecast.mhdapps.meteo.R;

/**
 * The same widget as WidgetProvider on a transparent background.
 */
public class WidgetProviderTrans extends WidgetProvider {

    @Override
    protected int getLayoutId() {
        return R.layout.widget_weather_trans;
    }
}
