package com.weather.forecast.mhdapps.meteo.database;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.weather.forecast.mhdapps.meteo.models.FamousCity;
import com.weather.forecast.mhdapps.meteo.models.LocalCity;
import com.weather.forecast.mhdapps.meteo.models.location.Address;
import com.weather.forecast.mhdapps.meteo.models.weather.WeatherEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's tables (famous and local cities, weather by place, weather by time), each kept as Gson
 * text through PreferenceHelper.
 */
public class ApplicationModules {

    private static ApplicationModules instance;

    public static synchronized ApplicationModules getInstance() {
        if (instance == null) {
            instance = new ApplicationModules();
        }
        return instance;
    }

    /**
     * Never null. While KEY_CURRENT_LOCATION is true the current-location entry comes first (a
     * blank one, without geometry, until a location has been detected), then the saved addresses.
     */
    public static List<Address> getAddressList(Context context) {
        List<Address> addressList = new ArrayList<>();
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            Address currentAddress = getCurrentAddress(context);
            if (currentAddress == null) {
                currentAddress = new Address();
            }
            currentAddress.isCurrentAddress = true;
            addressList.add(currentAddress);
        }
        List<Address> savedList = Preference.getAddressList(context);
        if (savedList != null) {
            addressList.addAll(savedList);
        }
        return addressList;
    }

    /**
     * The detected address, or null before any detection.
     */
    public static Address getCurrentAddress(Context context) {
        return (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
        }.getType(), context);
    }

    @SuppressWarnings("unchecked")
    public List<FamousCity> getFamousCities(Context context) {
        return (List<FamousCity>) PreferenceHelper.getObjectSPR("TABLE_FAMOUS_CITY", new TypeToken<List<FamousCity>>() {
        }.getType(), context);
    }

    public void insertFamousCity(Context context, List<FamousCity> cities) {
        List<FamousCity> table = new ArrayList<>();
        if (getFamousCities(context) != null) table.addAll(getFamousCities(context));
        table.addAll(cities);
        PreferenceHelper.saveObjectSPR(table, "TABLE_FAMOUS_CITY", context);
    }

    @SuppressWarnings("unchecked")
    public List<LocalCity> getLocalCities(Context context) {
        return (List<LocalCity>) PreferenceHelper.getObjectSPR("TABLE_LOCAL_CITY", new TypeToken<List<LocalCity>>() {
        }.getType(), context);
    }

    public void insertLocalCities(Context context, List<LocalCity> cities) {
        List<LocalCity> table = new ArrayList<>();
        if (getLocalCities(context) != null) table.addAll(getLocalCities(context));
        table.addAll(cities);
        PreferenceHelper.saveObjectSPR(table, "TABLE_LOCAL_CITY", context);
    }

    /**
     * Cached forecast for the place, or null. Both overloads use the same key: the double overload
     * turns its coordinates into text with String.valueOf, as the callers of the text overload do.
     */
    public WeatherEntity getWeatherData(Context context, String lat, String lng) {
        return (WeatherEntity) PreferenceHelper.getObjectSPR("WEATHER_DATA_" + lat + "," + lng, WeatherEntity.class, context);
    }

    public WeatherEntity getWeatherData(Context context, double lat, double lng) {
        return getWeatherData(context, String.valueOf(lat), String.valueOf(lng));
    }

    public void saveWeatherData(Context context, String lat, String lng, WeatherEntity weatherEntity) {
        PreferenceHelper.saveObjectSPR(weatherEntity, "WEATHER_DATA_" + lat + "," + lng, context);
    }

    public void saveWeatherData(Context context, double lat, double lng, WeatherEntity weatherEntity) {
        saveWeatherData(context, String.valueOf(lat), String.valueOf(lng), weatherEntity);
    }

    /**
     * Cached time-machine forecast for the time (epoch seconds), or null.
     */
    public WeatherEntity getHourlyWeatherData(Context context, long time) {
        return (WeatherEntity) PreferenceHelper.getObjectSPR("HOURLY_WEATHER_DATA_" + time, WeatherEntity.class, context);
    }

    /**
     * The key is the requested time as text (String.valueOf of the time), read back by
     * getHourlyWeatherData.
     */
    public void saveHourlyWeatherData(Context context, String key, WeatherEntity weatherEntity) {
        PreferenceHelper.saveObjectSPR(weatherEntity, "HOURLY_WEATHER_DATA_" + key, context);
    }
}
