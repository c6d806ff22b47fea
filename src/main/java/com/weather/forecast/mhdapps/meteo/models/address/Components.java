/*
 * Address component with long and short names and a list of type strings; the constructor starts
 * all three empty rather than null.
 */
package com.weather.forecast.mhdapps.meteo.models.address;

import java.util.ArrayList;

public class Components {

    public String long_name;
    public String short_name;
    public ArrayList<String> types;

    public Components() {
        long_name = "";
        short_name = "";
        types = new ArrayList<>();
    }
}
