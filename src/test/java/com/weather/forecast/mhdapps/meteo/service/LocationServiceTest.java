/*
 * Runs the GPS path of location detection end to end. setUp grants location permissions and plants
 * a last known GPS fix at 48.8566, 2.3522. locate starts LocationService, then runs the
 * FetchAddressIntentService it started with a chosen Geocoder answer. Once the location broadcast
 * is seen, the current address saved through ApplicationModules must carry the fix's coordinates,
 * and each test checks which source named it.
 */
package com.weather.forecast.mhdapps.meteo.service;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.weather.forecast.mhdapps.meteo.TestServer;
import com.weather.forecast.mhdapps.meteo.database.ApplicationModules;
import com.weather.forecast.mhdapps.meteo.models.location.Address;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The test server answers the HTTP geocode that the second test falls back to.
        TestServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * Starts LocationService, runs the FetchAddressIntentService it starts with the given Geocoder
     * answer, and waits for the location broadcast.
     */
    private Address locate(List<android.location.Address> geocoded) {
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        // Idling runs the work LocationService posted, which is what starts
        // FetchAddressIntentService.
        shadowOf(Looper.getMainLooper()).idle();
        Intent fetch = shadowOf(app).getNextStartedService();
        ServiceController<FetchAddressIntentService> controller = Robolectric.buildService(FetchAddressIntentService.class, fetch).create();
        // The service's own Geocoder is read from its private geocoder field, so its shadow can be
        // given the answer before the command runs.
        shadowOf((Geocoder) ReflectionHelpers.getField(controller.get(), "geocoder")).setFromLocation(geocoded);
        controller.startCommand(0, 1);
        // Polls until the service's location broadcast appears, and only then reads the saved
        // current address.
        TestServer.idleUntil(() -> {
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if ("com.droidteam.weather.location.service".equals(intent.getAction())) return true;
            }
            return false;
        });
        Address address = ApplicationModules.getCurrentAddress(app);
        assertEquals(48.8566, address.getGeometry().getLocation().getLat(), 1e-9);
        assertEquals(2.3522, address.getGeometry().getLocation().getLng(), 1e-9);
        return address;
    }

    @Test
    public void gpsFixIsNamedByTheGeocoder() {
        android.location.Address geocoded = new android.location.Address(Locale.US);
        geocoded.setAddressLine(0, "Rue de Rivoli, Paris");
        geocoded.setAddressLine(1, "France");
        assertEquals("Rue de Rivoli, Paris, France", locate(Collections.singletonList(geocoded)).getFormatted_address());
    }

    @Test
    public void gpsFixWithoutGeocoderResultIsNamedByTheHttpGeocode() {
        // With an empty Geocoder list, the name comes from the test server's geocode reply
        // instead.
        assertEquals("Île-de-France, France", locate(Collections.<android.location.Address>emptyList()).getFormatted_address());
    }
}
