/*
 * Shows the weather page for one saved location: current conditions, a 25-hour list with a
 * temperature line chart, a daily list with range bars, a sun-position dial, a map and a radar web
 * view. setAddress either shows a cached WeatherEntity from ApplicationModules or calls
 * loadWeatherData, which reuses a cache entry younger than 15 minutes or asks WeatherRequester for
 * new data. That request answers in onSuccess, which parses, stores and passes the entity to
 * updateUi, then starts loadRadar. updateUi sets the shared fields (weatherData, currently, today,
 * hourlyData, dailyData, timeOffset, timezone) that the unit and time-format callbacks, click
 * handlers, map and radar code read afterwards. onCreateView must run bindViews before any of
 * these, since every view field is assigned there.
 */
package com.weather.forecast.mhdapps.meteo.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.mhdapps.meteo.MainActivity;
import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.lockscreen.BarChartAdapter;
import com.weather.forecast.mhdapps.meteo.lockscreen.DailyAdapter;
import com.weather.forecast.mhdapps.meteo.lockscreen.HourlyRainAdapter;
import com.weather.forecast.mhdapps.meteo.util.AdHelper;
import com.weather.forecast.mhdapps.meteo.util.AppNavigator;
import com.weather.forecast.mhdapps.meteo.util.DateUtils;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;
import com.weather.forecast.mhdapps.meteo.util.radar.RadarTypeSource;
import com.weather.forecast.mhdapps.meteo.custom.ChartMarkerView;
import com.weather.forecast.mhdapps.meteo.custom.view.CircularSeekBar;
import com.weather.forecast.mhdapps.meteo.database.ApplicationModules;
import com.weather.forecast.mhdapps.meteo.database.Preference;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.models.AppSettings;
import com.weather.forecast.mhdapps.meteo.models.BarChartItem;
import com.weather.forecast.mhdapps.meteo.models.location.Address;
import com.weather.forecast.mhdapps.meteo.models.weather.Currently;
import com.weather.forecast.mhdapps.meteo.models.weather.DataDay;
import com.weather.forecast.mhdapps.meteo.models.weather.DataHour;
import com.weather.forecast.mhdapps.meteo.models.weather.WeatherEntity;
import com.weather.forecast.mhdapps.meteo.network.RequestType;
import com.weather.forecast.mhdapps.meteo.network.WeatherRequester;
import com.weather.forecast.mhdapps.meteo.weather.ItemClickListener;
import com.weather.forecast.mhdapps.meteo.weather.ItemTouchListener;
import com.weather.forecast.mhdapps.meteo.weather.ToggleClickListener;
import com.weather.forecast.mhdapps.meteo.weather.WeatherConfig;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

/**
 * The fragment is its own listener for pull-to-refresh, view clicks, list item clicks, toggles and
 * touches from the adapters it creates, and for the map-ready callback. Network results arrive
 * through the onSuccess, onFailure and onErrorResponse overrides, which each pass the result on to
 * the base class as well.
 */
