/*
 * Robolectric test for the unit settings screen. It seeds stored Settings, opens the screen with
 * the key_resetting_unit extra, then clicks the temperature switch, the mph wind button and the
 * hPa pressure button. It checks the separate unit keys, KEY_REMEMBER, the stored Settings object,
 * and that a listener registered on WeatherConfig.temperatureRefresher hears exactly one
 * temperature change.
 */
package com.weather.forecast.mhdapps.meteo.activities;

import android.app.Application;
import android.content.Intent;

import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.models.Settings;
import com.weather.forecast.mhdapps.meteo.weather.WeatherConfig;
import com.weather.forecast.mhdapps.meteo.weather.listeners.forecast.ForecastListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void choosingFahrenheitMphAndHpaStoresThemAndNotifiesTheTemperatureRegistry() {
        Application app = RuntimeEnvironment.getApplication();
        Settings saved = new Settings();
        // Starts pressure at 0 so that the hPa click has to change it to 1.
        saved.pressureUnit = 0;
        PreferenceHelper.saveObjectSPR(saved, "KEY_SETTINGS", app);
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals but still needs to count.
        final int[] calls = {0};
        ForecastListener listener = new ForecastListener() {
            public void onTemperatureUnitChanged() { calls[0]++; }
        };
        WeatherConfig.temperatureRefresher.register(listener);

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
                new Intent().putExtra("key_resetting_unit", true)).setup().get();
        activity.findViewById(R.id.tg_setting_temperature).performClick();
        activity.findViewById(R.id.rb_wind_mph).performClick();
        activity.findViewById(R.id.rb_pressure_hpa).performClick();
        // Unregistered before the assertions, so a failing assertion does not leave the listener
        // in the shared registry for later tests.
        WeatherConfig.temperatureRefresher.unregister(listener);

        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", app));
        assertEquals(1, PreferenceHelper.getIntSPR("key_wind_speed_unit", app));
        assertEquals(1, PreferenceHelper.getIntSPR("key_pressure_unit", app));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_REMEMBER", app));
        Settings stored = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", Settings.class, app);
        assertTrue(stored.isTemperatureF);
        assertEquals(1, stored.windSpeedUnit);
        assertEquals(1, stored.pressureUnit);
        // Exactly one call: only the temperature click notifies this listener; the wind and
        // pressure clicks add nothing.
        assertEquals(1, calls[0]);
    }
}
