/*
 * Serializable wrapper around a list of AddressLocation results, exposed through a getter and a
 * setter; results stays null until setResults is called.
 */
package com.weather.forecast.mhdapps.meteo.models.address;

import java.io.Serializable;
import java.util.ArrayList;

public class CurrentLocation implements Serializable {

    public ArrayList<AddressLocation> getResults() {
        return results;
    }

    public void setResults(ArrayList<AddressLocation> results) {
        this.results = results;
    }

    ArrayList<AddressLocation> results;

}
