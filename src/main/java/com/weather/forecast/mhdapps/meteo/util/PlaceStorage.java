/*
 * Stores geocoded places and seeds the city tables. Places are kept in shared preferences under
 * GEO_PLACES as one JSON object keyed by "lat,lon" text; savePlace writes it on a background
 * thread and getSavedPlace reads it back synchronously. City data arrives as text with records
 * split by the literal token [dev] and fields split by semicolons. The insert methods parse that
 * text into model objects and hand them to ApplicationModules in one batch.
 */
package com.weather.forecast.mhdapps.meteo.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.mhdapps.meteo.database.ApplicationModules;
import com.weather.forecast.mhdapps.meteo.models.FamousCity;
import com.weather.forecast.mhdapps.meteo.models.GeoPlace;
import com.weather.forecast.mhdapps.meteo.models.LocalCity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PlaceStorage {

    /**
     * Saves asynchronously under a "lat,lon" key in one JSON object. An existing key is never
     * overwritten, so the first save for a position wins. Saves run one at a time, so none is lost.
     */
    public static void savePlace(final Context context, final GeoPlace place) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                StringBuilder strKey = new StringBuilder();
                // Starts from "{}" when nothing has been stored yet.
                String strJSon = SharedPreference.getString(context, "GEO_PLACES", "{}");
                try {
                    JSONObject objects = new JSONObject(strJSon);
                    // The key is the text StringBuilder produces for place.latitude and
                    // place.longitude, so a lookup must pass exactly that text.
                    strKey.append(place.latitude).append(",").append(place.longitude);
                    if (!objects.has(strKey.toString().trim())) {
                        // Gson serializes the whole place, and the result is nested as a JSON
                        // object rather than as a string.
                        JSONObject objVal = new JSONObject(new Gson().toJson(place));
                        DebugLog.loge("Save Place:\n" + objVal.toString());
                        objects.put(strKey.toString().trim(), objVal);
                        SharedPreference.setString(context, "GEO_PLACES", objects.toString());
                    }
                } catch (Exception e) {
                    // Stored JSON that cannot be parsed is only logged, and nothing is saved.
                    DebugLog.loge(e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public static GeoPlace getSavedPlace(Context context, String lat, String lon) {
        StringBuilder builder = new StringBuilder();
        String jsGeoPlaces = SharedPreference.getString(context, "GEO_PLACES", "{}");
        // lat and lon must match the saved key text exactly; text in a different form, such as
        // "10.50" against a stored "10.5", finds nothing.
        builder.append(lat).append(",").append(lon);
        try {
            JSONObject objects = new JSONObject(jsGeoPlaces);
            if (objects.has(builder.toString().trim())) {
                JSONObject objGeoPlace = objects.getJSONObject(builder.toString().trim());
                Type collectionType = new TypeToken<GeoPlace>() {
                }.getType();
                // Gson rebuilds the GeoPlace from the stored object's text.
                GeoPlace geoPlace = new Gson().fromJson(String.valueOf(objGeoPlace), collectionType);
                DebugLog.loge("Get Place:\n" + objGeoPlace);
                return geoPlace;
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // Returns null when the key is absent or the stored JSON cannot be parsed.
        return null;
    }

    public static void seedLocalCities(Context context, String countryName) {
        try {
            // A null context, or a null or empty country name, returns at once.
            if(context == null || countryName == null || countryName.isEmpty()) return;
            boolean hasCountry = false;
            // Matches the name against AppConstants.COUNTRIES without regard to case; any other
            // country is skipped.
            for (int i = 0; i < AppConstants.COUNTRIES.length; i++) {
                if(AppConstants.COUNTRIES[i].equalsIgnoreCase(countryName)){
                    hasCountry = true;
                    break;
                }
            }

            if(hasCountry) {
                List<LocalCity> localCities = ApplicationModules.getInstance()
                        .getLocalCities(context);
                // Seeds only while the local city table has no rows, so once any country has been
                // loaded, later calls add nothing.
                if (localCities == null || localCities.isEmpty()) {
                    // The returned text is passed as CSV content to insertLocalCities.
                    String csvText = LockScreenPermissions.readLocalCitiesCsv(context, countryName);
                    insertLocalCities(context, csvText);
                }
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public static void insertFamousCities(Context context, String csvText) {
        try {
            DebugLog.logd("insertFamousCities: \n" + csvText);
            if (context == null) return;
            if (csvText == null || csvText.isEmpty()) return;
            // Records are split on the literal [dev] token, and String.split drops trailing empty
            // pieces. Fields within a record are split on ";", and field 0 is not read.
            String[] lines = csvText.split("\\[dev\\]");
            List<FamousCity> cities = new ArrayList<>();
            for (int x = 0; x < lines.length; x++) {
                try {
                    String[] lineCSV = lines[x].split("\\;");
                    // Fields 1 to 4 are country, city, latitude and longitude, with all double
                    // quotes removed. Example: "0";"France";"Paris";"48.85";"2.35" gives the
                    // address "Paris, France" at 48.85, 2.35.
                    String country_name = lineCSV[1].replaceAll("\"", "");
                    String city_name = lineCSV[2].replaceAll("\"", "");
                    String address_name = city_name + ", " + country_name;
                    String latitudeText = lineCSV[3].replaceAll("\"", "");
                    String longitudeText = lineCSV[4].replaceAll("\"", "");
                    double latitude = Double.parseDouble(latitudeText);
                    double longitude = Double.parseDouble(longitudeText);
                    // When city and country are the same, the address is the country alone, for
                    // example "Singapore" instead of "Singapore, Singapore".
                    if (city_name.equals(country_name)) address_name = country_name;
                    FamousCity city = new FamousCity();
                    city.address_name = address_name;
                    city.search_name = LockScreenPermissions.toSearchName(address_name);
                    city.city_name = city_name;
                    city.country_name = country_name;
                    city.latitude = latitude;
                    city.longitude = longitude;
                    cities.add(city);
                } catch (NumberFormatException e) {
                    DebugLog.loge(e);
                }

            }
            // All parsed cities go to the database in one call, even when the list is empty.
            ApplicationModules.getInstance().insertFamousCity(context, cities);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public static void insertLocalCities(Context context, String csvText) {
        try {
            if (context == null) return;
            if (csvText == null || csvText.isEmpty()) return;
            String[] lines = csvText.split("\\[dev\\]");
            List<LocalCity> cities = new ArrayList<>();
            for (int x = 0; x < lines.length; x++) {
                try {
                    String[] lineCSV = lines[x].split("\\;");
                    String country_name = lineCSV[1].replaceAll("\"", "");
                    String city_name = lineCSV[2].replaceAll("\"", "");
                    // Unlike insertFamousCities, the address is always "city, country", even when
                    // the two names match.
                    String address_name = city_name + ", " + country_name;
                    String latitudeText = lineCSV[3].replaceAll("\"", "");
                    String longitudeText = lineCSV[4].replaceAll("\"", "");
                    double latitude = Double.parseDouble(latitudeText);
                    double longitude = Double.parseDouble(longitudeText);
                    LocalCity city = new LocalCity();
                    city.address_name = address_name;
                    city.search_name = LockScreenPermissions.toSearchName(address_name);
                    city.city_name = city_name;
                    city.country_name = country_name;
                    city.latitude = latitude;
                    city.longitude = longitude;
                    cities.add(city);
                } catch (NumberFormatException e) {
                    DebugLog.loge(e);
                }

            }
            // Same single batch insert as for famous cities, and the same per-record and
            // whole-text failure rules apply.
            ApplicationModules.getInstance().insertLocalCities(context, cities);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
