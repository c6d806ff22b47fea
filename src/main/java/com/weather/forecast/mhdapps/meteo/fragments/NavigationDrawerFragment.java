/*
 * Builds the app's navigation drawer: a column of rows that switch the main screen or start
 * outside actions, plus toggles for units, time format, lock screen and two kinds of notification.
 * Row clicks go through onClick, which either tells the host activity the chosen position through
 * NavigationDrawerCallbacks or opens a dialog, mail, store or share screen. Toggles save their
 * state through PreferenceHelper and announce changes through the WeatherConfig refreshers,
 * NotificationSetting and the lock listener. Lock-state changes made elsewhere come back through
 * onLockStateChanged and an unlock broadcast. Order matters: onAttach and onCreate need a
 * MainActivity host, onCreateView builds the views, and the host must call setUp to wire the
 * DrawerLayout.
 */
package com.weather.forecast.mhdapps.meteo.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chanel.lib.MailHelper;
import com.google.gson.reflect.TypeToken;
import com.utility.SharedPreference;
import com.weather.forecast.mhdapps.meteo.MainActivity;
import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.activities.NotificationSetting;
import com.weather.forecast.mhdapps.meteo.activities.SettingActivity;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.models.Settings;
import com.weather.forecast.mhdapps.meteo.service.AlarmService;
import com.weather.forecast.mhdapps.meteo.service.NotificationService;
import com.weather.forecast.mhdapps.meteo.service.ServiceLockScreen;
import com.weather.forecast.mhdapps.meteo.util.AppNavigator;
import com.weather.forecast.mhdapps.meteo.util.AppOpsHelper;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;
import com.weather.forecast.mhdapps.meteo.util.PermissionHelper;
import com.weather.forecast.mhdapps.meteo.weather.SettingsChangeListener;
import com.weather.forecast.mhdapps.meteo.weather.WeatherConfig;
import com.weather.forecast.mhdapps.meteo.widgets.WidgetProvider;
import com.weather.forecast.mhdapps.meteo.widgets.WidgetProviderTrans;

import java.util.Calendar;

/**
 * Acts as the click listener for the ten drawer rows registered in initViews, and as a
 * SettingsChangeListener so MainActivity can push lock-state and unit changes back into the
 * toggles.
 */
