package com.weather.forecast.mhdapps.meteo.base;

/**
 * Base interface for views.
 */
public interface BaseView {
}
