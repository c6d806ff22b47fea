/*
 * Calls the presenter uses to push an address, page content, arrow visibility and unit settings to
 * the screen; the view also receives radar type picks and drawer navigation callbacks.
 */
package com.weather.forecast.mhdapps.meteo.activities.radar;

import com.weather.forecast.mhdapps.meteo.base.BaseView;
import com.weather.forecast.mhdapps.meteo.fragments.NavigationDrawerFragment2;
import com.weather.forecast.mhdapps.meteo.models.AppSettings;
import com.weather.forecast.mhdapps.meteo.models.location.Address;

public interface RadarView extends RadarTypeListener, BaseView, NavigationDrawerFragment2.NavigationListener {
    void showAddress(Address address);

    void loadRadarUrl(String url);

    void setArrowsVisible(boolean isVisible);

    void showSettings(AppSettings settings);
}