public class NavigationDrawerFragment extends BaseWeatherFragment
        implements View.OnClickListener, SettingsChangeListener {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Per the design guidelines, you should show the drawer on launch until the user manually
     * expands it. This shared preference tracks this.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private static ActionBarDrawerToggle drawerToggle;

    /**
     * Static, so the values from setUp are shared by every instance of this class and outlive a
     * single fragment. They stay null until setUp runs, which is why closeDrawer and selectItem
     * test for null.
     */
    public static DrawerLayout drawerLayout;
    public static View drawerView;
    private View rootView;
    /**
     * In-memory copy of PREF_USER_LEARNED_DRAWER, loaded in onCreate. onDrawerOpened writes the
     * preference only while this is still false, so the write happens once.
     */
    private boolean drawerLearned;
    private LinearLayout unitSettingsLayout;
    private LinearLayout notificationLayout;

    private ToggleButton temperatureToggle;
    private ToggleButton distanceToggle;
    private ToggleButton timeFormatToggle;
    private ToggleButton lockScreenToggle;
    private ToggleButton dailyNotificationToggle;
    private ToggleButton ongoingNotificationToggle;
    /**
     * Consulted in initViews and on each daily or ongoing toggle change. When it reports
     * notifications disabled, those listeners only show a toast.
     */
    private AppOpsHelper notificationChecker;
    /**
     * Cast in onCreate, so a host that is not a MainActivity makes onCreate throw
     * ClassCastException. It is kept so that onDestroy unregisters the receiver from the same
     * activity that registered it.
     */
    private MainActivity hostActivity;
    /**
     * Defaults to 1, the position the home row selects. onCreate overwrites it from saved state,
     * and onSaveInstanceState writes it back.
     */
    private int selectedPosition = 1;
    /**
     * Set by the host through setLockListener. The lock toggle listener and the turn-off dialog
     * call it directly, so it has to be set before the user touches the lock toggle.
     */
    private SettingsChangeListener lockListener;
    /**
     * True while code, not the user, changes the lock toggle. The lock toggle's listener is the
     * only place that reads it.
     */
    private boolean ignoreToggleEvents = false;
    /**
     * Holds the source tag from the latest onLockStateChanged call.
     */
    private String lockSource;

    public void setLockListener(SettingsChangeListener lockListener) {
        this.lockListener = lockListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag only mutes the lock toggle's listener. If the daily or ongoing setChecked below
        // changes a toggle's state, that toggle's listener still runs: it reschedules or cancels,
        // and saves the value again, or shows the toast when notifications are disabled.
        ignoreToggleEvents = true;
        // Boolean.parseBoolean yields true only for "true", ignoring case, so null or any other
        // string reads as false.
        boolean dailyNotification = Boolean.parseBoolean(PreferenceHelper.getStringKey(
                "KEY_DAILY_NOTIFICATION", getActivity()));
        dailyNotificationToggle.setChecked(dailyNotification);
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR(
                "KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        // Clearing the flag here covers the case where the lock toggle already had the stored
        // state, so its listener never consumed the flag.
        ignoreToggleEvents = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so notificationChecker and hostActivity already exist
        // when initViews and its listeners use them.
        notificationChecker = new AppOpsHelper(getContext());
        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        drawerLearned = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            // getInt returns 0 when the key is absent. onSaveInstanceState always writes the key,
            // so a restored bundle carries the last selection, for example 0 after the location
            // row or 1 after home.
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
        hostActivity = (MainActivity) getActivity();
        // The receiver stays registered on the activity from here until onDestroy. Each broadcast
        // of this action resyncs the lock and daily toggles from preferences.
        IntentFilter filter = new IntentFilter("com.weather.forecast.mhdapps.meteo.unlock");
        hostActivity.registerReceiver(unlockReceiver, filter);
        // Lets the fragment receive onOptionsItemSelected, which offers menu items to drawerToggle
        // first.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay matched.
        hostActivity.unregisterReceiver(unlockReceiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }

    /**
     * Runs on the main thread, so it can touch the toggles directly. The toggles are assigned in
     * initViews, so a broadcast is handled only after onCreateView has run.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ignoreToggleEvents = true;
            // Each key is read with the type it is saved with (KEY_LOCK_SCREEN a boolean,
            // KEY_DAILY_NOTIFICATION the strings "true"/"false"), a missing value giving false.
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
            // The listener consumes the flag only when the state changed, so it is cleared here too.
            ignoreToggleEvents = false;
            // Set outside the flag because the daily listener never reads it. If the state
            // changes, that listener reschedules or cancels the alarms and writes the same value
            // back.
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey(
                    "KEY_DAILY_NOTIFICATION", getActivity())));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);
        setHasOptionsMenu(true);
        initViews();
        // Registers this fragment with MainActivity, so lock changes made elsewhere arrive in
        // onLockStateChanged.
        hostActivity.setLockListener(this);
        return rootView;
    }

    /**
     * Looks up every row and toggle, and sets each toggle's first state before attaching its
     * listener. Because of that order, the initial setChecked calls run no listener; only later
     * changes do.
     */
    public void initViews() {
        TextView tvVersion = (TextView) rootView.findViewById(R.id.tv_version);
        // If the package info cannot be read, the version text stays as the layout defines it.
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = pInfo.versionName;
            tvVersion.setText(getResources().getString(R.string.app_version) + " " + version);
        } catch (Exception e) {
        }
        final LinearLayout llNavigation = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        final LinearLayout llHome = (LinearLayout) rootView.findViewById(R.id.llHome);
        final LinearLayout llShare = (LinearLayout) rootView.findViewById(R.id.llShare);
        final LinearLayout llfeedback = (LinearLayout) rootView.findViewById(R.id.llfeedback);
        final LinearLayout llReportProblem = (LinearLayout) rootView.findViewById(R.id.llReportProblem);
        final LinearLayout llRate = (LinearLayout) rootView.findViewById(R.id.llRate);
        final LinearLayout llMoreApp = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        final LinearLayout llLocation = (LinearLayout) rootView.findViewById(R.id.llLocation);
        final LinearLayout llRemoveAds = (LinearLayout) rootView.findViewById(R.id.llRemoveAds);
        final LinearLayout llWeatherRadar = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);

        temperatureToggle = (ToggleButton) rootView.findViewById(R.id.tgTemperature);
        distanceToggle = (ToggleButton) rootView.findViewById(R.id.tgDistance);
        timeFormatToggle = (ToggleButton) rootView.findViewById(R.id.tg_time_format_menu);
        lockScreenToggle = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        dailyNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);
        notificationLayout = ((LinearLayout) rootView.findViewById(R.id.ll_notifi));
        // Opens NotificationSetting with the app's enter and exit animations instead of the
        // default transition.
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NotificationSetting.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });
        unitSettingsLayout = ((LinearLayout) rootView.findViewById(R.id.ll_unit_settings));
        unitSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                // Passes key_resetting_unit=true as an extra for SettingActivity to read.
                intent.putExtra("key_resetting_unit", true);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });

        // All ten rows share this fragment's onClick, which picks the action by view id.
        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llfeedback.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llRemoveAds.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);

        // Reads KEY_SETTINGS as a Settings object, using the generic Type that Gson's TypeToken
        // supplies. A null result falls back to a default Settings.
        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS",
                new TypeToken<Settings>() {
                }.getType(), getContext());
        if (settings == null) {
            settings = new Settings();
        }
        // Captured once as a final local, so the unit listeners below keep the value read when the
        // view was created. When it is false they neither save nor notify, and a tap only changes
        // what is on screen.
        final boolean remember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));

        // Here the ongoing toggle is set from the system notification state, but the block below
        // overwrites it with the stored or Settings value. In the end this check only decides
        // whether the daily toggle can be tapped.
        if (notificationChecker.isNotificationEnabled()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }

        // With remember true, values come from the individual keys: strings for time format, units
        // and daily, and booleans for ongoing and lock. Otherwise they come from the Settings
        // object.
        if (remember) {
            boolean timeFormat12h = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity()));
            boolean fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity()));
            boolean kmDistance = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getActivity()));
            boolean dailyNotification = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity()));
            boolean ongoingNotification = PreferenceHelper.getBooleanSPR(
                    "KEY_NOTIFICATION_ONGOING", getActivity());
            boolean lockScreen = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity());
            timeFormatToggle.setChecked(timeFormat12h);
            temperatureToggle.setChecked(fahrenheit);
            distanceToggle.setChecked(kmDistance);
            dailyNotificationToggle.setChecked(dailyNotification);
            ongoingNotificationToggle.setChecked(ongoingNotification);
            lockScreenToggle.setChecked(lockScreen);
        } else {
            timeFormatToggle.setChecked(settings.isTimeFormat12);
            temperatureToggle.setChecked(settings.isTemperatureF);
            distanceToggle.setChecked(settings.isDistanceKm);
            dailyNotificationToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }

        // Saves the unit first and then refreshes. The ongoing notification is cancelled and
        // started again so that it is rebuilt after the new value is stored.
        temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // An empty branch: without remember, nothing is written.
                if (!remember) {
                } else if (isChecked) {
                    PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", getActivity());
                } else {
                    PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", getActivity());
                }
                if (remember) {
                    if (ongoingNotificationToggle.isChecked()) {
                        NotificationSetting.cancelOngoingNotification(getActivity());
                        NotificationSetting.startOngoingNotification(getActivity());
                    }
                    WeatherConfig.temperatureRefresher.notifyChanged();
                }
            }
        });
        // Same save-then-notify pattern as temperature, but only unitRefresher is told, and the
        // ongoing notification is left alone.
        distanceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!remember) {
                } else if (isChecked) {
                    PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "true", getActivity());
                } else {
                    PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "false", getActivity());
                }
                if (remember)
                    WeatherConfig.unitRefresher.notifyChanged();
            }
        });
        // Unlike the temperature listener, this one restarts the ongoing notification without
        // cancelling it first. It also refreshes the home-screen widgets through
        // SettingActivity.refreshWidgets.
        timeFormatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!remember) {
                } else if (isChecked) {
                    PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", getActivity());
                } else {
                    PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", getActivity());
                }
                if (remember) {
                    WeatherConfig.timeFormatRefresher.notifyChanged();
                    SettingActivity.refreshWidgets(getActivity());
                    if (ongoingNotificationToggle.isChecked()) {
                        NotificationSetting.startOngoingNotification(getActivity());
                    }
                }
            }
        });
        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only this listener reads ignoreToggleEvents, and it clears the flag when it
                // consumes a programmatic change. So a setChecked done under the flag that may
                // leave the state as it is must clear the flag itself, or it swallows the next tap.
                if (ignoreToggleEvents) {
                    ignoreToggleEvents = false;
                } else if (!isChecked) {
                    // Turning off asks for confirmation first. The toggle already shows off; the
                    // dialog's keep button sets it back on.
                    showTurnOffLockDialog();
                } else {
                    // Without overlay permission, nothing is saved while the permission screen
                    // opens, even though the toggle is checked. On return, onResume sets the
                    // toggle from KEY_LOCK_SCREEN, which is still false unless something else
                    // saved it.
                    if (LockScreenPermissions.hasOverlayPermission(getActivity())) {
                        // The preference is saved before the listener and the service run, so
                        // anything they read from KEY_LOCK_SCREEN already sees true.
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                        lockListener.onLockStateChanged(true, "LOCK_SETTINGS");
                        startLockScreen();
                    } else {
                        LockScreenPermissions.requestOverlayPermission(getActivity());
                    }
                }
            }
        });

        dailyNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When notifications are disabled, initViews makes this toggle unclickable, but a
                // change made by code still reaches here. That change then only shows the toast:
                // no alarm changes and no value is saved.
                if (notificationChecker.isNotificationEnabled()) {
                    if (isChecked) {
                        NotificationSetting.scheduleDailyAlarms(getActivity());
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
                    } else {
                        NotificationSetting.cancelAlarms(getActivity());
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });
        ongoingNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This toggle stays clickable even with notifications disabled. A tap then flips
                // it on screen while only the toast appears, and neither the notification nor
                // KEY_NOTIFICATION_ONGOING changes.
                if (notificationChecker.isNotificationEnabled()) {
                    if (isChecked) {
                        NotificationSetting.startOngoingNotification(getActivity());
                        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
                    } else {
                        NotificationSetting.cancelOngoingNotification(getActivity());
                        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void startLockScreen() {
        // The toast shows right away, before the service starts or any permission answer.
        // Phone-state permission is requested only if it is not yet granted.
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(intent);
        if (!PermissionHelper.getInstance().hasPhoneStatePermission(getContext())) {
            PermissionHelper.getInstance().requestPhoneStatePermission(getContext());
        }
    }

    private void showTurnOffLockDialog() {
        // The dialog cannot be dismissed, so the user must pick one of the two buttons. Turn off
        // stops the service, saves false and notifies lockListener, matching the toggle that
        // already shows off.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setMessage(R.string.txt_off_lock_screen);
        alertDialog.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // stop the service;
                Intent intent = new Intent(getActivity(), ServiceLockScreen.class);
                getActivity().stopService(intent);
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                lockListener.onLockStateChanged(false, "LOCK_SETTINGS");
            }
        });
        alertDialog.setNegativeButton(getString(R.string.txt_keep),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The toggle is unchecked whenever this dialog is open, so
                        // setChecked(true) always changes its state. The listener therefore sees
                        // the flag, clears it and skips turning the lock screen on a second time.
                        ignoreToggleEvents = true;
                        lockScreenToggle.setChecked(true);
                    }
                });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void closeDrawer() {
        // drawerLayout stays null until setUp runs, so before then this does nothing.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    @Override
    public void onClick(View v) {
        // The location row selects position 0 and locks the drawer closed, so it cannot be swiped
        // open until something unlocks it. The home row selects position 1. Every other row closes
        // the drawer and starts an outside action or dialog.
        switch (v.getId()) {
            case R.id.llLocation:
                closeDrawer();
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;
            case R.id.llHome:
                selectItem(1, true);
                closeDrawer();
                break;
            case R.id.llWeatherRadar:
                closeDrawer();
                // getContext() is the host activity here, so the check passes whenever the host is
                // the MainActivity that onCreate requires.
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            case R.id.llRemoveAds:
                closeDrawer();
                showGetProDialog();
                break;
            case R.id.llRate:
                closeDrawer();
                AppNavigator.openAppPage(getContext());
                break;
            case R.id.llMoreApp:
                closeDrawer();
                AppNavigator.openDeveloperPage(getContext());
                break;
            case R.id.llfeedback:
                closeDrawer();
                // The subject is the feedback subject string, then " bggraph", then the version
                // code string. The report row below builds its subject the same way with its own
                // strings.
                String subjectFeedback = getString(R.string.feedback_mail_sub_str) + " bggraph" + getString(R.string.version_code);
                String contentFeedback = getString(R.string.feedback_hint_str);
                MailHelper.sendMail(getContext(), WeatherConfig.FEEDBACK_EMAIL, subjectFeedback, contentFeedback);
                break;
            case R.id.llReportProblem:
                closeDrawer();
                String subjectReport = getString(R.string.report_incorrect_st) + " bggraph" + getString(R.string.version_code);
                String contentReport = getString(R.string.report_hint_str);
                MailHelper.sendMail(getContext(), WeatherConfig.FEEDBACK_EMAIL, subjectReport, contentReport);
                break;
            case R.id.llShare:
                closeDrawer();
                AppNavigator.shareApp(getActivity());
                break;
        }
    }

    public void showGetProDialog() {
        // Both the positive and the neutral button set GET_PRO_APP_VERSION_DISABLE to true, and
        // only the positive button also opens the pro page. The negative button stores nothing.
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

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Must run while the fragment is attached, because getActivity() finds the drawer view by
        // id. It fills the static fields that closeDrawer, onClick and selectItem rely on.
        NavigationDrawerFragment.drawerView = getActivity().findViewById(fragmentId);
        NavigationDrawerFragment.drawerLayout = drawerLayout;


        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                drawerLayout,                    /* DrawerLayout object */
                toolbar,             /* nav drawer image to replace 'Up' caret */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The drawer can report events after this fragment has been detached, when
                // getActivity() would return null. The isAdded check stops those late calls.
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                if (!drawerLearned) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    drawerLearned = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    // apply() writes asynchronously, and the field above already holds true for
                    // the rest of this session.
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Posted so it runs after the current layout pass. Disabling the indicator hides the
        // toggle's drawer icon, and syncState then matches the toggle to whether the drawer is
        // open.
        NavigationDrawerFragment.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrows with a clearer message, so a host that does not implement the interface
            // fails as soon as the fragment is attached.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that selectItem, which tests for null, stops calling into a detached
        // activity.
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle returns true only for the home item while its indicator is enabled. setUp
        // disables the indicator, so the click passes to super.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Remembers the selected item, optionally closes the drawer and notifies the host activity.
     */
    public void selectItem(int position, boolean trackGA) {
        // trackGA only decides whether the drawer closes here. The position is stored and the
        // callback is called either way.
        selectedPosition = position;
        if (drawerLayout != null && trackGA) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onLockStateChanged(boolean isLockScreen, String source) {
        // The flag wraps the change on both sides. If the state changes, the lock listener
        // consumes the flag and skips its dialog and service work; if it does not change, the next
        // line clears the flag.
        ignoreToggleEvents = true;
        lockScreenToggle.setChecked(isLockScreen);
        ignoreToggleEvents = false;
        lockSource = source;
    }

    @Override
    public void refreshDistance() {
        super.refreshDistance();
        // If the stored value differs from the toggle, the distance listener runs and, with
        // remember true, saves the same string and notifies unitRefresher once more. The second
        // pass finds no change, so it stops there.
        distanceToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey(
                "KEY_KM_DISTANCE", getActivity())));
    }

    @Override
    public void refreshTemperature() {
        super.refreshTemperature();
        // Same re-read as refreshDistance. A change runs the temperature listener, which may
        // restart the ongoing notification.
        temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey(
                "KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
    }

    @Override
    public void refreshTimeFormat() {
        super.refreshTimeFormat();
        // Same re-read for time format. A change runs its listener, which also refreshes widgets
        // when remember is true.
        timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey(
                "KEY_FORMAT_TIME_12H", getActivity())));
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }
}
