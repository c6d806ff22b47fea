/*
 * Shows or hides the shared banner ad view held in WeatherConfig by load result: any load failure
 * hides it and removes its space, a successful load shows it.
 */
package com.weather.forecast.mhdapps.meteo.lockscreen;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.weather.forecast.mhdapps.meteo.weather.WeatherConfig;

class BannerAdListener extends AdListener {

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        WeatherConfig.bannerAdView.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        WeatherConfig.bannerAdView.setVisibility(View.VISIBLE);
    }
}
