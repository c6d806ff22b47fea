/*
 * Runs the app's home screen: a pager of saved addresses with one ad placeholder kept at the end,
 * a toolbar with a navigation drawer, and buttons for current location, lock screen and a gift ad.
 * onCreate registers five broadcast receivers and checks network, location permission and GPS,
 * then starts the location service or asks for settings; pager setup waits 1 s and ads wait 1.5 s.
 * Current location comes from the service broadcast or an IP lookup, and both rebuild addressList
 * and refresh the pager. Results come back through onActivityResult by request code, and back
 * presses pop fragments, close the drawer or start the exit flow.
 */
package com.weather.forecast.mhdapps.meteo;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.chanel.lib.ExitAdManager;
import com.chanel.lib.LibInitializer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.startup.init.StartupInitializer;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.mhdapps.meteo.activities.AppContextProvider;
import com.weather.forecast.mhdapps.meteo.activities.MyLocationActivity;
import com.weather.forecast.mhdapps.meteo.activities.radar.RadarActivity;
import com.weather.forecast.mhdapps.meteo.lockscreen.AddressPagerAdapter;
import com.weather.forecast.mhdapps.meteo.util.AdHelper;
import com.weather.forecast.mhdapps.meteo.util.AppNavigator;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;
import com.weather.forecast.mhdapps.meteo.util.PermissionHelper;
import com.weather.forecast.mhdapps.meteo.util.PlaceStorage;
import com.weather.forecast.mhdapps.meteo.util.ScreenUtils;
import com.weather.forecast.mhdapps.meteo.util.ads.AdConfig;
import com.weather.forecast.mhdapps.meteo.custom.CustomViewPager;
import com.weather.forecast.mhdapps.meteo.database.ApplicationModules;
import com.weather.forecast.mhdapps.meteo.database.Preference;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.fragments.DailyListFragment;
import com.weather.forecast.mhdapps.meteo.fragments.HourlyListFragment;
import com.weather.forecast.mhdapps.meteo.fragments.HourlyWeatherFragment;
import com.weather.forecast.mhdapps.meteo.fragments.NavigationDrawerFragment;
import com.weather.forecast.mhdapps.meteo.models.FamousCity;
import com.weather.forecast.mhdapps.meteo.models.LocationNetwork;
import com.weather.forecast.mhdapps.meteo.models.location.Address;
import com.weather.forecast.mhdapps.meteo.models.location.Geometry;
import com.weather.forecast.mhdapps.meteo.models.location.Location;
import com.weather.forecast.mhdapps.meteo.network.BaseApplication;
import com.weather.forecast.mhdapps.meteo.network.LocationDetector;
import com.weather.forecast.mhdapps.meteo.network.RequestType;
import com.weather.forecast.mhdapps.meteo.service.LocationService;
import com.weather.forecast.mhdapps.meteo.service.NotificationService;
import com.weather.forecast.mhdapps.meteo.service.ServiceLockScreen;
import com.weather.forecast.mhdapps.meteo.weather.CirclePageIndicator;
import com.weather.forecast.mhdapps.meteo.weather.pager.PageChangeListener;
import com.weather.forecast.mhdapps.meteo.weather.SettingsChangeListener;
import com.weather.forecast.mhdapps.meteo.weather.SingleClickListener;
import com.weather.forecast.mhdapps.meteo.weather.WeatherConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * onSuccess, onFailure, onErrorResponse and handleBack are overrides that call super first
 * (handleBack excepted). SettingsChangeListener is implemented so the navigation drawer, which
 * receives this activity through setLockListener, can report lock screen changes to
 * onLockStateChanged.
 */
public class MainActivity extends AppContextProvider implements ActivityCompat.OnRequestPermissionsResultCallback, NavigationDrawerFragment.NavigationDrawerCallbacks, SettingsChangeListener {

    /**
     * Assigned in onCreate after the startup location checks. It lets other classes reach the most
     * recently created activity.
     */
    public static MainActivity instance;
    /**
     * Static, and assigned in initViews from the drawer fragment in the layout; lockReceiver
     * checks it for null before use.
     */
    public static NavigationDrawerFragment navigationFragment;
    /**
     * These list fragments are only read when the bottom banner loads, to refresh them; null
     * fields are skipped there.
     */
    public HourlyListFragment hourlyListFragment;
    public DailyListFragment dailyListFragment;
    public HourlyWeatherFragment weatherFragment;
    /**
     * Created lazily by startMarquee so only one handler carries the pending marquee switch.
     */
    Handler uiHandler;
    /**
     * Used to store the last screen title. For use in {@link #setTitleText(String)}.
     */
    private String titleText;
    private CirclePageIndicator pageIndicator;
    private PageChangeListener pageChangeListener;
    private CustomViewPager viewPager;
    /**
     * Kept in a field because the dialog's own Yes button dismisses it through this reference
     * before exiting.
     */
    private AlertDialog exitDialog;
    private LinearLayout locationLayout, titleLayout, lockLayout;
    private AddressPagerAdapter pagerAdapter;
    private Toolbar toolbar;
    /**
     * Loaded from "KEY_FIRT_SETTINGS". While true, the GPS settings dialog may be shown
     * automatically once. onCreate clears both the field and the preference when it shows that
     * dialog.
     */
    private boolean firstLaunch = false;
    private ImageView homeImage, locationButton, giftImage, lockImage;
    private RelativeLayout optionLayout;
    /**
     * Both come from the launch intent extras in initViews. The location button clears
     * openFromWidget so later location updates stop jumping back to the widget's address.
     */
    private String widgetLocation;
    private boolean openFromWidget;
    /**
     * Stays 0 until setHomeBackgroundResId is called; setBackgroundSearch falls back to bg1 while
     * it is 0.
     */
    private int backgroundResId;
    /**
     * The list the pager adapter and page listener were built on; most refresh paths clear and
     * refill this same object so the adapter sees the change after notifyDataSetChanged, and
     * ensureAdItem keeps the ad entry last.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    private boolean hasCurrentLocation;
    /**
     * Only the most recently built network dialog is kept, so the connectivity receiver and the
     * 115 result can dismiss that one.
     */
    private AlertDialog networkDialog;
    private ConnectivityManager connectivityManager;
    private boolean lockScreenOn = false;
    /**
     * Set by the location button click. While true, a fresh location result moves the pager to
     * page 1. A cancelled GPS dialog or a denied permission clears it, and so does a successful IP
     * result.
     */
    private boolean awaitingGpsFix = false;
    private TextView titleView;

    /**
     * Must be set through setLockListener before the lock button, the turn-off dialog or the 1102
     * result use it, since those paths call it without a null check.
     */
    private SettingsChangeListener lockListener;
    private TextView lockTextView;

