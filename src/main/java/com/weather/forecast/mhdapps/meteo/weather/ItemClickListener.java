/*
 * Callback taking the clicked view, its position and a shouldExpand flag.
 */
package com.weather.forecast.mhdapps.meteo.weather;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(View view, int position, boolean shouldExpand);
}
