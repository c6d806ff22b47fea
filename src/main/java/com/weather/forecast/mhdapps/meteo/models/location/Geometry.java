package com.weather.forecast.mhdapps.meteo.models.location;

import java.io.Serializable;

/**
 * The geometry object of a geocode result; only its location is kept.
 */
public class Geometry implements Serializable {

    private Location location;

    public Geometry() {

    }

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
