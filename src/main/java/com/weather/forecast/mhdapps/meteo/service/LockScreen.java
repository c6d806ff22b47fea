/*
 * Shows a full-screen weather panel over other apps as a lock screen. onCreate inflates the layout
 * and, once overlay permission is available, attaches it together with a zero-size overlay view.
 * It then shows the cached weather and loads weather for the first stored address that has
 * coordinates, using stored data if it is under fifteen minutes old and otherwise a network
 * request answered in onSuccess. showWeather rebuilds the pager adapter for each result. Opening
 * the swipe layout fully, and several toggle actions, call stopSelf and onDestroy directly; these
 * remove both views and release the adapter's time receiver.
 */
package com.weather.forecast.mhdapps.meteo.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.mhdapps.meteo.MainActivity;
import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.lockscreen.LockScreenPagerAdapter;
import com.weather.forecast.mhdapps.meteo.util.AppNavigator;
import com.weather.forecast.mhdapps.meteo.util.AppOpsHelper;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;
import com.weather.forecast.mhdapps.meteo.database.ApplicationModules;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.models.location.Address;
import com.weather.forecast.mhdapps.meteo.models.weather.WeatherEntity;
import com.weather.forecast.mhdapps.meteo.network.BaseApplication;
import com.weather.forecast.mhdapps.meteo.network.RequestType;
import com.weather.forecast.mhdapps.meteo.network.WeatherCallback;
import com.weather.forecast.mhdapps.meteo.network.WeatherRequester;
import com.weather.forecast.mhdapps.meteo.weather.CirclePageIndicator;
import com.weather.forecast.mhdapps.meteo.weather.ToggleClickListener;
import com.weather.forecast.mhdapps.meteo.weather.WeatherActionHandler;
import com.weather.forecast.mhdapps.meteo.weather.kenburnsview.KenBurnsView;

import java.util.List;

/**
 * The adapter's pages call back into this service for toggle clicks, touch interception and
 * dismissal, and weather requests report here too.
 */