    public void setLockListener(SettingsChangeListener listener) {
        this.lockListener = listener;
    }

    /**
     * Returns the current instance, creating one if none is set
     */
    public static MainActivity getInstance() {
        if (instance == null) {
            instance = new MainActivity();
        }
        return instance;
    }

    /**
     * Its isDetecting flag stops requestLocationByIp from starting a second lookup while one is
     * running.
     */
    private LocationDetector locationRequester;

    /**
     * Set by localeReceiver and read in onRestoreInstanceState, which relaunches the activity in a
     * cleared task. Static, because the locale change recreates the activity and only the new
     * instance gets onRestoreInstanceState; it is cleared once the relaunch is made.
     */
    public static volatile boolean restartRequested = false;
    /**
     * Cleared first in onDestroy; the IP lookup callbacks check it so a late response does not
     * touch a destroyed screen.
     */
    public volatile boolean isAlive = true;
    /**
     * At most one dialog is referenced: showProgress dismisses the previous one before creating
     * another, and dismissProgress nulls the field.
     */
    private ProgressDialog progressDialog;

    private Handler exitHandler = new Handler();
    /**
     * Polls every 100 ms after an exit ad was shown until ExitAdManager reports it closed. Then it
     * resets the closed flag, drops the handler and itself, and finishes the activity. If the ad
     * closes 350 ms after showing, the activity finishes on the fourth check.
     */
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            if (ExitAdManager.isClosed()) {
                ExitAdManager.setClosed(false);
                MainActivity.this.exitHandler.removeCallbacks(exitRunnable);
                MainActivity.this.exitRunnable = null;
                MainActivity.this.exitHandler = null;
                finish();
            } else {
                MainActivity.this.exitHandler.postDelayed(this, 100L);
            }
        }
    };

    /**
     * Each counts reload attempts after load failures; three retries are allowed, and the next
     * failure resets the count without reloading.
     */
    private int giftRetryCount = 0, interstitialRetryCount = 0;
    private InterstitialAd interstitialAd;
    /**
     * Counts calls to maybeShowInterstitial that found a loaded ad; only counts divisible by 3
     * actually show it.
     */
    private int interstitialShowCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved bundle keeps the framework from restoring saved
        // fragment state, so fragments are rebuilt fresh on every create.
        super.onCreate(null);
        StartupInitializer.init(this);
        setContentView(R.layout.activity_home);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_view);
        // Pads the root view by the status bar height on top and the navigation bar height at the
        // bottom, so content sits between the system bars.
        mainLayout.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, ScreenUtils.getNavigationBarHeight(this));
        UtilsLib.preventCrashError(this);

        // Created before anything below can call requestLocationByIp, which uses it without a null
        // check.
        locationRequester = new LocationDetector(this);

        // Runs before any ad is created so the sizes in AdConfig are ready when the banners are
        // built.
        configureAdSizes();
        firstLaunch = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);
        // Each of these five registrations is paired with an unregister in onDestroy; a missing
        // pair would make unregisterReceiver throw. CONNECTIVITY_ACTION is a sticky broadcast, so
        // connectivityReceiver also runs soon after registering with the current state.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(addressReceiver, new IntentFilter("com.droidteam.weather.location.service"));
        registerReceiver(lockReceiver, new IntentFilter("com.weather.forecast.mhdapps.meteo.unlock"));
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // Seeds the famous city table from assets when it is empty.
        loadFamousCities();

        // The startup location flow runs only when online. With permission granted and GPS off on
        // first launch, the settings dialog appears once and the flag is persisted as false.
        // Otherwise detection starts. Without permission, it is requested and the answer arrives
        // in onRequestPermissionsResult.
        if (LockScreenPermissions.isNetworkConnected(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getContext())) {
                if (!isGpsEnabled() && firstLaunch) {
                    firstLaunch = false;
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
                    showGpsSettingsDialog();
                } else {
                    startLocationDetection();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getContext());
            }
        }
        // Starts or stops the lock screen service to match the saved preference on every create.
        updateLockService();
        instance = this;
        // Must be set before ensureNetworkConnected can run, because that method uses it without a
        // null check.
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        initViews();
        // Third-party init and ad loading wait 1.5 s and re-check the network. An offline start
        // skips both here; connectivityReceiver later calls loadAds but not initThirdPartyLib.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LockScreenPermissions.isNetworkConnected(MainActivity.this)) {
                    initThirdPartyLib();
                    loadAds();
                }
            }
        }, 1500);
        // Placed after initViews because homeImage is only bound there.
        LockScreenPermissions.loadBackground(this, R.drawable.bg1, homeImage);
        scheduleProPrompt();
    }

    /**
     * Counts launches in "GET_PRO_APP_VERSION" and offers the pro dialog after 500 ms. Trace:
     * launches 1 and 2 store 1 and 2, and nothing shows. Launch 3 stores 3, shows the dialog and
     * jumps the counter to 5. Launches 4 to 8 store 6 to 10, and 10 shows it again. After that it
     * shows every fifth launch (15, 20 and so on).
     */
    private void scheduleProPrompt() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!SharedPreference.getBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", false)) {
                    int countApp = SharedPreference.getInt(getContext(), "GET_PRO_APP_VERSION", 0);
                    countApp++;
                    SharedPreference.setInt(getContext(), "GET_PRO_APP_VERSION", countApp);
                    // countApp > 0 holds after the increment unless the stored value was negative;
                    // the == 3 case is handled apart so it can move the counter onto the multiples
                    // of five.
                    if ((countApp > 0) && (countApp == 3 || (countApp % 5 == 0))) {
                        if (countApp == 3) {
                            SharedPreference.setInt(getContext(), "GET_PRO_APP_VERSION", 5);
                        }
                        showProDialog();
                    }
                }
            }
        }, 500);
    }

    /**
     * PRO show dialog
     */
    public void showProDialog() {
        // OK and No thanks both set "GET_PRO_APP_VERSION_DISABLE", which stops scheduleProPrompt
        // for good; Later leaves the counter running.
        new MaterialDialog.Builder(this)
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
     * Warns about low accuracy location mode and starts the location service
     */
    public boolean startLocationDetection() {
        // Check if location is enabled
        if (!isLocationEnabled() && isGpsEnabled()) {
            showGpsDialog();
        }
        Intent serviceIntent = new Intent(this, LocationService.class);
        startService(serviceIntent);
        return true;
    }

    /**
     * Check if location is in high accuracy mode in device settings
     */
    public boolean isLocationEnabled() {
        // The missing-setting case falls back to LOCATION_MODE_OFF, which reads as disabled.
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                locationMode = Settings.Secure.LOCATION_MODE_OFF;
            }

            // Only LOCATION_MODE_HIGH_ACCURACY yields true. Battery saving or sensors-only modes
            // return false, so a device in sensors-only mode with GPS on gets the low-accuracy
            // warning.
            return locationMode != Settings.Secure.LOCATION_MODE_OFF &&
                    locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else {
            // Before KitKat there is no location mode setting, so any non-empty allowed-providers
            // string counts as enabled.
            String locationProviders = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Show dialog prompting user to enable Location
     */
    private void showGpsDialog() {
        // Not cancelable, so the user must choose. Cancel clears awaitingGpsFix and closes any
        // progress dialog. Settings opens location settings with request 116, and onActivityResult
        // re-checks GPS when it returns.
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_alert_gps_low_accuracy_mode).cancelable(false)
                .negativeText(R.string.button_cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                awaitingGpsFix = false;
                dismissProgress();
            }
        })
                .positiveText(R.string.settings).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(myIntent, 116);
            }
        }).build().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with exitForeground in onPause so the application object tracks whether this
        // screen is in front.
        BaseApplication.enterForeground();
        // Re-reads the lock preference, which the lock screen or drawer may have changed while
        // this screen was hidden.
        refreshLockIcon();
        // The adapter is null during the first second after create, before the delayed setupPager
        // runs.
        if (pagerAdapter != null) {
            pagerAdapter.refreshPage(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.exitForeground();
    }

    @Override
    protected void onStop() {
        // Ads are marked invisible whenever the screen stops being visible; the back handlers do
        // the same after popping a fragment.
        LockScreenPermissions.setAdsVisible(this, false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // isAlive is cleared before unregistering so an IP lookup callback arriving during
        // teardown is ignored.
        isAlive = false;
        unregisterReceiver(addressReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(lockReceiver);
        unregisterReceiver(timeTickReceiver);
        super.onDestroy();
    }

    /**
     * Ad height is the navigation bar height in dp plus 35: for example a 48 dp bar gives 83.
     * Width is fixed at 220.
     */
    private void configureAdSizes() {
        int heightPixel = ScreenUtils.getNavigationBarHeight(getContext());
        int heightDP = (int) UtilsLib.convertPixelsToDp(getContext(), heightPixel);
        AdConfig.adHeight = heightDP + 35;
        AdConfig.adWidth = 220;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start, so the notification alarm is re-armed each time the screen
        // becomes visible.
        scheduleNotificationAlarm();
    }

    public void scheduleNotificationAlarm() {
        // Only when "KEY_NOTIFICATION_ONGOING" is set. FLAG_CANCEL_CURRENT replaces any earlier
        // pending intent, so repeated calls keep one alarm. It fires now and then every half hour,
        // and the service is also started at once.
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            Intent serviceIntent = new Intent(this, NotificationService.class);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
            startService(new Intent(this, NotificationService.class));
        }
    }

    /**
     * Restart the activity if a restart was requested
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Acts only when localeReceiver flagged a locale change. The flag is cleared first so the
        // relaunched instance does not loop, and the new task flags replace the whole back stack.
        if (restartRequested) {
            restartRequested = false;
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Loads five ad units, all only when connected. Every connectivity broadcast that reports a
     * connection calls this again and replaces the ad objects held in WeatherConfig.
     */
    private void loadAds() {
        if (UtilsLib.isNetworkConnect(getContext())) {
            loadTopBanner();
            loadGiftAd();
            loadBannerAd();
            loadBottomBanner();
            loadInterstitial();
        }
    }

    private void loadTopBanner() {
        // The top banner lives in a static field, and its listener only toggles that view's
        // visibility: hidden on failure, shown on load.
        WeatherConfig.topBannerAd = AdHelper.createBannerAd(getContext(), new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                WeatherConfig.topBannerAd.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                WeatherConfig.topBannerAd.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadBottomBanner() {
        WeatherConfig.bottomBannerAd = AdHelper.createBannerAd(getContext(), new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                WeatherConfig.bottomBannerAd.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                WeatherConfig.bottomBannerAd.setVisibility(View.VISIBLE);
                // Once the bottom banner loads, whichever list fragments exist are refreshed;
                // unset ones are skipped.
                if (dailyListFragment != null) {
                    dailyListFragment.refresh();
                }
                if (hourlyListFragment != null) {
                    hourlyListFragment.refresh();
                }
            }
        });
    }

    private void loadGiftAd() {
        // The gift icon stays hidden until an ad has loaded, so a tap always finds either a loaded
        // ad or a reload.
        giftImage.setVisibility(View.GONE);
        WeatherConfig.giftInterstitialAd = AdHelper.createInterstitialAd(getContext());
        WeatherConfig.giftInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                giftImage.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                // After the gift ad closes, the icon is hidden, the retry count reset and the next
                // ad preloaded.
                giftImage.setVisibility(View.GONE);
                giftRetryCount = 0;
                WeatherConfig.giftInterstitialAd.loadAd(AdHelper.adRequest);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                giftImage.setVisibility(View.GONE);
                // Trace: failures one to three reload and raise the count to 1, 2 and 3; the
                // fourth failure resets it to 0 without reloading, so the icon stays hidden until
                // something calls loadGiftAd again.
                if (giftRetryCount < 3) {
                    WeatherConfig.giftInterstitialAd.loadAd(AdHelper.adRequest);
                    giftRetryCount++;
                } else {
                    giftRetryCount = 0;
                }
            }
        });
    }

    private void loadInterstitial() {
        // Each call builds a new InterstitialAd and replaces the field. Closing the ad builds the
        // next one, and failures follow the same three-retry rule as the gift ad.
        if (UtilsLib.isNetworkConnect(getContext())) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    interstitialRetryCount = 0;
                }

                @Override
                public void onAdClosed() {
                    loadInterstitial();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // The count rises after loadInterstitial returns; the load is asynchronous, so
                    // the next failure sees the raised count.
                    if (interstitialRetryCount < 3) {
                        loadInterstitial();
                        interstitialRetryCount++;
                    } else {
                        interstitialRetryCount = 0;
                    }
                }
            });
            interstitialAd.loadAd(AdHelper.adRequest);
        }
    }

    /**
     * Function to check if location of the device is enabled or not
     */
    public boolean isGpsEnabled() {
        // Only the GPS provider is checked; a device using network location alone counts as
        // disabled here.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        DebugLog.loge("Location enable:  " + isGpsProviderEnabled);
        return isGpsProviderEnabled;
    }

    /**
     * Not cancelable. Settings opens location settings with request 116. Cancel depends on
     * awaitingGpsFix: a location button request falls back to an IP lookup, while any other path
     * still starts the location service.
     */
    private void showGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(myIntent, 116);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (awaitingGpsFix) {
                    // If user canceled GPS settings but we're waiting for a fix, try IP-based location
                    requestLocationByIp(true);
                } else {
                    // Otherwise just start the service normally
                    startService(new Intent(MainActivity.this, LocationService.class));
                }
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Handles the location and phone state permission results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // 1004 is handled as the location permission result and 1010 as the phone state result;
        // other codes are ignored.
        switch (requestCode) {
            case 1004: {
                // A cancelled request delivers empty arrays, which counts as denied.
                boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (isGranted) {
                    // Granted but with GPS off, the settings dialog is shown and the first-launch
                    // preference cleared, so a later start does not prompt again automatically.
                    if (!isGpsEnabled()) {
                        showGpsSettingsDialog();
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
                    } else {
                        startLocationDetection();
                    }
                } else {
                    // Permission denied - try IP-based location
                    awaitingGpsFix = false;
                    requestLocationByIp(true);
                }
                break;
            }
            // Denying phone state only shows a toast; the lock service started by startLockService
            // keeps running.
            case 1010:
                // If the request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    break;
                }
                UtilsLib.showToast(MainActivity.this, getString(R.string.lbl_alert_phone_state_permission_denied));
                break;
            default:
                break;
        }
    }

    /**
     * Opens the Wi-Fi settings when no network is connected.
     * Returns true if the settings were opened
     */
    public boolean ensureNetworkConnected() {
        // A null active network means no connection. Returning true means Wi-Fi settings were
        // opened with request 115, handled in onActivityResult.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivityForResult(wifiSettingsIntent, 115);
            return true;
        } else {
            return false;
        }
    }

    private void updateLockService() {
        // Reads the preference each time, so the service always follows "KEY_LOCK_SCREEN".
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)) {
            startLockService();
        } else {
            stopLockService();
        }
    }

    /**
     * Start service lock screen and request permission read phone state if needed
     */
    private void startLockService() {
        // The service starts before the phone state check, so it runs even if that permission is
        // later denied.
        Intent intent = new Intent(this, ServiceLockScreen.class);
        startService(intent);
        if (!PermissionHelper.getInstance().hasPhoneStatePermission(getContext()))
            PermissionHelper.getInstance().requestPhoneStatePermission(getContext());
    }

    /**
     * Stop service lock screen
     */
    private void stopLockService() {
        Intent intent = new Intent(this, ServiceLockScreen.class);
        stopService(intent);
    }

    /**
     * Third party library
     */
    private void initThirdPartyLib() {
        // Any exception from the library init is only printed so it cannot stop the activity.
        try {
            LibInitializer.init(this);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public View getBannerLayout() {
        // Looked up on every call instead of cached.
        return findViewById(R.id.ll_banner_home);
    }

    /**
     * A page reports its load finished; the progress dialog is closed.
     */
    public void setLoadingDone(boolean done) {
        // false is ignored; only a finished load closes the progress dialog.
        if (done) {
            dismissProgress();
        }
    }

    private void showProgress(String message) {
        // Any exception, such as showing while the window is gone, is only printed; the previous
        // dialog is dismissed first so two never stack.
        try {
            dismissProgress();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills addressList from the database with the ad entry last. Offline, it shows the network
     * dialog. Online, with current location on but no stored coordinates for the current address,
     * it starts an IP lookup.
     */
    private void loadAddressesAndLocate() {
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(getContext()));
        ensureAdItem(addressList);
        hasCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (LockScreenPermissions.isNetworkConnected(this)) {
            if (hasCurrentLocation) {
                Address address = ApplicationModules.getCurrentAddress(getContext());
                if (address == null || address.getGeometry() == null) {
                    // If we don't have a current address, try IP-based location
                    requestLocationByIp(true);
                }
            }
        } else {
            showNetworkDialog();
        }
    }

    /**
     * Request location by IP
     */
    private void requestLocationByIp(boolean showLoading) {
        // Does nothing while a lookup is running or when offline. The loading dialog appears only
        // when a request really starts, so an ignored call cannot leave a spinner open.
        if (!locationRequester.isDetecting() && LockScreenPermissions.isNetworkConnected(this)) {
            DebugLog.loge("requestLocationIP");
            if (showLoading) {
                showProgress(getString(R.string.alert_detecting_data));
            }
            locationRequester.detectLocation(getContext());
        }
    }

    /**
     * Notify an error network
     */
    private void showNetworkDialog() {
        // Each call builds a new dialog and overwrites networkDialog. Settings goes through
        // ensureNetworkConnected, which opens Wi-Fi settings with request 115 when still offline.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ensureNetworkConnected();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        networkDialog = builder.create();
        networkDialog.show();
    }

    /**
     * Builds a new adapter and page listener over the current addressList each time; any exception
     * is swallowed, leaving the previous pager state.
     */
    private void setupPager() {
        try {
            pagerAdapter = new AddressPagerAdapter(getSupportFragmentManager(), addressList);
            viewPager.setAdapter(pagerAdapter);
            // Keeps up to five pages on each side of the current one alive, so swiping between
            // nearby addresses avoids recreating them.
            viewPager.setOffscreenPageLimit(5);
            pageIndicator.setViewPager(viewPager);
            final float density = getResources().getDisplayMetrics().density;
            // The indicator radius is 5 dp in pixels; a density of 2.0 gives 10 px.
            pageIndicator.setRadius(5 * density);
            pageChangeListener = new PageChangeListener(viewPager, pagerAdapter, addressList);
            pageIndicator.setOnPageChangeListener(pageChangeListener);

            // With two or more entries the pager opens on position 1 instead of 0.
            if (addressList.size() >= 2) {
                viewPager.setCurrentItem(1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Matches formatted addresses ignoring case and moves the pager to list index plus one. Trace:
     * a match at index 0 selects page 1. The first match wins, and no match leaves the page as is.
     */
    private void selectAddress(String formattedAddressLocation) {
        if (viewPager != null) {
            for (int i = 0; i < addressList.size(); i++) {
                if (addressList.get(i).getFormatted_address().equalsIgnoreCase(formattedAddressLocation)) {
                    viewPager.setCurrentItem(i + 1);
                    break;
                }
            }
        }
    }

    /**
     * Reload address list when change data in DataSet
     */
    public void reloadAddresses() {
        // Unlike the other refresh paths, this swaps in a new list object and rebuilds the pager,
        // so the adapter and page listener are recreated on the new list instead of being
        // notified.
        ArrayList<Address> addressList = new ArrayList<>(ApplicationModules.getAddressList(getContext()));
        ensureAdItem(addressList);
        if (addressList != null) {
            this.addressList = addressList;
            setupPager();

            // If we're opening from widget, select the widget location
            if (openFromWidget) {
                selectAddress(widgetLocation);
            }
        }
    }

    private void initViews() {
        // The preference is read once before the views are bound and decides the location button's
        // visibility below.
        boolean currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        loadAddressesAndLocate();
        // Widget extras are read here and used when the delayed pager setup runs and after
        // location updates.
        widgetLocation = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        openFromWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);

        viewPager = (CustomViewPager) findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicatorHome);

        // Pager setup waits 1 s, so pagerAdapter stays null until then; the other paths check it
        // for null before calling notify or refresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupPager();
                if (openFromWidget) {
                    selectAddress(widgetLocation);
                }
            }
        }, 1000);

        locationLayout = (LinearLayout) findViewById(R.id.llLocation);

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        View navigationDrawer = findViewById(R.id.navigation_drawer);

        optionLayout = (RelativeLayout) findViewById(R.id.rl_option_home);
        titleLayout = (LinearLayout) findViewById(R.id.llTitleToolbar);
        homeImage = (ImageView) findViewById(R.id.ivHome);
        locationButton = (ImageView) findViewById(R.id.ivLocation);
        giftImage = (ImageView) findViewById(R.id.iv_gift_home);
        lockImage = (ImageView) findViewById(R.id.iv_lock_home);
        lockLayout = (LinearLayout) findViewById(R.id.ll_lock_home);
        lockTextView= (TextView) findViewById(R.id.tv_lock_home);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_menu);

        titleView = (TextView) toolbar.findViewById(R.id.tvTitle);
        // The title starts as the advertisement label until setTitleText replaces it.
        titleView.setText(getString(R.string.txt_advertisement));
        titleView.setSelected(true);

        giftImage.setVisibility(View.GONE);

        navigationFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Registers this activity as the drawer's lock listener, so lock changes made in the
        // drawer reach onLockStateChanged.
        navigationFragment.setLockListener(this);
        // Set up the drawer.
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        int mDevWidth = mDisplayMetrics.widthPixels;
        assert navigationDrawer != null;
        // The drawer takes 80% of the screen width: on a 1080 px display, 1080 * 8 / 10 = 864 px.
        navigationDrawer.getLayoutParams().width = mDevWidth * 8 / 10;

        if (currentLocationEnabled) {
            locationButton.setVisibility(View.VISIBLE);
        } else {
            locationButton.setVisibility(View.GONE);
        }
        // The drawer is set up with the toolbar before it becomes the support action bar; the
        // title and up arrow are then hidden so the custom title view shows.
        navigationFragment.setUp(R.id.navigation_drawer, drawerLayout, toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // The pager is made non-clickable while the drawer is open and clickable again when it
        // closes.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {
                viewPager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View view) {
                viewPager.setClickable(true);
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar icon pops a fragment when one is stacked; otherwise it toggles the
                // drawer.
                MainActivity.this.handleNavigateUp();
            }
        });

        titleLayout.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Ignored while the drawer is open. Online, it opens MyLocationActivity with
                // request 110 and locks the drawer closed; the back handlers unlock it.
                if (!NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    if (LockScreenPermissions.isNetworkConnected(MainActivity.this)) {
                        Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                        startActivityForResult(intent, 110);
                        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    } else {
                        showNetworkDialog();
                    }
                }
            }
        });
        assert locationLayout != null;
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual location request clears widget mode and sets awaitingGpsFix so the
                // coming result moves the pager to the current location page.
                openFromWidget = false;
                awaitingGpsFix = true;
                if (LockScreenPermissions.isNetworkConnected(MainActivity.this)) {
                    if (RuntimePermissions.checkAccessLocationPermission(getContext())) {
                        if (isGpsEnabled()) {
                            // With permission and GPS on, the progress dialog shows before
                            // detection. The dialog is closed later by addressReceiver, the IP
                            // callbacks or the low-accuracy dialog's cancel.
                            showProgress(getString(R.string.alert_detecting_data));
                            // Start location detection directly
                            startLocationDetection();
                        } else
                            showGpsSettingsDialog();
                    } else {
                        RuntimePermissions.requestLocationPermission(getContext());
                    }
                } else {
                    showNetworkDialog();
                }
            }
        });

        giftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Online, it shows the gift ad or reloads it; offline, it opens Wi-Fi settings.
                if (LockScreenPermissions.isNetworkConnected(getContext())) {
                    showInterstitialOrLoad();
                } else {
                    ensureNetworkConnected();
                }
            }
        });

        lockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is re-read on each click so the toggle follows the saved state,
                // not the icon.
                lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());
                WeatherConfig.lockScreenFlag = false;
                if (!lockScreenOn) {
                    // Turning the lock on needs the overlay permission. Without it the permission
                    // is requested, and the 1102 branch of onActivityResult re-checks it. Turning
                    // it off goes through a confirmation dialog.
                    if (LockScreenPermissions.hasOverlayPermission(MainActivity.this)) {
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
                        lockImage.setImageResource(R.drawable.ic_lock_home);
                        lockListener.onLockStateChanged(true, "LOCK_HOME");
                        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                        startLockService();
                    } else {
                        LockScreenPermissions.requestOverlayPermission(MainActivity.this);
                    }
                } else {
                    confirmLockOff();
                }
            }
        });
        refreshLockIcon();
    }

    public TextView getLockTextView() {
        return lockTextView;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Not cancelable, so the user picks Turn off or Keep. Turn off persists false, swaps the icon,
     * notifies lockListener and stops the service; Keep changes nothing.
     */
    private void confirmLockOff() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getContext());
                lockImage.setImageResource(R.drawable.ic_unlock_home);
                lockListener.onLockStateChanged(false, "LOCK_HOME");
                stopLockService();
            }
        });
        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Sets the lock icon from the saved preference; called from onResume, initViews and the 1102
     * result.
     */
    private void refreshLockIcon() {
        lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());
        if (lockScreenOn) {
            lockImage.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    /**
     * Sets both layouts to the same clickable state as passed.
     */
    public void setLocationClickable(boolean clickable) {
        locationLayout.setClickable(clickable);
        titleLayout.setClickable(clickable);
    }

    public void setNavigationIcon(Drawable icon) {
        toolbar.setNavigationIcon(icon);
    }

    // this method for title screen
    public void setTitleText(String title) {
        // The title is stored after it is shown so the back handlers can restore it with
        // setTitleText(titleText).
        titleView.setText(title);
        startMarquee();
        titleText = title;
    }

    /**
     * Shows the title ellipsized at first, then marqueeRunnable switches it to a marquee after 3
     * s. Removing the pending callback first means only the latest title change's timer runs.
     */
    public void startMarquee() {
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
        titleView.setFocusable(true);
        if (uiHandler == null) {
            uiHandler = new Handler();
        }
        uiHandler.removeCallbacks(marqueeRunnable);
        uiHandler.postDelayed(marqueeRunnable, 3000);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showHomeBackground(int backgroundResId) {
        // Hides the pager, the option layout and the location button behind the given background;
        // the back handlers make the pager and options visible again.
        homeImage.setBackgroundResource(backgroundResId);
        locationButton.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        optionLayout.setVisibility(View.GONE);
    }

    public void setBackgroundSearch(boolean isSearch) {
        // When not searching, the stored home background is used, or bg1 while none is set; when
        // searching, the search background is used.
        if (!isSearch) {
            if (backgroundResId != 0) {
                homeImage.setBackgroundResource(backgroundResId);
            } else {
                homeImage.setBackgroundResource(R.drawable.bg1);
            }
        } else {
            homeImage.setBackgroundResource(R.drawable.bg_search_location);
        }
    }

    public void setHomeBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
        // The id goes on the image layer here, while setBackgroundSearch and handleNavigateUp
        // apply the same id as the view's background.
        homeImage.setImageResource(this.backgroundResId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branches below are separate if statements keyed by request code, and super runs
        // after all of them.
        boolean currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);

        // Request 115 is the return from Wi-Fi settings. If now online, it dismisses the network
        // dialog and either locates (GPS with permission, else by IP) when the current address has
        // no coordinates, or re-selects the current page to refresh it.
        if (requestCode == 115) {
            Address currentAddress = ApplicationModules.getCurrentAddress(this);
            if (LockScreenPermissions.isNetworkConnected(this)) {
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                }
                // Detect location
                if (RuntimePermissions.checkAccessLocationPermission(getContext()) && currentLocationEnabled) {
                    // firstLaunch may already be false here if onCreate showed the first-run
                    // dialog, in which case no dialog appears.
                    if (!isGpsEnabled() && firstLaunch) {
                        showGpsSettingsDialog();
                    }
                }
                if ((currentAddress == null || currentAddress.getGeometry() == null) && currentLocationEnabled) {
                    if (LockScreenPermissions.isGpsOn(getContext())
                            && RuntimePermissions.checkAccessLocationPermission(getContext())) {
                        startLocationDetection();
                    } else {
                        requestLocationByIp(true);
                    }
                } else {
                    if (pagerAdapter != null) {
                        pagerAdapter.selectPage(viewPager.getCurrentItem());
                    }
                }
            } else {
                showNetworkDialog();
            }
        }

        // Request 110 is MyLocationActivity. A changed list rebuilds addressList, recreates the
        // pager and notifies other listeners of the change; a returned formatted address is then
        // selected.
        if (resultCode == RESULT_OK && requestCode == 110) {

            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadAddressesAndLocation();
                setupPager();

                // Notify address changes!
                LockScreenPermissions.notifyDataChanged(this);
            }
            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                selectAddress(data.getStringExtra("KEY_FORMATTED_ADDRESS"));
            }
        }

        // Return from location settings. The result code is not checked; GPS is re-read, starting
        // detection with a progress dialog if on, or falling back to an IP lookup if off.
        if (requestCode == 116) {
            if (isGpsEnabled()) {
                showProgress(getString(R.string.alert_detecting_data));
                // Start location detection directly
                startLocationDetection();
            } else {
                requestLocationByIp(true);
            }
        }

        // Overlay permission return: without it, listeners are told the lock is off; with it, the
        // lock is enabled and saved like a direct toggle. The icon is refreshed from the
        // preference either way.
        if (requestCode == 1102) {
            if (!LockScreenPermissions.hasOverlayPermission(this)) {
                lockListener.onLockStateChanged(false, "LOCK_HOME");
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
                lockImage.setImageResource(R.drawable.ic_lock_home);
                lockListener.onLockStateChanged(true, "LOCK_HOME");
                Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockService();
            }
            refreshLockIcon();
        }
        // Return from RadarActivity. Only a result carrying "ADDRESS_NAME" reloads, when the list
        // changed, and selects that address.
        if (resultCode == RESULT_OK && requestCode == 888) {
            if (data.getExtras() != null && data.getExtras().containsKey("ADDRESS_NAME")) {
                // reload address from database.
                if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    reloadAddressesAndLocation();
                    setupPager();

                    // Notify address changes!
                    LockScreenPermissions.notifyDataChanged(this);
                }
                selectAddress(data.getExtras().getString("ADDRESS_NAME"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Refills addressList with the ad entry last. If the first entry is the current address with
     * no coordinates yet, an IP lookup starts. The location button then follows
     * "KEY_CURRENT_LOCATION".
     */
    private void reloadAddressesAndLocation() {
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(getContext()));
        ensureAdItem(addressList);
        // first time reject or accept location for current location
        if (!addressList.isEmpty() && addressList.get(0).isCurrentAddress && addressList.get(0).getGeometry() == null) {
            requestLocationByIp(true);
        }
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getContext())) {
            locationButton.setVisibility(View.VISIBLE);
        } else {
            locationButton.setVisibility(View.GONE);
        }
    }

    private void dismissProgress() {
        // Exceptions while dismissing are only printed; the field is nulled so showProgress starts
        // clean.
        try {
            // Dismiss progressDialog
            if (progressDialog != null) {
                // If showing, dismiss em.
                if (progressDialog.isShowing()) progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback used when the IP lookup fails: loads the address list kept by Preference, not the
     * database list used elsewhere, and rebuilds the pager.
     */
    private void loadSavedAddresses() {
        try {
            dismissProgress();
            addressList.clear();
            if (Preference.getAddressList(this) != null) {
                addressList.addAll(Preference.getAddressList(this));
            }
            ensureAdItem(addressList);
            setupPager();
        } catch (Exception e) {
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        dismissProgress();
    }

    @Override
    public void onFailure(RequestType requestType, int code, String data) {
        super.onFailure(requestType, code, data);
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && isAlive) {
            dismissProgress();
            Address address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
            }.getType(), getContext());
            if (address == null || address.getGeometry() == null) {
                loadSavedAddresses();
                UtilsLib.showToast(this, data);
            }
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String tag) {
        super.onSuccess(requestType, response, tag);
        try {
            if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && isAlive) {
                // The response is accepted only if it contains country_code.
                if (response.contains("country_code")) {
                    locationButton.setVisibility(View.VISIBLE);
                    // A malformed body makes parseLocationJson return null; the null dereference
                    // lands in the outer catch and the update is dropped.
                    LocationNetwork locationNetwork = parseLocationJson(response);
                    Address address = ApplicationModules.getCurrentAddress(getContext());
                    // A missing current address is replaced by a new Address that receives the
                    // looked-up values.
                    if (address == null) {
                        address = new Address();
                    }
                    try {
                        // The label joins city and country with a bare comma: city "Lyon" and
                        // country "France" give "Lyon,France".
                        address.setFormatted_address(locationNetwork.getCity() + "," + locationNetwork.getCountry());
                        address.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", getContext());
                        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
                    } catch (Exception e) {
                        if (address.getFormatted_address() == null || address.getFormatted_address().isEmpty()) {
                            address.setFormatted_address(getString(R.string.txt_current_location));
                        }
                    }
                    // Saved again so the fallback label from the catch path is also persisted.
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", getContext());
                    addressList.clear();
                    addressList.addAll(ApplicationModules.getAddressList(getContext()));
                    ensureAdItem(addressList);
                    dismissProgress();
                    // The first lookup may finish before the delayed setupPager, so a missing
                    // adapter is built here; otherwise the adapter is notified.
                    if (pagerAdapter == null) {
                        setupPager();
                    } else {
                        pagerAdapter.notifyDataSetChanged();
                    }
                    // show current location
                    if (viewPager != null && addressList.size() >= 2 && awaitingGpsFix) {
                        awaitingGpsFix = false;
                        viewPager.setCurrentItem(1);
                    }
                    // If page 1 is showing, it is re-selected so it loads the new coordinates.
                    if (viewPager.getCurrentItem() == 1) {
                        pagerAdapter.selectPage(1);
                    }

                    if (openFromWidget) {
                        selectAddress(widgetLocation);
                    }

                    // Seeds local cities for the detected country.
                    PlaceStorage.seedLocalCities(this, locationNetwork.getCountry());
                }
            }

        } catch (Exception ignored) {

        }
    }

    /**
     * Parses in two steps, into a JsonObject and then into LocationNetwork; malformed JSON is
     * printed and null returned.
     */
    private LocationNetwork parseLocationJson(String data) {
        LocationNetwork network = null;
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(data, JsonObject.class);
            network = gson.fromJson(jsonObject, new TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return network;
    }

    /**
     * Replaces the content of fragment_container and optionally adds the change to the back stack.
     * Exceptions are swallowed, such as the IllegalStateException that commit throws after state
     * is saved.
     */
    public void showFragment(Fragment fragment, boolean isAddBackStack) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            if (isAddBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        } catch (Exception e) {
        }
    }

    // Shows the interstitial on every third call, otherwise reloads it
    private void maybeShowInterstitial() {
        // Trace with a loaded ad: count 0 shows, 1 and 2 reload instead, 3 shows, and so on. An
        // unloaded or missing ad leaves the count unchanged.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            if (interstitialShowCount == 0 || interstitialShowCount % 3 == 0)
                interstitialAd.show();
            else {
                loadInterstitial();
            }
            interstitialShowCount++;
        }
    }

    @Override
    public synchronized void handleBack() {
        handleBackPress();
    }

    public void handleBackPress() {
        try {
            // When fragments are stacked, pop one, restore the pager and options, maybe show an
            // interstitial and hide the ads.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                viewPager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                maybeShowInterstitial();

                LockScreenPermissions.setAdsVisible(this, false);

                // popBackStack is asynchronous, so the count still includes the entry being
                // popped: a count of 1 means the stack will be empty, and the home state is
                // restored.
                if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setBackgroundSearch(false);
                    setTitleText(titleText);
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                    resetHomeState();
                    optionLayout.setVisibility(View.VISIBLE);
                    setLocationLayoutEnabled(false);
                }
            } else {
                // With nothing stacked, an open drawer is closed first. Otherwise an exit ad is
                // tried, and if none is shown the "EXIT_APP_SEL" preference decides between
                // finishing at once and asking with the exit dialog.
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
                } else if (!ExitAdManager.showExitAd(this, 1, WeatherConfig.exitAdId,
                        getString(R.string.app_name) + " bggraph" + getString(R.string.version_code))) {
                    SharedPreferences sharedPreferences = getSharedPreferences("com.weather.forecast.mhdapps.meteo.EXIT_APP_PREF", Context.MODE_PRIVATE);
                    if (!sharedPreferences.getBoolean("EXIT_APP_SEL", false)) {
                        showExitDialog();
                    } else {
                        finish();
                    }
                } else {
                    // An exit ad was shown, so exit waits for exitRunnable to see it closed.
                    postExitCheck();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postExitCheck() {
        exitHandler.postDelayed(exitRunnable, 100L);
    }

    /**
     * Re-enables the title layout and shows the location button only when current location is
     * enabled.
     */
    private void resetHomeState() {
        titleLayout.setEnabled(true);
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            locationButton.setEnabled(true);
            locationButton.setVisibility(View.VISIBLE);
        } else {
            locationButton.setVisibility(View.GONE);
        }
    }

    private void loadBannerAd() {
        if (UtilsLib.isNetworkConnect(getContext())) {
            // This medium rectangle is the ad placed in the exit dialog.
            WeatherConfig.exitBannerAd = AdHelper.createMediumRectangleAd(getContext(), new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (WeatherConfig.exitBannerAd != null)
                        WeatherConfig.exitBannerAd.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (WeatherConfig.exitBannerAd != null)
                        WeatherConfig.exitBannerAd.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Asks before exiting, with the exit banner inside the dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder exitDialogBuilder = new AlertDialog.Builder(this);
        exitDialogBuilder.setTitle(R.string.msg_exit_app);

        View exitDialogView = getLayoutInflater().inflate(R.layout.dialog_exit_app_2, null);
        LinearLayout bannerAdLayout = (LinearLayout) exitDialogView.findViewById(R.id.ll_ads_container_exit);
        AdHelper.showBannerAd(bannerAdLayout, WeatherConfig.exitBannerAd);
        CheckBox neverShowAgainBox = (CheckBox) exitDialogView.findViewById(R.id.cb_never_show_again);

        // Each toggle of the box is saved right away, so checking it and pressing No still skips
        // the dialog on later exits.
        neverShowAgainBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SharedPreferences sharedPreferences = getSharedPreferences("com.weather.forecast.mhdapps.meteo.EXIT_APP_PREF", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("EXIT_APP_SEL", isChecked);
                editor.apply();
            }
        });
        exitDialogBuilder.setView(exitDialogView);

        exitDialogBuilder.setPositiveButton(R.string.btn_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        // Dismisses through the saved field, then finishes after 150 ms.
                        exitDialog.dismiss();
                        exitAfterDelay();
                    }
                });

        exitDialogBuilder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        exitDialog = exitDialogBuilder.create();
        exitDialog.show();
    }

    public void showInterstitialOrLoad() {
        // A loaded gift ad is shown; otherwise a fresh gift ad load starts, which hides the icon
        // until it loads.
        if (WeatherConfig.giftInterstitialAd != null && WeatherConfig.giftInterstitialAd.isLoaded()) {
            WeatherConfig.giftInterstitialAd.show();
        } else {
            loadGiftAd();
        }
    }

    private void exitAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 150L);
    }

    /**
     * Bound to the toolbar icon. It pops one fragment when any are stacked, otherwise it toggles
     * the drawer.
     */
    public void handleNavigateUp() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                viewPager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                // Restores the stored background; while backgroundResId is 0 this clears it, and
                // the final branch then sets bg1 through setBackgroundSearch(false).
                homeImage.setBackgroundResource(backgroundResId);
                LockScreenPermissions.setAdsVisible(this, false);
                // Because the pop is asynchronous, a count above 1 means entries will remain, so
                // the back arrow stays; otherwise the menu icon and the home state come back.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setBackgroundSearch(false);
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                    resetHomeState();
                    setTitleText(titleText);
                    setLocationLayoutEnabled(false);
                    optionLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
                } else {
                    NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {

        // Item 0 opens MyLocationActivity (request 110) when online and locks the drawer closed;
        // item 1 jumps to pager position 1; others do nothing.
        switch (position) {
            case 0:
                if (LockScreenPermissions.isNetworkConnected(this)) {
                    Intent intent = new Intent(this, MyLocationActivity.class);
                    startActivityForResult(intent, 110);
                    overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkDialog();
                }
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
            default:
                //nothing
                break;
        }
    }

    /**
     * Same as drawer item 0 but without the network check.
     */
    public void openMyLocation() {
        Intent intent = new Intent(this, MyLocationActivity.class);
        startActivityForResult(intent, 110);
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void setLocationLayoutEnabled(boolean enabled) {
        // Passing true makes both layouts non-clickable, and false makes them clickable; the back
        // handlers pass false.
        if (enabled) {
            locationLayout.setClickable(false);
            titleLayout.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            titleLayout.setClickable(true);
        }
    }

    /**
     * After the 3 s delay set by startMarquee, the title becomes a marquee that repeats without
     * end (-1).
     */
    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleView.setMarqueeRepeatLimit(-1);
            titleView.setSingleLine(true);
            titleView.setFocusable(true);
        }
    };

    /**
     * Keeps exactly one ad entry last whenever the list held at most one. Trace: [A, ad, B]
     * becomes [A, B, ad], and [A, B] gains a new ad entry, [A, B, ad]. Only the first ad entry
     * found is moved; exceptions are only logged.
     */
    private void ensureAdItem(ArrayList<Address> addresses) {
        try {
            if (addresses == null) {
                addresses = new ArrayList<>();
            }

            // Take the first existing ad placeholder out of the list.
            Address adItem = null;
            for (int i = 0; i < addresses.size(); i++) {
                Address address = addresses.get(i);
                if (address.isAdView()) {
                    adItem = addresses.remove(i);
                    break;
                }
            }

            if (adItem == null) {
                adItem = new Address(getString(R.string.txt_advertisement), true);
            }

            // Always push the ad item to the end of the list.
            addresses.add(adItem);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onLockStateChanged(boolean enabled, String from) {
        if (enabled) {
            lockImage.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    public void loadFamousCities() {
        // Fills the famous city table from the asset only when it is empty or missing, so restarts
        // do not insert duplicates.
        List<FamousCity> famousCities = ApplicationModules.getInstance().getFamousCities(this);
        if (famousCities == null || famousCities.isEmpty()) {
            PlaceStorage.insertFamousCities(this, LockScreenPermissions.readAsset(this, "Famous_Cities"));
        }
    }


    /**
     * Runs on the location service broadcast: closes the progress dialog, refills addressList and
     * refreshes or builds the pager. It moves to page 1 when a manual request is pending but does
     * not clear awaitingGpsFix.
     */
    private BroadcastReceiver addressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissProgress();
            List<Address> list = ApplicationModules.getAddressList(context);
            addressList.clear();
            addressList.addAll(list);
            ensureAdItem(addressList);
            if (pagerAdapter == null) {
                setupPager();
            } else {
                pagerAdapter.notifyDataSetChanged();
            }
            // show current location
            if (viewPager != null && addressList.size() >= 2 && awaitingGpsFix) {
                viewPager.setCurrentItem(1);
            }
            if (viewPager.getCurrentItem() == 1) {
                pagerAdapter.selectPage(1);
            }
        }
    };

    /**
     * Only flags the restart; onRestoreInstanceState performs it when the activity is recreated.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            restartRequested = true;
        }
    };

    /**
     * On a connection, closes the network dialog and reloads all ads. It then starts an IP lookup
     * when current location is on but unknown, and otherwise reloads the addresses. On a
     * disconnect, it closes the progress dialog and shows a toast. Exceptions are swallowed.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isNetworkConnect = false;
            try {
                isNetworkConnect = LockScreenPermissions.isNetworkConnected(MainActivity.this);
            } catch (Exception e) {

            }
            try {
                if (isNetworkConnect) {
                    if (networkDialog != null && networkDialog.isShowing()) {
                        networkDialog.dismiss();
                    }
                    loadAds();
                    // handle failed network
                    boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
                    if (ApplicationModules.getCurrentAddress(getContext()) == null && isCurrentLocation) {
                        requestLocationByIp(true);
                    } else {
                        reloadAddresses();
                    }
                } else {
                    dismissProgress();
                    Toast.makeText(getContext(), getContext().getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * On the unlock broadcast, resets the lock icon from the preference and calls the drawer
     * fragment's onResume so it re-reads its state.
     */
    private BroadcastReceiver lockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                lockImage.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockImage.setImageResource(R.drawable.ic_unlock_home);
            }
            if (navigationFragment != null) {
                navigationFragment.onResume();
            }
        }
    };

    /**
     * ACTION_TIME_TICK arrives once a minute and triggers the shared time refresher.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WeatherConfig.timeRefresher.notifyChanged();
        }
    };

    /**
     * Opens the radar for the address behind the current page, using request 888.
     */
    public void openRadar() {
        if (pagerAdapter != null) {
            try {
                // The adapter maps the pager position to an addressList index.
                int pageIndex = pagerAdapter.getAddressIndex(viewPager.getCurrentItem());
                Address address = addressList.get(pageIndex);
                // On the ad entry with two or more items, the entry before it is used instead.
                if (address.isAdView() && addressList.size() >= 2) {
                    address = addressList.get(pageIndex - 1);
                }
                // An address without coordinates gets a 0,0 geometry; this changes the object held
                // in addressList.
                if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
                    if (address == null) {
                        address = new Address();
                    }
                    address.setGeometry(new Geometry(new Location(0.0, 0.0)));
                }
                // The radar receives the coordinates as a key built by formatLocationKey, passed
                // as "ADDRESS_ID"; exceptions are logged and no screen opens.
                String mLatLong = LockScreenPermissions.formatLocationKey(
                        address.getGeometry().getLocation().getLat(),
                        address.getGeometry().getLocation().getLng());
                Intent intent = new Intent(getContext(), RadarActivity.class);
                intent.putExtra("ADDRESS_ID", mLatLong);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 888);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }
}
