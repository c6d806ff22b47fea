/*
 * Builds and runs the app's navigation drawer. It inflates the drawer layout and sends taps on
 * menu rows either to a NavigationListener or to share, rate, email and pro-version actions. It
 * also ties six toggles to saved preferences, and their listeners start or stop the lock-screen
 * service, a half-hourly NotificationService alarm and three daily AlarmService alarms. Initial
 * toggle states come from single preference keys, or from a saved Settings object when
 * KEY_REMEMBER is not "true". A receiver registered in onCreateView and removed in onDestroy
 * resyncs two toggles, and skipLockScreenEvent keeps code-driven lock-screen changes from acting
 * like user taps.
 */
package com.weather.forecast.mhdapps.meteo.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chanel.lib.EmailHelper;
import com.google.gson.reflect.TypeToken;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.activities.NotificationSetting;
import com.weather.forecast.mhdapps.meteo.activities.SettingActivity;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.models.Settings;
import com.weather.forecast.mhdapps.meteo.service.AlarmService;
import com.weather.forecast.mhdapps.meteo.service.NotificationService;
import com.weather.forecast.mhdapps.meteo.service.ServiceLockScreen;
import com.weather.forecast.mhdapps.meteo.util.AppConstants;
import com.weather.forecast.mhdapps.meteo.util.AppNavigator;
import com.weather.forecast.mhdapps.meteo.util.AppOpsHelper;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;
import com.weather.forecast.mhdapps.meteo.util.PermissionHelper;
import com.weather.forecast.mhdapps.meteo.weather.WeatherConfig;
import com.weather.forecast.mhdapps.meteo.widgets.WidgetProvider;
import com.weather.forecast.mhdapps.meteo.widgets.WidgetProviderTrans;

import java.util.Calendar;

/**
 * Implements View.OnClickListener so that the menu rows wired in initViews share one onClick,
 * which branches on the view id.
 */
public class NavigationDrawerFragment2 extends BaseWeatherFragment implements View.OnClickListener {

    private View rootView;

    /**
     * Receives page selections through dispatchSelection. It may stay null, and then selections
     * are dropped without error.
     */
    private NavigationListener listener;
    /**
     * Created in onCreate, which runs before onCreateView, so initViews and the toggle listeners
     * can use it without a null check. Its isNotificationEnabled result gates the alarm and
     * ongoing toggles.
     */
    private AppOpsHelper notificationHelper;
    /**
     * Set to true just before lockScreenToggle is changed from code, so its listener uses up that
     * one callback and returns without showing the dialog or saving. CompoundButton calls the
     * listener only when the checked state actually changes, so a refresh that may leave the
     * state as it is clears the flag itself.
     */
    private boolean skipLockScreenEvent = false;


    /**
     * Assigned in initViews. The receiver is registered after initViews, so these are set before
     * any broadcast can reach onReceive.
     */
    private ToggleButton lockScreenToggle;
    private ToggleButton alarmToggle;
    private ToggleButton ongoingToggle;

    private LinearLayout notificationLayout;
    private LinearLayout unitSettingsLayout;

