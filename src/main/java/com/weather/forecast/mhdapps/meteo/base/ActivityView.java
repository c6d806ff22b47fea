/*
 * Marker interface for activity views; it adds nothing to BaseView.
 */
package com.weather.forecast.mhdapps.meteo.base;

public interface ActivityView extends BaseView {
}
