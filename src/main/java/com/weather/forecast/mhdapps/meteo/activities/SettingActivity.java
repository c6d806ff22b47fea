/*
 * Shows the stored unit, time-format and full-address choices and writes them back on every
 * change. The controls are kept in fields so that saveSettings can read all of them, whichever
 * listener fired, and store the whole set. After each save, the listener notifies the refresher
 * for that kind of setting. A temperature change also restarts the ongoing notification, and a
 * time-format change also redraws both widget kinds and restarts that notification.
 */
package com.weather.forecast.mhdapps.meteo.activities;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.google.gson.reflect.TypeToken;
import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.models.Settings;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;
import com.weather.forecast.mhdapps.meteo.weather.WeatherConfig;
import com.weather.forecast.mhdapps.meteo.widgets.WidgetProvider;
import com.weather.forecast.mhdapps.meteo.widgets.WidgetProviderTrans;

/**
 * The unit settings, opened from both drawers. Each choice is stored at once, with the Settings
 * object and KEY_REMEMBER "true" (from then on the drawer's unit toggles read and save the keys),
 * and the registry of that unit is notified so open screens redraw.
 */
public class SettingActivity extends AppCompatActivity {

    /**
     * Loaded once in onCreate, changed in place by each saveSettings, then stored whole under
     * KEY_SETTINGS.
     */
    private Settings settings;
    private ToggleButton temperatureToggle;
    private ToggleButton distanceToggle;
    private ToggleButton timeFormatToggle;
    private RadioGroup windSpeedGroup;
    private RadioGroup pressureGroup;
    private RadioGroup precipitationGroup;
    private SwitchCompat fullAddressSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = findViewById(R.id.toolbar_setting);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        temperatureToggle = findViewById(R.id.tg_setting_temperature);
        distanceToggle = findViewById(R.id.tg_setting_distance);
        timeFormatToggle = findViewById(R.id.tg_setting_time_format);
        windSpeedGroup = findViewById(R.id.rg_wind_speed_unit);
        pressureGroup = findViewById(R.id.rg_pressure_unit);
        precipitationGroup = findViewById(R.id.rg_precipitation_unit);
        fullAddressSwitch = findViewById(R.id.switch_full_address);

        // The screen shows what the drawer shows: the stored keys once KEY_REMEMBER is "true",
        // else the stored (or default) Settings object.
        settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new TypeToken<Settings>() {
        }.getType(), this);
        if (settings == null) {
            settings = new Settings();
        }
        // parseBoolean is false for a missing key or any text but "true" (ignoring case), so until
        // the first save the Settings object alone sets the controls.
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", this))) {
            settings.isTemperatureF = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
            settings.isDistanceKm = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", this));
            settings.isTimeFormat12 = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
            // The defaults 0, 1 and 0 apply when the int keys are missing. These values are child
            // indexes into the radio groups, not unit codes.
            settings.windSpeedUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", this, 0);
            settings.pressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", this, 1);
            settings.precipitationUnit = PreferenceHelper.getIntSPR("key_precipitation_unit", this, 0);
        }
        temperatureToggle.setChecked(settings.isTemperatureF);
        distanceToggle.setChecked(settings.isDistanceKm);
        timeFormatToggle.setChecked(settings.isTimeFormat12);
        // Each stored unit must be a valid child index of its group: a pressureUnit of 1 checks
        // the group's second button, while an index past the last child makes getChildAt return
        // null.
        windSpeedGroup.check(windSpeedGroup.getChildAt(settings.windSpeedUnit).getId());
        pressureGroup.check(pressureGroup.getChildAt(settings.pressureUnit).getId());
        precipitationGroup.check(precipitationGroup.getChildAt(settings.precipitationUnit).getId());
        // Full address is read through LockScreenPermissions rather than the Settings object;
        // saveSettings writes it under KEY_FULL_ADDRESS.
        fullAddressSwitch.setChecked(LockScreenPermissions.isFullAddressEnabled(this));

        // Listeners are attached after the initial state, so showing it stores nothing.
        temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saving comes before notifying, so screens that redraw on the notification read
                // the new values.
                saveSettings();
                // Restarting the ongoing notification redraws it with the new temperature unit.
                if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", SettingActivity.this)) {
                    NotificationSetting.cancelOngoingNotification(SettingActivity.this);
                    NotificationSetting.startOngoingNotification(SettingActivity.this);
                }
                WeatherConfig.temperatureRefresher.notifyChanged();
            }
        });
        distanceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSettings();
                WeatherConfig.unitRefresher.notifyChanged();
            }
        });
        timeFormatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSettings();
                WeatherConfig.timeFormatRefresher.notifyChanged();
                refreshWidgets(SettingActivity.this);
                // Only startOngoingNotification runs here, without a cancel first. It reschedules
                // the alarm and starts the service at once, so the notification is redrawn in the
                // new format.
                if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", SettingActivity.this)) {
                    NotificationSetting.startOngoingNotification(SettingActivity.this);
                }
            }
        });
        // One listener serves all three groups, so changing any of wind speed, pressure or
        // precipitation notifies unitRefresher, as distance does.
        RadioGroup.OnCheckedChangeListener unitListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                saveSettings();
                WeatherConfig.unitRefresher.notifyChanged();
            }
        };
        windSpeedGroup.setOnCheckedChangeListener(unitListener);
        pressureGroup.setOnCheckedChangeListener(unitListener);
        precipitationGroup.setOnCheckedChangeListener(unitListener);
        fullAddressSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // No refresher is notified for this switch; the choice is only stored.
                saveSettings();
            }
        });
    }

    /**
     * Stores every choice shown, so the keys the screens read agree with the Settings object.
     */
    private void saveSettings() {
        settings.isTemperatureF = temperatureToggle.isChecked();
        settings.isDistanceKm = distanceToggle.isChecked();
        settings.isTimeFormat12 = timeFormatToggle.isChecked();
        // Stored units are positions among the group's children, so the layout order of the radio
        // buttons defines what each value means.
        settings.windSpeedUnit = checkedIndex(windSpeedGroup);
        settings.pressureUnit = checkedIndex(pressureGroup);
        settings.precipitationUnit = checkedIndex(precipitationGroup);
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(settings.isTemperatureF), this);
        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", String.valueOf(settings.isDistanceKm), this);
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(settings.isTimeFormat12), this);
        PreferenceHelper.saveIntSPR("key_wind_speed_unit", settings.windSpeedUnit, this);
        PreferenceHelper.saveIntSPR("key_pressure_unit", settings.pressureUnit, this);
        PreferenceHelper.saveIntSPR("key_precipitation_unit", settings.precipitationUnit, this);
        PreferenceHelper.saveBooleanSPR("KEY_FULL_ADDRESS", fullAddressSwitch.isChecked(), this);
        PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", this);
        // KEY_REMEMBER is written after every key, so once onCreate trusts the keys they have all
        // been stored at least once.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", this);
    }

    /**
     * With no button checked, getCheckedRadioButtonId is -1, findViewById finds nothing and
     * indexOfChild returns -1.
     */
    private static int checkedIndex(RadioGroup group) {
        return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
    }

    /**
     * Tells both widget providers that their collection changed, so the new time format is drawn.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Each provider class has its own set of widget ids, so both are fetched and both are
        // notified on the same adapter_view_flipper view.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.adapter_view_flipper);
        int[] transAppWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProviderTrans.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(transAppWidgetIds, R.id.adapter_view_flipper);
    }
}
