/*
 * Robolectric tests for ApplicationModules. One checks how the address list puts a
 * current-location entry ahead of the saved places, first as a blank placeholder and then filled
 * from the detected address under KEY_OBJECT_ADDRESS, until KEY_CURRENT_LOCATION is set to false.
 * The other saves weather to the cache and reads it back, by coordinates for current data and by
 * timestamp for hourly data, and checks that other keys miss.
 */
package com.weather.forecast.mhdapps.meteo.database;

import android.content.Context;

import com.google.gson.Gson;
import com.weather.forecast.mhdapps.meteo.models.location.Address;
import com.weather.forecast.mhdapps.meteo.models.location.Geometry;
import com.weather.forecast.mhdapps.meteo.models.location.Location;
import com.weather.forecast.mhdapps.meteo.models.weather.WeatherEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplicationModulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void currentLocationComesFirstUntilItIsTurnedOff() {
        // KEY_CURRENT_LOCATION is not set here, and the list still gains a current-location entry.
        // One saved place therefore yields two entries, the first a placeholder without geometry.
        Preference.saveAddressList(context, Collections.singletonList(new Address("Paris, France", false)));
        List<Address> list = ApplicationModules.getAddressList(context);
        assertEquals(2, list.size());
        assertTrue(list.get(0).isCurrentAddress);
        assertNull(list.get(0).getGeometry());

        Address detected = new Address("Hanoi,Vietnam", false);
        detected.setGeometry(new Geometry(new Location(21.03, 105.85)));
        // Storing a detected address fills the current-location entry with its name, while the
        // saved place after it stays non-current.
        PreferenceHelper.saveObjectSPR(detected, "KEY_OBJECT_ADDRESS", context);
        list = ApplicationModules.getAddressList(context);
        assertEquals("Hanoi,Vietnam", list.get(0).getFormatted_address());
        assertTrue(list.get(0).isCurrentAddress);
        assertFalse(list.get(1).isCurrentAddress);

        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, context);
        assertEquals("Paris, France", ApplicationModules.getAddressList(context).get(0).getFormatted_address());
    }

    @Test
    public void weatherCacheRoundTrip() {
        ApplicationModules modules = ApplicationModules.getInstance();
        // Minimal JSON, only timezone and offset, since the cache round trip needs nothing more.
        WeatherEntity weather = new Gson().fromJson("{\"timezone\":\"Europe/Paris\",\"offset\":1}", WeatherEntity.class);
        weather.setUpdatedTime(1234L);
        // Saved under the string forms of lat and lng. The lookup at 2.36 returns null, so any
        // change in coordinates is a cache miss.
        modules.saveWeatherData(context, String.valueOf(48.85), String.valueOf(2.35), weather);
        assertEquals(1234L, modules.getWeatherData(context, 48.85, 2.35).getUpdatedTime());
        assertNull(modules.getWeatherData(context, 48.85, 2.36));

        // Hourly data is keyed by a timestamp. One hour later, 1500003600, is a different key and
        // returns null.
        modules.saveHourlyWeatherData(context, String.valueOf(1500000000L), weather);
        assertEquals("Europe/Paris", modules.getHourlyWeatherData(context, 1500000000L).getTimezone());
        assertNull(modules.getHourlyWeatherData(context, 1500003600L));
    }
}
