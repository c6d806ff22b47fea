/*
 * View type for layouts; it adds nothing to ActivityView.
 */
package com.weather.forecast.mhdapps.meteo.base;

public interface BaseLayoutView extends ActivityView {

}