    /**
     * Only the lock-screen update is wrapped in the skip flag, and the flag is cleared straight
     * after in case setChecked made no change and fired no callback. The alarm toggle has no such
     * guard: if its saved value differs from the shown state, its listener runs, schedules or
     * cancels the daily alarms and saves the value again.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            skipLockScreenEvent = true;
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
            skipLockScreenEvent = false;
            alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
        }
    };


    /**
     * Attaches an empty arguments Bundle. Nothing in this class reads arguments back.
     */
    public static NavigationDrawerFragment2 newInstance() {
        Bundle args = new Bundle();
        NavigationDrawerFragment2 fragment = new NavigationDrawerFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Should be set by the host before the user taps a row; otherwise dispatchSelection ignores
     * selections.
     */
    public void setListener(NavigationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationHelper = new AppOpsHelper(getActivity());
        setHasOptionsMenu(true); // Declare there are options menu callbacks
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must exist before the receiver is registered, because onReceive touches the
        // toggles.
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        initViews();
        try {
            // A registration failure is swallowed. The toggles are then refreshed only by
            // onResume, and the unregister in onDestroy also swallows its exception.
            getActivity().registerReceiver(unlockReceiver, new IntentFilter("com.weather.forecast.mhdapps.meteo.unlock"));
        } catch (Exception ignored) {
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listeners are already attached by initViews, so any call here that changes a toggle
        // runs its listener as a tap would. That listener saves the value and schedules or cancels
        // work, and for the lock-screen toggle unchecking opens the confirm dialog.
        alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
    }

    /**
     * Sets every toggle's initial state before attaching any checked-change listener, so this
     * setup saves no preferences and schedules nothing. Changing that order would make each
     * initial setChecked act like a user tap.
     */
    public void initViews() {
        TextView tvVersion = (TextView) rootView.findViewById(R.id.tv_version);
        try {
            // If the package lookup or string fetch throws, the error is ignored and the version
            // text stays as laid out.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            tvVersion.setText(getResources().getString(R.string.app_version) +" "+ pInfo.versionName);
        } catch (Exception e) {
        }

        final LinearLayout llNavigation = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        final LinearLayout llHome = (LinearLayout) rootView.findViewById(R.id.llHome);
        final LinearLayout llShare = (LinearLayout) rootView.findViewById(R.id.llShare);
        final LinearLayout llRate = (LinearLayout) rootView.findViewById(R.id.llRate);
        final LinearLayout llMoreApp = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        final LinearLayout llLocation = (LinearLayout) rootView.findViewById(R.id.llLocation);
        final LinearLayout llRemoveAds = (LinearLayout) rootView.findViewById(R.id.llRemoveAds);
        final LinearLayout llWeatherRadar = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);
        final ToggleButton tgTemperature = (ToggleButton) rootView.findViewById(R.id.tgTemperature);
        final ToggleButton tgDistance = (ToggleButton) rootView.findViewById(R.id.tgDistance);
        final ToggleButton tgTimeFormat = (ToggleButton) rootView.findViewById(R.id.tg_time_format_menu);

        notificationLayout = (LinearLayout) rootView.findViewById(R.id.ll_notifi);
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(getActivity(), NotificationSetting.class);
                getActivity().startActivity(intent);
                // Opens NotificationSetting with the same enter and exit animations used by the
                // unit-settings row.
                getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);

            }
        });

        unitSettingsLayout = (LinearLayout) rootView.findViewById(R.id.ll_unit_settings);
        unitSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(getActivity(), SettingActivity.class);
                // Passes key_resetting_unit as true in the intent extras when starting
                // SettingActivity.
                intent.putExtra("key_resetting_unit", true);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);

            }
        });

        lockScreenToggle = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        alarmToggle = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        ongoingToggle = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);

        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);

        // feed back email
        LinearLayout llfeedback = (LinearLayout) rootView.findViewById(R.id.llfeedback);
        LinearLayout llReportProblem = (LinearLayout) rootView.findViewById(R.id.llReportProblem);
        llfeedback.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);

        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llRemoveAds.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);

        // The radar row keeps its click listener but is hidden, so its onClick case is not reached
        // by a tap.
        llWeatherRadar.setVisibility(View.GONE);

        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new TypeToken<Settings>() {
        }.getType(), getActivity());

        // When no Settings object is saved, a default instance is used, so the non-remember branch
        // below never dereferences null.
        if (settings == null) {
            settings = new Settings();
        }
        // Read once and captured as final, so the unit listeners follow the value at view
        // creation. For example, if it is "false" then, tapping tgTemperature only changes the
        // display: nothing is saved and no refresher is told.
        final boolean isRemember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));
        // When notifications are off, the alarm toggle stops taking taps. The checked state of
        // ongoingToggle set here does not last, because both branches below set it again.
        if (notificationHelper.isNotificationEnabled()) {
            alarmToggle.setClickable(true);
            ongoingToggle.setChecked(true);
        } else {
            alarmToggle.setClickable(false);
            ongoingToggle.setChecked(false);
        }
        // The remember branch reads one key per toggle; the lock-screen and ongoing keys are
        // stored as booleans and the others as the strings "true" or "false".
        if (isRemember) {
            tgTimeFormat.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
            tgTemperature.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
            tgDistance.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getActivity())));
            alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));


            ongoingToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));

            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        } else {
            tgTimeFormat.setChecked(settings.isTimeFormat12);
            tgTemperature.setChecked(settings.isTemperatureF);
            tgDistance.setChecked(settings.isDistanceKm);
            alarmToggle.setChecked(settings.isDailyNotification);
            ongoingToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }

        tgTemperature.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                if (isRemember) {
                    if (checked)
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", getActivity());
                    else
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", getActivity());

                    // The ongoing notification is cancelled and scheduled again only if it is on,
                    // so it is rebuilt under the new unit.
                    if (ongoingToggle.isChecked()) {
                        cancelNotification();
                        scheduleNotification();
                    }
                    // Tells the temperature refresher that the unit changed. The distance and
                    // time-format toggles below do the same with their own refreshers.
                    com.weather.forecast.mhdapps.meteo.weather.WeatherConfig.temperatureRefresher.notifyChanged();
                }
            }
        });

        tgDistance.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                if (isRemember) {
                    if (checked)
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "true", getActivity());
                    else
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "false", getActivity());

                    com.weather.forecast.mhdapps.meteo.weather.WeatherConfig.unitRefresher.notifyChanged();
                }
            }
        });


        tgTimeFormat.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                if (isRemember) {
                    if (checked)
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", getActivity());
                    else
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", getActivity());

                    com.weather.forecast.mhdapps.meteo.weather.WeatherConfig.timeFormatRefresher.notifyChanged();
                    // Widgets are refreshed only on a time-format change; the temperature and
                    // distance toggles do not call this.
                    updateWidgets();
                    if (ongoingToggle.isChecked()) {
                        // No cancel comes first here. scheduleNotification's FLAG_CANCEL_CURRENT
                        // already replaces the earlier PendingIntent, and it starts the service at
                        // once.
                        scheduleNotification();
                    }
                }
            }
        });

        lockScreenToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                // Consumes the single callback caused by a code-driven setChecked, so confirm,
                // undo and denied-permission paths do not loop back into this logic.
                if (skipLockScreenEvent) {
                    skipLockScreenEvent = false;
                    return;
                }
                if (!checked) {
                    // KEY_LOCK_SCREEN is not written here. It turns false only when the dialog's
                    // positive button is pressed.
                    confirmDisableLockScreen();
                } else {
                    if (LockScreenPermissions.hasOverlayPermission(getActivity())) {
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                        enableLockScreen();
                    } else {
                        // The toggle stays checked while the request is open, and KEY_LOCK_SCREEN
                        // is not saved until onActivityResult sees the permission granted.
                        LockScreenPermissions.requestOverlayPermission(getActivity());
                    }
                }
            }
        });

        alarmToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                // With notifications off, only a toast is shown. The toggle keeps its new state,
                // but nothing is scheduled or saved, so onResume restores the saved value later.
                if (notificationHelper.isNotificationEnabled()) {
                    if (checked) {
                        // Alarms are scheduled before the preference is written. A throw from
                        // scheduling therefore leaves the old saved value in place.
                        scheduleAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
                    } else {
                        cancelAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });

        ongoingToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                // Same gate as the alarm toggle. The saved key is a boolean, unlike the
                // string-valued daily-notification key.
                if (notificationHelper.isNotificationEnabled()) {
                    if (checked) {
                        scheduleNotification();
                        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
                    } else {
                        cancelNotification();
                        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * For both widget providers, marks the adapter_view_flipper collection as changed so that each
     * widget queries its data again. A provider with no placed widgets returns an empty id array,
     * and that call has no effect.
     */
    private void updateWidgets() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getActivity());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getActivity(), WidgetProvider.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.adapter_view_flipper);

        int[] idsTrans = appWidgetManager.getAppWidgetIds(new ComponentName(getActivity(), WidgetProviderTrans.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(idsTrans, R.id.adapter_view_flipper);
    }

    /**
     * Both callers save KEY_LOCK_SCREEN as true first. The phone-state permission is asked for
     * only if it is not already granted, after the service has been started.
     */
    private void enableLockScreen() {
        Toast.makeText(getActivity(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(intent);
        if (!PermissionHelper.getInstance().hasPhoneStatePermission(getActivity())) {
            PermissionHelper.getInstance().requestPhoneStatePermission(getActivity());
        }
    }

    /**
     * The dialog cannot be cancelled, so one of its two buttons must be pressed. The toggle shows
     * unchecked until then.
     */
    private void confirmDisableLockScreen() {
        new MaterialDialog.Builder(getActivity())
                .cancelable(false)
                .title(R.string.txt_off_lock_screen)
                .positiveText(R.string.txt_turn_off)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent intent = new Intent(getActivity(), ServiceLockScreen.class);
                        getActivity().stopService(intent);
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                    }
                })
                .negativeText(R.string.txt_keep)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The toggle is unchecked at this point, so setChecked(true) is a real
                        // change, its one callback uses up the flag, and the preference stays
                        // true.
                        skipLockScreenEvent = true;
                        lockScreenToggle.setChecked(true);
                    }
                })
                .build().show();
    }

    private void scheduleNotification() {
        Intent myIntent = new Intent(getActivity(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The first run is now, and it then repeats every 1,800,000 ms, which is 30
        // minutes. Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for
        // this service, so calling this again does not stack a second repeating alarm.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
        getActivity().startService(new Intent(getActivity(), NotificationService.class));
    }

    /**
     * Builds the same service intent with request code 0 as scheduleNotification, so
     * AlarmManager.cancel matches that repeating alarm.
     */
    private void cancelNotification() {
        Intent myIntent = new Intent(getActivity(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        // The id given here must match the id the notification was posted under, or the shown
        // notification stays.
        NotificationManagerCompat.from(getActivity()).cancel(1122);
    }

    /**
     * Clears all three slots first, then sets daily alarms at 6:00, 12:00 and 18:00. Each one
     * needs its own request code, because reusing one code with FLAG_CANCEL_CURRENT would leave
     * only the last alarm.
     */
    private void scheduleAlarms() {
        cancelAlarms();
        int morningHour = 6, afternoonHour = 12, eveningHour = 18;
        // morning
        scheduleAlarm(111, morningHour, 0, 0);

        // afternoon
        scheduleAlarm(112, afternoonHour, 0, 0);

        // evening
        scheduleAlarm(113, eveningHour, 0, 0);

    }

    private void scheduleAlarm(int requestCode, int hour, int minute, int second) {
        Intent intent = new Intent(getActivity(), AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // A time of day already past today is set for tomorrow, so at 14:00 the 6:00 and 12:00
        // alarms first fire the next day instead of at once.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // For example, at 14:00 the 18:00 time is still ahead and is kept, while 6:00 and 12:00
        // move to the next day.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }


    /**
     * The codes 111, 112 and 113 must match those used in scheduleAlarms, or the old alarms keep
     * firing.
     */
    private void cancelAlarms() {
        Intent intent = new Intent(getActivity(), AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getService(getActivity(), 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(getActivity(), 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(getActivity(), 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * Actions that leave the drawer pass null here, so the listener must accept a null page.
     */
    private void dispatchSelection(AppConstants.PageType page) {
        if (listener != null) {
            listener.onNavigate(page);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the overlay permission request
        if (requestCode == 1102) {
            // The check reads the current permission state, not resultCode.
            if (!LockScreenPermissions.hasOverlayPermission(getActivity())) {
                UtilsLib.showToast(getActivity(), getActivity().getString(R.string.lbl_alert_overlay_permission_denied));
                // The toggle is still checked from the request, so this uncheck is a real change
                // and its callback only uses up the flag. No dialog appears and nothing is saved.
                skipLockScreenEvent = true;
                lockScreenToggle.setChecked(false);
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                enableLockScreen();
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The exception is swallowed, which also covers the case where registration in
            // onCreateView failed.
            getActivity().unregisterReceiver(unlockReceiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llLocation:
                dispatchSelection(AppConstants.PageType.MANAGER_LOCATION);
                break;
            case R.id.llHome:
                dispatchSelection(AppConstants.PageType.HOME);
                break;
            case R.id.llWeatherRadar:
                dispatchSelection(AppConstants.PageType.WEATHER_FORECAST);
                break;
            case R.id.llRemoveAds:
                // Null is sent to the listener before the pro dialog opens, as for every action
                // below that leaves the drawer.
                dispatchSelection(null);
                showGetProDialog();
                break;
            case R.id.llRate:
                dispatchSelection(null);
                AppNavigator.openAppPage(getActivity());
                break;
            case R.id.llMoreApp:
                dispatchSelection(null);
                AppNavigator.openDeveloperPage(getActivity());
                break;
            case R.id.llfeedback:
                dispatchSelection(null);

                // The feedback and report subjects differ only in their leading string resource.
                // Both are sent to WeatherConfig.FEEDBACK_EMAIL.
                String subject = getString(R.string.feedback_mail_sub_str) + " bggraph" + getString(R.string.version_code);
                String message = getString(R.string.feedback_hint_str);
                EmailHelper.sendEmail(getContext(), com.weather.forecast.mhdapps.meteo.weather.WeatherConfig.FEEDBACK_EMAIL, subject, message);
                break;

            case R.id.llReportProblem:
                dispatchSelection(null);
                String problemSub = getString(R.string.report_incorrect_st) + " bggraph" + getString(R.string.version_code);
                String problemMes = getString(R.string.report_hint_str);
                EmailHelper.sendEmail(getContext(), com.weather.forecast.mhdapps.meteo.weather.WeatherConfig.FEEDBACK_EMAIL, problemSub, problemMes);
                break;
            case R.id.llShare:
                dispatchSelection(null);
                AppNavigator.shareApp(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Implemented by the host to react to page choices. The page is null for actions that do not
     * select a page.
     */
    public interface NavigationListener {
        void onNavigate(AppConstants.PageType page);
    }


    /**
     * Both OK and No thanks set GET_PRO_APP_VERSION_DISABLE to true, and only OK opens the pro
     * page. Later stores nothing.
     */
    public void showGetProDialog() {

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_get_pro_version_title)
                .negativeText(getString(R.string.lbl_later))

                .positiveText(getString(R.string.lbl_ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                        AppNavigator.openProPage(getContext());
                    }
                })

                .neutralText(getString(R.string.lbl_no_thanks))
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);

                    }
                })
                .build()
                .show();

    }
}
