/*
 * Serializable city record with display, search, city and country names, coordinates defaulting to
 * 0.0, and a selected flag that starts false.
 */
package com.weather.forecast.mhdapps.meteo.models;

import java.io.Serializable;

public class FamousCity implements Serializable {

    public String address_name = "";
    public String search_name = "";
    public String city_name = "";
    public String country_name = "";

    public double latitude = 0.0;
    public double longitude = 0.0;
    public boolean selected = false;


}
