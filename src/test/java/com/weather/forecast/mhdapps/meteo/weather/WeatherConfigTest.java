/*
 * Checks the static temperatureRefresher registry in WeatherConfig. Registering the same
 * ForecastListener twice keeps a single entry. notifyChanged then calls each of the listener's
 * four callbacks once, and after unregistering it calls none.
 */
package com.weather.forecast.mhdapps.meteo.weather;

import com.weather.forecast.mhdapps.meteo.weather.listeners.forecast.ForecastListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WeatherConfigTest {

    @Test
    public void registryKeepsOneEntryAndCallsEveryCallbackOfItsEvent() {
        final List<String> calls = new ArrayList<>();
        ForecastListener listener = new ForecastListener() {
            public void onTemperatureUnitChanged() { calls.add("onTemperatureUnitChanged"); }
            public void refreshTemperature() { calls.add("refreshTemperature"); }
            public void onForecastChanged() { calls.add("onForecastChanged"); }
            public void onScreenOn() { calls.add("onScreenOn"); }
        };
        WeatherConfig.temperatureRefresher.register(listener);
        WeatherConfig.temperatureRefresher.register(listener);
        WeatherConfig.temperatureRefresher.notifyChanged();
        // Four calls rather than eight show that the second register was ignored.
        assertEquals(4, calls.size());
        assertTrue(calls.containsAll(Arrays.asList("onTemperatureUnitChanged", "refreshTemperature", "onForecastChanged", "onScreenOn")));

        // Unregistering also keeps this listener out of the static registry, which lasts for the
        // whole test run.
        WeatherConfig.temperatureRefresher.unregister(listener);
        WeatherConfig.temperatureRefresher.notifyChanged();
        assertEquals(4, calls.size());
    }
}
