/*
 * Fills one ListView row per DataHour. getView inflates the row layout only when no view is
 * recycled, keeps its children in a HourDetailsHolder tag, and then sets every field anew on each
 * call. The temperature unit is fixed when the adapter is built, while the wind, precipitation and
 * pressure units are read from preferences on every bind, so changing them takes effect on the
 * next scroll or notifyDataSetChanged. The visibility of each part of the shared day/hour layout
 * is set on every bind, so it does not depend on the layout's defaults.
 */
package com.weather.forecast.mhdapps.meteo.lockscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.models.weather.DataHour;
import com.weather.forecast.mhdapps.meteo.util.DateUtils;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The hour rows of the detail lists, sibling of DayDetailsAdapter and on the same row layout. The
 * list is kept by reference, so a caller that refills it in place only needs notifyDataSetChanged.
 */
public class HourlyListAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, load strings and read preferences.
     */
    private Activity activity;
    private ArrayList<DataHour> hours;
    private String timezone;
    /**
     * A timezone offset in milliseconds, passed to DateUtils.getTimeString together with the
     * hour's time in milliseconds.
     */
    private int offsetMillis;
    /**
     * Chooses between raw Fahrenheit and converted Celsius for the temperature, wind chill and dew
     * point.
     */
    private boolean isFahrenheit;
    private boolean isKmDistance;
    private boolean is12HourFormat;

    public HourlyListAdapter(Activity activity, ArrayList<DataHour> hours, String timezone, int offsetMillis, boolean isFahrenheit, boolean isKmDistance, boolean is12HourFormat) {
        this.activity = activity;
        this.hours = hours;
        this.timezone = timezone;
        this.offsetMillis = offsetMillis;
        this.isFahrenheit = isFahrenheit;
        this.isKmDistance = isKmDistance;
        this.is12HourFormat = is12HourFormat;
    }

    @Override
    public int getCount() {
        return hours.size();
    }

    @Override
    public Object getItem(int position) {
        return hours.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids do not follow items when the list is refilled
        // in a different order.
        return position;
    }

    /**
     * Builds one detail row for an hour. Raw values are imperial (°F, mi/h, inches) except pressure
     * (hPa); the wind, precipitation and pressure units are read from preferences as
     * DayDetailsAdapter reads them.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HourDetailsHolder holder;
        // A new row is inflated and its views are looked up only here; a recycled convertView gets
        // its holder back from the tag instead.
        if (convertView == null) {
            holder = new HourDetailsHolder();
            convertView = ((LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_list_details_wethear, null);
            holder.timeHour = (TextView) convertView.findViewById(R.id.tvTimeHour);
            holder.dateHourly = (TextView) convertView.findViewById(R.id.tvDateHourly);
            holder.humidity = (TextView) convertView.findViewById(R.id.tvHumidity);
            holder.precipitation = (TextView) convertView.findViewById(R.id.tvPrecipitation);
            holder.windSpeed = (TextView) convertView.findViewById(R.id.tvWidSpeed);
            holder.precipProbability = (TextView) convertView.findViewById(R.id.tvPrecipProbability);
            holder.uvIndex = (TextView) convertView.findViewById(R.id.tvUvIndex);
            holder.windChill = (TextView) convertView.findViewById(R.id.tvWillChill);
            holder.dewPoint = (TextView) convertView.findViewById(R.id.tvDewPoint);
            holder.cloudCover = (TextView) convertView.findViewById(R.id.tvCloudCover);
            holder.pressure = (TextView) convertView.findViewById(R.id.tvPressure);
            holder.weatherIcon = (ImageView) convertView.findViewById(R.id.ivWeather);
            holder.temperature = (TextView) convertView.findViewById(R.id.tvTemperature);
            holder.windDirection = (TextView) convertView.findViewById(R.id.tvWindDrect);
            holder.day = (TextView) convertView.findViewById(R.id.tvDay);
            holder.typeTemperature = (TextView) convertView.findViewById(R.id.tvTypeTemperature);
            holder.temperatureLayout = (LinearLayout) convertView.findViewById(R.id.llTemperature);
            holder.minMaxTemperatureLayout = (LinearLayout) convertView.findViewById(R.id.llMinMaxTemperature);
            holder.blurImage = convertView.findViewById(R.id.img_blur);
            // The tag carries the holder, so the next bind of this view goes down the else branch.
            convertView.setTag(holder);
        } else {
            holder = (HourDetailsHolder) convertView.getTag();
        }
        // The blur overlay is hidden and the date shown on every bind, so the row looks the same
        // whether it is new or recycled.
        holder.blurImage.setVisibility(View.GONE);
        holder.dateHourly.setVisibility(View.VISIBLE);

        final DataHour hour = (DataHour) getItem(position);

        // Hour rows show the single temperature, not the min/max pair.
        holder.day.setVisibility(View.GONE);
        // The single-temperature block is shown and the min/max block hidden, because this layout
        // is shared with the day rows.
        holder.temperatureLayout.setVisibility(View.VISIBLE);
        holder.minMaxTemperatureLayout.setVisibility(View.GONE);
        holder.temperature.setVisibility(View.VISIBLE);

        // Raw values are shown rounded with the F label; for example, 50.4 shows as 50.
        if (isFahrenheit) {
            holder.windChill.setText(activity.getText(R.string.details_weather_wind_chill) + " " + Math.round(hour.getApparentTemperature()));
            holder.dewPoint.setText(activity.getString(R.string.DewPoint) + ": " + Math.round(hour.getDewPoint()));
            holder.temperature.setText(String.valueOf(Math.round(hour.getTemperature())));
            holder.typeTemperature.setText(activity.getString(R.string.F));
        } else {
            // All three temperatures go through the same conversion and are rounded after it, then
            // labelled C.
            holder.windChill.setText(activity.getText(R.string.details_weather_wind_chill) + " " + Math.round(LockScreenPermissions.fahrenheitToCelsius(hour.getApparentTemperature())));
            holder.dewPoint.setText(activity.getString(R.string.DewPoint) + ": " + Math.round(LockScreenPermissions.fahrenheitToCelsius(hour.getDewPoint())));
            holder.temperature.setText(String.valueOf(Math.round(LockScreenPermissions.fahrenheitToCelsius(hour.getTemperature()))));
            holder.typeTemperature.setText(activity.getString(R.string.C));
        }

        // 0 km/h, 1 mi/h, else m/s (default 0).
        int windUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", activity, 0);
        // Each branch rounds after converting, so the shown speed is a whole number in the chosen
        // unit.
        if (windUnit == 0) {
            holder.windSpeed.setText(activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(LockScreenPermissions.mphToKmh(hour.getWindSpeed())) + " " + activity.getString(R.string.distance_km));
        } else if (windUnit == 1) {
            holder.windSpeed.setText(activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(hour.getWindSpeed()) + " mi/h");
        } else {
            holder.windSpeed.setText(activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(LockScreenPermissions.mphToMetersPerSecond(hour.getWindSpeed())) + " " + activity.getString(R.string.distance_mpers));
        }

        // 0 mm, else inch (default 0).
        int precipUnit = PreferenceHelper.getIntSPR("key_precipitation_unit", activity, 0);
        if (precipUnit == 0) {
            // Up to six fraction digits with trailing zeros dropped: 0.5 shows as "0.5" and 0 as
            // "0".
            DecimalFormat df = new DecimalFormat("#.######");
            holder.precipitation.setText(activity.getString(R.string.details_weather_precipitation) + " " + df.format(LockScreenPermissions.inchesToMm(hour.getPrecipIntensity())) + " " + activity.getString(R.string.mm_str));
        } else {
            // Always four fraction digits in the default locale: 0.01 shows as "0.0100", and as
            // "0,0100" where a comma is the decimal mark.
            holder.precipitation.setText(activity.getString(R.string.details_weather_precipitation) + " " + String.format("%.4f", hour.getPrecipIntensity()) + " " + activity.getString(R.string.inch_str));
        }

        // Cloud cover is a fraction from 0 to 1, turned into a rounded percent: 0.456 shows as
        // 46%.
        holder.cloudCover.setText(activity.getText(R.string.lbl_cloud_cover) + " " + Math.round(hour.getCloudCover() * 100.0) + "%");
        holder.dateHourly.setText(LockScreenPermissions.formatDate(hour.getTime(), timezone, activity));
        // The hour's time is in epoch seconds, so it is multiplied by 1000 for milliseconds; the
        // long literal keeps the product from overflowing int.
        holder.timeHour.setText(DateUtils.getTimeString(hour.getTime() * 1000L, offsetMillis, activity));
        // Humidity is also a fraction from 0 to 1: 0.82 shows as 82%.
        holder.humidity.setText(activity.getString(R.string.details_weather_humidity) + " " + Math.round(hour.getHumidity() * 100.0) + "%");

        // The type is compared in lower case, so "Snow" and "snow" both get the snow label, while
        // null or any other type gets the rain label; any exception in this block falls back to
        // the generic precipitation-probability string.
        try {
            if ((hour.getPrecipType() != null) && (hour.getPrecipType().toLowerCase().equals("snow"))) {
                // The labels are static fields of HomeWeatherFragment, so rows show whatever text
                // that class last put in them.
                holder.precipProbability.setText(com.weather.forecast.mhdapps.meteo.fragments.HomeWeatherFragment.snowChanceText + ": " + Math.round(hour.getPrecipProbability() * 100.0) + "%");
            } else {
                holder.precipProbability.setText(com.weather.forecast.mhdapps.meteo.fragments.HomeWeatherFragment.rainChanceText + ": " + Math.round(hour.getPrecipProbability() * 100.0) + "%");
            }
        } catch (Exception ex) {
            holder.precipProbability.setText(activity.getText(R.string.precip_probability_str) + " " + Math.round(hour.getPrecipProbability() * 100.0) + "%");
        }

        // The UV index is printed as returned, with no rounding.
        holder.uvIndex.setText(activity.getString(R.string.uv_index_str) + " " + hour.getUvIndex());

        // 0 mmHg, 1 hPa, 2 atm, else mbar (default 1).
        int pressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", activity, 1);
        // Only the hPa branch rounds the raw value; the other units print whatever the
        // LockScreenPermissions converters return.
        if (pressureUnit == 0) {
            holder.pressure.setText(activity.getString(R.string.details_weather_pressure) + " " + LockScreenPermissions.toMmHg(hour.getPressure()) + " " + activity.getString(R.string.mmhg_str));
        } else if (pressureUnit == 1) {
            holder.pressure.setText(activity.getString(R.string.details_weather_pressure) + " " + Math.round(hour.getPressure()) + " " + activity.getString(R.string.hpa_str));
        } else if (pressureUnit == 2) {
            holder.pressure.setText(activity.getString(R.string.details_weather_pressure) + " " + LockScreenPermissions.toAtmosphere(hour.getPressure()) + " " + activity.getString(R.string.atm_str));
        } else {
            holder.pressure.setText(activity.getString(R.string.details_weather_pressure) + " " + LockScreenPermissions.toMillibar(hour.getPressure()) + " " + activity.getString(R.string.mbar_str));
        }

        // The icon resource is looked up from the hour's icon name on every bind, because a
        // recycled row still holds the previous hour's image.
        holder.weatherIcon.setImageResource(LockScreenPermissions.getIconResource(hour.getIcon()));
        // The bearing is turned into direction text by LockScreenPermissions.windDirection, which
        // gets the activity as well.
        holder.windDirection.setText(activity.getString(R.string.details_weather_wind_direct) + " " + LockScreenPermissions.windDirection(hour.getWindBearing(), activity));

        return convertView;
    }

    /**
     * Row views, cached in each row's tag so a recycled convertView skips the lookups.
     */
    static class HourDetailsHolder {
        TextView timeHour;
        TextView dateHourly;
        TextView windSpeed;
        TextView windChill;
        TextView dewPoint;
        TextView temperature;
        TextView humidity;
        TextView pressure;
        TextView windDirection;
        TextView precipProbability;
        TextView precipitation;
        TextView cloudCover;
        TextView uvIndex;
        TextView day;
        TextView typeTemperature;
        ImageView weatherIcon;
        LinearLayout temperatureLayout;
        LinearLayout minMaxTemperatureLayout;
        View blurImage;
    }
}