public class HomeWeatherFragment extends BaseWeatherFragment implements SwipeRefreshLayout.OnRefreshListener,
    View.OnClickListener, ItemClickListener, ToggleClickListener, ItemTouchListener, OnMapReadyCallback {

  /**
   * 10 × 1000 = 10,000 ms; scheduleRadarTimeout uses it to delay radarTimeoutTask.
   */
  private static final int RADAR_LOAD_TIMEOUT_MS = 10 * 1000;

  private View rootView;
  private TextView dateText, hourText, typeTimeText, temperatureText, typeTemperatureText,
      maxTempText, minTempText, windSpeedText, speedText, windText, summaryText;
  private ImageView weatherIcon, precipTypeIcon,shareIcon, rateIcon;
  private TextView humidityText, humidityBotText, precipitationText, uvIndexText, precipProbabilityText,
      willHomeText, sunriseText, dewPointText, sunsetText, cloudCoverText, pressureText;
  private RecyclerView dayRecycler, hourRecycler;
  private TextView sunriseTopText, sunsetTopText, minTempTopText, maxTempTopText, tempUnitText,
      currentTimeText;
  private SwipeRefreshLayout swipeRefresh;
  private ScrollView scrollWeather, adsScroll;
  private LineChart hourlyChart;
  private RecyclerView chartDailyRecycler;

  private MapView mapView;
  private ProgressBar radarProgress;
  private WebView radarWebView;
  private ImageView fakeRadarView;
  private TextView radarOverlayText;
  private ImageView radarButton;
  private ImageView switchMapTypeButton;
  private RelativeLayout adsLayout;
  private LinearLayout homeWeatherLayout;
  private LinearLayout nativeAdLayout;
  private LinearLayout adViewBottomLayout;
  private LinearLayout nativeAdBottomLayout;
  private LinearLayout nativeHomeLayout;
  private LinearLayout adsTwoLayout;
  private LinearLayout locationLayout;

  /**
   * These start as empty objects; updateUi replaces them with the parts of each entity it shows.
   */
  private Address address = new Address();
  private Currently currently = new Currently();
  private DataDay today = new DataDay();
  /**
   * hourlyData starts as an empty list, so the size checks in onClick skip opening the list pages
   * before any data has been shown.
   */
  private ArrayList<DataHour> hourlyData = new ArrayList<>();
  private ArrayList<DataDay> dailyData = new ArrayList<>();
  private WeatherRequester weatherRequest;
  private boolean stopped = false;
  /**
   * Set by setAddress; when true, updateUi stores the entity in preferences and replaces
   * timeOffset with the device's own offset.
   */
  private boolean shouldSaveWeather;
  /**
   * radarLoading is true from the moment loadRadar starts a page until the page finishes, the
   * timeout fires or onStop runs; radarPageLoaded turns true only in onPageFinished for the
   * current load.
   */
  private boolean radarLoading;
  private boolean radarPageLoaded;
  /**
   * Milliseconds added to epoch times before formatting; updateUi derives it from the entity's
   * offset in hours, so an offset of "5.5" gives 5.5 × 3,600,000 = 19,800,000.
   */
  private int timeOffset = 0;
  private String timezone;
  /**
   * Static, so every instance shares them; onCreateView reloads both from string resources, and
   * the most recently created view decides the text.
   */
  public static String rainChanceText = "Chance of Rain";
  public static String snowChanceText = "Chance of Snow";
  TextView preciProbabilityLabel;

  /**
   * The entity last passed to updateUi; null until then, and several methods treat null as
   * "nothing shown yet" and return early.
   */
  private WeatherEntity weatherData;
  private CircularSeekBar sunProgress;
  private HourlyRainAdapter hourlyAdapter;
  private DailyAdapter dailyAdapter;
  /**
   * Created on first use, either in scheduleRadarTimeout or in onPageFinished; the no-argument
   * Handler posts to the looper of the thread that creates it.
   */
  private Handler handler;
  /**
   * Kept so that updateUi can remove the listener it added on its previous call before adding a
   * new one.
   */
  private ViewTreeObserver.OnScrollChangedListener scrollListener;
  /**
   * The map view that initMap has created and resumed; a new view from bindViews differs from it.
   */
  private MapView createdMapView;
  // Gives up on the radar page if it has not finished loading in time
  private Runnable radarTimeoutTask = new Runnable() {
    @Override
    public void run() {
      // This only acts when the current load is still pending and its page has not finished.
      // onPageFinished sets radarPageLoaded and removes this task; loadRadar clears it again. The
      // destroyed web view is dropped, and the next loadRadar puts a new one in its place.
      if (!radarPageLoaded && radarLoading && radarWebView != null) {
        radarLoading = false;
        radarWebView.stopLoading();
        radarWebView.clearCache(true);
        radarWebView.destroy();
        radarWebView = null;
        // The placeholder image covers the radar area again, and the spinner that onPageStarted
        // showed is hidden.
        fakeRadarView.setVisibility(View.VISIBLE);
        radarProgress.setVisibility(View.GONE);
      }
    }
  };

  /**
   * Packs the address and the save flag into the fragment arguments, which the framework keeps
   * when it recreates the fragment; onCreateView reads the address back under the same "Address"
   * key.
   */
  public static HomeWeatherFragment newInstance(Address address, boolean shouldSave) {
    HomeWeatherFragment instance = new HomeWeatherFragment();
    Bundle bundle = new Bundle();
    bundle.putBoolean("Load", shouldSave);
    bundle.putSerializable("Address", address);
    instance.setArguments(bundle);
    return instance;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated with attachToRoot false, because the framework attaches the returned view itself.
    rootView = inflater.inflate(R.layout.fragment_home, container, false);
    // Every view field is assigned here, so nothing below may touch a view before this call.
    bindViews();

    // The banner is hidden once more than three addresses are saved: a list of 4 hides it, while a
    // list of 3 or a null list shows it.
    if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
      mainActivity.getBannerLayout().setVisibility(View.GONE);
    } else {
      mainActivity.getBannerLayout().setVisibility(View.VISIBLE);
    }

    // The address passed to newInstance replaces the empty default address.
    address = (Address) getArguments().getSerializable("Address");
    // The requester reports back to this fragment, so its results arrive in onSuccess and
    // onFailure.
    weatherRequest = new WeatherRequester(this);
    TextView rainTextView = (TextView)rootView.findViewById(R.id.tvRainChanceExplain);
    TextView snowTextView = (TextView)rootView.findViewById(R.id.tvSnowChanceExplain);
    // The shared labels are reloaded from resources each time and the placeholder token is
    // removed, so updateUi can set them on the precipitation label as they are.
    rainChanceText = getString(R.string.ChanceRain);
    snowChanceText = getString(R.string.ChanceSnow);
    if(rainChanceText != null && rainTextView != null){
      rainChanceText = rainChanceText.replace("{rain}","");
      rainTextView.setText(rainChanceText);
    }
    if(snowChanceText != null & snowTextView != null){
      snowChanceText = snowChanceText.replace("{snow}","");
      snowTextView.setText(snowChanceText);
    }
    return rootView;
  }


  /**
   * Points the page at a new address and decides what it shows: for an ad page, the ad layouts;
   * otherwise, any cached weather for the address right away, with a reload when that cache is old
   * or missing. The save flag set here affects each later updateUi call on this fragment.
   */
  public void setAddress(final Address address, boolean save) {
    this.address = address;
    this.shouldSaveWeather = save;
    // The ad flag is read before the banner and title updates and picks which of the two layouts
    // is visible below.
    boolean adView = this.address.isAdView();

    assert mainActivity != null;
    if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
      mainActivity.getBannerLayout().setVisibility(View.GONE);
    } else {
      mainActivity.getBannerLayout().setVisibility(View.VISIBLE);
    }

    // A current-location address with no name gets the localized "current location" label, so the
    // title and the name stamped on fetched entities are never empty.
    if ((this.address.getFormatted_address() == null || this.address.getFormatted_address().isEmpty())
        && this.address.isCurrentAddress) {
      this.address.setFormatted_address(getString(R.string.txt_current_location));
    }
    mainActivity.setTitleText(this.address.getFormatted_address());

    if (adView) {
      homeWeatherLayout.setVisibility(View.GONE);
      adsLayout.setVisibility(View.VISIBLE);
      setLayoutVisible(adsTwoLayout, WeatherConfig.TWO_ADS_VISIBLE);
      setLayoutVisible(nativeHomeLayout, WeatherConfig.NATIVE_HOME_VISIBLE);
      adsScroll.fullScroll(ScrollView.FOCUS_UP);
    } else {
      homeWeatherLayout.setVisibility(View.VISIBLE);
      adsLayout.setVisibility(View.GONE);
      scrollWeather.fullScroll(ScrollView.FOCUS_UP);

      if (address != null) {
        // Without geometry there are no coordinates to look up, so nothing is shown or loaded.
        if (address.getGeometry() != null) {
          String lat = String.valueOf(address.getGeometry().getLocation().getLat());
          String lng = String.valueOf(address.getGeometry().getLocation().getLng());
          WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(getContext(), lat, lng);

          if (weatherEntity != null) {
            // The background follows the cached icon even before updateUi runs, so the page
            // matches the cached conditions.
            mainActivity.setHomeBackgroundResId(LockScreenPermissions.getBackgroundRes(weatherEntity.getCurrently().getIcon()));
            long curr = System.currentTimeMillis();
            // Reload if the stored data is older than 30 minutes
            if (curr - weatherEntity.getUpdatedTime() > 30 * 60 * 1000) {
              // An entry 40 minutes old passes this check; loadWeatherData then finds it older
              // than 15 minutes and starts a request, while updateUi below still shows the cached
              // entry until onSuccess replaces it. An entry 20 minutes old is shown without any
              // reload.
              loadWeatherData();
            }
            updateUi(weatherEntity);
          } else {
            loadWeatherData();
          }
        }
      }
    }
  }

  /**
   * An ad page shows its native and second ad containers as the config flags allow; a weather page
   * only shows the bottom ad container.
   */
  public void showAdsLayout(){
    if(address.isAdView()){
      homeWeatherLayout.setVisibility(View.GONE);
      adsLayout.setVisibility(View.VISIBLE);
      AdHelper.setAdLayoutVisible(nativeHomeLayout,WeatherConfig.NATIVE_AD_VISIBLE);
      AdHelper.setAdLayoutVisible(adsTwoLayout,WeatherConfig.BOTTOM_AD_VISIBLE);
      adsScroll.fullScroll(ScrollView.FOCUS_UP);
    }else {
      AdHelper.setAdLayoutVisible(adViewBottomLayout,WeatherConfig.BOTTOM_AD_VISIBLE);
    }
  }

  /**
   * GONE rather than INVISIBLE, so a hidden ad container takes no space in the layout.
   */
  private void setLayoutVisible(LinearLayout nativeAdLayout, boolean visible) {
    if (visible) {
      nativeAdLayout.setVisibility(View.VISIBLE);
    } else {
      nativeAdLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Works in one of three ways for the current address: a cache entry younger than 15 minutes is
   * reused; an older or missing entry starts a network request when connected; and with no
   * connection, the default background and a toast are shown. An address without coordinates does
   * nothing.
   */
  private void loadWeatherData() {
    if (address == null || address.getGeometry() == null
        || address.getGeometry().getLocation() == null) {
      return;
    }

    double longitude = address.getGeometry().getLocation().getLng();
    double latitude = address.getGeometry().getLocation().getLat();
    DebugLog.loge("\nlatitude, longitude: " + latitude + "," + longitude);
    try {
      WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(getContext(), latitude, longitude);

      if (weatherEntity != null) {
        long curr = System.currentTimeMillis();

        // An entry 10 minutes old is reused; one exactly 15 minutes old fails the strict
        // comparison and is fetched again.
        if (curr - weatherEntity.getUpdatedTime() < 15 * 60 * 1000) {
          DebugLog.loge("\nUse data in DB" + " - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(),
              "dd-MM-yyyy HH:mm:ss"));

          // If a page is already shown, the cached entry is not applied again, so a refresh with
          // fresh cache only stops the spinner.
          if (weatherData == null) {
            updateUi(weatherEntity);
          }

          swipeRefresh.setRefreshing(false);
          // No request was made, so the activity is told loading is done here rather than in
          // onSuccess.
          mainActivity.setLoadingDone(true);
        } else if (LockScreenPermissions.isNetworkConnected(getContext())) {
          LockScreenPermissions.showLoading(getContext(), getContext().getString(R.string.alert_loading_data));
          weatherRequest.getWeatherData(latitude, longitude, 0L);
        } else {
          // No connection: fall back to the default background
          mainActivity.setHomeBackgroundResId(R.drawable.bg1);
          // The spinner is stopped here because no request will arrive in onSuccess or onFailure
          // to stop it.
          swipeRefresh.setRefreshing(false);
          UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
        }
      } else if (LockScreenPermissions.isNetworkConnected(getContext())) {
        LockScreenPermissions.showLoading(getContext(), getContext().getString(R.string.alert_loading_data));
        weatherRequest.getWeatherData(latitude, longitude, 0L);
      } else {
        mainActivity.setHomeBackgroundResId(R.drawable.bg1);
        swipeRefresh.setRefreshing(false);
        UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
      }
    } catch (Exception e) {
    }
  }

  /**
   * Pull-to-refresh entry point; the spinner is turned on before loadWeatherData, which stops it
   * again on the cache and offline paths, or when the request's answer arrives.
   */
  @Override
  public void onRefresh() {
    swipeRefresh.setRefreshing(true);
    loadWeatherData();
    mainActivity.setLoadingDone(true);
  }


  /**
   * Looks up every view in rootView, sets the starting visibility (ads and radar spinner hidden,
   * weather layout shown) and wires the click, touch and scroll listeners. It must run after
   * inflation and before setAddress or updateUi.
   */
  public void bindViews() {

    locationLayout = (LinearLayout)rootView.findViewById(R.id.ll_click_location);
    locationLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mainActivity.openMyLocation();
      }
    });

    nativeHomeLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_home_page);
    adsTwoLayout = (LinearLayout) rootView.findViewById(R.id.ll_ads_two);
    nativeAdLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_adview);
    adViewBottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_AdView_Botton);
    nativeAdBottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_adview_bottom);
    homeWeatherLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_weather);
    adsLayout = (RelativeLayout) rootView.findViewById(R.id.ll_adsview);
    // The weather layout starts visible; setAddress swaps it for the ad layout on ad pages.
    homeWeatherLayout.setVisibility(View.VISIBLE);
    // This first web view is the one the id finds; loadRadar may later swap in a new web view
    // under the same id.
    radarWebView = (WebView) rootView.findViewById(R.id.web_radar_address);
    fakeRadarView = (ImageView) rootView.findViewById(R.id.iv_fake_radar_map);
    radarProgress = (ProgressBar) rootView.findViewById(R.id.progress_bar_radar);
    radarButton = (ImageView) rootView.findViewById(R.id.btn_radar_address);
    hourlyChart = (LineChart) rootView.findViewById(R.id.line_chart_hourly);
    chartDailyRecycler = (RecyclerView) rootView.findViewById(R.id.rvChartDaily);
    radarOverlayText = (TextView) rootView.findViewById(R.id.tv_overlay_web_radar);
    swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
    // The fragment itself handles the refresh gesture in onRefresh.
    swipeRefresh.setOnRefreshListener(this);
    swipeRefresh.setColorSchemeResources(R.color.red_strip);
    scrollWeather = (ScrollView) rootView.findViewById(R.id.scrollWeather);
    adsScroll = (ScrollView) rootView.findViewById(R.id.scroll_page_ads);
    assert mainActivity != null;

    typeTimeText = (TextView) rootView.findViewById(R.id.tv_type_time);
    dateText = (TextView) rootView.findViewById(R.id.tvDate);
    hourText = (TextView) rootView.findViewById(R.id.tvHour);
    temperatureText = (TextView) rootView.findViewById(R.id.tvTemperature);
    typeTemperatureText = (TextView) rootView.findViewById(R.id.tvTypeTemperature);
    maxTempText = (TextView) rootView.findViewById(R.id.tvMaxTemperature);
    minTempText = (TextView) rootView.findViewById(R.id.tvMinTemperature);
    windSpeedText = (TextView) rootView.findViewById(R.id.tvWindSpeed);
    windText = (TextView) rootView.findViewById(R.id.tvWind);
    speedText = (TextView) rootView.findViewById(R.id.tvSpeed);
    summaryText = (TextView) rootView.findViewById(R.id.tvSummary);
    precipTypeIcon = (ImageView) rootView.findViewById(R.id.ivPrecipType);
    rateIcon = (ImageView) rootView.findViewById(R.id.iv_rate_home);
    shareIcon = (ImageView) rootView.findViewById(R.id.iv_share_home);
    humidityText = (TextView) rootView.findViewById(R.id.tvHumidity);
    humidityBotText = (TextView) rootView.findViewById(R.id.tvHumidity_bot);
    precipitationText = (TextView) rootView.findViewById(R.id.tvPrecipitation);
    uvIndexText = (TextView) rootView.findViewById(R.id.tvUvIndex);
    precipProbabilityText = (TextView) rootView.findViewById(R.id.tvPreciProbability);
    willHomeText = (TextView) rootView.findViewById(R.id.tvWillHome);
    sunriseText = (TextView) rootView.findViewById(R.id.tvSunrise);
    dewPointText = (TextView) rootView.findViewById(R.id.tvDewPoint);
    mapView = (MapView) rootView.findViewById(R.id.map_view_address);
    switchMapTypeButton = (ImageView) rootView.findViewById(R.id.switch_map_type);
    TextView dewPointLb = (TextView) rootView.findViewById(R.id.lbDewPoint);
    dewPointLb.setText(getContext().getString(R.string.DewPoint) + ":");
    cloudCoverText = (TextView) rootView.findViewById(R.id.tvCloudCover);
    pressureText = (TextView) rootView.findViewById(R.id.tvPressure);
    sunsetText = (TextView) rootView.findViewById(R.id.tvSunset);
    weatherIcon = (ImageView) rootView.findViewById(R.id.ivWeatherHome);
    dayRecycler = (RecyclerView) rootView.findViewById(R.id.rvDay);
    hourRecycler = (RecyclerView) rootView.findViewById(R.id.rvHour);
    TextView llMoreHour = (TextView) rootView.findViewById(R.id.llMoreHour);
    TextView llMoreDay = (TextView) rootView.findViewById(R.id.llMoreDay);
    sunriseTopText = (TextView) rootView.findViewById(R.id.tv_sunrise_top);
    sunsetTopText = (TextView) rootView.findViewById(R.id.tv_sunset_top);
    minTempTopText = (TextView) rootView.findViewById(R.id.min_temp_top);
    maxTempTopText = (TextView) rootView.findViewById(R.id.max_temp_top);
    tempUnitText = (TextView) rootView.findViewById(R.id.current_temp_unit_symbol);
    currentTimeText = (TextView) rootView.findViewById(R.id.current_time_top);
    sunProgress = (CircularSeekBar) rootView.findViewById(R.id.sun_progress);
    final FrameLayout layoutParent = (FrameLayout) rootView.findViewById(R.id.layout_parent);
    // All ad containers and the radar spinner start hidden; showAdsLayout and onPageStarted turn
    // them on later.
    nativeAdLayout.setVisibility(View.GONE);
    nativeAdBottomLayout.setVisibility(View.GONE);
    adViewBottomLayout.setVisibility(View.GONE);
    radarProgress.setVisibility(View.GONE);
    radarWebView.setBackgroundColor(Color.TRANSPARENT);
    // Make the parent layout square once its width is known
    layoutParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // The listener removes itself on its first call, so the height is set once; without
        // removal, every later layout pass would run it again.
        layoutParent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        int width = layoutParent.getMeasuredWidth();
        int height = layoutParent.getMeasuredHeight();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutParent.getLayoutParams();
        // The height is set to the measured width, so a 360 px wide parent becomes 360 px tall.
        layoutParams.height = width;
        layoutParent.setLayoutParams(layoutParams);
      }
    });

    llMoreHour.setOnClickListener(this);
    llMoreDay.setOnClickListener(this);
    hourRecycler.setOnClickListener(this);
    dayRecycler.setOnClickListener(this);
    radarButton.setOnClickListener(this);
    radarOverlayText.setOnClickListener(this);
    scrollWeather.fullScroll(ScrollView.FOCUS_UP);
    adsScroll.fullScroll(ScrollView.FOCUS_UP);
    // Returning false leaves the touch to the scroll view's normal handling, while the refresh
    // layout stays allowed to intercept it. updateUi replaces this listener.
    scrollWeather.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        swipeRefresh.requestDisallowInterceptTouchEvent(false);
        return false;
      }
    });

    // Pull-to-refresh works only at the top: when scrollY is 0 it is enabled, and at any other
    // position a downward drag scrolls the page instead. This listener is not kept in
    // scrollListener, so it stays in place next to the one that updateUi adds.
    scrollWeather.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
      @Override
      public void onScrollChanged() {
        if (scrollWeather.getScrollY() == 0) {
          swipeRefresh.setEnabled(true);
        } else {
          swipeRefresh.setEnabled(false);
        }
      }
    });

    shareIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AppNavigator.shareApp(getActivity());
      }
    });

    rateIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AppNavigator.openAppPage(getContext());
      }
    });
  }

  /**
   * Gives the hourly chart 16 dp side margins in 12-hour mode and 7 dp in 24-hour mode; the
   * chart's parent must use LinearLayout params, as the cast requires.
   */
  public void updateChartMargins() {
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) hourlyChart.getLayoutParams();
    if (is12HourFormat()) {
      layoutParams.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
      layoutParams.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
    } else {
      layoutParams.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
      layoutParams.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
    }
    hourlyChart.setLayoutParams(layoutParams);
  }

  /**
   * Every result first hides the loading dialog and the spinner. For a weather request, a parsed
   * entity is stamped, shown, stored under the address's coordinates and announced; a null parse
   * shows and stores nothing. Loading is then marked done and the radar starts. The base class
   * receives every result last.
   */
  @Override
  public void onSuccess(RequestType requestType, String result, String requestTag) {
    Log.e(this.getClass().getSimpleName(), "onSuccess: " + this.address.getFormatted_address());
    LockScreenPermissions.hideLoading();
    swipeRefresh.setRefreshing(false);
    if (requestType.equals(RequestType.WEATHER_REQUEST)) {
      weatherRequest.setRequesting(false);
      WeatherEntity weatherEntity = LockScreenPermissions.parseWeather(result);

      if (weatherEntity != null) {
        // The receipt time is stamped before storing, so the 30-minute check in setAddress and the
        // 15-minute check in loadWeatherData measure age from now.
        weatherEntity.setAddressFormatted(this.address.getFormatted_address());
        weatherEntity.setUpdatedTime(System.currentTimeMillis());
        updateUi(weatherEntity);

        if (this.address != null) {
          // The coordinates are stored as strings in the same form setAddress uses to look the
          // entry up.
          String latitude = String.valueOf(this.address.getGeometry().getLocation().getLat());
          String longitude = String.valueOf(this.address.getGeometry().getLocation().getLng());
          ApplicationModules.getInstance().saveWeatherData(getContext(), latitude, longitude, weatherEntity);
        }

        LockScreenPermissions.notifyDataChanged(getContext());
      }

      swipeRefresh.setRefreshing(false);
      mainActivity.setLoadingDone(true);
      // loadRadar runs after updateUi so that weatherData is set, which loadRadar needs before it
      // does anything.
      loadRadar();

      if (!this.radarPageLoaded && !this.radarLoading) {
      }
    }
    // The base class is called for every request type, after this fragment's handling.
    super.onSuccess(requestType, result, requestTag);
  }

  /**
   * Fills the whole page from one entity and sets the shared fields that other callbacks read:
   * offset, current conditions, hourly and daily lists, today's record and timezone. Its order
   * matters: the shared fields must be set before the lists, charts and sun dial that use them.
   * The entity's daily data must have at least one day, as index 0 is read without a check.
   */
  private void updateUi(WeatherEntity weatherEntity) {
    // When this page is the saved one, the entity is stored under a fixed preferences key before
    // anything else.
    if (shouldSaveWeather) {
      PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_ADD_DATABASE_WEATHER", getContext());
    }

    if (weatherEntity != null) {
      DebugLog.loge("updateUI");
      this.weatherData = weatherEntity;
      try {
        // The offset is given in hours: "-7" gives -7 × 3,600,000 = -25,200,000 ms. A string that
        // does not parse leaves the previous offset unchanged.
        timeOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
      } catch (NumberFormatException ignored) {

      }

      // Both scroll views return to the top, so each new data set is shown from its beginning.
      scrollWeather.fullScroll(ScrollView.FOCUS_UP);
      adsScroll.fullScroll(ScrollView.FOCUS_UP);
      currently = weatherEntity.getCurrently();
      this.timezone = weatherEntity.getTimezone();

      // Store the device's current offset as the home address offset
      if (shouldSaveWeather) {
        // The device offset is the raw zone offset plus daylight saving when it is in effect, so a
        // +1 h zone in summer with 1 h DST gives 3,600,000 + 3,600,000 = 7,200,000.
        int deviceOffset = TimeZone.getDefault().getRawOffset();

        boolean inDST = TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime());
        if (inDST) {
          deviceOffset += TimeZone.getDefault().getDSTSavings();
        }

        // Whatever the entity's offset was, the saved page ends up with the device offset, which
        // is then stored under the preference key.
        if (timeOffset != deviceOffset) {
          timeOffset = deviceOffset;
        }

        PreferenceHelper.saveIntSPR("KEY_HOME_ADDRESS_OFFSET", timeOffset, getContext());
      }

      // The entity's times are in seconds; multiplying by 1000L keeps the arithmetic in long, so
      // 1,700,000,000 s becomes 1,700,000,000,000 ms without int overflow.
      dateText.setText(DateUtils.formatTimeLocalized(currently.getTime() * 1000L, timeOffset, "EEE", getContext()) + " "
          + DateUtils.formatLongDate(currently.getTime() * 1000L, timeOffset, getContext()));
      hourText.setText(DateUtils.formatTime(currently.getTime() * 1000L, timeOffset, "HH:mm"));
      // This shows the data's timestamp for now; updateCurrentTime below replaces it with the
      // current clock shifted by the same offset.
      currentTimeText.setText(DateUtils.formatTime(currently.getTime() * 1000L, timeOffset, "HH:mm"));
      summaryText.setText(LockScreenPermissions.translateSummary(currently.getSummary(), getContext()));
      summaryText.setSelected(true);

      // These shared fields feed the list adapters, the charts, the unit callbacks and the click
      // handlers.
      hourlyData = weatherEntity.getHourly().getData();
      dailyData = weatherEntity.getDaily().getData();
      today = dailyData.get(0);

      // In 12-hour mode, the dots are stripped from the am/pm marker and the top labels are
      // uppercased, so "06:12 a.m." becomes "06:12 am" below and "06:12 AM" on top.
      if (!is12HourFormat()) {
        sunriseText.setText(DateUtils.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L,
            timeOffset, "HH:mm"));
        sunsetText.setText(
            DateUtils.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset,
                "HH:mm"));
        sunriseTopText.setText(DateUtils.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L,
            timeOffset, "HH:mm"));
        sunsetTopText.setText(
            DateUtils.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset,
                "HH:mm"));
      } else {
        sunriseText.setText(
            DateUtils.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset,
                "hh:mm a").replaceAll("\\.", ""));
        sunsetText.setText(DateUtils.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L,
            timeOffset, "hh:mm a").replaceAll("\\.", ""));
        sunriseTopText.setText(
            DateUtils.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset,
                "hh:mm a").replaceAll("\\.", "").toUpperCase());
        sunsetTopText.setText(
            DateUtils.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset,
                "hh:mm a").replaceAll("\\.", "").toUpperCase());
      }

      updateCurrentTime();
      String typeTemp;

      // Temperatures in the data are shown as they are in Fahrenheit mode and go through
      // fahrenheitToCelsius otherwise; Math.round yields a whole number, and the top min and max
      // get only a degree sign.
      if (isFahrenheit()) {
        typeTemp = "\u00B0" + getContext().getString(R.string.F);
        temperatureText.setText(Math.round(currently.getTemperature()) + "");
        tempUnitText.setText(typeTemp);
        minTempTopText.setText(Math.round(today.getTemperatureMin()) + "°");
        maxTempTopText.setText(Math.round(today.getTemperatureMax()) + "°");
      } else {
        typeTemp = "\u00B0" + getContext().getString(R.string.C);
        temperatureText.setText(
            Math.round(LockScreenPermissions.fahrenheitToCelsius(currently.getTemperature())) + "");
        tempUnitText.setText(typeTemp);
        minTempTopText.setText(
            Math.round(LockScreenPermissions.fahrenheitToCelsius(today.getTemperatureMin())) + "°");
        maxTempTopText.setText(
            Math.round(LockScreenPermissions.fahrenheitToCelsius(today.getTemperatureMax())) + "°");
      }

      // Wind speed comes in mph: unit 0 (the default) converts it to km/h, unit 1 shows it as it
      // is, and any other value converts it to metres per second.
      int windSpeedUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", getContext(), 0);

      if (windSpeedUnit == 0) {
        windSpeedText.setText(
            Math.round(LockScreenPermissions.mphToKmh(currently.getWindSpeed())) + " " + getContext().getString(
                R.string.distance_km));
      } else if (windSpeedUnit == 1) {
        windSpeedText.setText(Math.round(currently.getWindSpeed()) + " " + getContext().getString(R.string.MPH));
      } else {
        windSpeedText.setText(
            Math.round(LockScreenPermissions.mphToMetersPerSecond(currently.getWindSpeed())) + ""
                + " " + getContext().getString(R.string.distance_mpers));
      }
      // Cloud cover and humidity are fractions, so 0.63 becomes 63%.
      cloudCoverText.setText(Math.round(currently.getCloudCover() * 100) + "%");
      weatherIcon.setImageResource(LockScreenPermissions.getIconResource(currently.getIcon()));
      humidityText.setText(Math.round(currently.getHumidity() * 100) + "%");
      humidityBotText.setText(Math.round(currently.getHumidity() * 100) + "%");
      // The pressure unit defaults to index 1 (hPa); an index outside 0 to 3 leaves the previous
      // text in place.
      int pressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", getContext(), 1);

      if (pressureUnit == 0) {
        pressureText.setText(
            LockScreenPermissions.toMmHg(today.getPressure()) + " " + getContext().getString(
                R.string.mmhg_str));
      } else if (pressureUnit == 1) {
        pressureText.setText(
            LockScreenPermissions.toHectopascal(today.getPressure()) + " " + getContext().getString(
                R.string.hpa_str));
      } else if (pressureUnit == 2) {
        pressureText.setText(
            LockScreenPermissions.toAtmosphere(today.getPressure()) + " " + getContext().getString(
                R.string.atm_str));
      } else if (pressureUnit == 3) {
        pressureText.setText(
            LockScreenPermissions.toMillibar(today.getPressure()) + " " + getContext().getString(
                R.string.mbar_str));
      }

      if (isFahrenheit()) {
        willHomeText.setText(Math.round(currently.getApparentTemperature()) + "");
        dewPointText.setText(Math.round(currently.getDewPoint()) + "");
      } else {
        willHomeText.setText(
            Math.round(LockScreenPermissions.fahrenheitToCelsius(currently.getApparentTemperature()))
                + "");
        dewPointText.setText(
            Math.round(LockScreenPermissions.fahrenheitToCelsius(currently.getDewPoint())) + "");
      }

      // Index 0 shows millimetres with up to six decimals and trailing zeros dropped, so 0.5
      // prints as "0.5"; any other index shows inches with four decimals and no space before the
      // unit, so 0.02 prints as "0.0200".
      int precipitationIndex = PreferenceHelper.getIntSPR("key_precipitation_unit", getContext(), 0);

      if (precipitationIndex == 0) {
        DecimalFormat decimalFormat = new DecimalFormat("#.######");
        precipitationText.setText(String.valueOf(
            decimalFormat.format(LockScreenPermissions.inchesToMm(currently.getPrecipIntensity())) + " " + getContext().getString(
                R.string.mm_str)));
      } else {
        // String.format uses the default locale, so the decimal separator follows the device
        // language.
        precipitationText.setText(
            String.format("%.4f", currently.getPrecipIntensity()) + getContext().getString(R.string.inch_str));
      }

      precipProbabilityText.setText(Math.round(currently.getPrecipProbability() * 100) + "%");
      uvIndexText.setText(currently.getUvIndex() + "");
      // A "snow" type, in any case, picks the snow label; any other type, or none, picks the rain
      // label. If the choice throws, a generic label is set when the view exists.
      preciProbabilityLabel = (TextView) rootView.findViewById(R.id.lbPreciProbability);
      try {
        if (currently.getPrecipType() != null && (currently.getPrecipType().toLowerCase().equals("snow"))) {
          preciProbabilityLabel.setText(snowChanceText);
        } else {
          preciProbabilityLabel.setText(rainChanceText);
        }
      } catch (Exception e) {
        if(preciProbabilityLabel != null) {
          preciProbabilityLabel.setText(R.string.precip_probability_str);
        }
      }

      // The lists are built from hourlyData, dailyData, timeOffset and timezone, so they must come
      // after those fields are set above.
      setupHourlyList();
      setupDailyList();
      windText.setText(LockScreenPermissions.windDirection(currently.getWindBearing(), getContext()));
      LockScreenPermissions.logWindDirection(currently.getWindBearing(), getContext());
      precipTypeIcon.setImageResource(LockScreenPermissions.getIconResource(currently.getIcon()));
      mainActivity.setHomeBackgroundResId(LockScreenPermissions.getBackgroundRes(currently.getIcon()));

      scrollWeather.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          swipeRefresh.requestDisallowInterceptTouchEvent(false);
          return false;
        }
      });
      // A view keeps a single touch listener, so this one replaces the one just set and the one
      // from bindViews: each touch on the scroll view now asks the refresh layout not to
      // intercept.
      scrollWeather.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          swipeRefresh.requestDisallowInterceptTouchEvent(true);
          return false;
        }
      });
      // Each updateUi call replaces the scroll listener that the previous call added.
      scrollWeather.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
      scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
          if (scrollWeather.getScrollY() == 0) {
            swipeRefresh.setEnabled(true);
          } else {
            swipeRefresh.setEnabled(false);
          }
        }
      };
      scrollWeather.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

      // The map is set up after weatherData is assigned, because onMapReady centres on its
      // coordinates.
      initMap();

      // Each tap shows the map when the web view is visible, and the web view otherwise. The web
      // view is looked up on each tap, as loadRadar may have replaced it.
      switchMapTypeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          View radarView = rootView.findViewById(R.id.web_radar_address);
          if (radarView.getVisibility() == View.VISIBLE) {
            radarView.setVisibility(View.GONE);
            mapView.setVisibility(View.VISIBLE);
          } else {
            radarView.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
          }
        }
      });

      // Sun position between sunrise and sunset, as a percentage
      DataDay todayData = weatherEntity.getDaily().getData().get(0);
      // Sun progress is the share of daylight already passed, in percent, using times in seconds.
      // Sunrise 06:00 and sunset 18:00 give a total of 43,200 s, and a current time of 12:00 gives
      // 21,600 * 100 / 43,200 = 50. In polar day or night the times are equal or missing, the
      // total is 0, and the progress is 0.
      int totalProgress = (int) (todayData.getSunsetTime() - todayData.getSunriseTime());
      // The product is computed in long through 100L before the division, and the result is then
      // narrowed to an int percentage.
      int progress = totalProgress == 0 ? 0 : (int) ((weatherData.getCurrently()
          .getTime() - todayData.getSunriseTime()) * 100L / totalProgress);
      sunProgress.setMax(100);

      // Values are clamped to the 0 to 100 range: with sunrise 06:00 and sunset 18:00, a time of
      // 20:00 gives 50,400 × 100 / 43,200 = 116, shown as 100, and a time before sunrise gives a
      // negative value, shown as 0.
      if (progress >= 0 && progress <= 100) {
        sunProgress.setProgress(progress);
      } else {
        if (progress > 100) {
          sunProgress.setProgress(100);
        }

        if (progress < 0) {
          sunProgress.setProgress(0);
        }
      }
    }
  }

  /**
   * Radar loads only with a network connection and data already shown. The latitude and longitude
   * strings must parse as numbers. The timeout is scheduled before loading starts, so a stalled
   * page is ended after 10 s. A web view that the timeout or onStop destroyed is replaced first by
   * a new one in the same place, set up as bindViews sets up the first.
   */
  public void loadRadar() {
    if (UtilsLib.isNetworkConnect(getContext()) && weatherData != null) {
      if (radarWebView == null) {
        View destroyedWebView = rootView.findViewById(R.id.web_radar_address);
        ViewGroup radarFrame = (ViewGroup) destroyedWebView.getParent();
        radarWebView = new WebView(rootView.getContext());
        radarWebView.setId(R.id.web_radar_address);
        radarWebView.setVisibility(destroyedWebView.getVisibility());
        radarWebView.setBackgroundColor(Color.TRANSPARENT);
        // The new view is added at the old view's index before the old one is removed, so it takes
        // the same slot and the same id, and findViewById in the map-switch handler then returns
        // it.
        radarFrame.addView(radarWebView, radarFrame.indexOfChild(destroyedWebView), destroyedWebView.getLayoutParams());
        radarFrame.removeView(destroyedWebView);
      }
      double lat = Double.parseDouble(weatherData.getLatitude());
      double lng = Double.parseDouble(weatherData.getLongitude());
      // The flags are set before the timeout is scheduled, because radarTimeoutTask acts only
      // while radarLoading is true and radarPageLoaded is false.
      radarLoading = true;
      radarPageLoaded = false;
      scheduleRadarTimeout();
      // The URL is built from the stored radar type, the coordinates, and the temperature and
      // distance units as "F"/"C" and "Kmh"/"Mph".
      String url = RadarTypeSource.buildRadarUrl(PreferenceHelper.getRadarType(getContext()), lat, lng,
          new AppSettings(isFahrenheit() ? "F" : "C", isKmDistance() ? "Kmh" : "Mph"));
      radarWebView.getSettings().setJavaScriptEnabled(true);
      radarWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      fakeRadarView.setVisibility(View.VISIBLE);

      // In offline mode, the builder's result is HTML markup loaded as data with an empty base
      // URL; otherwise it is a web address loaded directly.
      if (RadarTypeSource.isOfflineHtml) {
        radarWebView.loadDataWithBaseURL("", url, "text/html", "UTF-8", null);
        radarWebView.getSettings().setAppCacheEnabled(true);
      } else {
        radarWebView.loadUrl(url);
        radarWebView.getSettings().setBuiltInZoomControls(true);
        radarWebView.getSettings().setSupportZoom(true);
        radarWebView.getSettings().setAllowContentAccess(true);
      }

      radarWebView.setWebChromeClient(new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
          DebugLog.loge(newProgress + "%");
        }
      });
      // Page start shows the spinner; page finish marks the load done, hides the placeholder and
      // spinner, and cancels the pending timeout so it cannot destroy a finished page.
      radarWebView.setWebViewClient(new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
          super.onPageStarted(view, url, favicon);
          radarProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);
          radarPageLoaded = true;
          radarLoading = false;
          fakeRadarView.setVisibility(View.GONE);

          if (radarProgress != null) {
            radarProgress.setVisibility(View.GONE);
          }

          // The handler may not exist yet if this page finishes without scheduleRadarTimeout
          // having created one; removing callbacks from a new handler does nothing.
          if (handler == null) {
            handler = new Handler();
          }

          handler.removeCallbacks(radarTimeoutTask);
        }
      });
    }
  }

  /**
   * Any pending timeout is removed first, so at most one is queued and each loadRadar call
   * restarts the full 10 s window.
   */
  private void scheduleRadarTimeout() {
    if (handler == null) {
      handler = new Handler();
    }

    handler.removeCallbacks(radarTimeoutTask);
    handler.postDelayed(radarTimeoutTask, RADAR_LOAD_TIMEOUT_MS);
  }

  /**
   * Each day's bar width is the absolute gap between its max and min, cut to an int, and the
   * widest gap becomes every bar's progressMax so all bars share one scale. Days of 10 to 18 and 5
   * to 20 give widths 8 and 15, both with a maximum of 15. In Celsius, the converted values are
   * cut to ints before the subtraction.
   */
  public void setupDailyBars() {
    if (weatherData != null) {
      if (weatherData.getDaily() != null && !weatherData.getDaily().getData().isEmpty()) {
        ArrayList<BarChartItem> dailyBars = new ArrayList<>();
        int totalBarLength = 0;

        for (DataDay dataDay : weatherData.getDaily().getData()) {
          double maxTemp = dataDay.getTemperatureMax();
          double minTemp = dataDay.getTemperatureMin();

          if (!isFahrenheit()) {
            maxTemp = (int) LockScreenPermissions.fahrenheitToCelsius(dataDay.getTemperatureMax());
            minTemp = (int) LockScreenPermissions.fahrenheitToCelsius(dataDay.getTemperatureMin());
          }

          // Fahrenheit gaps keep their fraction until this cast, so 71.6 − 55.2 = 16.4 becomes 16.
          int progressWidth = (int) Math.abs(maxTemp - minTemp);
          totalBarLength = totalBarLength < progressWidth ? progressWidth : totalBarLength;
          dailyBars.add(new BarChartItem(progressWidth, (int) minTemp, (int) maxTemp));
        }

        for (int i = 0; i < dailyBars.size(); i++) {
          dailyBars.get(i).progressMax = totalBarLength;
        }

        setupDailyChart(dailyBars);
      }
    }
  }

  /**
   * Shows the bars in a horizontal list; on API 24 and later, the minimum width is 56 dp per day,
   * so 8 days need 448 dp. dailyData holds the same days as the bar list, because updateUi takes
   * both from one entity.
   */
  public void setupDailyChart(ArrayList<BarChartItem> arrayList) {
    BarChartAdapter barChartAdapter = new BarChartAdapter(getContext(), arrayList);
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    chartDailyRecycler.setLayoutManager(mLayoutManager);
    chartDailyRecycler.setItemAnimator(new DefaultItemAnimator());
    chartDailyRecycler.setAdapter(barChartAdapter);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      chartDailyRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
    }
  }

  /**
   * Rounds each hour's temperature to a whole number, converting it to Celsius first when that
   * unit is set, and passes the list to the chart.
   */
  public void showHourlyTemps(ArrayList<DataHour> arrayList) {
    ArrayList<Integer> temps = new ArrayList<>();

    for (DataHour dataHour : arrayList) {
      int temp = (int) Math.round(dataHour.getTemperature());

      if (!isFahrenheit()) {
        temp = (int) Math.round(LockScreenPermissions.fahrenheitToCelsius(dataHour.getTemperature()));
      }

      temps.add(temp);
    }

    initHourlyChart(temps);
  }

  /**
   * The sorted copy leaves the caller's order untouched; the axis spans from 5 below the lowest
   * value to 2 above the highest, so temperatures from 12 to 20 give an axis from 7 to 22. An
   * empty list leaves the axis unchanged.
   */
  private void setChartAxisRange(ArrayList<Integer> temps, YAxis axisLeft) {
    ArrayList<Integer> sortArray = new ArrayList<>(temps);
    Collections.sort(sortArray);

    if (!sortArray.isEmpty()) {
      int max = sortArray.get(sortArray.size() - 1) + 2;
      int min = sortArray.get(0) - 5;
      axisLeft.setAxisMaximum(max);
      axisLeft.setAxisMinimum(min);
    }
  }

  /**
   * Draws a static chart: all touch, drag and zoom are off, and the legend and x axis are hidden.
   * In right-to-left layouts, the values are drawn in reverse so the first hour sits on the right.
   * An empty list or a missing chart leaves the chart as it was.
   */
  public void initHourlyChart(ArrayList<Integer> hourlyTemps) {
    Log.d("initChartHourly", hourlyTemps.size() + "");

    if (hourlyChart != null && !hourlyTemps.isEmpty()) {
      updateChartMargins();
      hourlyChart.getDescription().setEnabled(false);
      hourlyChart.setDragEnabled(false);
      hourlyChart.setScaleEnabled(false);
      hourlyChart.setPinchZoom(false);
      hourlyChart.setTouchEnabled(false);
      hourlyChart.setDrawGridBackground(false);
      hourlyChart.setDragDecelerationEnabled(false);

      if (isRtl()) {
        ArrayList<Integer> hourly = new ArrayList<>();

        // The values are copied from last to first, so [12, 14, 16] is drawn as [16, 14, 12].
        for (int i = hourlyTemps.size() - 1; i >= 0; i--) {
          hourly.add(hourlyTemps.get(i));
        }

        drawHourlyLine(hourly);
      } else {
        drawHourlyLine(hourlyTemps);
      }

      hourlyChart.getLegend().setEnabled(false);
      XAxis xAxis = hourlyChart.getXAxis();
      xAxis.setDrawGridLines(false);
      xAxis.setDrawAxisLine(false);
      xAxis.setTextColor(Color.TRANSPARENT);
      hourlyChart.getXAxis().setEnabled(false);
    }
  }

  /**
   * Each temperature becomes a point at x = its index. When the chart already has a data set, only
   * its values are replaced and its styling is kept; otherwise a styled filled line is built.
   */
  public void drawHourlyLine(ArrayList<Integer> hourlyTemps) {
    YAxis axisLeft = hourlyChart.getAxisLeft();
    setChartAxisRange(hourlyTemps, axisLeft);
    axisLeft.setDrawGridLines(false);
    axisLeft.setDrawAxisLine(false);
    axisLeft.setEnabled(false);
    hourlyChart.getAxisRight().setEnabled(false);
    ArrayList<Entry> values = new ArrayList<>();

    for (int i = 0; i < hourlyTemps.size(); i++) {
      values.add(new Entry(i, hourlyTemps.get(i), null));
    }

    // Data set 0 is assumed to be the line this method created, as this is the only place that
    // sets the chart's data.
    if (hourlyChart.getData() != null &&
        hourlyChart.getData().getDataSetCount() > 0) {
      LineDataSet set = (LineDataSet) hourlyChart.getData().getDataSetByIndex(0);
      set.setValues(values);
      hourlyChart.getData().notifyDataChanged();
      hourlyChart.notifyDataSetChanged();
    } else {
      LineDataSet set = new LineDataSet(values, "");
      set.setDrawCircles(false);
      set.setDrawFilled(true);
      set.setColor(Color.parseColor("#ead709"));
      set.setLineWidth(2f);
      set.setValueTextSize(14f);
      set.setValueTextColor(Color.WHITE);
      set.setValueFormatter(new ChartMarkerView(getContext()));

      // Older API levels get a plain white fill instead of the drawable.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        // set a filled drawable
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_white);
        set.setFillDrawable(drawable);
      } else {
        set.setFillColor(Color.WHITE);
      }

      ArrayList<ILineDataSet> dataSetList = new ArrayList<>();
      dataSetList.add(set);
      LineData data = new LineData(dataSetList);
      // Highlighting is off, matching the chart's disabled touch.
      data.setHighlightEnabled(false);
      hourlyChart.setData(data);
    }

    hourlyChart.invalidate();
  }

  /**
   * Shows the first 25 hours (indices 0 to 24) with the current offset and formats, and charts the
   * same 25 values. If fewer than 25 hours exist, get throws and the catch only logs, so neither
   * the list nor the chart changes. On API 24 and later, each hour needs 60 dp in 12-hour mode and
   * 50 dp otherwise, so 25 hours need 1,500 dp or 1,250 dp.
   */
  public void setupHourlyList() {
    try {
      int hourlyMaxSize = 25;
      ArrayList<DataHour> filteredHourlyData = new ArrayList<>();

      for (int i = 0; i < hourlyMaxSize; i++) {
        filteredHourlyData.add(hourlyData.get(i));
      }

      hourlyAdapter = new HourlyRainAdapter(getContext(), filteredHourlyData, timeOffset, isFahrenheit(),
          is12HourFormat(), this, this);
      LinearLayoutManager mLayoutManager =
          new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
      hourRecycler.setLayoutManager(mLayoutManager);
      hourRecycler.setItemAnimator(new DefaultItemAnimator());
      hourRecycler.setAdapter(hourlyAdapter);
      showHourlyTemps(filteredHourlyData);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        if (is12HourFormat()) {
          hourRecycler.setMinimumWidth(filteredHourlyData.size() * UtilsLib.convertDPtoPixel(getContext(), 60));
        } else {
          hourRecycler.setMinimumWidth(filteredHourlyData.size() * UtilsLib.convertDPtoPixel(getContext(), 50));
        }
      }
    } catch (Exception e) {
      DebugLog.loge(e);
    }

    try {
      final HorizontalScrollView scrollHourFor = (HorizontalScrollView) rootView.findViewById(R.id.scroll_view24_hour);

      if (isRtl()) {
        // In right-to-left layouts the strip is scrolled to its right end, 100 ms later on the
        // view's thread; any error there is ignored.
        scrollHourFor.postDelayed(new Runnable() {
          public void run() {
            try {
              scrollHourFor.fullScroll(View.FOCUS_RIGHT);
            } catch (Exception ignored) {
            }
          }
        }, 100L);
      }
    } catch (Exception e) {

    }
  }

  public boolean isRtl() {
    return (getContext().getResources().getConfiguration()
        .getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
  }

  /**
   * Builds the daily list and its range bars; unlike the hourly list, the daily adapter gets the
   * timezone string rather than the millisecond offset. On API 24 and later, each day needs 56 dp.
   */
  public void setupDailyList() {
    try {
      dailyAdapter = new DailyAdapter(getContext(), dailyData, timezone, this);
      LinearLayoutManager mLayoutManager =
          new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
      dayRecycler.setLayoutManager(mLayoutManager);
      dayRecycler.setItemAnimator(new DefaultItemAnimator());
      dayRecycler.setAdapter(dailyAdapter);
      setupDailyBars();

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        dayRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
      }
    } catch (Exception e) {
      DebugLog.loge(e);
    }

    try {
      final HorizontalScrollView scrollDayFor = (HorizontalScrollView) rootView.findViewById(R.id.scroll_view7_day);

      if (isRtl()) {
        scrollDayFor.postDelayed(new Runnable() {
          public void run() {
            try {
              scrollDayFor.fullScroll(View.FOCUS_RIGHT);
            } catch (Exception ignored) {
            }
          }
        }, 100L);
      }
    } catch (Exception e) {

    }
  }

  /**
   * Redraws every temperature from the fields that updateUi set, then rebuilds both lists so their
   * values follow the new unit. The top-row labels are copied from the lower labels filled here.
   */
  @Override
  public void onTemperatureUnitChanged() {
    super.onTemperatureUnitChanged();
    // A page that updateUi has not filled yet has no values to convert.
    if (weatherData == null) {
      return;
    }

    if (isFahrenheit()) {
      willHomeText.setText(Math.round(currently.getApparentTemperature()) + "");
      dewPointText.setText(Math.round(currently.getDewPoint()) + "");
      temperatureText.setText(Math.round(currently.getTemperature()) + "");
      minTempText.setText(Math.round(today.getTemperatureMin()) + "");
      maxTempText.setText(Math.round(today.getTemperatureMax()) + "");
      typeTemperatureText.setText("F");
    } else {
      willHomeText.setText(
          Math.round(LockScreenPermissions.fahrenheitToCelsius(currently.getApparentTemperature()))
              + "");
      dewPointText.setText(
          Math.round(LockScreenPermissions.fahrenheitToCelsius(currently.getDewPoint())) + "");
      minTempText.setText(
          Math.round(LockScreenPermissions.fahrenheitToCelsius(today.getTemperatureMin())) + "");
      maxTempText.setText(
          Math.round(LockScreenPermissions.fahrenheitToCelsius(today.getTemperatureMax())) + "");
      typeTemperatureText.setText("C");

      // Only Celsius values from 1 to 9 get a leading zero, so 5 shows as "05", while 0, negative
      // values and Fahrenheit values are not padded.
      if (Math.round(LockScreenPermissions.fahrenheitToCelsius(currently.getTemperature())) < 10 &
          Math.round(LockScreenPermissions.fahrenheitToCelsius(currently.getTemperature())) > 0) {
        temperatureText.setText("0" + Math.round(
            LockScreenPermissions.fahrenheitToCelsius(currently.getTemperature())) + "");
      } else {
        temperatureText.setText(
            Math.round(LockScreenPermissions.fahrenheitToCelsius(currently.getTemperature())) + "");
      }
    }
    // The top row that updateUi fills follows the new unit too.
    tempUnitText.setText("\u00B0" + typeTemperatureText.getText());
    // The top labels are copied from the lower labels just set, plus a degree sign, so both rows
    // show the same rounded values.
    minTempTopText.setText(minTempText.getText() + "°");
    maxTempTopText.setText(maxTempText.getText() + "°");

    setupHourlyList();
    setupDailyList();
  }

  /**
   * Redraws precipitation and wind speed from currently, using the same unit indices and defaults
   * as updateUi; pages with nothing shown yet are skipped.
   */
  @Override
  public void onUnitChanged() {
    super.onUnitChanged();
    if (weatherData == null) {
      return;
    }

    int precipitationIndex = PreferenceHelper.getIntSPR("key_precipitation_unit", getContext(), 0);

    if (precipitationIndex == 0) {
      DecimalFormat decimalFormat = new DecimalFormat("#.######");
      precipitationText.setText(String.valueOf(
          decimalFormat.format(LockScreenPermissions.inchesToMm(currently.getPrecipIntensity())) + " " + getContext().getString(
              R.string.mm_str)));
    } else {
      precipitationText.setText(
          currently.getPrecipIntensity() + getContext().getString(R.string.inch_str));
    }

    int windSpeedUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", getContext(), 0);

    if (windSpeedUnit == 0) {
      windSpeedText.setText(
          Math.round(LockScreenPermissions.mphToKmh(currently.getWindSpeed())) + " " + getContext().getString(
              R.string.distance_km));
    } else if (windSpeedUnit == 1) {
      windSpeedText.setText(Math.round(currently.getWindSpeed()) + " " + getContext().getString(R.string.MPH));
    } else {
      windSpeedText.setText(
          Math.round(LockScreenPermissions.mphToMetersPerSecond(currently.getWindSpeed())) + ""
              + " " + getContext().getString(R.string.distance_mpers));
    }
  }

  /**
   * timezone is set only by updateUi, so a null value means no page is shown yet and the method
   * does nothing.
   */
  @Override
  public void onTimeFormatChanged() {
    super.onTimeFormatChanged();

    // The top labels are copied from the lower ones, so they match; then the clock and the hourly
    // list, whose adapter takes the 12-hour flag, are refreshed.
    if (timezone != null) {
      if (!is12HourFormat()) {
        sunriseText.setText(DateUtils.formatTime(weatherData.getDaily().getData().get(0).getSunriseTime() * 1000L,
            timeOffset, "HH:mm"));
        sunsetText.setText(
            DateUtils.formatTime(weatherData.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset,
                "HH:mm"));
        sunriseTopText.setText(sunriseText.getText());
        sunsetTopText.setText(sunsetText.getText());
      } else {
        // As in updateUi: dots are stripped from the am/pm marker, and the top labels uppercased.
        sunriseText.setText(DateUtils.formatTime(weatherData.getDaily().getData().get(0).getSunriseTime() * 1000L,
            timeOffset, "hh:mm a").replaceAll("\\.", ""));
        sunsetText.setText(
            DateUtils.formatTime(weatherData.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset,
                "hh:mm a").replaceAll("\\.", ""));
        sunriseTopText.setText(sunriseText.getText().toString().toUpperCase());
        sunsetTopText.setText(sunsetText.getText().toString().toUpperCase());
      }

      updateCurrentTime();
      setupHourlyList();
    }
  }


  /**
   * Hides the loading dialog and the spinner for any failed request; for weather requests it
   * clears the requesting flag, marks loading done, and shows the reason as a toast when there is
   * one.
   */
  @Override
  public void onFailure(RequestType requestType, int statusCode, String reason) {
    LockScreenPermissions.hideLoading();
    swipeRefresh.setRefreshing(false);
    Log.e(this.getClass().getSimpleName(), "onError: " + this.address.getFormatted_address());

    if (requestType.equals(RequestType.WEATHER_REQUEST)) {
      weatherRequest.setRequesting(false);
      mainActivity.setLoadingDone(true);

      // Status code -101 keeps the current background; every other code switches to the default
      // background.
      if (statusCode != -101) {
        mainActivity.setHomeBackgroundResId(R.drawable.bg1);
      }

      swipeRefresh.setRefreshing(false);

      // An empty reason shows no toast.
      if (!reason.isEmpty()) {
        this.showToast(reason);
      }
    }
    super.onFailure(requestType, statusCode, reason);
  }


  /**
   * The base class handles the error first; the page then falls back to the default background and
   * stops the spinner.
   */
  @Override
  public void onErrorResponse(VolleyError volleyError) {
    super.onErrorResponse(volleyError);
    mainActivity.setHomeBackgroundResId(R.drawable.bg1);
    swipeRefresh.setRefreshing(false);
  }


  /**
   * Routes taps on the radar overlay and radar button to the activity's radar screen, and taps on
   * the "more" links to the full hourly or daily list pages.
   */
  @Override
  public void onClick(View v) {
    // The radar cases act only when the host context is a MainActivity.
    switch (v.getId()) {
      case R.id.tv_overlay_web_radar:
        if (this.getContext() instanceof MainActivity) {
          ((MainActivity) this.getContext()).openRadar();
        }

        break;

      case R.id.btn_radar_address:
        if (this.getContext() instanceof MainActivity) {
          ((MainActivity) this.getContext()).openRadar();
        }

        break;

      // Both list cases do nothing while hourlyData is still the empty default, so no list page
      // opens before data has been shown.
      case R.id.llMoreHour:
        if (hourlyData.size() != 0) {
          mainActivity.hourlyListFragment = new HourlyListFragment();
          Bundle bundle = new Bundle();
          bundle.putSerializable("KEY_HOURLY", hourlyData);
          bundle.putString("KEY_TIMEZONE", timezone);
          bundle.putInt("KEY_OFFSET", timeOffset);
          bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
          mainActivity.hourlyListFragment.setArguments(bundle);

          // The navigation drawer is locked closed while a list page is shown on top.
          NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
          mainActivity.showFragment(mainActivity.hourlyListFragment, true);
        }

        break;

      case R.id.llMoreDay:
        if (hourlyData.size() != 0) {
          mainActivity.dailyListFragment = new DailyListFragment();
          Bundle bundle = new Bundle();
          bundle.putSerializable("KEY_DAY", dailyData);
          bundle.putString("KEY_TIMEZONE", timezone);
          bundle.putInt("KEY_OFFSET", timeOffset);
          bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
          mainActivity.dailyListFragment.setArguments(bundle);

          NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
          mainActivity.showFragment(mainActivity.dailyListFragment, true);
        }

        break;

      default:
        break;
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // A radar web view that onStop or the timeout destroyed is replaced, and the radar loads again.
    if (radarWebView == null) {
      // On the first start, the web view from bindViews is still in place, so nothing loads here;
      // loadRadar also does nothing until weatherData is set.
      loadRadar();
    }
  }

  /**
   * Ends a radar page that is still loading when the fragment stops; a page that has finished
   * loading is kept, and onStart then leaves it alone.
   */
  @Override
  public void onStop() {
    // Only a web view that is mid-load is destroyed and dropped; onStart sees the null and builds
    // a new one through loadRadar.
    if (radarWebView != null && radarLoading) {
      radarWebView.stopLoading();
      radarWebView.clearCache(true);
      radarWebView.destroy();
      radarWebView = null;
    }

    stopped = true;
    // Clearing radarLoading makes any timeout still queued do nothing when it runs.
    radarLoading = false;

    super.onStop();
  }

  /**
   * Called by the list adapters, which receive this fragment as their listener: a day toggle opens
   * the daily list page and an hour toggle opens the hourly list page, each with its data,
   * timezone, offset and address name, and with the drawer locked closed.
   */
  @Override
  public void onToggleClick(View view, boolean onClick) {
    switch (view.getId()) {
      case R.id.ll_day:
        mainActivity.dailyListFragment = new DailyListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_DAY", dailyData);
        bundle.putString("KEY_TIMEZONE", timezone);
        bundle.putInt("KEY_OFFSET", timeOffset);
        bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
        mainActivity.dailyListFragment.setArguments(bundle);

        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mainActivity.showFragment(mainActivity.dailyListFragment, true);
        break;

      case R.id.ll_hour:
        mainActivity.hourlyListFragment = new HourlyListFragment();
        Bundle hourlyBundle = new Bundle();
        hourlyBundle.putSerializable("KEY_HOURLY", hourlyData);
        hourlyBundle.putString("KEY_TIMEZONE", timezone);
        hourlyBundle.putInt("KEY_OFFSET", timeOffset);
        hourlyBundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
        mainActivity.hourlyListFragment.setArguments(hourlyBundle);

        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mainActivity.showFragment(mainActivity.hourlyListFragment, true);
        break;

      default:
        break;
    }
  }

  /**
   * A tap on a day row opens an hourly page for that day, found by the row's position in the daily
   * data. Nothing happens before data is shown, and an out-of-range position throws into the
   * catch, which only logs.
   */
  @Override
  public void onItemClick(View view, int position, boolean shouldExpand) {
    switch (view.getId()) {
      case R.id.rl_day_of_week:
        try {
          if (weatherData != null) {
            String addressName = address.getFormatted_address();
            double lat = address.getGeometry().getLocation().getLat();
            double lng = address.getGeometry().getLocation().getLng();
            // The day's time comes from the entity's own daily data, so the position must match
            // the list that setupDailyList built from the same days.
            long time = weatherData.getDaily().getData().get(position).getTime();
            mainActivity.weatherFragment = HourlyWeatherFragment.newInstance(addressName, timezone,
                lat, lng, time);
            NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mainActivity.showFragment(mainActivity.weatherFragment, true);
          }
        } catch (Exception e) {
          DebugLog.loge(e);
        }

        break;

      default:
        break;
    }
  }

  /**
   * Touches on either a day or an hour row stop the activity's view pager from taking the gesture.
   */
  @Override
  public void onItemTouch(View view, int position) {
    switch (view.getId()) {
      case R.id.ll_day:// Keep the container from intercepting swipes inside the list
        mainActivity.getViewPager().requestDisallowInterceptTouchEvent(true);
        break;

      case R.id.ll_hour:
        mainActivity.getViewPager().requestDisallowInterceptTouchEvent(true);
        break;

      default:
        break;
    }
  }

  /**
   * The map view gets pause and then destroy, in the reverse order of initMap's create and resume,
   * and only if initMap created it.
   */
  @Override
  public void onDestroy() {
    if (createdMapView != null) {
      createdMapView.onPause();
      createdMapView.onDestroy();
    }
    super.onDestroy();
  }

  /**
   * Shows the current clock shifted by timeOffset. In 12-hour mode the marker is formatted
   * separately, with dots stripped and uppercased, so "p.m." becomes "PM". Any error leaves the
   * previous text.
   */
  @Override
  public void updateCurrentTime() {
    try {
      if (!is12HourFormat()) {
        currentTimeText.setText(DateUtils.formatCurrentTime(timeOffset, "HH:mm"));
      } else {
        // The marker is built on its own so it can be cleaned and uppercased before it is appended
        // after a space.
        String am = DateUtils.formatCurrentTime(timeOffset, "a").replaceAll("\\.", "");
        currentTimeText.setText(DateUtils.formatCurrentTime(timeOffset, "hh:mm") + " " + am.toUpperCase());
      }
    } catch (Exception e) {
    }
  }

  // Google Maps ---------------------------------------------------------------------------------

  private void initMap() {
    // The map lifecycle is driven by hand with an empty bundle. onCreate must come before
    // getMapAsync; it and onResume run once per map view, and onDestroy ends them.
    if (createdMapView != mapView) {
      // Recording the view first keeps a later updateUi from running create and resume on the same
      // view again.
      createdMapView = mapView;
      mapView.onCreate(Bundle.EMPTY);
      mapView.onResume();
    }

    try {
      // A failure to initialise is only printed, and the map request below still runs.
      MapsInitializer.initialize(mainActivity.getApplicationContext());
    } catch (Exception e) {
      e.printStackTrace();
    }

    // getMapAsync is called on every updateUi, so onMapReady runs again for each new data set and
    // recentres the map.
    mapView.getMapAsync(this);
  }

  /**
   * With data shown, the map switches to hybrid type, opens the radar screen on any tap and
   * animates to the place at zoom 13. If that animation throws, it retries at zoom 8. Without
   * data, it does nothing.
   */
  @Override
  public void onMapReady(GoogleMap googleMap) {
    if (weatherData != null) {
      LatLng placePosition = new LatLng(Double.parseDouble(weatherData.getLatitude()),
          Double.parseDouble(weatherData.getLongitude()));
      // Hybrid type is set again on each call, along with a new click listener that replaces the
      // previous one.
      googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
      googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
          mainActivity.openRadar();
        }
      });

      try {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(placePosition, 13f));
      } catch (Exception e) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(placePosition, 8f));
        DebugLog.loge(e);
      }
    }
  }
}
