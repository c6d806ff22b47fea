/*
 * Checks LockScreenPermissions' unit helpers against known values. 212 °F is 100 °C, and −40 is
 * the same on both scales. 10 mph is 16.09344 km/h and 4.4704 m/s, 1 inch is 25.4 mm, and 1013.25
 * hPa is 760 mmHg. Hectopascal and millibar come back as whole numbers, 2026.5 (twice 1013.25)
 * reads as "2" atmospheres, and 100° and 350° give E and N.
 */
package com.weather.forecast.mhdapps.meteo.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LockScreenPermissionsTest {

    @Test
    public void unitConversions() {
        assertEquals(100, LockScreenPermissions.fahrenheitToCelsius(212), 1e-9);
        assertEquals(-40, LockScreenPermissions.fahrenheitToCelsius(-40), 1e-9);
        assertEquals(212, LockScreenPermissions.convertToFahrenheit(100), 1e-9);
        assertEquals(16.09344, LockScreenPermissions.mphToKmh(10), 1e-9);
        assertEquals(4.4704, LockScreenPermissions.mphToMetersPerSecond(10), 1e-9);
        assertEquals(25.4, LockScreenPermissions.inchesToMm(1), 1e-9);
        assertEquals(760, LockScreenPermissions.toMmHg(1013.25));
        assertEquals(1013, LockScreenPermissions.toHectopascal(1013.4));
        assertEquals(1013, LockScreenPermissions.toMillibar(1013.4));
        assertEquals("2", LockScreenPermissions.toAtmosphere(2026.5));
        // The second argument is passed as null here, and 350° must still land in the north
        // sector.
        assertEquals("E", LockScreenPermissions.windDirection(100, null));
        assertEquals("N", LockScreenPermissions.windDirection(350, null));
    }
}
