package com.weather.forecast.mhdapps.meteo.models;

/**
 * The IP lookup reply; other keys of the reply are ignored.
 */
public class LocationNetwork {

    private String city;
    private String country;
    private String country_code;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
