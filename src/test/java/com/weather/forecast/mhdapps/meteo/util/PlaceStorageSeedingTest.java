/*
 * Checks how PlaceStorage fills the local and famous city tables from the bundled CSV assets.
 * Records in these assets are separated by the literal marker [dev], and records counts them so
 * that each import can be compared with the rows stored. The first test feeds the country from a
 * live IP lookup into seedLocalCities. The second imports every asset, checks running totals, and
 * shows that seeding is skipped once the table has rows.
 */
package com.weather.forecast.mhdapps.meteo.util;

import android.content.Context;

import com.google.gson.Gson;
import com.weather.forecast.mhdapps.meteo.TestServer;
import com.weather.forecast.mhdapps.meteo.database.ApplicationModules;
import com.weather.forecast.mhdapps.meteo.models.LocalCity;
import com.weather.forecast.mhdapps.meteo.models.LocationNetwork;
import com.weather.forecast.mhdapps.meteo.network.LocationDetector;
import com.weather.forecast.mhdapps.meteo.network.RequestType;
import com.weather.forecast.mhdapps.meteo.network.WeatherCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaceStorageSeedingTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private String reply;

    private static int records(String csv) {
        // split takes a regex, so the brackets are escaped. Trailing empty pieces are dropped, so
        // a marker at the very end adds no count.
        return csv.split("\\[dev\\]").length;
    }

    private List<LocalCity> localCities() {
        return ApplicationModules.getInstance().getLocalCities(context);
    }

    @Test
    public void ipLookupCountrySeedsItsLocalCities() {
        TestServer.start();
        new LocationDetector(new WeatherCallback() {
            @Override
            public void onSuccess(RequestType type, String response, String tag) {
                reply = response;
            }

            @Override
            public void onFailure(RequestType type, int errorCode, String tag) {
                // An empty reply on failure still ends the wait below.
                reply = "";
            }
        }).detectLocation(context);
        TestServer.idleUntil(() -> reply != null);
        // As MainActivity.onSuccess reads the IP lookup.
        String country = new Gson().fromJson(reply, LocationNetwork.class).getCountry();

        PlaceStorage.seedLocalCities(context, country);
        // Every record of the country's CSV must become exactly one row.
        assertEquals(records(LockScreenPermissions.readLocalCitiesCsv(context, country)), localCities().size());
        assertTrue(localCities().get(0).search_name.length() > 0);
    }

    @Test
    public void everyCityAssetImportsWholeAndSeedingRunsOnce() {
        // A country not listed seeds nothing.
        PlaceStorage.seedLocalCities(context, "Iceland");
        // An empty table reads back as null, not as an empty list.
        assertNull(localCities());
        // Any text after the last record would abort a whole import.
        PlaceStorage.insertFamousCities(context, LockScreenPermissions.readAsset(context, "Famous_Cities"));
        assertEquals(records(LockScreenPermissions.readAsset(context, "Famous_Cities")),
                ApplicationModules.getInstance().getFamousCities(context).size());
        int total = 0;
        for (String country : AppConstants.COUNTRIES) {
            String csv = LockScreenPermissions.readLocalCitiesCsv(context, country);
            PlaceStorage.insertLocalCities(context, csv);
            total += records(csv);
            // The country is the assertion message, so a failing count names the asset. The total
            // is cumulative because rows from earlier countries stay in the table.
            assertEquals(country, total, localCities().size());
        }

        // A filled table is not seeded again.
        PlaceStorage.seedLocalCities(context, "France");
        assertEquals(total, localCities().size());
    }
}
