/*
 * Drives the screen-off lock screen, the ongoing and daily notifications, and the temperature unit
 * through Robolectric shadows. savePlaces, also used by WidgetProviderTest, saves places with a
 * fresh cached copy of FORECAST for each. screenOff creates ServiceLockScreen, sends
 * ACTION_SCREEN_OFF and builds whatever LockScreen service it started. window picks the lock
 * screen's overlay from the window manager's views. Expected texts are FORECAST's Fahrenheit
 * values converted to Celsius unless the Fahrenheit setting is on.
 */
package com.weather.forecast.mhdapps.meteo.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.TestServer;
import com.weather.forecast.mhdapps.meteo.database.ApplicationModules;
import com.weather.forecast.mhdapps.meteo.database.Preference;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.models.location.Address;
import com.weather.forecast.mhdapps.meteo.models.location.Geometry;
import com.weather.forecast.mhdapps.meteo.models.location.Location;
import com.weather.forecast.mhdapps.meteo.models.weather.WeatherEntity;
import com.weather.forecast.mhdapps.meteo.weather.UnlockBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenServicesTest {

    /**
     * 68 °F (20 °C) now, "Foggy" 41 °F (5 °C) at 06:00 UTC, today 77/59 °F.
     */
    private static final String FORECAST = "{\"timezone\":\"UTC\",\"offset\":0,"
            + "\"currently\":{\"temperature\":68,\"summary\":\"Clear\",\"icon\":\"clear-day\"},"
            + "\"hourly\":{\"data\":[{\"time\":1700024400,\"temperature\":50,\"summary\":\"Drizzle\",\"icon\":\"rain\"},"
            + "{\"time\":1700028000,\"temperature\":41,\"summary\":\"Foggy\",\"icon\":\"fog\"}]},"
            + "\"daily\":{\"data\":[{\"time\":1700006400,\"temperatureMax\":77,\"temperatureMin\":59,"
            + "\"sunriseTime\":1700028000,\"sunsetTime\":1700064000,\"icon\":\"clear-day\"}]}}";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Saves the places with the test forecast cached (fresh) for each; the first one's is also the
     * lock screen's first weather.
     */
    public static void savePlaces(Context context, String... names) {
        List<Address> places = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // Place i gets coordinates 10 + i, 20 + i, the same pair its weather is saved under
            // below, so a lookup by the place's geometry finds its forecast. The first place is at
            // 10, 20.
            Address place = new Address(names[i], false);
            place.setGeometry(new Geometry(new Location(10 + i, 20 + i)));
            places.add(place);
            // A new entity is parsed for each place, so setting its address name does not change
            // another place's copy.
            WeatherEntity weather = new Gson().fromJson(FORECAST, WeatherEntity.class);
            // Stamping the current time keeps the cached forecast fresh, so the services under
            // test read it instead of fetching.
            weather.setUpdatedTime(System.currentTimeMillis());
            weather.setAddressFormatted(names[i]);
            ApplicationModules.getInstance().saveWeatherData(context, 10 + i, 20 + i, weather);
            if (i == 0) PreferenceHelper.saveObjectSPR(weather, "KEY_ADD_DATABASE_WEATHER", context);
        }
        Preference.saveAddressList(context, places);
    }

    private List<View> windows(Context context) {
        // The window manager shadow lists the views added through it. After unlock the first test
        // expects this list to be empty.
        ShadowWindowManagerImpl windowManager = (ShadowWindowManagerImpl) shadowOf((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    private View window(LockScreen lockScreen) {
        View window = null;
        for (View view : windows(lockScreen)) {
            // Takes the last added view that holds the lock screen's main layout, or null when
            // none was added.
            if (view.findViewById(R.id.view_main_lock_screen) != null) window = view;
        }
        // Idling lets anything the lock screen posted to the main looper run before the caller
        // reads its views.
        shadowOf(getMainLooper()).idle();
        return window;
    }

    /** Turns the screen off and builds the LockScreen that ServiceLockScreen started, if any. */
    private LockScreen screenOff() {
        // The service is created before the broadcast is sent, so it exists when ACTION_SCREEN_OFF
        // goes out.
        Robolectric.buildService(ServiceLockScreen.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // No started service means no lock screen was started, which callers assert as null.
        if (started == null) return null;
        assertEquals(LockScreen.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(LockScreen.class, started).create().get();
    }

    private Notification startAndGetNotification(Class<? extends NotificationService> service, Intent intent, int id) {
        // The service is created and given one start command. The notification is then looked up
        // by the id it posts under, and is null if none was posted.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void screenOffShowsLockScreenWithCachedTemperatureAndUnlockRemovesIt() {
        savePlaces(app, "Hanoi, Vietnam");
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        ShadowSettings.setCanDrawOverlays(true);

        LockScreen lockScreen = screenOff();
        View window = window(lockScreen);
        // FORECAST's current 68 °F shows as 20 because (68 - 32) * 5 / 9 = 20.
        assertEquals("20", ((TextView) window.findViewById(R.id.tv_temperature_lock)).getText().toString());

        UnlockBar unlockBar = window.findViewById(R.id.iv_unlock);
        long now = SystemClock.uptimeMillis();
        // The drag runs along the bar's vertical middle from x = 1 to the full bar width, and it
        // must end with the lock screen window removed.
        float y = unlockBar.getHeight() / 2f;
        unlockBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
        unlockBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, unlockBar.getWidth(), y, 0));
        unlockBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, unlockBar.getWidth(), y, 0));
        assertTrue(windows(lockScreen).isEmpty());
    }

    @Test
    public void fetchedForecastReachesTheLockScreenBuiltWithoutCache() {
        // No cached forecast is saved here, so the lock screen must get the server's forecast for
        // 48.85, 2.35 on its own.
        TestServer.start();
        Address place = new Address("Paris, France", false);
        place.setGeometry(new Geometry(new Location(48.85, 2.35)));
        Preference.saveAddressList(app, Collections.singletonList(place));
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        ShadowSettings.setCanDrawOverlays(true);

        LockScreen lockScreen = screenOff();
        // Waits until the fetched forecast is cached under the place's coordinates.
        TestServer.idleUntil(() -> ApplicationModules.getInstance().getWeatherData(app, 48.85, 2.35) != null);
        assertEquals("Paris, France", ((TextView) window(lockScreen).findViewById(R.id.tv_address_lock)).getText().toString());
    }

    @Test
    public void dailySwitchOnTheLockScreenSchedulesNoAlarmInThePast() {
        // The current default zone is saved for the finally block. The zone set next is GMT+((44 -
        // UTC hour) % 24), so local hour = UTC hour + offset = 44 - 24 = 20. At UTC 10 this gives
        // GMT+10, and at UTC 23 it gives GMT+21.
        TimeZone zone = TimeZone.getDefault();
        // Local time 20:00, so today's 06:00, 12:00 and 18:00 have passed
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (44 - System.currentTimeMillis() / 3600000 % 24) % 24));
        try {
            savePlaces(app, "Hanoi, Vietnam");
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
            ShadowSettings.setCanDrawOverlays(true);
            // The settings button opens a dialog, and clicking its notification toggle schedules
            // the daily alarms.
            window(screenOff()).findViewById(R.id.iv_setting_lock).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tg_notifi_screen_menu).performClick();
            List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
            // Every one of the three alarms must trigger after now, so none may be set for an hour
            // that has already passed today.
            assertEquals(3, alarms.size());
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
                assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void notificationServicePostsOngoingNotificationWithCachedTemperature() {
        savePlaces(app, "Hanoi, Vietnam");
        // Id 1122 is the ongoing notification. Its title is the Celsius current temperature, 20°C,
        // followed by the first place's name.
        Notification notification = startAndGetNotification(NotificationService.class, new Intent(), 1122);
        assertEquals("20°C  Hanoi, Vietnam", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void alarmServiceAtSixPostsDailyNotification() {
        savePlaces(app, "Hanoi, Vietnam");
        // This setting is stored as the string "true", not as a boolean like KEY_LOCK_SCREEN.
        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", app);
        Notification notification = startAndGetNotification(AlarmService.class,
                new Intent().putExtra("HOUR_OF_DAY", 6), 1123);
        // That hour's 41 °F gives 5°C, and today's 77 and 59 °F give Max 25 and Min 15.
        assertEquals("5°C  Hanoi, Vietnam", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Foggy  Max 25°C  Min 15°C", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void temperatureFollowsTheChosenUnit() {
        savePlaces(app, "Hanoi, Vietnam");
        // With Fahrenheit on, the cached 68 is shown unconverted.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        assertEquals("68°F  Hanoi, Vietnam", startAndGetNotification(NotificationService.class, new Intent(), 1122)
                .extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void noLockScreenWithoutTheSettingOrTheOverlayPermission() {
        savePlaces(app, "Hanoi, Vietnam");
        ShadowSettings.setCanDrawOverlays(true);
        // KEY_LOCK_SCREEN is unset here, so even with overlay permission no LockScreen is started.
        assertNull(screenOff());

        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        ShadowSettings.setCanDrawOverlays(false);
        // With the setting on but no overlay permission, the LockScreen starts but adds no window,
        // and the overlay permission settings screen is opened instead.
        LockScreen lockScreen = screenOff();
        assertTrue(windows(lockScreen).isEmpty());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
    }
}
