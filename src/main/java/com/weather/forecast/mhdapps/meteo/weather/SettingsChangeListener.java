package com.weather.forecast.mhdapps.meteo.weather;

/**
 * Told when the lock screen is switched on or off; source names the screen that switched it.
 */
public interface SettingsChangeListener {

    void onLockStateChanged(boolean enabled, String source);
}
