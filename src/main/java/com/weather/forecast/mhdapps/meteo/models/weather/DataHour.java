package com.weather.forecast.mhdapps.meteo.models.weather;

/**
 * One entry of hourly.data: the same data point, in the same units, as Currently.
 */
public class DataHour extends Currently {
}
