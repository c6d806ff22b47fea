/*
 * Runs the radar map screen: a WebView shows a radar page for one stored address, alongside a
 * drawer menu, a radar type drop menu, a temperature chart and a banner ad. RadarPresenter owns
 * the address list and builds the page. This activity implements RadarView, so the presenter can
 * push the address, page, arrow visibility and unit settings back to it. Creation order matters:
 * the presenter is made and attached before views are bound, the ad is set up next, and only then
 * is the first address chosen from the ADDRESS_ID extra. The map size is written into static
 * fields on RadarTypeHelper whenever the ad height changes. Leaving the screen returns the shown
 * address name and, if the address list was edited, a flag saying so.
 */
package com.weather.forecast.mhdapps.meteo.activities.radar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.activities.MyLocationActivity;
import com.weather.forecast.mhdapps.meteo.activities.radar.views.RadarTypeMenuView;
import com.weather.forecast.mhdapps.meteo.activities.radar.views.TemperatureChartView;
import com.weather.forecast.mhdapps.meteo.base.BaseActivity;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.fragments.NavigationDrawerFragment2;
import com.weather.forecast.mhdapps.meteo.models.AppSettings;
import com.weather.forecast.mhdapps.meteo.models.location.Address;
import com.weather.forecast.mhdapps.meteo.models.radar.RadarType;
import com.weather.forecast.mhdapps.meteo.util.AdHelper;
import com.weather.forecast.mhdapps.meteo.util.AppConstants;
import com.weather.forecast.mhdapps.meteo.util.ScreenUtils;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;
import com.weather.forecast.mhdapps.meteo.util.radar.RadarTypeHelper;
import com.weather.forecast.mhdapps.meteo.util.radar.RadarTypeSource;
import com.weather.forecast.mhdapps.meteo.weather.WeatherConfig;

public class RadarActivity extends BaseActivity implements View.OnClickListener, RadarView {
    private Context context;
    private RadarPresenter presenter;

    private ViewGroup menuButton, dropMenuContainer;
    private ImageView dropMenuButton, closeRadarButton, nextButton, previousButton, switchWeatherButton;
    private ImageView forecastFab, reloadButton;
    private TextView addressText, radarTypeText, progressText;
    private WebView radarWebView;

    private FrameLayout dropMenuFrame, temperatureFrame;
    private RadarTypeMenuView dropMenuView;
    private TemperatureChartView temperatureView;

    private NavigationDrawerFragment2 navigationMenuFragment;
    private FrameLayout navigationMenuContainer;
    private RelativeLayout changePageLayout;

    private DrawerLayout drawerLayout;
    private LinearLayout adsContainer;
    private RelativeLayout progressLayout;

    // States
    private boolean isDropMenuOpen = false;
    private boolean isWebLoading = false;
    /**
     * Set once a location screen reports an edited list and never reset, so every later
     * finishWithResult passes the change flag back.
     */
    private boolean addressListChanged = false;
    /**
     * Formatted address now on screen; returned as ADDRESS_NAME and used to reselect the same
     * place after the list is edited.
     */
    private String currentAddress = "";
    /**
     * Location key from the ADDRESS_ID extra, handed to the presenter to pick the starting
     * address; it keeps its initial value when the extra is absent.
     */
    private String addressId = "";
    /**
     * Ad height in dp that the last map size was computed with; updateLayoutSize compares against
     * it to decide whether the page must reload.
     */
    private int lastAdHeightDp = 0;

