/*
 * Static helpers that don't depend on each other, except showLoading and hideLoading: these share
 * one dialog field, so at most one loading dialog is tracked. readLocalCitiesCsv builds on
 * readAsset, and logWindDirection reuses windDirection. The conversion methods take the reply's
 * units and return display units. getIconResource and getBackgroundRes map the same ten icon keys,
 * each with a default for null or unknown keys.
 */
package com.weather.forecast.mhdapps.meteo.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.utility.DebugLog;
import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.models.weather.WeatherEntity;
import com.weather.forecast.mhdapps.meteo.weather.WeatherConfig;
import com.weather.forecast.mhdapps.meteo.widgets.WidgetProvider;
import com.weather.forecast.mhdapps.meteo.widgets.WidgetProviderTrans;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers: connectivity and permissions, assets, request encoding, forecast parsing, unit
 * conversions and the drawables of each forecast icon. Forecast values arrive in °F, mph, inches
 * and hPa.
 */
public class LockScreenPermissions {

    /**
     * Held here so hideLoading can close it from any screen.
     */
    private static MaterialDialog loadingDialog;

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which counts as not connected.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isGpsOn(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network-only location reports false.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean hasOverlayPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(activity);
        }
        // Before Android 6.0 the overlay right is granted at install.
        return true;
    }

    /**
     * The answer arrives in onActivityResult with request code 1102.
     */
    public static void requestOverlayPermission(Activity activity) {
        // Below 6.0 nothing is started, so no result with 1102 arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, 1102);
        }
    }

    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Exact process-name match. The list may be null, and on newer releases it holds
                // only the caller's own processes.
                if (process.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isFullAddressEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_FULL_ADDRESS", context);
    }

    /**
     * Tells both widget providers that their collection changed, so they show the current data.
     */
    public static void notifyDataChanged(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Class<?>[] providers = {WidgetProvider.class, WidgetProviderTrans.class};
        for (Class<?> provider : providers) {
            // Ids are looked up per provider; a provider with no placed widgets yields an empty
            // array.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, provider));
            // Only the adapter_view_flipper collection is told, which makes its RemoteViewsFactory
            // reload its data.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.adapter_view_flipper);
        }
    }

    public static void loadBackground(Context context, int drawableRes, ImageView imageView) {
        imageView.setImageResource(drawableRes);
    }

    public static void setAdsVisible(Context context, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        // The banners are WeatherConfig statics that may not exist yet; GONE also frees their
        // layout space.
        if (WeatherConfig.topBannerAd != null) {
            WeatherConfig.topBannerAd.setVisibility(visibility);
        }
        if (WeatherConfig.bottomBannerAd != null) {
            WeatherConfig.bottomBannerAd.setVisibility(visibility);
        }
    }

    public static void addFragment(FragmentManager fragmentManager, String tag, Fragment fragment, int containerId) {
        // Not added to the back stack, so Back doesn't remove it; commit after the state is saved
        // throws.
        fragmentManager.beginTransaction().add(containerId, fragment, tag).commit();
    }

    /**
     * Width as a percentage of the screen; a height of -1 wraps the content.
     */
    public static void setDialogSize(Context context, View content, int widthPercent, int height) {
        // Multiplied before dividing so integer division loses less: 1080 px at 90 percent gives
        // 972.
        int width = ScreenUtils.getScreenWidth(context) * widthPercent / 100;
        // Any other value is used as pixels. ViewGroup.LayoutParams.MATCH_PARENT is also -1, so
        // passing it gives wrap content.
        int layoutHeight = height == -1 ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
        ViewGroup.LayoutParams params = content.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, layoutHeight);
        } else {
            // Existing params are changed in place, keeping their subclass and margins;
            // setLayoutParams then requests a layout.
            params.width = width;
            params.height = layoutHeight;
        }
        content.setLayoutParams(params);
    }

    /**
     * Indeterminate loading dialog that is built but not shown, and not tracked by hideLoading.
     */
    public static MaterialDialog createMaterialDialog(Context context) {
        return new MaterialDialog.Builder(context)
                .content(R.string.alert_loading_data)
                .progress(true, 0)
                .build();
    }

    public static void showLoading(Context context, String message) {
        // Any tracked dialog is closed first so only one is referenced.
        hideLoading();
        loadingDialog = new MaterialDialog.Builder(context)
                .content(message)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    public static void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared in every case, so a second call does nothing and the dialog and its Context are
        // no longer referenced.
        loadingDialog = null;
    }

    public static String readAsset(Context context, String name) {
        try {
            InputStream input = context.getAssets().open(name);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Copies the whole asset in 8 KB chunks, then decodes it once as UTF-8, so multibyte
            // characters split across chunks stay intact.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            input.close();
            return output.toString("UTF-8");
        } catch (IOException e) {
            DebugLog.loge(e);
            // Any IOException, such as a missing asset, gives an empty text.
            return "";
        }
    }

    /**
     * The CSV text of the country's asset, named like its AppConstants.COUNTRIES entry.
     */
    public static String readLocalCitiesCsv(Context context, String countryName) {
        for (String country : AppConstants.COUNTRIES) {
            // Matches the country in any case, but opens the asset under the list's own spelling;
            // an unknown country gives an empty text, as a missing asset does.
            if (country.equalsIgnoreCase(countryName)) {
                return readAsset(context, country);
            }
        }
        return "";
    }

    /**
     * Lower case without accents, the form typed searches are matched against.
     */
    public static String toSearchName(String addressName) {
        String text = Normalizer.normalize(addressName, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return text.toLowerCase(Locale.US).trim();
    }

    public static String formatLocationKey(double lat, double lng) {
        // Java's double text is used, so 10.0 stays "10.0" and values below 0.001 use E notation,
        // as in "1.0E-4".
        return lat + "," + lng;
    }

    /**
     * URL-safe Base64 of the UTF-8 text, the proxy's parameter format.
     */
    public static String encode(String text) {
        // URL_SAFE writes - and _ instead of + and /, and NO_WRAP keeps the output on one line;
        // the = padding is kept. Example: "~~~" gives "fn5-" where standard Base64 gives "fn5+".
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String encodeAddress(String address) {
        try {
            // Form encoding, so spaces become +: "New York" gives "New+York".
            return URLEncoder.encode(address, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return address;
        }
    }

    /**
     * Formats in the device's time zone.
     */
    public static String formatTime(long milliseconds, String pattern) {
        // A new formatter per call, so no SimpleDateFormat instance is shared between callers.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(milliseconds));
    }

    /**
     * Day label of a forecast time (epoch seconds) in the place's time zone.
     */
    public static String formatDate(long time, String timezoneId, Context context) {
        // Weekday, month and two-digit day in the device language.
        SimpleDateFormat format = new SimpleDateFormat("EEE, MMM dd", Locale.getDefault());
        // A null zone keeps the device zone; an unknown id makes TimeZone fall back to GMT.
        if (timezoneId != null) {
            format.setTimeZone(TimeZone.getTimeZone(timezoneId));
        }
        // 1000L makes the product a long, so epoch seconds don't overflow int.
        return format.format(new Date(time * 1000L));
    }

    /**
     * Forecast and time-machine bodies; null when the text is not one.
     */
    public static WeatherEntity parseWeather(String json) {
        try {
            // Unknown keys are skipped, and an empty body gives null without throwing.
            return new Gson().fromJson(json, WeatherEntity.class);
        } catch (Exception e) {
            DebugLog.loge(e);
            // Malformed JSON throws, which is logged and becomes null.
            return null;
        }
    }

    public static String translateSummary(String summary, Context context) {
        return summary;
    }

    public static double fahrenheitToCelsius(double fahrenheit) {
        // Doubles throughout, so nothing is truncated: 68 °F gives (68 - 32) * 5 / 9 = 20.0.
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double convertToFahrenheit(double celsius) {
        // Inverse of fahrenheitToCelsius: 20 °C gives 68.0.
        return celsius * 9 / 5 + 32;
    }

    public static String formatTemperature(long value) {
        return "" + value;
    }

    public static double mphToKmh(double mph) {
        // 1 mph is exactly 1.609344 km/h, so 10 mph gives 16.09344.
        return mph * 1.609344;
    }

    public static double mphToMetersPerSecond(double mph) {
        // 10 mph gives 4.4704 m/s.
        return mph * 0.44704;
    }

    public static double inchesToMm(double inches) {
        // 0.1 in/h gives 2.54 mm/h.
        return inches * 25.4;
    }

    public static long toHectopascal(double hPa) {
        // The reply is already in hPa, so this only rounds: 1013.6 gives 1014.
        return Math.round(hPa);
    }

    public static long toMmHg(double hPa) {
        // 1013.25 hPa times 0.750062 is about 760.0, which rounds to 760.
        return Math.round(hPa * 0.750062);
    }

    public static String toAtmosphere(double hPa) {
        // Divides by the standard atmosphere. "#.##" drops trailing zeros and uses the locale's
        // separator: 1013.25 gives "1", and 1020 gives "1.01".
        return new DecimalFormat("#.##").format(hPa / 1013.25);
    }

    public static long toMillibar(double hPa) {
        // One millibar equals one hPa, so this also only rounds.
        return Math.round(hPa);
    }

    /**
     * Compass point of a wind bearing in degrees, e.g. 100 gives "E".
     */
    public static String windDirection(double bearing, Context context) {
        String[] directions = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        // The bearing is folded into 0 to 360 first, so -90 becomes 270, "W". It is then divided
        // by 45 and rounded, and % 8 turns 350 (7.78, rounded to 8) back into "N".
        int index = (int) Math.round(((bearing % 360) + 360) % 360 / 45) % 8;
        return directions[index];
    }

    public static void logWindDirection(double bearing, Context context) {
        DebugLog.logd("Wind bearing " + bearing + ": " + windDirection(bearing, context));
    }

    public static int getIconResource(String icon) {
        // Null is handled before the switch, because switching on a null String throws.
        if (icon == null) {
            return R.drawable.ic_weather_default;
        }
        switch (icon) {
            case "clear-day":
                return R.drawable.ic_weather_clear_day;
            case "clear-night":
                return R.drawable.ic_weather_clear_night;
            case "rain":
                return R.drawable.ic_weather_rain;
            case "snow":
                return R.drawable.ic_weather_snow;
            case "sleet":
                return R.drawable.ic_weather_sleet;
            case "wind":
                return R.drawable.ic_weather_wind;
            case "fog":
                return R.drawable.ic_weather_fog;
            case "cloudy":
                return R.drawable.ic_weather_cloudy;
            case "partly-cloudy-day":
                return R.drawable.ic_weather_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.ic_weather_partly_cloudy_night;
            default:
                // Unknown keys get the same default as null.
                return R.drawable.ic_weather_default;
        }
    }

    /**
     * Same ten keys and fallback as getIconResource, mapped to full backgrounds instead of small
     * icons; a new key needs a case in both switches.
     */
    public static int getBackgroundRes(String icon) {
        if (icon == null) {
            return R.drawable.bg_weather_default;
        }
        switch (icon) {
            case "clear-day":
                return R.drawable.bg_weather_clear_day;
            case "clear-night":
                return R.drawable.bg_weather_clear_night;
            case "rain":
                return R.drawable.bg_weather_rain;
            case "snow":
                return R.drawable.bg_weather_snow;
            case "sleet":
                return R.drawable.bg_weather_sleet;
            case "wind":
                return R.drawable.bg_weather_wind;
            case "fog":
                return R.drawable.bg_weather_fog;
            case "cloudy":
                return R.drawable.bg_weather_cloudy;
            case "partly-cloudy-day":
                return R.drawable.bg_weather_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.bg_weather_partly_cloudy_night;
            default:
                return R.drawable.bg_weather_default;
        }
    }
}
