/*
 * Feeds PlaceStorage.insertFamousCities three [dev]-separated rows, each an id followed by quoted
 * country, city, latitude and longitude. Madrid's latitude "n/a" does not parse, so that row is
 * left out and two cities remain in order. Paris is stored as "Paris, France" with a lower-cased
 * search name, while Monaco, whose city and country match, is stored as just "Monaco".
 */
package com.weather.forecast.mhdapps.meteo.util;

import android.content.Context;

import com.weather.forecast.mhdapps.meteo.database.ApplicationModules;
import com.weather.forecast.mhdapps.meteo.models.FamousCity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlaceStorageTest {

    @Test
    public void insertFamousCitiesStoresParsedRowsAndSkipsABadNumber() {
        Context context = RuntimeEnvironment.getApplication();
        PlaceStorage.insertFamousCities(context, "1;\"France\";\"Paris\";\"48.85\";\"2.35\"[dev]"
                + "2;\"Spain\";\"Madrid\";\"n/a\";\"-3.70\"[dev]3;\"Monaco\";\"Monaco\";\"43.73\";\"7.42\"");

        List<FamousCity> cities = ApplicationModules.getInstance().getFamousCities(context);
        assertEquals(2, cities.size());
        assertEquals("Paris, France", cities.get(0).address_name);
        assertEquals("paris, france", cities.get(0).search_name);
        assertEquals(48.85, cities.get(0).latitude, 1e-9);
        assertEquals(2.35, cities.get(0).longitude, 1e-9);
        assertEquals("Monaco", cities.get(1).address_name);
    }
}