public class LockScreen extends Service implements Response.ErrorListener, LockScreenPagerAdapter.LockScreenCallback, WeatherCallback,
        ToggleClickListener, WeatherActionHandler {
    /**
     * Fetched in onCreate; onDestroy uses it to remove both attached views.
     */
    private WindowManager windowManager;
    private Context context;
    /**
     * mainView is the inflated panel. overlayView is a bare View attached with a size of 0×0.
     */
    private View mainView, overlayView;
    private CirclePageIndicator pageIndicator;
    private LockScreenPagerAdapter adapter;
    private KenBurnsView backgroundView;
    private SwipeRefreshLayout refreshLayout;
    private ViewPager viewPager;
    private AppOpsHelper helper;
    /**
     * The entity last loaded, whether from preferences, the local store or a parsed network reply.
     */
    private WeatherEntity weather;
    private SwipeLayout swipeLayout;
    /**
     * Starts as an empty Address with no geometry. loadWeather replaces it with the first stored
     * address that has coordinates, and onSuccess uses it to label and save the result.
     */
    private Address address = new Address();

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * On M and later without the permission, opens the system overlay-settings screen for this
     * package and returns false without attaching anything. Otherwise it attaches both views and
     * returns true. NEW_TASK is required to start an activity from a service context.
     */
    @SuppressLint("NewApi")
    public boolean canShowOverlay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return false;
            } else {
                showOverlayViews();
                return true;
            }
        } else {
            showOverlayViews();
            return true;
        }
    }

    /**
     * Adds two windows: a 0×0 translucent system overlay that takes no focus, and the full-screen
     * system-alert window holding mainView. FLAG_NOT_TOUCH_MODAL lets touches outside each window
     * reach the windows below it. Both views must already exist, which onCreate ensures.
     */
    public void showOverlayViews() {
        WindowManager.LayoutParams gesturesViewParams = new WindowManager.LayoutParams(0, 0,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.addView(overlayView, gesturesViewParams);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        windowManager.addView(mainView, params);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        helper = new AppOpsHelper(context);
        overlayView = new View(this);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainView = inflater.inflate(R.layout.activity_lock_screen, null);
        // The views are attached before initViews, and the cached weather is shown before
        // loadWeather so the panel is not empty while loading. API 11–13 only dims the system
        // bars; API 14 and later hide navigation in sticky immersive mode.
        if (canShowOverlay()) {
            initViews();
            weather = (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", new TypeToken<WeatherEntity>() {
            }.getType(), context);
            showWeather(weather);
            loadWeather();
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt >= Build.VERSION_CODES.HONEYCOMB && sdkInt < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mainView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } else if (sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mainView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } else {
            // Without the permission the service ends itself and leaves the settings screen to the
            // user.
            stopSelf();
        }
    }

    private void initViews() {
        swipeLayout = (SwipeLayout) mainView.findViewById(R.id.view_main_lock_screen);
        refreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = (ViewPager) mainView.findViewById(R.id.viewpager_lock_screen);
        backgroundView = (KenBurnsView) mainView.findViewById(R.id.iv_bg_lock_screen);
        pageIndicator = (CirclePageIndicator) mainView.findViewById(R.id.indicator_lock);
        // Converts 5 dp to pixels; for example, a density of 2.0 gives a 10 px radius.
        float radius = getResources().getDisplayMetrics().density * 5.0f;
        pageIndicator.setRadius(radius);
        // Pull-to-refresh is switched off, so the spinner is driven only by the setRefreshing
        // calls in loadWeather and the response callbacks.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWeather();
            }
        });
        // Returning true consumes every touch, so the indicator cannot be used to change pages.
        pageIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        setLeftSwipeMode();
    }

    /**
     * Page 0 is pulled out from the left edge only, dragging img_background; setRightSwipeMode is
     * the mirror image for page 1.
     */
    private void setLeftSwipeMode() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
    }

    private void setRightSwipeMode() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(true);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
    }

    /**
     * Pages past index 1 keep whichever mode was set last.
     */
    private void updateSwipeMode() {
        if (viewPager.getCurrentItem() == 0) {
            setLeftSwipeMode();
        } else if (viewPager.getCurrentItem() == 1) {
            setRightSwipeMode();
        }
    }

    private void loadWeather() {
        // Every path below turns the spinner off again: the early return, a cache hit, no network,
        // or the request callbacks.
        refreshLayout.setRefreshing(true);
        // The first stored address with coordinates, when present, replaces the current one.
        // Without coordinates no request is made.
        List<Address> addressList = ApplicationModules.getAddressList(context);
        for (Address item : addressList) {
            if (item.getGeometry() != null && item.getGeometry().getLocation() != null) {
                address = item;
                break;
            }
        }
        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
            refreshLayout.setRefreshing(false);
            return;
        }
        double latitude = address.getGeometry().getLocation().getLat();
        double longitude = address.getGeometry().getLocation().getLng();

        if (LockScreenPermissions.isNetworkConnected(this)) {
            // For example, data updated 10 minutes ago (600000 ms) is shown from the store; data
            // 20 minutes old triggers a request.
            weather = ApplicationModules.getInstance().getWeatherData(this, latitude, longitude);
            // Cached data younger than 15 minutes is used as is
            if (weather != null && (System.currentTimeMillis() - weather.getUpdatedTime() < 900000L)) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                showWeather(weather);
                refreshLayout.setRefreshing(false);
            } else {
                WeatherRequester requester = new WeatherRequester(RequestType.LOCK_WEATHER, this);
                // The reply comes back through onSuccess, onFailure or onErrorResponse with the
                // LOCK_WEATHER type.
                requester.getWeatherDataIfStale(latitude, longitude, 0L);
            }
        } else {
            // Offline, only a toast is shown, and the weather already on screen stays.
            Toast.makeText(this, getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onToggleClick(View view, boolean save) {
        // Each handled id tears the panel down by calling stopSelf and then onDestroy directly, so
        // the views go away at once. The done action does so only while the KEY_LOCK_SCREEN
        // preference is false, and then broadcasts the unlock action. Unknown ids do nothing.
        switch (view.getId()) {
            case R.id.tvDoneLock:
                if (!PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                    stopSelf();
                    onDestroy();
                    sendBroadcast(new Intent("com.weather.forecast.mhdapps.meteo.unlock"));
                }
                break;
            case R.id.iv_camera_lock:
                // If the app is not running, its launcher intent is started. If it is running but
                // not in the foreground, the existing MainActivity is finished and a new one
                // starts in a cleared task. In the foreground nothing is launched. In every case
                // the panel then closes.
                if (!LockScreenPermissions.isAppRunning(context, "com.weather.forecast.mhdapps.meteo")) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.weather.forecast.mhdapps.meteo");
                    if (launchIntent != null) {
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(launchIntent);
                    }
                } else {
                    if (!BaseApplication.isForeground()) {
                        MainActivity.getInstance().finish();
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_unlock:
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_share_details_lock:
                stopSelf();
                onDestroy();
                // Sharing and rating start after teardown, using this service as the context.
                AppNavigator.shareApp(context);
                break;
            case R.id.iv_rate_details_lock:
                stopSelf();
                onDestroy();
                AppNavigator.openAppPage(context);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Can run twice for one dismissal: once directly from the action handlers and again when
        // the system stops the service. Both steps catch their exceptions, so a repeat is
        // tolerated.
        super.onDestroy();
        try {
            // removeView throws if the views were never attached or were already removed. The
            // catch absorbs this.
            if (mainView != null && windowManager != null)
                windowManager.removeView(mainView);
            if (overlayView != null && windowManager != null)
                windowManager.removeView(overlayView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // adapter is null when the panel was never shown; the resulting exception is caught
            // and logged.
            adapter.unregisterTimeReceiver();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }


    @Override
    public void onSuccess(RequestType requestType, String requestBody, String TAG) {
        // Other request types are ignored. A body that does not parse leaves the screen as it was.
        // The updated time is set to now, so a loadWeather within 15 minutes reads it from the
        // store under the same coordinates the request used.
        if (requestType.equals(RequestType.LOCK_WEATHER)) {
            refreshLayout.setRefreshing(false);
            weather = LockScreenPermissions.parseWeather(requestBody);
            if (weather != null) {
                weather.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weather.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstance().saveWeatherData(this, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng(), weather);
                }
                showWeather(weather);
            }
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Each non-null weather builds a new adapter in place of the old one, whose minute-tick
     * receiver is released; null weather builds one only when none exists. Every call adds another
     * page and swipe listener.
     */
    private void showWeather(WeatherEntity weather) {
        if (weather != null) {
            // The background image is chosen from the current condition's icon.
            backgroundView.setImageResource(LockScreenPermissions.getBackgroundRes(weather.getCurrently().getIcon()));
            String address = weather.getAddressFormatted();
            if (adapter != null) {
                adapter.unregisterTimeReceiver();
            }
            // setAdapter returns to page 0, so the page shown is restored.
            int page = viewPager.getCurrentItem();
            adapter = new LockScreenPagerAdapter(this, weather,
                    address, this, this, this, helper, viewPager);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(page, false);
            pageIndicator.setViewPager(viewPager);
        } else if (adapter == null) {
            adapter = new LockScreenPagerAdapter(this, null,
                    null, this, this, this, helper, viewPager);
            viewPager.setAdapter(adapter);
            pageIndicator.setViewPager(viewPager);
        }
        adapter.notifyDataSetChanged();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int pos) {
            }

            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPx) {
            }

            @Override
            public void onPageSelected(int pos) {
                // Keeps the pull-out edge matched to the page now shown.
                updateSwipeMode();
            }
        });
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout swipeLayout) {

            }

            @Override
            public void onOpen(SwipeLayout swipeLayout) {
                // A fully opened swipe closes the panel the same way the unlock action does.
                dismiss();
            }

            @Override
            public void onStartClose(SwipeLayout swipeLayout) {

            }

            @Override
            public void onClose(SwipeLayout swipeLayout) {
                // Closing the swipe restores the full opacity lowered in onUpdate.
                viewPager.setAlpha(1.0f);
            }

            // Alpha is (300 − |deltaX|) / 300, so a deltaX of 150 gives 0.5 and 0 gives full
            // opacity.
            @Override
            public void onUpdate(SwipeLayout swipeLayout, int deltaX, int deltaY) {
                // Fade the pager out while it is dragged sideways
                viewPager.setAlpha((300 - Math.abs(deltaX)) / 300f);
            }

            @Override
            public void onHandRelease(SwipeLayout swipeLayout, float xVelocity, float yVelocity) {

            }
        });
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors only stop the spinner; the earlier weather stays on screen.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onFailure(RequestType requestType, int statusCode, String jsonData) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void disallowParentIntercept() {
        // Stops the pager's parents, such as the swipe layout, from intercepting the current touch
        // gesture, so a page can handle it.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void dismiss() {
        // The same direct teardown the toggle actions use, so the views are removed right away
        // instead of waiting for the system to destroy the service.
        stopSelf();
        onDestroy();
    }
}
