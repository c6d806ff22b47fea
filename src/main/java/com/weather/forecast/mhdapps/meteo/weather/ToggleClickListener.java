/*
 * Callback taking the clicked view and a boolean named b.
 */
package com.weather.forecast.mhdapps.meteo.weather;

import android.view.View;

public interface ToggleClickListener {

    void onToggleClick(View view, boolean b);
}
