/*
 * Lets the user switch the daily forecast alarms and the ongoing notification on or off, and saves
 * each choice under its preference key. The static methods do the AlarmManager work, and each
 * cancel method rebuilds its PendingIntents with the same service and request codes as its start
 * method, so the cancel finds the scheduled alarm. The daily alarms are three PendingIntents for
 * AlarmService with request codes 111, 112 and 113, one per hour. The ongoing notification uses
 * request code 0 for NotificationService and has the notification id 1122.
 */
package com.weather.forecast.mhdapps.meteo.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.service.AlarmService;
import com.weather.forecast.mhdapps.meteo.service.NotificationService;
import com.weather.forecast.mhdapps.meteo.util.AppOpsHelper;

import java.util.Calendar;

/**
 * The daily and ongoing notification switches, opened from both drawers. The scheduling methods
 * are static so the drawer's toggles and SettingActivity use the same code.
 */
public class NotificationSetting extends AppCompatActivity {

    private AppOpsHelper notificationChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        Toolbar toolbar = findViewById(R.id.toolbar_notification_setting);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        notificationChecker = new AppOpsHelper(this);

        ToggleButton dailyNotificationToggle = findViewById(R.id.tg_daily_notification);
        ToggleButton ongoingNotificationToggle = findViewById(R.id.tg_ongoing_notification);
        // The daily key is saved as the text "true" or "false" and the ongoing key as a boolean.
        // getBooleanSPR reads both forms and returns false for either key while it is absent, so
        // both toggles start unchecked.
        dailyNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", this));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this));

        // As the drawer's toggles: with app notifications blocked, a toast is the only effect.
        dailyNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The check runs on each change, so switching notifications back on for the app
                // lets the next tap take effect without reopening this screen.
                if (notificationChecker.isNotificationEnabled()) {
                    if (isChecked) {
                        scheduleDailyAlarms(NotificationSetting.this);
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", NotificationSetting.this);
                    } else {
                        cancelAlarms(NotificationSetting.this);
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", NotificationSetting.this);
                    }
                } else {
                    Toast.makeText(NotificationSetting.this, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });
        ongoingNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (notificationChecker.isNotificationEnabled()) {
                    if (isChecked) {
                        startOngoingNotification(NotificationSetting.this);
                        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, NotificationSetting.this);
                    } else {
                        cancelOngoingNotification(NotificationSetting.this);
                        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, NotificationSetting.this);
                    }
                } else {
                    Toast.makeText(NotificationSetting.this, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The repeating alarm first fires at the current time and then every half hour. The direct
     * startService also shows the notification at once, without waiting on the alarm.
     */
    public static void startOngoingNotification(Context context) {
        Intent intent = new Intent(context, NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so starting
        // twice keeps one alarm.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(),
                AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
        context.startService(new Intent(context, NotificationService.class));
    }

    public static void cancelOngoingNotification(Context context) {
        Intent intent = new Intent(context, NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // AlarmManager.cancel removes the alarm whose PendingIntent matches this one by service
        // and request code, which is the alarm startOngoingNotification set.
        alarmManager.cancel(pendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // 1122 is the ongoing notification's id. AlarmService posts the daily one as 1123, so that
        // notification stays.
        notificationManager.cancel(1122);
    }

    /**
     * Schedules the daily alarms at 6:00, 12:00 and 18:00.
     */
    public static void scheduleDailyAlarms(Context context) {
        // Cancelling first means every daily alarm is cleared before the three are set, so a
        // repeat call does not leave older alarms behind.
        cancelAlarms(context);
        scheduleAlarm(context, 111, 6, 0, 0);
        scheduleAlarm(context, 112, 12, 0, 0);
        scheduleAlarm(context, 113, 18, 0, 0);
    }

    private static void scheduleAlarm(Context context, int requestCode, int hour, int minute, int second) {
        Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hour);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Extras play no part when PendingIntents are matched, so the request code alone keeps the
        // three alarms apart. The HOUR_OF_DAY extra tells AlarmService which hourly entry to
        // describe.
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // This is the given hour today, with the current milliseconds kept, or tomorrow when that
        // time has passed: at 14:30 the 6:00 and 12:00 alarms first fire the next day, then every
        // INTERVAL_DAY.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // RTC_WAKEUP uses wall-clock time and wakes the device, so the forecast is posted even
        // while the device sleeps.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public static void cancelAlarms(Context context) {
        // This intent carries no HOUR_OF_DAY extra, yet it still matches the scheduled alarms,
        // because extras are ignored when matching. Only the service and the codes 111 to 113 have
        // to agree with scheduleAlarm.
        Intent intent = new Intent(context, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getService(context, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(context, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(context, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }
}
