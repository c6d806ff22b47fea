/*
 * Robolectric tests for the notification settings screen, which click its two switches and then
 * check the shadow alarm manager, the started-service queue and the preferences. The daily switch
 * should set three repeating AlarmService alarms and flip KEY_DAILY_NOTIFICATION between "true"
 * and "false". The ongoing switch should start NotificationService and repeat it every half hour.
 * One test moves the JVM default time zone so that all alarm hours have passed, and restores it in
 * finally. Another blocks notification posting through app ops and expects only a toast.
 */
package com.weather.forecast.mhdapps.meteo.activities;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.service.AlarmService;
import com.weather.forecast.mhdapps.meteo.service.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records alarms instead of scheduling them, so tests can read back each one's
     * PendingIntent, interval and trigger time.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    /**
     * setup() creates, starts and resumes the activity. JUnit makes a new instance of this class
     * for each test, so every test gets its own activity and alarm shadow.
     */
    private final NotificationSetting activity = Robolectric.buildActivity(NotificationSetting.class).setup().get();

    @Test
    public void dailySwitchOnSchedulesTheThreeAlarmsAndOffCancelsThem() {
        activity.findViewById(R.id.tg_daily_notification).performClick();
        Set<String> scheduled = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertEquals(AlarmService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            // Keys each alarm as requestCode@hour, with -1 marking a missing HOUR_OF_DAY extra, so
            // the set comparison below ignores the order the alarms were recorded in.
            scheduled.add(shadowOf(alarm.operation).getRequestCode() + "@" + shadowOf(alarm.operation).getSavedIntent().getIntExtra("HOUR_OF_DAY", -1));
        }
        assertEquals(new HashSet<>(Arrays.asList("111@6", "112@12", "113@18")), scheduled);
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", app));

        // The second click is the off path: every recorded alarm must be gone and the key must
        // read "false".
        activity.findViewById(R.id.tg_daily_notification).performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals("false", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", app));
    }

    @Test
    public void dailyAlarmsWhoseHourHasPassedTodayFirstFireTomorrow() {
        // A zone where it is now 20:xx, after all three alarm hours.
        TimeZone zone = TimeZone.getDefault();
        // Current UTC hour from 0 to 23: epoch millis divided by 3600000 ms per hour, modulo 24.
        long hour = System.currentTimeMillis() / 3600000 % 24;
        // Picks a whole-hour GMT offset that makes local time 20:xx. Local hour is hour + ((8 -
        // hour) mod 24) - 12, which is always 20 or -4, the same clock hour. For UTC 03 the offset
        // is 53 % 24 - 12 = -7, giving "GMT-7". For UTC 10 it is 46 % 24 - 12 = +10. Offsets stay
        // within -12..+11.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (56 - hour) % 24 - 12)));
        try {
            activity.findViewById(R.id.tg_daily_notification).performClick();
            long now = System.currentTimeMillis();
            assertEquals(3, alarms.getScheduledAlarms().size());
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                // At 20:xx the hours 6, 12 and 18 are behind, so each trigger time must fall after
                // now and at most one day ahead, that is, tomorrow.
                assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
            }
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails;
            // otherwise later tests would run in the shifted zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void ongoingSwitchOnStartsNotificationServiceEveryHalfHour() {
        activity.findViewById(R.id.tg_ongoing_notification).performClick();
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(NotificationService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.interval);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", app));
    }

    @Test
    public void whileNotificationsAreBlockedTheSwitchesOnlyToast() {
        // Sets posting notifications to MODE_IGNORED for this app's uid and package, which the
        // test expects the screen to treat as notifications being turned off.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_POST_NOTIFICATION, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        activity.findViewById(R.id.tg_daily_notification).performClick();
        activity.findViewById(R.id.tg_ongoing_notification).performClick();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.txt_enable_notification)));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(shadowOf(app).getNextStartedService());
        // Null rather than "false": a blocked click must not write the key at all.
        assertNull(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", app));
    }
}
