/*
 * Drives MainActivity in Robolectric against the local forecast proxy that TestServer starts.
 * launch builds the activity and moves the main looper past its delayed setup.
 * launchWithSavedPlace stores one place, Paris, with the current location turned off, and
 * waitForWeather runs the looper until the pager's current page shows a temperature. The
 * assertions compare views with the weather that ApplicationModules cached for the same
 * coordinates, so they do not depend on the proxy's particular values. Every controller a test
 * builds is kept in launched and torn down afterwards.
 */
package com.weather.forecast.mhdapps.meteo;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.RequestQueue;
import com.utility.SharedPreference;
import com.weather.forecast.mhdapps.meteo.activities.MyLocationActivity;
import com.weather.forecast.mhdapps.meteo.activities.radar.RadarActivity;
import com.weather.forecast.mhdapps.meteo.custom.view.CircularSeekBar;
import com.weather.forecast.mhdapps.meteo.database.ApplicationModules;
import com.weather.forecast.mhdapps.meteo.database.Preference;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.fragments.DailyListFragment;
import com.weather.forecast.mhdapps.meteo.fragments.HomeWeatherFragment;
import com.weather.forecast.mhdapps.meteo.fragments.HourlyListFragment;
import com.weather.forecast.mhdapps.meteo.fragments.HourlyWeatherFragment;
import com.weather.forecast.mhdapps.meteo.models.location.Address;
import com.weather.forecast.mhdapps.meteo.models.location.Geometry;
import com.weather.forecast.mhdapps.meteo.models.location.Location;
import com.weather.forecast.mhdapps.meteo.models.weather.DataDay;
import com.weather.forecast.mhdapps.meteo.models.weather.WeatherEntity;
import com.weather.forecast.mhdapps.meteo.network.BaseApplication;
import com.weather.forecast.mhdapps.meteo.service.FetchAddressIntentService;
import com.weather.forecast.mhdapps.meteo.service.LocationService;
import com.weather.forecast.mhdapps.meteo.service.ServiceLockScreen;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;
import com.weather.forecast.mhdapps.meteo.weather.WeatherConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Coordinates used both to save the place and to read its cached weather back.
     */
    private static final double LAT = 48.8566, LNG = 2.3522;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built during a test, in launch order; launched.get(0) is the first
     * activity.
     */
    private final ArrayList<ActivityController<MainActivity>> launched = new ArrayList<>();
    /**
     * Counts REQUEST_QUEUED events on the shared Volley queue, through the listener that
     * launchWithSavedPlace adds; a test resets it just before the step it measures.
     */
    private int queued;

    @After
    public void destroy() {
        for (ActivityController<MainActivity> controller : launched) {
            // Drives each activity through its own stop and destroy callbacks so their cleanup
            // runs after every test.
            controller.pause().stop().destroy();
        }
    }

    private MainActivity launch() {
        // setup takes the activity through create, start, postCreate, resume and visible.
        launched.add(Robolectric.buildActivity(MainActivity.class).setup());
        // Past the delayed pager setup (1 s) and the pro prompt count (0.5 s).
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        return launched.get(launched.size() - 1).get();
    }

    private MainActivity launchWithSavedPlace() {
        Address place = new Address();
        place.setFormatted_address("Paris, France");
        place.setGeometry(new Geometry(new Location(LAT, LNG)));
        // Saved before launch so the activity starts with exactly this one place in its list.
        Preference.saveAddressList(app, new ArrayList<>(Collections.singletonList(place)));
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, app);
        // Started before launch so the proxy's addresses are set before the app builds its first
        // request URLs.
        TestServer.start();
        MainActivity activity = launch();
        // Registered after launch, so requests queued while launching are not counted; the later
        // resets of queued confine the count to the refresh under test.
        BaseApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) queued++;
        });
        waitForWeather(activity);
        return activity;
    }

    private static HomeWeatherFragment page(MainActivity activity) {
        ViewPager pager = activity.getViewPager();
        // Reaches the current page's fragment through the adapter's instantiateItem for the
        // current position; the cast assumes every page is a HomeWeatherFragment.
        return (HomeWeatherFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void waitForWeather(MainActivity activity) {
        // idleUntil gives up after 15 s without failing, so a page that never loads shows up as a
        // failed assertion afterwards.
        TestServer.idleUntil(() -> text(page(activity).getView(), R.id.tvTemperature).length() > 0);
    }

    private WeatherEntity cached() {
        // The same cache lookup that the widget rows use.
        return ApplicationModules.getInstance().getWeatherData(app, LAT, LNG);
    }

    @Test
    public void startShowsTheSavedPlaceFromTheServerAndCachesIt_refreshReloadsOnlyStaleData() throws Exception {
        MainActivity activity = launchWithSavedPlace();
        View page = page(activity).getView();
        WeatherEntity weather = cached();
        assertNotNull(weather);
        assertEquals("Paris, France", text(activity.findViewById(R.id.toolbar), R.id.tvTitle));
        // The page shows Celsius by default while the cache holds Fahrenheit, so the cached value
        // is converted and rounded: 59 °F gives 15.
        assertEquals(Math.round(LockScreenPermissions.fahrenheitToCelsius(weather.getCurrently().getTemperature())) + "",
                text(page, R.id.tvTemperature));
        assertEquals(weather.getCurrently().getSummary(), text(page, R.id.tvSummary));
        // The hourly list should hold 25 rows, while the daily list mirrors the forecast's day
        // count.
        assertEquals(25, ((RecyclerView) page.findViewById(R.id.rvHour)).getAdapter().getItemCount());
        assertEquals(weather.getDaily().getData().size(), ((RecyclerView) page.findViewById(R.id.rvDay)).getAdapter().getItemCount());
        DataDay today = weather.getDaily().getData().get(0);
        // Sun progress is the share of daylight already passed, in percent: now 14:00 with sunrise
        // at 06:00 and sunset at 18:00 gives 8 h * 100 / 12 h = 66 by integer division. The clamp
        // covers times before sunrise (negative) and after sunset (over 100).
        long sun = (weather.getCurrently().getTime() - today.getSunriseTime()) * 100 / (today.getSunsetTime() - today.getSunriseTime());
        // progress is private, so it is read through reflection.
        Field progress = CircularSeekBar.class.getDeclaredField("progress");
        progress.setAccessible(true);
        assertEquals(Math.max(0, Math.min(100, sun)), progress.getInt(page.findViewById(R.id.sun_progress)));

        // Pull to refresh: data under 15 minutes old is reused without a request.
        queued = 0;
        // Called directly, as a pull to refresh would call it.
        page(activity).onRefresh();
        shadowOf(getMainLooper()).idle();
        // The data saved at launch is still fresh, so no request is queued.
        assertEquals(0, queued);
        // Older data is fetched again.
        weather.setUpdatedTime(System.currentTimeMillis() - 16 * 60 * 1000);
        ApplicationModules.getInstance().saveWeatherData(app, LAT, LNG, weather);
        page(activity).onRefresh();
        // Only a new fetch writes an updatedTime later than the backdated one.
        TestServer.idleUntil(() -> cached().getUpdatedTime() > weather.getUpdatedTime());
        // Exactly one request, the weather reload for this place.
        assertEquals(1, queued);
        assertTrue(cached().getUpdatedTime() > weather.getUpdatedTime());
    }

    @Test
    public void moreHoursAndMoreDaysShowTheListsAndADayOpensItsHours() {
        MainActivity activity = launchWithSavedPlace();
        View page = page(activity).getView();
        // Each "more" link replaces fragment_container, and onBackPressed pops it before the next
        // click.
        page.findViewById(R.id.llMoreHour).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HourlyListFragment);
        activity.onBackPressed();
        page.findViewById(R.id.llMoreDay).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DailyListFragment);
        activity.onBackPressed();
        RecyclerView days = page.findViewById(R.id.rvDay);
        // Child 1 is the second day row, which relies on the list being laid out from its first
        // row.
        days.getChildAt(1).findViewById(R.id.rl_day_of_week).performClick();
        shadowOf(getMainLooper()).idle();
        Fragment hours = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(hours instanceof HourlyWeatherFragment);
        // The hourly fragment receives the chosen day's time as its "time" argument.
        assertEquals(cached().getDaily().getData().get(1).getTime(), hours.getArguments().getLong("time"));
    }

    @Test
    public void drawerTogglesUnitAndLockAndOpensLocationsAndRadar() {
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app);
        // Overlays are allowed so that the lock toggle starts ServiceLockScreen.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = launchWithSavedPlace();
        // navigationFragment is a static field holding the drawer's fragment.
        View drawer = MainActivity.navigationFragment.getView();

        drawer.findViewById(R.id.tgTemperature).performClick();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", app));
        // With Fahrenheit on, the page shows the cached value rounded without conversion.
        assertEquals(Math.round(cached().getCurrently().getTemperature()) + "", text(page(activity).getView(), R.id.tvTemperature));
        assertEquals("\u00B0F", text(page(activity).getView(), R.id.current_temp_unit_symbol));

        drawer.findViewById(R.id.tg_lock_screen).performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        // getNextStartedService returns the oldest recorded service start not yet read.
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(R.drawable.ic_lock_home,
                shadowOf(((android.widget.ImageView) activity.findViewById(R.id.iv_lock_home)).getDrawable()).getCreatedFromResId());

        ShadowActivity shadow = shadowOf(activity);
        drawer.findViewById(R.id.llLocation).performClick();
        ShadowActivity.IntentForResult locations = shadow.getNextStartedActivityForResult();
        assertEquals(MyLocationActivity.class.getName(), locations.intent.getComponent().getClassName());
        // The location list is started for a result with request code 110.
        assertEquals(110, locations.requestCode);

        drawer.findViewById(R.id.llWeatherRadar).performClick();
        ShadowActivity.IntentForResult radar = shadow.getNextStartedActivityForResult();
        assertEquals(RadarActivity.class.getName(), radar.intent.getComponent().getClassName());
        // The radar screen receives the place's key, built from its coordinates.
        assertEquals(LockScreenPermissions.formatLocationKey(LAT, LNG), radar.intent.getStringExtra("ADDRESS_ID"));
    }

    @Test
    public void pressureInMmHgUnitChangeOnAPageWithoutDataAndASunThatNeitherRisesNorSets() throws Exception {
        // Pressure unit 0 selects mmHg, as the expected mmhg_str suffix shows.
        PreferenceHelper.saveIntSPR("key_pressure_unit", 0, app);
        MainActivity activity = launchWithSavedPlace();
        WeatherEntity weather = cached();
        DataDay today = weather.getDaily().getData().get(0);
        // The pressure shown is today's daily value converted to mmHg.
        assertEquals(LockScreenPermissions.toMmHg(today.getPressure()) + " " + app.getString(R.string.mmhg_str),
                text(page(activity).getView(), R.id.tvPressure));

        // The neighbour page has not loaded: a unit change leaves it empty.
        ViewPager pager = activity.getViewPager();
        // Position 0 is the page next to the current one, which never received data.
        View unloaded = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        // Fires the refresher the pages share, as a unit change does.
        WeatherConfig.temperatureRefresher.notifyChanged();
        assertEquals("", text(unloaded, R.id.tvTemperature));
        assertEquals("", text(unloaded, R.id.min_temp_top));

        // Polar day or night: sunrise and sunset are equal. Resuming redraws the page from the cache.
        Field sunset = DataDay.class.getDeclaredField("sunsetTime");
        sunset.setAccessible(true);
        // Making sunset equal to sunrise gives a daylight span of zero, which the page has to
        // handle without dividing by it.
        sunset.setLong(today, today.getSunriseTime());
        // Saved back so that the resumed page reads the edited day.
        ApplicationModules.getInstance().saveWeatherData(app, LAT, LNG, weather);
        // The only controller in this test.
        launched.get(0).pause().resume();
        Field progress = CircularSeekBar.class.getDeclaredField("progress");
        progress.setAccessible(true);
        assertEquals(0, progress.getInt(page(activity).getView().findViewById(R.id.sun_progress)));
    }

    private static WebView radar(MainActivity activity) {
        return page(activity).getView().findViewById(R.id.web_radar_address);
    }

    @Test
    public void radarLoadsAgainInANewWebViewAfterATimeoutAndAfterTheAppReturns() {
        MainActivity activity = launchWithSavedPlace();
        // The stand-in web view never finishes a page, so the timeout destroys it after 10 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The looper clock has moved 11 s, past the 10 s timeout.
        assertTrue(shadowOf(radar(activity)).wasDestroyCalled());
        WeatherEntity weather = cached();
        // Backdated past 15 minutes so that the refresh fetches again and reloads the radar into a
        // new web view.
        weather.setUpdatedTime(System.currentTimeMillis() - 16 * 60 * 1000);
        ApplicationModules.getInstance().saveWeatherData(app, LAT, LNG, weather);
        page(activity).onRefresh();
        TestServer.idleUntil(() -> cached().getUpdatedTime() > weather.getUpdatedTime());
        assertFalse(shadowOf(radar(activity)).wasDestroyCalled());
        assertNotNull(shadowOf(radar(activity)).getLastLoadedUrl());

        // Stopped while loading: onStop destroys the web view, and coming back loads a new one.
        WebView loading = radar(activity);
        // Leaving and returning to the app.
        launched.get(0).pause().stop().restart().resume();
        assertTrue(shadowOf(loading).wasDestroyCalled());
        assertFalse(shadowOf(radar(activity)).wasDestroyCalled());
        assertNotNull(shadowOf(radar(activity)).getLastLoadedUrl());
    }

    @Test
    public void deniedLocationPermissionLocatesByIpAndThePagerShowsThePlace() {
        TestServer.start();
        MainActivity activity = launch();
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // 1004 is assumed to be the code of the activity's location request, and the results array
        // assumes it asked for two permissions, both denied here.
        activity.onRequestPermissionsResult(1004, permissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        waitForWeather(activity);
        // The place found by IP lookup is stored first and flagged as the current address.
        Address current = ApplicationModules.getAddressList(app).get(0);
        assertTrue(current.isCurrentAddress);
        assertNotNull(current.getGeometry());
        assertEquals(1, activity.getViewPager().getCurrentItem());
        assertEquals(current.getFormatted_address(), text(activity.findViewById(R.id.toolbar), R.id.tvTitle));
        // Weather was cached for the coordinates of the place found by IP lookup.
        assertNotNull(ApplicationModules.getInstance().getWeatherData(app, current.getGeometry().getLocation().getLat(),
                current.getGeometry().getLocation().getLng()));
    }

    @Test
    public void grantedLocationNamesTheGpsFixAndThePagerShowsThePlace() {
        TestServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.33);
        fix.setLongitude(18.07);
        // A GPS fix at 59.33, 18.07 is in place before launch, so the location service can read
        // it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainActivity activity = launch();
        // The IP lookup that the launch also starts is answered first; the GPS place then replaces it.
        TestServer.idleUntil(() -> ApplicationModules.getCurrentAddress(app) != null);
        // Robolectric only records service starts, so LocationService is built from the recorded
        // intent and run. It starts FetchAddressIntentService, which is then run the same way.
        Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        Robolectric.buildService(FetchAddressIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Weather cached at the fix's coordinates shows that the named GPS place was loaded.
        TestServer.idleUntil(() -> ApplicationModules.getInstance().getWeatherData(app, 59.33, 18.07) != null);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, activity.getViewPager().getCurrentItem());
        // The title is the name the proxy returns for the GPS fix.
        assertEquals("Stockholm County, Sweden", text(activity.findViewById(R.id.toolbar), R.id.tvTitle));
        WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(app, 59.33, 18.07);
        assertEquals(Math.round(LockScreenPermissions.fahrenheitToCelsius(weather.getCurrently().getTemperature())) + "",
                text(page(activity).getView(), R.id.tvTemperature));
    }

    @Test
    public void backShowsTheExitDialogUntilNeverShowAgain() {
        MainActivity activity = launch();
        activity.onBackPressed();
        android.app.Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        ((CheckBox) exit.findViewById(R.id.cb_never_show_again)).performClick();
        exit.dismiss();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getProDialogOnTheThirdLaunchUntilNoThanks() {
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, app);
        launch();
        launch();
        // No MaterialDialog after two launches; the third launch shows the pro prompt.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        launch();
        MaterialDialog pro = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(pro.isShowing());
        // The neutral button is the no-thanks choice, which closes the dialog.
        pro.getActionButton(DialogAction.NEUTRAL).performClick();
        assertFalse(pro.isShowing());
        // Launch 8 would show it again.
        SharedPreference.setInt(app, "GET_PRO_APP_VERSION", 9);
        launch();
        // With the stored value set to 9, the fourth launch shows no new dialog, so the latest
        // dialog is still the dismissed one.
        assertSame(pro, ShadowDialog.getLatestDialog());
    }

    @Test
    public void afterAnUnlockBroadcastThatChangesNothingTheRadarDrawerTakesTheNextLockTap() {
        ShadowSettings.setCanDrawOverlays(true);
        // The radar screen on its own, with overlays allowed for its lock toggle.
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // An unlock broadcast that leaves the lock preference unchanged.
        radar.sendBroadcast(new Intent("com.weather.forecast.mhdapps.meteo.unlock"));
        shadowOf(getMainLooper()).idle();
        radar.findViewById(R.id.tg_lock_screen).performClick();
        // The radar drawer's toggle must still switch the lock on after that broadcast.
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
    }
}
