package com.weather.forecast.mhdapps.meteo.activities;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weather.forecast.mhdapps.meteo.base.BaseActivity;
import com.weather.forecast.mhdapps.meteo.network.RequestType;
import com.weather.forecast.mhdapps.meteo.network.WeatherCallback;

/**
 * Base of the home activity: its context for the weather fragments, the request callbacks it
 * extends, and the back key routed through handleBack.
 */
public abstract class AppContextProvider extends BaseActivity implements WeatherCallback, Response.ErrorListener {

    private static Context currentContext;

    /**
     * The provider activity created or resumed last.
     */
    public static Context getCurrentContext() {
        return currentContext;
    }

    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the subclass inflates its layout, so fragments created from it already get
        // this context.
        currentContext = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        currentContext = this;
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    public void handleBack() {
        super.onBackPressed();
    }

    @Override
    public void onSuccess(RequestType type, String response, String tag) {
    }

    @Override
    public void onFailure(RequestType type, int errorCode, String message) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
