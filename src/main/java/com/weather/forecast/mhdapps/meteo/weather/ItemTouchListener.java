/*
 * Callback taking the touched view and its position; one method only.
 */
package com.weather.forecast.mhdapps.meteo.weather;

import android.view.View;

public interface ItemTouchListener {

    void onItemTouch(View view, int position);
}
