package com.weather.forecast.mhdapps.meteo.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The app's settings in the default SharedPreferences. Some keys are saved as a boolean and read
 * as text or the other way round, so every getter reads a key whatever type it was saved with:
 * "true"/"false" and booleans alike. Objects are stored as Gson text.
 */
public class PreferenceHelper {

    private static final String KEY_API_KEY_FIND_LOCATION = "KEY_API_KEY_FIND_LOCATION";
    private static final String KEY_RADAR_TYPE = "KEY_RADAR_TYPE";

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static Object getValue(String key, Context context) {
        return getPreferences(context).getAll().get(key);
    }

    /**
     * Null when the key is absent.
     */
    public static String getStringKey(String key, Context context) {
        Object value = getValue(key, context);
        return value == null ? null : String.valueOf(value);
    }

    public static void saveStringSPR(String key, String value, Context context) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * False when the key is absent, except KEY_FIRT_SETTINGS (the one-time GPS prompt flag starts
     * true and is only ever saved as false) and KEY_CURRENT_LOCATION (on until the user turns it off).
     */
    public static boolean getBooleanSPR(String key, Context context) {
        Object value = getValue(key, context);
        if (value == null) return "KEY_FIRT_SETTINGS".equals(key) || "KEY_CURRENT_LOCATION".equals(key);
        return Boolean.parseBoolean(String.valueOf(value));
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntSPR(String key, Context context) {
        return getIntSPR(key, context, 0);
    }

    public static int getIntSPR(String key, Context context, int defaultValue) {
        Object value = getValue(key, context);
        if (value == null) return defaultValue;
        if (value instanceof Number) return ((Number) value).intValue();
        return Integer.parseInt(String.valueOf(value));
    }

    public static void saveIntSPR(String key, int value, Context context) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Null when the key is absent.
     */
    public static Object getObjectSPR(String key, Type type, Context context) {
        String json = getStringKey(key, context);
        return json == null ? null : new Gson().fromJson(json, type);
    }

    public static void saveObjectSPR(Object value, String key, Context context) {
        saveStringSPR(key, new Gson().toJson(value), context);
    }

    /**
     * Empty when no key has been fetched yet.
     */
    public static String getApiKeyFindLocation(Context context) {
        return getPreferences(context).getString(KEY_API_KEY_FIND_LOCATION, "");
    }

    public static void saveApiKeyFindLocation(Context context, String apiKey) {
        saveStringSPR(KEY_API_KEY_FIND_LOCATION, apiKey, context);
    }

    /**
     * Empty when no radar type has been chosen.
     */
    public static String getRadarType(Context context) {
        return getPreferences(context).getString(KEY_RADAR_TYPE, "");
    }

    public static void setRadarType(Context context, String radarType) {
        saveStringSPR(KEY_RADAR_TYPE, radarType, context);
    }
}
