package com.weather.forecast.mhdapps.meteo.models.location;

import java.io.Serializable;

/**
 * Coordinates in degrees under the geocode keys lat and lng; both 0.0 until set.
 */
public class Location implements Serializable {

    private double lat;
    private double lng;

    public Location() {

    }

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
