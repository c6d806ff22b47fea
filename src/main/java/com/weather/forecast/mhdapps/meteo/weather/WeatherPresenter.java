/*
 * Keeps the fragment passed to its constructor; the class has no other members or behaviour.
 */
package com.weather.forecast.mhdapps.meteo.weather;

import com.weather.forecast.mhdapps.meteo.fragments.BaseWeatherFragment;

public class WeatherPresenter {

    private BaseWeatherFragment fragment;

    public WeatherPresenter(BaseWeatherFragment fragment) {
        this.fragment = fragment;
    }
}
