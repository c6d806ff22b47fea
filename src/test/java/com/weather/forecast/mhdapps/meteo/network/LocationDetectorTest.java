/*
 * Checks LocationDetector.detectLocation in three cases: a normal run against the test server, a
 * refused connection, and a silent proxy that forces a timeout. Each test passes the shared
 * callback, which records a success body or a failure code in fields, then idles until one of them
 * is set. A failure code of 0 means no failure has arrived yet.
 */
package com.weather.forecast.mhdapps.meteo.network;

import android.content.Context;

import com.weather.forecast.mhdapps.meteo.TestServer;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationDetectorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set only by onSuccess and null until a reply arrives, which both the idle conditions and
     * assertNull rely on.
     */
    private String body;
    private int failure;
    private final WeatherCallback callback = new WeatherCallback() {
        @Override
        public void onSuccess(RequestType type, String response, String tag) {
            body = response;
        }

        @Override
        public void onFailure(RequestType type, int errorCode, String tag) {
            failure = errorCode;
        }
    };

    @Test
    public void detectLocationStoresTheKeyThenReportsTheIpLookup() throws Exception {
        TestServer.start();
        new LocationDetector(callback).detectLocation(context);
        TestServer.idleUntil(() -> body != null || failure != 0);

        // A successful run must have stored a location API key in preferences before reporting the
        // IP lookup.
        assertFalse(PreferenceHelper.getApiKeyFindLocation(context).isEmpty());
        assertTrue(new JSONObject(body).has("country_code"));
    }

    @Test
    public void detectLocationWithNoServerReportsFailure() throws Exception {
        TestServer.start();
        // The current value is kept so the finally block can restore it for later tests.
        String proxyBase = System.getProperty("meteo.proxy.base");
        int closedPort;
        // Binding port 0 takes a free ephemeral port, and closing the socket at once leaves
        // nothing listening there, so the request to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("meteo.proxy.base", "http://127.0.0.1:" + closedPort + "/api.php");
        try {
            new LocationDetector(callback).detectLocation(context);
            TestServer.idleUntil(() -> body != null || failure != 0);
            assertEquals(-101, failure);
            assertNull(body);
        } finally {
            System.setProperty("meteo.proxy.base", proxyBase);
        }
    }

    @Test
    public void detectionThatTimesOutIsNoLongerRunning() throws Exception {
        TestServer.withSilentProxy(() -> {
            LocationDetector detector = new LocationDetector(callback);
            detector.detectLocation(context);
            // Advancing the main looper's clock by ten seconds lets the detector's timeout fire
            // without real waiting. The timeout must report -101 and clear the detecting flag.
            shadowOf(getMainLooper()).idleFor(10, TimeUnit.SECONDS);
            assertEquals(-101, failure);
            assertFalse(detector.isDetecting());
        });
    }
}