    /**
     * Created lazily on first use; it posts and cancels the page load timeout.
     */
    private Handler refreshHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_map);

        context = this;

        readIntentExtras();

        presenter = new RadarPresenter(context, addressId);
        // The presenter must exist before bindViews. The ad callbacks from initBannerAd and
        // updateLayoutSize can call presenter.loadRadarPage.
        presenter.attachView(this);

        bindViews();
        initBannerAd();
        presenter.selectAddressByLocation();
    }

    // ========================================
    // Initialization
    // ========================================

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        // Both checks are needed: with no extras or no ADDRESS_ID key, addressId keeps its initial
        // value.
        if (bundle != null && bundle.containsKey("ADDRESS_ID")) {
            addressId = getIntent().getStringExtra("ADDRESS_ID");
        }
    }

    private void bindViews() {
        navigationMenuContainer = findViewById(R.id.fr_navigation_menu_radar);
        adsContainer = findViewById(R.id.ll_ads_radar);
        progressLayout = findViewById(R.id.rl_progress);
        progressText = findViewById(R.id.tv_progress);
        switchWeatherButton = findViewById(R.id.iv_switch_weather);
        forecastFab = findViewById(R.id.fab_weather_forecast);
        reloadButton = findViewById(R.id.btn_radar_reload);
        closeRadarButton = findViewById(R.id.iv_close_radar);
        dropMenuButton = findViewById(R.id.iv_drop_menu);
        nextButton = findViewById(R.id.iv_next_radar);
        previousButton = findViewById(R.id.iv_previous_radar);
        radarWebView = findViewById(R.id.web_view_radar);
        addressText = findViewById(R.id.tv_address_radar);
        radarTypeText = findViewById(R.id.tv_type_radar);
        dropMenuContainer = findViewById(R.id.btn_drop_menu_radar);
        menuButton = findViewById(R.id.btn_menu_radar);
        drawerLayout = findViewById(R.id.drawer_layout_radar);
        changePageLayout = findViewById(R.id.fr_change_page);
        // The forecast button stays hidden unless offline HTML mode shows it later, in
        // showForecastLayout.
        forecastFab.setVisibility(View.GONE);

        // Listeners, chart frame and drawer menu are set up only after every view above is found,
        // since each of these steps uses those fields.
        setupListeners();
        setupTemperatureChart();
        initNavigationMenu();
    }

    private void setupListeners() {
        menuButton.setOnClickListener(this);
        dropMenuContainer.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        switchWeatherButton.setOnClickListener(this);
        forecastFab.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        addressText.setOnClickListener(this);
    }

    private void setupTemperatureChart() {
        dropMenuFrame = findViewById(R.id.fr_drop_menu_radar);
        temperatureFrame = findViewById(R.id.fr_temperature_radar);

        // In offline HTML mode the temperature chart is dropped and the map is sized with no ad
        // height. Since lastAdHeightDp is still 0 here, updateLayoutSize(0) only stores the size
        // and does not reload.
        if (RadarTypeSource.isOfflineHtml) {
            updateLayoutSize(0);
            showForecastLayout();
        } else {
            temperatureFrame.setVisibility(View.VISIBLE);
        }
    }

    private void initNavigationMenu() {
        // The title comes from the saved radar type preference, the same value the presenter reads
        // when it builds the page.
        radarTypeText.setText(RadarTypeHelper.getTitle(context,
                PreferenceHelper.getRadarType(context)));

        navigationMenuFragment = NavigationDrawerFragment2.newInstance();
        LockScreenPermissions.addFragment(
                getSupportFragmentManager(), "TAG_NAVIGATION_MENU",
                navigationMenuFragment, R.id.fr_navigation_menu_radar);
        // Passing this works because RadarView extends
        // NavigationDrawerFragment2.NavigationListener, so drawer picks arrive in onNavigate.
        navigationMenuFragment.setListener(this);
    }

    // ========================================
    // Ads Management
    // ========================================

    public void initBannerAd() {
        // With no connection, no ad view is created and updateLayoutSize is not called from here,
        // so lastAdHeightDp stays 0.
        if (UtilsLib.isNetworkConnect(context)) {
            // The ad view is kept in the static WeatherConfig.adView, and both callbacks read it
            // from there after a null check.
            WeatherConfig.adView = AdHelper.createBannerAd(getActivityContext(),
                    new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            // lastAdHeightDp is assigned after updateLayoutSize, so the comparison
                            // inside still sees the previous height. Swapping these lines would
                            // stop the reload.
                            updateLayoutSize(0);
                            lastAdHeightDp = 0;
                            if (WeatherConfig.adView != null) {
                                WeatherConfig.adView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // First successful load: lastAdHeightDp is 0 and the height is 50, so
                            // the page reloads at the smaller map height. A later onAdLoaded sees
                            // 50 == 50 and does not reload.
                            updateLayoutSize(50);
                            lastAdHeightDp = 50;
                            if (WeatherConfig.adView != null) {
                                WeatherConfig.adView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
            AdHelper.showBannerAd(adsContainer, WeatherConfig.adView);
        }
    }

    /**
     * Computes the map size for the page and reloads the page only when the ad height differs from
     * the one last used; callers update lastAdHeightDp after this call.
     */
    private void updateLayoutSize(int adHeightDp) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int screenHeight = ScreenUtils.getScreenHeight(context);

        // 56 dp is added for the top bar: with a 50 dp ad, 106 dp is converted to pixels, and the
        // status bar height is subtracted from the screen as well.
        int toolbarHeight = UtilsLib.convertDPtoPixel(context, adHeightDp + 56);
        int heightOffset = screenHeight - (toolbarHeight + ScreenUtils.getStatusBarHeight(context));

        // The width and height go into static fields on RadarTypeHelper, so they are shared
        // outside this activity and not reset by it.
        RadarTypeHelper.mapWidthDp = (int) UtilsLib.convertPixelsToDp(context, screenWidth);
        RadarTypeHelper.mapHeightDp = (int) UtilsLib.convertPixelsToDp(context, heightOffset);

        if (lastAdHeightDp != adHeightDp) {
            presenter.loadRadarPage();
        }
    }

    /**
     * Used only in offline HTML mode: the chart and switch button are hidden, the forecast button
     * is shown, and changePageLayout is centred vertically.
     */
    private void showForecastLayout() {
        temperatureFrame.setVisibility(View.GONE);
        switchWeatherButton.setVisibility(View.GONE);
        forecastFab.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) changePageLayout.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // addRule only changes the params object; setting it back makes the layout apply the new
        // rule.
        changePageLayout.setLayoutParams(layoutParams);
    }

    // ========================================
    // Unit settings changes
    // ========================================

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // Reloads only when the saved type is TEMPERATURE; loadRadarPage then picks up the new
        // unit through loadSettings.
        if (PreferenceHelper.getRadarType(context).equals(RadarTypeHelper.RadarMode.TEMPERATURE.toString())) {
            presenter.loadRadarPage();
        }
    }

    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        // These four types reload on a distance unit change; the preference is read again for each
        // comparison.
        if (PreferenceHelper.getRadarType(context).equals(RadarTypeHelper.RadarMode.WIND.toString()) ||
                PreferenceHelper.getRadarType(context).equals(RadarTypeHelper.RadarMode.PRESSURE.toString()) ||
                PreferenceHelper.getRadarType(context).equals(RadarTypeHelper.RadarMode.CLOUDS.toString()) ||
                PreferenceHelper.getRadarType(context).equals(RadarTypeHelper.RadarMode.WAVES.toString())) {
            presenter.loadRadarPage();
        }
    }

    // ========================================
    // RadarView implementation
    // ========================================

    @Override
    public void showAddress(Address address) {
        // Called after each address load; the type title is refreshed from the preference at the
        // same time.
        currentAddress = address.getFormatted_address();
        addressText.setText(currentAddress);
        radarTypeText.setText(RadarTypeHelper.getTitle(context,
                PreferenceHelper.getRadarType(context)));
    }

    @Override
    public void loadRadarUrl(String url) {
        radarWebView.getSettings().setJavaScriptEnabled(true);
        radarWebView.setBackgroundColor(Color.TRANSPARENT);

        // In offline HTML mode the string is given to loadDataWithBaseURL as text/html content
        // instead of being fetched as a web address.
        if (RadarTypeSource.isOfflineHtml) {
            radarWebView.loadDataWithBaseURL("", url, "text/html", "UTF-8", null);
            radarWebView.getSettings().setAppCacheEnabled(true);
        } else {
            radarWebView.loadUrl(url);
            radarWebView.getSettings().setBuiltInZoomControls(true);
            radarWebView.getSettings().setSupportZoom(true);
            radarWebView.getSettings().setAllowContentAccess(true);
        }

        // The clients are set again on every call, each replacing the pair from the previous load.
        radarWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                try {
                    // Progress arrives as 0 to 100 and is shown as text such as 45%.
                    progressText.setText(progress + "%");
                } catch (Exception e) {
                    // Ignore
                }
            }
        });

        radarWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DebugLog.loge("url: " + url);
                // The map is hidden and the progress panel shown while a page loads;
                // scheduleProgressHide starts the timeout for this load.
                radarWebView.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                scheduleProgressHide();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    // A finished page reverses what onPageStarted did and cancels the pending
                    // timeout.
                    progressLayout.setVisibility(View.GONE);
                    radarWebView.setVisibility(View.VISIBLE);
                    if (refreshHandler == null) refreshHandler = new Handler();
                    refreshHandler.removeCallbacks(hideProgressRunnable);
                } catch (Exception e) {
                    // Ignore
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    /**
     * Removing before posting keeps at most one timeout queued, so each page start restarts the
     * 90000 ms (90 second) window instead of adding another.
     */
    private void scheduleProgressHide() {
        if (refreshHandler == null) refreshHandler = new Handler();
        refreshHandler.removeCallbacks(hideProgressRunnable);
        refreshHandler.postDelayed(hideProgressRunnable, 90000);
    }

    @Override
    public void onTypeSelected(RadarType type) {
        // loadRadarPage reads the type from PreferenceHelper, not from this argument, so the
        // reload shows whatever type is saved there.
        isDropMenuOpen = false;
        radarTypeText.setText(type.title);
        presenter.loadRadarPage();
        hideDropMenu();
    }

    @Override
    public void showSettings(AppSettings settings) {
        // Called from the presenter's loadSettings on every page load, so the chart is rebuilt
        // each time with the current units; the frame is emptied first so it holds only one chart.
        if (temperatureFrame != null) {
            temperatureFrame.removeAllViews();
            temperatureView = new TemperatureChartView(getActivityContext(), this, settings);
            temperatureFrame.addView(temperatureView);
        }
    }

    @Override
    public void setArrowsVisible(boolean visible) {
        // The presenter asks for visible arrows only when there are two or more addresses.
        if (visible) {
            nextButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.GONE);
            previousButton.setVisibility(View.GONE);
        }
    }

    // ========================================
    // Click handling
    // ========================================

    // Gives up on a page that is still loading when the timeout expires
    Runnable hideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (radarWebView != null) {
                // Runs 90 seconds after the last onPageStarted unless onPageFinished or onDestroy
                // removed it first.
                radarWebView.stopLoading();
                progressLayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_menu_radar:
                drawerLayout.openDrawer(GravityCompat.START);
                break;

            case R.id.tv_address_radar:
                Intent intent = new Intent(context, MyLocationActivity.class);
                // Request code 110 is also used by the drawer's location entry, and
                // onActivityResult handles both the same way.
                startActivityForResult(intent, 110);
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                break;

            case R.id.btn_drop_menu_radar:
                toggleDropMenu();
                break;

            case R.id.iv_previous_radar:
                // Switching address and returning to the forecast each need a connection; without
                // one, only a toast is shown.
                if (UtilsLib.isNetworkConnect(context)) {
                    presenter.showPreviousAddress();
                } else {
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                }
                break;

            case R.id.iv_next_radar:
                if (UtilsLib.isNetworkConnect(context)) {
                    presenter.showNextAddress();
                } else {
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                }
                break;

            case R.id.iv_switch_weather:
                if (UtilsLib.isNetworkConnect(context)) {
                    finishWithResult();
                } else {
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                }
                break;

            case R.id.fab_weather_forecast:
                if (UtilsLib.isNetworkConnect(context)) {
                    finishWithResult();
                } else {
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                }
                break;

            case R.id.btn_radar_reload:
                // Reloads with the current type and closes the menu.
                isDropMenuOpen = false;
                presenter.loadRadarPage();
                hideDropMenu();
                break;
        }
    }

    public void finishWithResult() {
        Intent intent = new Intent();
        // The change flag's value repeats its key; the result handler in this activity tests such
        // flags with hasExtra only.
        intent.putExtra("ADDRESS_NAME", currentAddress);
        if (addressListChanged) {
            intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onNavigate(AppConstants.PageType page) {
        // The drawer is closed first for every page, including null and unhandled ones.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        if (page != null) {
            if (page == AppConstants.PageType.HOME) {
                // Home hands back the first stored address instead of the one on screen; the
                // forecast entry keeps the current one.
                currentAddress = presenter.getFirstFormattedAddress();
                finishWithResult();
            } else if (page == AppConstants.PageType.MANAGER_LOCATION) {
                Intent intent = new Intent(context, MyLocationActivity.class);
                startActivityForResult(intent, 110);
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            } else if (page == AppConstants.PageType.WEATHER_FORECAST) {
                finishWithResult();
            }
        }
    }

    // ========================================
    // Drop menu
    // ========================================

    private void toggleDropMenu() {
        // Closing the menu is allowed offline, so an open menu can always be shut; only opening it
        // needs a connection.
        if (isDropMenuOpen || UtilsLib.isNetworkConnect(context)) {
            isDropMenuOpen = !isDropMenuOpen;
            if (isDropMenuOpen) {
                showDropMenu();
            } else {
                hideDropMenu();
            }
        } else {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
        }
    }

    private void showDropMenu() {
        dropMenuFrame.setVisibility(View.VISIBLE);
        closeRadarButton.setVisibility(View.VISIBLE);
        dropMenuButton.setVisibility(View.GONE);
        // The chart is hidden while the menu is open; a new RadarTypeMenuView is built on each
        // open, and hideDropMenu removes it again.
        temperatureFrame.setVisibility(View.GONE);

        if (dropMenuFrame != null) {
            dropMenuView = new RadarTypeMenuView(getActivityContext(), this);
            dropMenuFrame.addView(dropMenuView);
        }
    }

    private void hideDropMenu() {
        dropMenuFrame.removeAllViews();
        dropMenuFrame.setVisibility(View.GONE);
        closeRadarButton.setVisibility(View.GONE);
        // The chart frame stays hidden in offline HTML mode, matching setupTemperatureChart.
        if (!RadarTypeSource.isOfflineHtml) {
            temperatureFrame.setVisibility(View.VISIBLE);
        }
        dropMenuButton.setVisibility(View.VISIBLE);
    }

    // ========================================
    // Activity Result
    // ========================================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results from the location screen, request code 110, are handled.
        if (resultCode == Activity.RESULT_OK && requestCode == 110) {
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                addressListChanged = true;
                // The same place is reselected by its formatted address; if it was removed,
                // selectAddress keeps the old index and loadAddressAt clamps it.
                presenter.selectAddress(currentAddress);
                LockScreenPermissions.notifyDataChanged(this);
            }

            // A chosen address is applied after the reselection above, so it wins when both extras
            // are present; each case loads the page once.
            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                String address = data.getStringExtra("KEY_FORMATTED_ADDRESS");
                presenter.selectAddress(address);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; otherwise it leaves with the same result as the
        // forecast buttons.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            finishWithResult();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching makes the presenter's getView checks skip view calls from now on; exceptions
        // are ignored so super.onDestroy still runs.
        try {
            radarWebView.stopLoading();
            if (refreshHandler != null) refreshHandler.removeCallbacks(hideProgressRunnable);
            presenter.detachView();
        } catch (Exception e) {
            // ignore
        }
        super.onDestroy();
    }
}
