/*
 * Builds request URLs for the location, geocoding, forecast and history calls. Apart from
 * buildIpFindUrl, each method writes a query of version=1, a numeric type, the app id and the
 * target request. It passes that query to LockScreenPermissions.encode and appends the result as
 * the param value of a proxy URL. The proxy base comes from the system property meteo.proxy.base,
 * with a built-in default. Coordinates go through DecimalFormat, whose output follows the default
 * locale, so commas are swapped for dots.
 */
package com.weather.forecast.mhdapps.meteo.network;

import com.utility.DebugLog;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;

import java.text.DecimalFormat;

public class UrlBuilder {

    /**
     * Not routed through the proxy: the base comes from meteo.iplookup.base or its default,
     * followed by /me?auth= and the key as given, so an empty key leaves auth with no value.
     */
    public static String buildIpFindUrl(String key) {
        StringBuilder url = new StringBuilder();
        url.append(System.getProperty("meteo.iplookup.base", "https://ipfind.co")).append("/me?auth=");
        url.append(key);
        return url.toString();
    }

    public static String buildApiKeyUrl() {
        StringBuilder url = new StringBuilder();
        // Type 1 marks the key request; the inner request targets the lookup service with the
        // literal token TOH_KEY as its auth value.
        url.append("version=1&");
        url.append("type=").append("1");
        url.append("&app_id=").append("com.weather.forecast.mhdapps.meteo");
        url.append("&request=").append("https://ipfind.co/me?auth=").append("TOH_KEY");
        String encData = LockScreenPermissions.encode(url.toString());
        // Logs the query before encoding, not the final URL.
        DebugLog.loge("URL: " + url.toString());
        String link = System.getProperty("meteo.proxy.base", "https://api.forecast-proxy.example/api.php") + "?param=" + encData;
        // trim drops any leading or trailing whitespace that the encoded part may carry.
        return link.trim();
    }

    public static String buildGeocodeUrl(double latitude, double longitude) {
        // #.#### rounds to at most four decimals and drops trailing zeros: 21.0285149 gives
        // "21.0285", 105.8 gives "105.8", and 0.0 gives "0".
        DecimalFormat df = new DecimalFormat("#.####");
        // Separate by "."
        String lat = df.format(latitude).replaceAll("\\,", ".");
        String lng = df.format(longitude).replaceAll("\\,", ".");

        StringBuilder url = new StringBuilder();
        url.append("version=1&");
        // Both geocoding builders use type 4; only the inner query differs, latlng here and
        // address in buildAddressGeocodeUrl.
        url.append("type=").append("4");
        url.append("&app_id=").append("com.weather.forecast.mhdapps.meteo");
        url.append("&request=").append("https://maps.googleapis.com/maps/api/geocode/json?");
        // The formatted values are appended, so 0.0001 stays "0.0001" rather than 1.0E-4.
        url.append("latlng=").append(lat).append(",").append(lng);
        url.append("&key=").append("TOH_KEY");
        String encData = LockScreenPermissions.encode(url.toString());
        DebugLog.loge("URL: " + url.toString());
        String link = System.getProperty("meteo.proxy.base", "https://api.forecast-proxy.example/api.php") + "?param=" + encData;
        return link.trim();
    }

    public static String buildAddressGeocodeUrl(String address) {

        StringBuilder url = new StringBuilder();
        url.append("version=1&");
        url.append("type=").append("4");
        url.append("&app_id=").append("com.weather.forecast.mhdapps.meteo");
        url.append("&request=").append("https://maps.googleapis.com/maps/api/geocode/json?");
        // The address goes through encodeAddress before it joins the inner query, and the whole
        // query is then passed to encode at the next step.
        url.append("address=").append(LockScreenPermissions.encodeAddress(address));
        url.append("&key=").append("TOH_KEY");
        String encData = LockScreenPermissions.encode(url.toString());
        DebugLog.loge("URL: " + url.toString());
        String link = System.getProperty("meteo.proxy.base", "https://api.forecast-proxy.example/api.php") + "?param=" + encData;
        return link.trim();
    }

    public static String buildForecastUrl(double lat, double lng) {
        // 0.00 always keeps two decimals and a leading zero: 21.0285 gives "21.03", -0.5 gives
        // "-0.50", and 105.8 gives "105.80".
        DecimalFormat df = new DecimalFormat("0.00");
        // Separate by "."
        String latitude = df.format(lat).replaceAll("\\,", ".");
        String longitude = df.format(lng).replaceAll("\\,", ".");

        StringBuilder url = new StringBuilder();
        url.append("version=1&");
        // Type 2 marks the forecast call.
        url.append("type=").append("2");
        url.append("&app_id=").append("com.weather.forecast.mhdapps.meteo");
        // The formatted values, two decimals with a leading zero, never in exponent form.
        url.append("&request=").append("https://api.forecast.io/forecast/").append("TOH_KEY").append("/").append(latitude).append(",").append(longitude);
        String encData = LockScreenPermissions.encode(url.toString());
        DebugLog.loge("URL: " + url.toString());
        String link = System.getProperty("meteo.proxy.base", "https://api.forecast-proxy.example/api.php") + "?param=" + encData;
        return link.trim();
    }

    public static String buildHistoryUrl(double latitude, double longitude, long time) {
        // Uses the same two-decimal format as buildForecastUrl, with the comma-to-dot swap done
        // inline; the time follows as a third comma-separated value, written as a plain long.
        DecimalFormat df = new DecimalFormat("0.00");
        StringBuilder url = new StringBuilder();
        url.append("version=1&");
        // Type 5 separates this history call from the type 2 forecast call that shares the same
        // inner path.
        url.append("type=").append("5");
        url.append("&app_id=").append("com.weather.forecast.mhdapps.meteo");
        url.append("&request=").append("https://api.forecast.io/forecast/").append("TOH_KEY").append("/").append(df.format(latitude).replaceAll("\\,", ".")).append(",")
                .append(df.format(longitude).replaceAll("\\,", ".")).append(",").append(time);

        String encData = LockScreenPermissions.encode(url.toString());
        DebugLog.loge("URL: " + url.toString());
        String link = System.getProperty("meteo.proxy.base", "https://api.forecast-proxy.example/api.php") + "?param=" + encData;
        return link.trim();
    }


}
