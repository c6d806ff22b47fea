/*
 * One geocode result: address components, a formatted address text and a geometry. Only the
 * formatted text has a getter; the components list is a public field.
 */
package com.weather.forecast.mhdapps.meteo.models.address;

import com.weather.forecast.mhdapps.meteo.models.location.Geometry;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One entry of a geocode reply's results.
 */
public class AddressLocation implements Serializable {

    public ArrayList<Components> address_components;
    private String formatted_address;
    private Geometry geometry;

    public String getFormatted_address() {
        return formatted_address;
    }
}
