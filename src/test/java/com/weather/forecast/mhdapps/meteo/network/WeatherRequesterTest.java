/*
 * Exercises WeatherRequester in three ways. A fetched forecast must parse through
 * LockScreenPermissions.parseWeather into the same values as the raw JSON, and cached data newer
 * than fifteen minutes must be refused without a fetch. Pending requests must block or time out as
 * expected. The callback keeps the last body and failure code and counts failures, and live counts
 * requests left in the app's request queue that are not cancelled.
 */
package com.weather.forecast.mhdapps.meteo.network;

import com.weather.forecast.mhdapps.meteo.TestServer;
import com.weather.forecast.mhdapps.meteo.models.weather.WeatherEntity;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherRequesterTest {

    private String body;
    private int failure, failures, live;
    private final WeatherCallback callback = new WeatherCallback() {
        @Override
        public void onSuccess(RequestType type, String response, String tag) {
            body = response;
        }

        @Override
        public void onFailure(RequestType type, int errorCode, String tag) {
            failure = errorCode;
            failures++;
        }
    };

    @Test
    public void getWeatherDataReturnsTheForecastThatParseWeatherReads() throws Exception {
        TestServer.start();
        new WeatherRequester(callback).getWeatherData(48.85, 2.35, 0);
        TestServer.idleUntil(() -> body != null || failure != 0);

        JSONObject json = new JSONObject(body);
        WeatherEntity weather = LockScreenPermissions.parseWeather(body);
        assertEquals(json.getString("timezone"), weather.getTimezone());
        assertEquals(json.getJSONObject("currently").getDouble("temperature"), weather.getCurrently().getTemperature(), 1e-9);
        assertEquals(json.getJSONObject("currently").getString("icon"), weather.getCurrently().getIcon());
        // Hour index 3 is compared, so the server's forecast must hold at least four hourly
        // entries.
        JSONObject hour = json.getJSONObject("hourly").getJSONArray("data").getJSONObject(3);
        assertEquals(json.getJSONObject("hourly").getJSONArray("data").length(), weather.getHourly().getData().size());
        assertEquals(hour.getLong("time"), weather.getHourly().getData().get(3).getTime());
        assertEquals(hour.getDouble("temperature"), weather.getHourly().getData().get(3).getTemperature(), 1e-9);
        JSONObject day = json.getJSONObject("daily").getJSONArray("data").getJSONObject(0);
        assertEquals(day.getDouble("temperatureMax"), weather.getDaily().getData().get(0).getTemperatureMax(), 1e-9);
        assertEquals(day.getLong("sunsetTime"), weather.getDaily().getData().get(0).getSunsetTime());
    }

    @Test
    public void dataYoungerThanFifteenMinutesIsNotFetchedAgain() {
        // The update time is one minute old, so no fetch is made. The failure is asserted without
        // idling the looper, so it must be reported synchronously inside getWeatherData.
        new WeatherRequester(callback).getWeatherData(48.85, 2.35, System.currentTimeMillis() - 60 * 1000);
        assertEquals(-101, failure);
        assertNull(body);
    }

    @Test
    public void forecastIsBlockedOnlyByAForecastAndTimedOutRequestsAreCancelled() throws Exception {
        TestServer.withSilentProxy(() -> {
            WeatherRequester requester = new WeatherRequester(callback);
            // A pending hourly request must not block the forecast call that follows it. The
            // second forecast, sent while the first is still pending, fails at once and is the one
            // failure counted.
            requester.requestWeatherHourly(48.85, 2.35, 1500000000L);
            requester.getWeatherData(48.85, 2.35, 0);
            assertEquals(0, failures);
            requester.getWeatherData(48.85, 2.35, 0);
            assertEquals(1, failures);

            // After ten simulated seconds the hourly request and the first forecast have each
            // timed out, adding two failures to make three.
            shadowOf(getMainLooper()).idleFor(10, TimeUnit.SECONDS);
            assertEquals(3, failures);
            // The filter returns false, so nothing is cancelled here. It only visits every queued
            // request to count those not yet cancelled, and every timed-out request must already
            // be cancelled.
            BaseApplication.getInstance().getRequestQueue().cancelAll(request -> {
                if (!request.isCanceled()) live++;
                return false;
            });
            assertEquals(0, live);
        });
    }
}
