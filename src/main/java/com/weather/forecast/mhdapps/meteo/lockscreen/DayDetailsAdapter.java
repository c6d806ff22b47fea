/*
 * Fills a ListView-style list with one detailed weather row per forecast day, taken from the
 * DataDay list the caller passes in. getView reuses row views through a DayDetailsHolder stored as
 * the view's tag, so the findViewById lookups run only when a row is first inflated. Every bind
 * then resets visibility and rewrites every text, because a reused row still holds the values of
 * the day it showed before. Temperatures are read as Fahrenheit, wind as miles per hour and
 * precipitation as inches, and each is converted per row by the constructor flag or by a stored
 * preference read on every bind.
 */
package com.weather.forecast.mhdapps.meteo.lockscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.models.weather.DataDay;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DayDetailsAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, look up strings and read the unit preferences.
     */
    private Activity activity;
    private ArrayList<DataDay> days;
    /**
     * Timezone id handed to LockScreenPermissions.formatDate for the date line of each row.
     */
    private String timezone = "";
    /**
     * Passed unchanged to DateUtils.getTimeString together with the day's time in milliseconds.
     */
    private int offsetMillis = 0;
    /**
     * When true, temperatures are shown as read; when false, each goes through fahrenheitToCelsius
     * before rounding.
     */
    private boolean useFahrenheit;
    private boolean isKmDistance;
    private boolean is12HourFormat;

    /**
     * Stores a reference to the caller's list, so getCount and getView see whatever that list
     * holds when the view is redrawn.
     */
    public DayDetailsAdapter(Activity activity, ArrayList<DataDay> days, String timezone, int offsetMillis, boolean useFahrenheit, boolean isKmDistance, boolean is12HourFormat) {
        this.activity = activity;
        this.days = days;
        this.timezone = timezone;
        this.offsetMillis = offsetMillis;
        this.useFahrenheit = useFahrenheit;
        this.isKmDistance = isKmDistance;
        this.is12HourFormat = is12HourFormat;

    }

    @Override
    public int getCount() {
        // An empty list yields no rows at all.
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports type 0, so any recycled row can be reused for any position.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }


    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DayDetailsHolder holder;

        // A null convertView means there is no recycled row, so a new one is inflated and its
        // child views are cached in a fresh holder.
        if (convertView == null) {

            holder = new DayDetailsHolder();
            // Inflated with a null root, so the list supplies the row's layout params instead of
            // the layout's own root.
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
            holder.minTemperature = (TextView) convertView.findViewById(R.id.tvMinTemperature);
            holder.maxTemperature = (TextView) convertView.findViewById(R.id.tvMaxTemperature);
            holder.windDirection = (TextView) convertView.findViewById(R.id.tvWindDrect);
            holder.day = (TextView) convertView.findViewById(R.id.tvDay);
            holder.typeTemperature = (TextView) convertView.findViewById(R.id.tvTypeTemperature);
            holder.temperatureLayout = (LinearLayout) convertView.findViewById(R.id.llTemperature);
            holder.minMaxTemperatureLayout = (LinearLayout) convertView.findViewById(R.id.llMinMaxTemperature);
            holder.blurImage = convertView.findViewById(R.id.img_blur);

            // Storing the holder as the tag is what lets the else branch recover it when the row
            // is reused.
            convertView.setTag(holder);
        } else {
            holder = (DayDetailsHolder) convertView.getTag();
           Log.d("holder",""+convertView.getTag());
        }
        // The blur view and the date line are reset on every bind because a reused row may have
        // been left in any state by an earlier position.
        holder.blurImage.setVisibility(View.GONE);
        holder.dateHourly.setVisibility(View.VISIBLE);

        final DataDay day = (DataDay) getItem(position);

            // Daily rows show the day label and the min/max pair and hide the single-temperature
            // layout.
            holder.day.setVisibility(View.VISIBLE);
            holder.temperatureLayout.setVisibility(View.GONE);
            holder.minMaxTemperatureLayout.setVisibility(View.VISIBLE);

            // The apparent maximum fills the wind chill line. Math.round rounds halves upward, so
            // 21.5 shows as 22 and -0.5 as 0.
            if (useFahrenheit) {
                holder.windChill.setText(activity.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(day.getApparentTemperatureMax())));
                holder.dewPoint.setText(activity.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(day.getDewPoint())));
                holder.maxTemperature.setText(String.valueOf(Math.round(day.getTemperatureMax())));
                holder.minTemperature.setText(String.valueOf(Math.round(day.getTemperatureMin())));
            } else {
                holder.windChill.setText(activity.getText(R.string.details_weather_wind_chill) + " " + String.valueOf(Math.round(LockScreenPermissions.fahrenheitToCelsius(day.getApparentTemperatureMax()))));
                holder.dewPoint.setText(activity.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(LockScreenPermissions.fahrenheitToCelsius(day.getDewPoint()))));
                holder.maxTemperature.setText(String.valueOf(Math.round(LockScreenPermissions.fahrenheitToCelsius(day.getTemperatureMax()))));
                holder.minTemperature.setText(String.valueOf(Math.round(LockScreenPermissions.fahrenheitToCelsius(day.getTemperatureMin()))));
            }

            // Wind unit preference: 0, which is also the default when unset, converts mph to km/h;
            // 1 keeps mph; any other value converts to metres per second.
            int windUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", activity, 0);
            if (windUnit == 0) {
                holder.windSpeed.setText(activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(LockScreenPermissions.mphToKmh(day.getWindSpeed())) + " " + activity.getString(R.string.distance_km));
            } else if (windUnit == 1) {
                holder.windSpeed.setText(activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(day.getWindSpeed()) + " mi/h");
            } else {
                holder.windSpeed.setText(activity.getString(R.string.details_weather_wind_speed) + " " + Math.round(LockScreenPermissions.mphToMetersPerSecond(day.getWindSpeed())) + " " + activity.getString(R.string.distance_mpers));
            }

            // Preference 0 (the default) converts inches to millimetres and prints up to six
            // decimals with trailing zeros dropped, so 2.0 prints as 2. Any other value prints
            // inches with exactly four decimals in the default locale, so 0.1 prints as 0.1000.
            int precipUnit = PreferenceHelper.getIntSPR("key_precipitation_unit", activity, 0);
            if (precipUnit == 0) {
                DecimalFormat df = new DecimalFormat("#.######");
                holder.precipitation.setText(activity.getString(R.string.details_weather_precipitation) + " " + df.format(LockScreenPermissions.inchesToMm(day.getPrecipIntensity())) + " " + activity.getString(R.string.mm_str));
            } else {
                holder.precipitation.setText(activity.getString(R.string.details_weather_precipitation) + " " + String.format("%.4f", day.getPrecipIntensity()) + " " + activity.getString(R.string.inch_str));
            }

            // Cloud cover and humidity are fractions: 0.456 times 100 rounds to 46%.
            holder.cloudCover.setText(activity.getText(R.string.lbl_cloud_cover) + " " + Math.round(day.getCloudCover() * 100.0) + "%");

            String dayString = LockScreenPermissions.formatDate(day.getTime(), timezone, activity);
            // The day label is blanked, and the formatted date goes to the date line instead.
            holder.day.setText("");

            holder.dateHourly.setText(dayString);

            // The day time is treated as seconds; 1000L makes the scaling to milliseconds run in
            // long arithmetic so it cannot overflow an int.
            holder.timeHour.setText(com.weather.forecast.mhdapps.meteo.util.DateUtils.getTimeString(day.getTime() * 1000L, offsetMillis, activity));
            holder.humidity.setText(activity.getString(R.string.details_weather_humidity) + " " + Math.round(day.getHumidity() * 100.0) + "%");

            // A snow type, compared case-insensitively, selects the snow label from
            // HomeWeatherFragment; any other type, or none, selects the rain label. If anything in
            // this block throws, the generic probability string is used instead.
            try{
                if ((day.getPrecipType() != null) && (day.getPrecipType().toLowerCase().equals("snow"))){
                    holder.precipProbability.setText(com.weather.forecast.mhdapps.meteo.fragments.HomeWeatherFragment.snowChanceText + ": " + Math.round(day.getPrecipProbability() * 100.0) + "%");
                }else{
                    holder.precipProbability.setText(com.weather.forecast.mhdapps.meteo.fragments.HomeWeatherFragment.rainChanceText + ": " + Math.round(day.getPrecipProbability() * 100.0) + "%");
                }
            }catch (Exception ex){
                holder.precipProbability.setText(activity.getText(R.string.precip_probability_str) + " " + Math.round(day.getPrecipProbability() * 100.0) + "%");
            }

            holder.uvIndex.setText(activity.getString(R.string.uv_index_str) + " " + day.getUvIndex());

            // Pressure preference defaults to 1, which prints the rounded value as hPa; 0 is mmHg,
            // 2 is atmospheres, and any other value is millibars, each through a
            // LockScreenPermissions converter.
            int pressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", activity, 1);
            if (pressureUnit == 0) {
                holder.pressure.setText(activity.getString(R.string.details_weather_pressure) + " " + LockScreenPermissions.toMmHg(day.getPressure()) + " " + activity.getString(R.string.mmhg_str));
            } else if (pressureUnit == 1) {
                holder.pressure.setText(activity.getString(R.string.details_weather_pressure) + " " + Math.round(day.getPressure()) + " " + activity.getString(R.string.hpa_str));
            } else if (pressureUnit == 2) {
                holder.pressure.setText(activity.getString(R.string.details_weather_pressure) + " " + LockScreenPermissions.toAtmosphere(day.getPressure()) + " " + activity.getString(R.string.atm_str));
            } else {
                holder.pressure.setText(activity.getString(R.string.details_weather_pressure) + " " + LockScreenPermissions.toMillibar(day.getPressure()) + " " + activity.getString(R.string.mbar_str));
            }

            // The single temperature view stays hidden because daily rows use the min/max pair.
            holder.temperature.setVisibility(View.GONE);

            // The icon key is mapped to a drawable resource, and the wind bearing is turned into
            // direction text.
            holder.weatherIcon.setImageResource(LockScreenPermissions.getIconResource(day.getIcon()));
            holder.windDirection.setText(activity.getString(R.string.details_weather_wind_direct) + " " + LockScreenPermissions.windDirection(day.getWindBearing(), activity));

        return convertView;
    }

    /**
     * Caches the child views of one inflated row; the fields are filled once in getView and read
     * on every reuse.
     */
    public class DayDetailsHolder {

        TextView timeHour;
        TextView dateHourly;
        TextView windSpeed;
        TextView windChill;
        TextView dewPoint;
        TextView minTemperature;
        TextView maxTemperature;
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
