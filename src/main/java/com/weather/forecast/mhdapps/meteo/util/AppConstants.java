/*
 * Shared constants: the page kinds, and the countries that PlaceStorage.seedLocalCities accepts
 * when compared without regard to case.
 */
package com.weather.forecast.mhdapps.meteo.util;

public interface AppConstants {


    enum PageType {
        HOME, MANAGER_LOCATION, WEATHER_FORECAST
    }

    /**
     * Countries whose local cities can be loaded.
     */

    String[] COUNTRIES = new String[]{
            "Brazil", "China", "France", "Germany",
            "Indonesia", "Korea_South", "Malaysia", "Mexico", "Portugal",
            "Russia", "Spain", "Sweden", "Thailand", "Turkey", "Vietnam"};
}
