/*
 * Serializable search result set: a key string and a list of SearchAddressEntity results that
 * stays null until assigned.
 */
package com.weather.forecast.mhdapps.meteo.models.search;

import java.io.Serializable;
import java.util.List;

public class SearchAddress implements Serializable {

    public String key = "";
    public List<SearchAddressEntity> results;


}
