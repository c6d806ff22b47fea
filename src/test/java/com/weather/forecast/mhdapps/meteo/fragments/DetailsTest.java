/*
 * Robolectric tests for the weather detail fragments, fed by a forecast fetched from TestServer
 * through WeatherRequester and parsed with LockScreenPermissions.parseWeather. The hourly and
 * daily lists are opened inside MainActivity with a Bundle carrying the data, timezone, offset in
 * millis and place name. Rows are built through the adapter and compared with values worked out
 * from the same forecast, such as Fahrenheit turned to rounded Celsius. HourlyWeatherFragment is
 * also tested on its own: it loads a day, fills the cache and reopens from the cache without
 * another reply. A reply with no hours must hide its list.
 */
package com.weather.forecast.mhdapps.meteo.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.weather.forecast.mhdapps.meteo.MainActivity;
import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.TestServer;
import com.weather.forecast.mhdapps.meteo.activities.AppContextProvider;
import com.weather.forecast.mhdapps.meteo.database.ApplicationModules;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.models.weather.DataDay;
import com.weather.forecast.mhdapps.meteo.models.weather.DataHour;
import com.weather.forecast.mhdapps.meteo.models.weather.WeatherEntity;
import com.weather.forecast.mhdapps.meteo.network.RequestType;
import com.weather.forecast.mhdapps.meteo.network.WeatherCallback;
import com.weather.forecast.mhdapps.meteo.network.WeatherRequester;
import com.weather.forecast.mhdapps.meteo.util.DateUtils;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /** A plain host: the weather fragments take their context from AppContextProvider. */
    public static class Host extends AppContextProvider {
    }

    /**
     * Written by the request callback and polled until non-null, which marks the reply as arrived.
     */
    private String body;

    private WeatherEntity forecast() {
        TestServer.start();
        new WeatherRequester(new WeatherCallback() {
            @Override
            public void onSuccess(RequestType type, String response, String tag) {
                body = response;
            }

            @Override
            public void onFailure(RequestType type, int errorCode, String message) {
            }
        }).getWeatherData(48.85, 2.35, 0);
        // Turns the test loop until the callback has stored a body. Failures are ignored, so a
        // failed request leaves body null.
        TestServer.idleUntil(() -> body != null);
        return LockScreenPermissions.parseWeather(body);
    }

    private static int offset(WeatherEntity weather) {
        // The offset is in hours as text, turned into millis: "1" gives 3,600,000 and "5.5" gives
        // 19,800,000.
        return (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
    }

    /** Opens a list fragment the way the home page does and returns its list. */
    private static ListView open(MainActivity home, BaseWeatherFragment fragment, String key, Serializable data, WeatherEntity weather) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(key, data);
        bundle.putString("KEY_TIMEZONE", weather.getTimezone());
        bundle.putInt("KEY_OFFSET", offset(weather));
        bundle.putString("KEY_ADDRESS_NAME", "Paris");
        fragment.setArguments(bundle);
        home.showFragment(fragment, true);
        // Runs the queued transaction now so the fragment's view exists before the list is looked
        // up.
        home.getSupportFragmentManager().executePendingTransactions();
        return (ListView) fragment.getView().findViewById(R.id.lvDetails);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static long celsius(double fahrenheit) {
        // Fahrenheit to rounded Celsius, since the forecast is compared in Fahrenheit: 77 °F gives
        // 45 × 5/9 = 25.
        return Math.round((fahrenheit - 32) * 5 / 9);
    }

    @Test
    public void hourlyListShowsEveryHourWithTimeAndTemperatureInTheChosenUnit() {
        WeatherEntity weather = forecast();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        DataHour hour = weather.getHourly().getData().get(5);
        // Expected row time: the hour's epoch seconds shown at the forecast's offset, which is
        // turned back from millis to seconds, as HH:mm.
        String time = Instant.ofEpochSecond(hour.getTime()).atOffset(ZoneOffset.ofTotalSeconds(offset(weather) / 1000))
                .format(DateTimeFormatter.ofPattern("HH:mm"));

        ListView list = open(home, new HourlyListFragment(), "KEY_HOURLY", weather.getHourly().getData(), weather);
        assertEquals(weather.getHourly().getData().size(), list.getCount());
        // Builds row 5 straight from the adapter, with no recycled view, so it does not depend on
        // which rows are on screen.
        View row = list.getAdapter().getView(5, null, list);
        assertEquals(time, text(row, R.id.tvTimeHour));
        assertEquals(String.valueOf(celsius(hour.getTemperature())), text(row, R.id.tvTemperature));
        assertEquals("C", text(row, R.id.tvTypeTemperature));

        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", home);
        list = open(home, new HourlyListFragment(), "KEY_HOURLY", weather.getHourly().getData(), weather);
        row = list.getAdapter().getView(5, null, list);
        // With Fahrenheit chosen, the row shows the forecast value itself, only rounded.
        assertEquals(String.valueOf(Math.round(hour.getTemperature())), text(row, R.id.tvTemperature));
        assertEquals("F", text(row, R.id.tvTypeTemperature));
    }

    @Test
    public void dailyListShowsEveryDayWithMinAndMax() {
        WeatherEntity weather = forecast();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        DataDay day = weather.getDaily().getData().get(2);

        ListView list = open(home, new DailyListFragment(), "KEY_DAY", weather.getDaily().getData(), weather);
        assertEquals(weather.getDaily().getData().size(), list.getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(String.valueOf(celsius(day.getTemperatureMin())), text(row, R.id.tvMinTemperature));
        assertEquals(String.valueOf(celsius(day.getTemperatureMax())), text(row, R.id.tvMaxTemperature));
    }

    @Test
    public void hourlyWeatherShowsTheHoursOfTheDayAndOpensItAgainFromTheCache() {
        TestServer.start();
        long day = 1718236800L; // 2024-06-13 00:00 UTC
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        HourlyWeatherFragment first = HourlyWeatherFragment.newInstance("London", "Europe/London", 51.51, -0.13, day);
        // commitNow adds the fragment at once, so its view and list exist before waiting for the
        // reply.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, first).commitNow();
        ListView list = (ListView) first.getView().findViewById(R.id.lvHour);
        // The header is added once the reply has been shown, so waiting for it waits for the
        // request to finish.
        TestServer.idleUntil(() -> list.getHeaderViewsCount() > 0);

        // The fragment caches the reply under the day timestamp it was given.
        WeatherEntity cached = ApplicationModules.getInstance().getHourlyWeatherData(host, day);
        int hours = cached.getHourly().getData().size();
        assertEquals(24, hours);
        assertEquals(DateUtils.formatLongDate(day * 1000, offset(cached), host), text(first.getView(), R.id.tv_hourly_time));
        View header = list.getAdapter().getView(0, null, list);
        assertEquals(hours, ((RecyclerView) header.findViewById(R.id.rvHour)).getAdapter().getItemCount());
        LineChart chart = (LineChart) header.findViewById(R.id.chart_hour);
        // The hourly chart's second data set holds one point per hour.
        assertEquals(hours, ((LineDataSet) chart.getData().getDataSetByIndex(1)).getValues().size());
        // Rows below the header count the hours too.
        assertEquals(hours, list.getCount() - list.getHeaderViewsCount());

        // No looper turn: a reply could not have arrived, so the rows come from the cache.
        HourlyWeatherFragment second = HourlyWeatherFragment.newInstance("London", "Europe/London", 51.51, -0.13, day);
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, second).commitNow();
        ListView again = (ListView) second.getView().findViewById(R.id.lvHour);
        assertEquals(hours, again.getCount() - again.getHeaderViewsCount());
        // The progress bar is already hidden, so the cached rows were shown without waiting.
        assertEquals(View.GONE, second.getView().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void hourlyWeatherResponseWithoutHoursHidesTheList() {
        TestServer.start();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        HourlyWeatherFragment fragment = HourlyWeatherFragment.newInstance("London", "Europe/London", 51.51, -0.13, 1718323200L);
        home.showFragment(fragment, true);
        home.getSupportFragmentManager().executePendingTransactions();
        // Delivers a reply directly with an empty hourly array, using the day timestamp as the
        // tag, instead of waiting for the server.
        fragment.onSuccess(RequestType.WEATHER_REQUEST_HOURLY,
                "{\"timezone\":\"Europe/London\",\"offset\":1,\"currently\":{},\"hourly\":{\"data\":[]}}", "1718323200");
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.lvHour).getVisibility());
    }
}
