/*
 * Supplies a base fragment that implements the network, error and weather-change callback
 * interfaces with empty bodies, so subclasses override only the ones they need. onCreate builds a
 * WeatherPresenter for this fragment and registers it with the four refreshers in WeatherConfig.
 * onDestroy removes it from the same four before the superclass teardown. Its context comes from
 * AppContextProvider rather than from the host, and the unit and time-format helpers read
 * preferences with that context.
 */
package com.weather.forecast.mhdapps.meteo.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weather.forecast.mhdapps.meteo.MainActivity;
import com.weather.forecast.mhdapps.meteo.activities.AppContextProvider;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.network.RequestType;
import com.weather.forecast.mhdapps.meteo.network.WeatherCallback;
import com.weather.forecast.mhdapps.meteo.weather.WeatherConfig;
import com.weather.forecast.mhdapps.meteo.weather.WeatherPresenter;
import com.weather.forecast.mhdapps.meteo.weather.listeners.current.CurrentWeatherListener;
import com.weather.forecast.mhdapps.meteo.weather.listeners.forecast.ForecastListener;
import com.weather.forecast.mhdapps.meteo.weather.listeners.hourly.HourlyWeatherListener;

public class BaseWeatherFragment extends Fragment implements  Response.ErrorListener, WeatherCallback,
        ForecastListener, CurrentWeatherListener,
        HourlyWeatherListener {
    /**
     * Read once, when the fragment object is constructed, so it holds whatever instance
     * MainActivity.getInstance() returned at that moment.
     */
    public MainActivity mainActivity = MainActivity.getInstance();

    private WeatherPresenter weatherPresenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weatherPresenter = new WeatherPresenter(this);
        // These registrations last for the fragment's whole life. onDestroy removes the same
        // four, so keep both lists matched.
        WeatherConfig.temperatureRefresher.register(this);
        WeatherConfig.unitRefresher.register(this);
        WeatherConfig.timeFormatRefresher.register(this);
        WeatherConfig.timeRefresher.register(this);
    }

    @Override
    public void onDestroy() {
        // The four removals run before the superclass teardown, while the fragment is still fully
        // set up.
        WeatherConfig.temperatureRefresher.unregister(this);
        WeatherConfig.unitRefresher.unregister(this);
        WeatherConfig.timeFormatRefresher.unregister(this);
        WeatherConfig.timeRefresher.unregister(this);
        super.onDestroy();

    }

    /**
     * Empty defaults. HourlyWeatherFragment calls super before its own work, so any code added
     * here also runs for each subclass that calls super.
     */
    @Override
    public void onSuccess(RequestType type, String response, String tag) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onFailure(RequestType type, int code, String message) {
    }

    @Override
    public Context getContext() {
        // This overrides the framework getter. Every getContext() call in this hierarchy gets the
        // provider's current context instead of the host activity, including the preference
        // lookups and the activity casts in subclasses.
        return AppContextProvider.getCurrentContext();
    }

    @Override
    public void onForecastChanged() {

    }

    @Override
    public void onCurrentWeatherChanged() {

    }

    @Override
    public void onHourlyWeatherChanged() {

    }

    @Override
    public void onWeatherDataChanged() {

    }

    @Override
    public void onTemperatureUnitChanged() {
    }

    @Override
    public void onUnitChanged() {
    }

    @Override
    public void onTimeFormatChanged() {
    }

    @Override
    public void refreshTemperature() {
    }

    @Override
    public void refreshDistance() {
    }

    @Override
    public void refreshTimeFormat() {
    }

    @Override
    public void updateCurrentTime() {
    }

    public boolean is12HourFormat() {
        // Boolean.parseBoolean yields true only for the text "true" in any letter case. A null
        // value or any other stored text gives false, so each of these three settings reads as off
        // unless "true" was saved.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getContext()));
    }

    public boolean isFahrenheit() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getContext()));
    }

    public boolean isKmDistance() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getContext()));
    }

    public void showToast(String msg) {
        // String concatenation turns a null message into the text "null" instead of failing.
        Toast.makeText(MainActivity.getInstance(), "" + msg, Toast.LENGTH_LONG).show();
    }
}
