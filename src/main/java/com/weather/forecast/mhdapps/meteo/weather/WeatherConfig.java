/*
 * Process-wide static state: shared ad views and an interstitial, display flags, a feedback
 * address and four ObserverRegistry instances. Each registry is built with a lambda that runs a
 * fixed sequence of callbacks on one listener; notifyChanged runs it for each registered listener
 * in turn. The callbacks are interface defaults that do nothing unless a listener overrides them.
 */
package com.weather.forecast.mhdapps.meteo.weather;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.weather.forecast.mhdapps.meteo.weather.listeners.ObserverRegistry;
import com.weather.forecast.mhdapps.meteo.weather.listeners.current.CurrentWeatherListener;
import com.weather.forecast.mhdapps.meteo.weather.listeners.forecast.ForecastListener;
import com.weather.forecast.mhdapps.meteo.weather.listeners.hourly.HourlyWeatherListener;

/**
 * Shared ad views, flags and the registries that carry unit and time changes to every open screen.
 */
public class WeatherConfig {

    public static AdView topBannerAd;
    public static AdView bottomBannerAd;
    public static AdView exitBannerAd;
    public static AdView adView;
    public static AdView bannerAdView;
    public static InterstitialAd giftInterstitialAd;

    public static boolean lockScreenFlag;
    public static String exitAdId;

    public static boolean TWO_ADS_VISIBLE;
    public static boolean NATIVE_HOME_VISIBLE;
    public static boolean NATIVE_AD_VISIBLE;
    public static boolean BOTTOM_AD_VISIBLE;

    public static final String FEEDBACK_EMAIL = "feedback@example.com";

    /**
     * Temperature unit (°C/°F).
     */
    public static final ObserverRegistry<ForecastListener> temperatureRefresher =
            new ObserverRegistry<>(listener -> {
                // All of these callbacks run on one listener before the next listener's start.
                listener.onTemperatureUnitChanged();
                listener.refreshTemperature();
                listener.onForecastChanged();
                // onScreenOn is also called here, so an override of it runs on every
                // temperature-unit change.
                listener.onScreenOn();
            });

    /**
     * Distance, wind, pressure and precipitation units.
     */
    public static final ObserverRegistry<CurrentWeatherListener> unitRefresher =
            new ObserverRegistry<>(listener -> {
                listener.onDistanceUnitChanged();
                listener.onUnitChanged();
                listener.refreshDistance();
                listener.onCurrentWeatherChanged();
                // onScreenOff is likewise called on every unit change.
                listener.onScreenOff();
            });

    /**
     * 12/24-hour clock.
     */
    public static final ObserverRegistry<HourlyWeatherListener> timeFormatRefresher =
            new ObserverRegistry<>(listener -> {
                listener.onTimeFormatChanged();
                listener.refreshTimeFormat();
                listener.onHourlyWeatherChanged();
                listener.onWeatherUpdate();
                listener.updateTime();
            });

    /**
     * Minute tick (ACTION_TIME_TICK).
     */
    public static final ObserverRegistry<HourlyWeatherListener> timeRefresher =
            new ObserverRegistry<>(listener -> {
                // Only these two callbacks run on a tick; the other HourlyWeatherListener
                // callbacks run only through timeFormatRefresher, and a listener must register
                // with each registry it wants.
                listener.updateCurrentTime();
                listener.onWeatherDataChanged();
            });
}
