/*
 * Builds the two swipeable pages of a lock screen run from a Service. Page 0 holds the clock,
 * current conditions, an hourly strip, the unlock bar and settings and camera buttons. Page 1
 * holds detailed conditions, hourly and daily lists and the shared banner ad. The constructor
 * stores the collaborators, registers the adapter with three WeatherConfig refreshers and a
 * minute-tick receiver, and fixes the time-zone offset used for hour and sunrise labels. Each
 * instantiateItem inflates a page and fills a fresh LockScreenViews holder from the WeatherEntity.
 * The owner must call unregisterTimeReceiver when done.
 */
package com.weather.forecast.mhdapps.meteo.lockscreen;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.database.PreferenceHelper;
import com.weather.forecast.mhdapps.meteo.models.weather.Currently;
import com.weather.forecast.mhdapps.meteo.models.weather.DataDay;
import com.weather.forecast.mhdapps.meteo.models.weather.DataHour;
import com.weather.forecast.mhdapps.meteo.models.weather.WeatherEntity;
import com.weather.forecast.mhdapps.meteo.service.AlarmService;
import com.weather.forecast.mhdapps.meteo.service.ServiceLockScreen;
import com.weather.forecast.mhdapps.meteo.util.AdHelper;
import com.weather.forecast.mhdapps.meteo.util.AppOpsHelper;
import com.weather.forecast.mhdapps.meteo.util.DateUtils;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;
import com.weather.forecast.mhdapps.meteo.weather.ItemTouchListener;
import com.weather.forecast.mhdapps.meteo.weather.ToggleClickListener;
import com.weather.forecast.mhdapps.meteo.weather.UnlockBar;
import com.weather.forecast.mhdapps.meteo.weather.WeatherActionHandler;
import com.weather.forecast.mhdapps.meteo.weather.WeatherConfig;
import com.weather.forecast.mhdapps.meteo.weather.listeners.current.CurrentWeatherListener;
import com.weather.forecast.mhdapps.meteo.weather.listeners.forecast.ForecastListener;
import com.weather.forecast.mhdapps.meteo.weather.listeners.hourly.HourlyWeatherListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class LockScreenPagerAdapter extends PagerAdapter implements ForecastListener, CurrentWeatherListener, HourlyWeatherListener, ItemTouchListener {

    /**
     * The Service passed to the constructor; every inflation, preference read, receiver, dialog,
     * service start and alarm in this class goes through it.
     */
    private Context context;
    /**
     * May be null, in which case the home page binds only its controls and the details page is
     * left as inflated.
     */
    private WeatherEntity weatherEntity;
    /**
     * Receives every button and ad click with a boolean flag; only the settings dialog's Done
     * button passes false.
     */
    private ToggleClickListener clickHandler;
    private LockScreenCallback callback;

    private WeatherActionHandler actionHandler;
    private String locationName;
    private AppOpsHelper notificationChecker;
    /**
     * Saved from the home page so that updateTime, run by the tick receiver, can rewrite the
     * clock; if several home pages are bound, only the last one is tracked.
     */
    private TextView timeText;
    private TextView ampmText;
    /**
     * Offset from UTC in milliseconds, handed to the hour adapters and to the sunrise and sunset
     * formatting.
     */
    private int timeZoneOffset = 0;
    private ViewPager viewPager;

    /**
     * Registers with the refreshers and the tick receiver immediately, so the matching unregister
     * calls in destroyItem and unregisterTimeReceiver must follow.
     */
    public LockScreenPagerAdapter(Service service, WeatherEntity weatherEntity,
                                  String locationName, ToggleClickListener clickHandler,
                                  LockScreenCallback callback, WeatherActionHandler actionHandler,
                                  AppOpsHelper appOpsHelper, ViewPager viewPager) {
        this.context = service;
        this.weatherEntity = weatherEntity;
        this.clickHandler = clickHandler;
        this.callback = callback;
        this.actionHandler = actionHandler;
        this.locationName = locationName;
        WeatherConfig.temperatureRefresher.register(this);
        WeatherConfig.unitRefresher.register(this);
        WeatherConfig.timeFormatRefresher.register(this);
        this.notificationChecker = appOpsHelper;
        this.viewPager = viewPager;
        context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        if (weatherEntity != null) {
            try {
                // Offset is in hours, possibly fractional: "2.5" gives 2.5 × 3,600,000 = 9,000,000
                // ms; an unparsable string leaves 0.
                timeZoneOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException ignored) {
            }
        }
        // The device's current offset (including DST) takes precedence over the forecast's offset
        int offset = java.util.TimeZone.getDefault().getRawOffset();
        // Example: a device at UTC+1 during summer time gets 3,600,000 raw plus 3,600,000 DST
        // savings, so offset is 7,200,000 ms.
        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
            offset += TimeZone.getDefault().getDSTSavings();
        }
        // Whichever branch runs, timeZoneOffset ends equal to the device offset, so the parsed
        // forecast offset never reaches the adapters.
        if (timeZoneOffset != offset) {
            timeZoneOffset = offset;
        }
    }

    /**
     * ACTION_TIME_TICK fires once a minute and is delivered only to receivers registered at
     * runtime, which is why the constructor registers this one.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    public void unregisterTimeReceiver() {
        // Unregistering a receiver that is not registered, for example on a second call, throws;
        // the catch only logs it.
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public int getCount() {
        // Fixed at two pages: 0 is the home page and 1 is the details page.
        return 2;
    }

    /**
     * These listener callbacks do nothing here; only the clock is refreshed, through updateTime.
     */
    @Override
    public void onScreenOn() {

    }

    @Override
    public void onScreenOff() {

    }

    @Override
    public void onWeatherUpdate() {

    }

    @Override
    public void onItemTouch(View view, int position) {
        // The hour adapters receive this adapter as their touch listener, so touching an hour item
        // stops the pager from taking the gesture as a page swipe.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Returned unchanged, and never added, for any position other than 0 or 1, which getCount
        // never asks for.
        View view = new View(context);
        switch (position) {
            case 0: {
                // Position 0 inflates the banner layout but fills it through bindHomePage, so that
                // layout must contain the home page's view ids.
                view = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                assert view != null;
                // The explicit index keeps page 0 before page 1 among the pager's children.
                collection.addView(view, 0);
                // A new holder per page means no two pages share view references or a settings
                // dialog.
                bindHomePage(view, new LockScreenViews());
                break;
            }
            case 1: {
                view = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                assert view != null;
                collection.addView(view, 1);
                bindDetailsPage(view, new LockScreenViews());
                break;
            }
        }
        return view;
    }

    /**
     * Fills page 1. Unlike bindHomePage it catches nothing, so a missing view id or empty forecast
     * list throws out of instantiateItem.
     */
    private void bindDetailsPage(View view, LockScreenViews views) {
        // Both flags are stored as strings; anything other than "true", ignoring case, including a
        // missing value, reads as false.
        boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey(
                "KEY_FAHRENHEIT_TEMPERATURE", context));
        boolean is12HTimeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey(
                "KEY_FORMAT_TIME_12H", context));
        if (weatherEntity != null) {
            views.bannerAdLayout = view.findViewById(R.id.ll_ads_banner_lock_screen);
            views.topAdLayout = view.findViewById(R.id.ll_native_adview_lock_top);
            views.bottomAdLayout = view.findViewById(R.id.ll_native_adview_lock_botton);
            // The banner view is one static instance shared through WeatherConfig; AdHelper places
            // it into this page's layout, and BannerAdListener controls its visibility.
            AdHelper.showBannerAd(views.bannerAdLayout, WeatherConfig.bannerAdView);
            // The shared banner may not exist yet, so the click listener is attached only when it
            // does.
            if (WeatherConfig.bannerAdView != null) {
                WeatherConfig.bannerAdView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickHandler.onToggleClick(v, true);
                    }
                });
            }
            views.detailsTemperatureText = view.findViewById(R.id.tv_temperature_lock_details);
            views.detailsTempUnitText = view.findViewById(R.id.tv_type_temperature_details);
            views.detailsMaxText = view.findViewById(R.id.tv_temperature_max_lock_details);
            views.detailsMinText = view.findViewById(R.id.tv_temperature_min_lock_details);
            views.detailsWindText = view.findViewById(R.id.tv_wind_details);
            views.detailsWindSpeedText = view.findViewById(R.id.tv_wind_speed_details);
            views.detailsSummaryText = view.findViewById(R.id.tv_summary_details);
            views.precipTypeImage = view.findViewById(R.id.iv_precip_type_lock_details);
            views.detailsDayRecycler = view.findViewById(R.id.rv_day_lock_details);
            views.detailsHourRecycler = view.findViewById(R.id.rv_hour_lock_details);
            views.nameText = view.findViewById(R.id.tv_name_lock);
            views.humidityText = view.findViewById(R.id.tvHumidityLock);
            views.precipitationText = view.findViewById(R.id.tvPrecipitationLock);
            views.detailsWindChillText = view.findViewById(R.id.tvWindChillLock);
            views.sunriseText = view.findViewById(R.id.tvSunriseLock);
            views.dewPointText = view.findViewById(R.id.tvDewPointLock);
            views.cloudCoverText = view.findViewById(R.id.tvCloudCoverLock);
            views.pressureText = view.findViewById(R.id.tvPressureLock);
            views.sunsetText = view.findViewById(R.id.tvSunsetLock);
            views.weatherImage = view.findViewById(R.id.iv_weather_details_lock);
            views.shareImage = view.findViewById(R.id.iv_share_details_lock);
            views.rateImage = view.findViewById(R.id.iv_rate_details_lock);


            Currently currently = weatherEntity.getCurrently();
            ArrayList<DataDay> days = weatherEntity.getDaily().getData();
            ArrayList<DataHour> hours = weatherEntity.getHourly().getData();
            // The first daily entry is treated as today for min, max, sunrise and sunset; the
            // daily list must have at least one entry.
            DataDay today = weatherEntity.getDaily().getData().get(0);
            String timezone = weatherEntity.getTimezone();

            views.nameText.setText(locationName);
            views.nameText.setSelected(true);
            views.shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickHandler.onToggleClick(view, true);
                }
            });
            views.rateImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickHandler.onToggleClick(view, true);
                }
            });
            // Cloud cover and humidity are fractions: 0.37 becomes round(37.0) = 37, shown as "37
            // %".
            views.cloudCoverText.setText(Math.round(currently.getCloudCover() * 100) + " %");
            views.precipTypeImage.setImageResource(LockScreenPermissions.getIconResource(currently.getIcon()));
            views.weatherImage.setImageResource(LockScreenPermissions.getIconResource(currently.getIcon()));
            views.humidityText.setText(Math.round(currently.getHumidity() * 100) + " %");

            // Default 1 (hPa, the value rounded); 0 is mmHg, 2 is atm, and any other stored value
            // falls through to mbar.
            int pressurePref = PreferenceHelper.getIntSPR("key_pressure_unit", context, 1);
            if (pressurePref == 0) {
                views.pressureText.setText(LockScreenPermissions.toMmHg(currently.getPressure()) + " " + context.getString(R.string.mmhg_str));
            } else if (pressurePref == 1) {
                views.pressureText.setText(Math.round(currently.getPressure()) + " " + context.getString(R.string.hpa_str));
            } else if (pressurePref == 2) {
                views.pressureText.setText(LockScreenPermissions.toAtmosphere(currently.getPressure()) + " " + context.getString(R.string.atm_str));
            } else {
                views.pressureText.setText(LockScreenPermissions.toMillibar(currently.getPressure()) + " " + context.getString(R.string.mbar_str));
            }
            views.dewPointText.setText(Math.round(currently.getDewPoint()) + "");
            views.detailsSummaryText.setText(LockScreenPermissions.translateSummary(currently.getSummary(), context));
            views.detailsWindText.setText(LockScreenPermissions.windDirection(currently.getWindBearing(), context));
            // Times are in seconds and are multiplied by 1000 to get milliseconds, then shifted by
            // timeZoneOffset: "HH:mm" gives 18:05, "hh:mm a" gives 06:05 PM.
            if (!is12HTimeFormat) {
                views.sunriseText.setText(DateUtils.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeZoneOffset, "HH:mm"));
                views.sunsetText.setText(DateUtils.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeZoneOffset, "HH:mm"));
            } else {
                views.sunriseText.setText(DateUtils.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeZoneOffset, "hh:mm a"));
                views.sunsetText.setText(DateUtils.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeZoneOffset, "hh:mm a"));
            }
            // Default 0 converts to km; 1 shows the raw value with the mi label, so the source is
            // in mph; any other value converts to m/s.
            int windSpeedPref = PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0);
            if (windSpeedPref == 0) {
                views.detailsWindSpeedText.setText(Math.round(LockScreenPermissions.mphToKmh(currently.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (windSpeedPref == 1) {
                views.detailsWindSpeedText.setText(Math.round(currently.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            } else {
                views.detailsWindSpeedText.setText(Math.round(LockScreenPermissions.mphToMetersPerSecond(currently.getWindSpeed())) + " " + context.getString(R.string.distance_mpers));
            }

            int precipitationIndex = PreferenceHelper.getIntSPR("key_precipitation_unit", context, 0);
            if (precipitationIndex == 0) {
                // Up to six decimals with trailing zeros dropped: 0.254 shows as "0.254", and 0
                // shows as "0".
                DecimalFormat numberFormat = new DecimalFormat("#.######");
                views.precipitationText.setText(numberFormat.format(LockScreenPermissions.inchesToMm(currently.getPrecipIntensity()))
                        + " " + context.getString(R.string.mm_str));
            } else {
                // Any index other than 0 shows the raw value with exactly four decimals, in the
                // default locale's separator, and no space before the unit.
                views.precipitationText.setText(String.format("%.4f", currently.getPrecipIntensity()) + context.getString(R.string.inch_str));
            }

            // Fahrenheit shows the raw values, so the source temperatures are Fahrenheit; the
            // Celsius branch converts each one.
            if (isFahrenheit) {
                views.detailsWindChillText.setText(Math.round(currently.getApparentTemperature()) + "");
                views.detailsTempUnitText.setText("f");
                views.detailsTemperatureText.setText(Math.round(currently.getTemperature()) + "");
                views.detailsMinText.setText(Math.round(today.getTemperatureMin()) + "");
                views.detailsMaxText.setText(Math.round(today.getTemperatureMax()) + "");
            } else {
                views.detailsWindChillText.setText(Math.round(LockScreenPermissions.fahrenheitToCelsius(currently.getApparentTemperature())) + "");
                views.detailsTempUnitText.setText("c");
                // Only Celsius values from 1 to 9 get a leading zero: 41 °F becomes 5 °C and shows
                // "05", while 0 and negatives are not padded. Both comparisons are always
                // evaluated because of the single &.
                if (Math.round(LockScreenPermissions.fahrenheitToCelsius(currently.getTemperature())) < 10
                        & Math.round(LockScreenPermissions.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                    views.detailsTemperatureText.setText("0" + Math.round(LockScreenPermissions.fahrenheitToCelsius(currently.getTemperature())));
                } else {
                    views.detailsTemperatureText.setText(Math.round(LockScreenPermissions.fahrenheitToCelsius(currently.getTemperature())) + "");
                }
                views.detailsMinText.setText(Math.round(LockScreenPermissions.fahrenheitToCelsius(today.getTemperatureMin())) + "");
                views.detailsMaxText.setText(Math.round(LockScreenPermissions.fahrenheitToCelsius(today.getTemperatureMax())) + "");
            }

            // The hour list gets the numeric offset and this adapter as its touch listener; the
            // day list below gets the forecast's time-zone string instead.
            HourForecastAdapter hourAdapter = new HourForecastAdapter(context, hours, timeZoneOffset, isFahrenheit, is12HTimeFormat, null, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            views.detailsHourRecycler.setLayoutManager(layoutManager);
            views.detailsHourRecycler.setItemAnimator(new DefaultItemAnimator());
            views.detailsHourRecycler.setAdapter(hourAdapter);
            // The adapter is attached with its data already in place; notifyDataSetChanged only
            // forces a full rebind.
            hourAdapter.notifyDataSetChanged();

            DayForecastAdapter dayAdapter = new DayForecastAdapter(context, days, timezone, isFahrenheit, null, null);
            LinearLayoutManager dayManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            views.detailsDayRecycler.setLayoutManager(dayManager);
            views.detailsDayRecycler.setItemAnimator(new DefaultItemAnimator());
            // With nested scrolling off, the day list does not pass nested scroll events to a
            // scrolling parent.
            views.detailsDayRecycler.setNestedScrollingEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The 600-pixel minimum height is set only on API 23 and above; older devices keep
                // the layout's height.
                views.detailsDayRecycler.setMinimumHeight(600);
            }
            views.detailsDayRecycler.setAdapter(dayAdapter);
            dayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills page 0. The controls are wired even without weather data; the weather fields are
     * filled only when weatherEntity is set.
     */
    private void bindHomePage(View view, final LockScreenViews views) {
        // Any exception in binding is swallowed, which leaves the page partly filled with no log.
        try {
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey(
                    "KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean is12HTimeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey(
                    "KEY_FORMAT_TIME_12H", context));
            views.leftNativeLayout = view.findViewById(R.id.ll_native_lock_left);
            views.summaryText = view.findViewById(R.id.tv_summary_lock);
            views.tempUnitText = view.findViewById(R.id.tv_type_temperate_lock);
            views.hourText = view.findViewById(R.id.tv_time_hour_lock);
            views.amPmText = view.findViewById(R.id.tv_type_time_lock_home);
            views.dayText = view.findViewById(R.id.tv_time_day_lock);
            views.temperatureText = view.findViewById(R.id.tv_temperature_lock);
            views.maxTempText = view.findViewById(R.id.tv_temperature_max_lock);
            views.minTempText = view.findViewById(R.id.tv_temperature_min_lock);
            views.windSpeedText = view.findViewById(R.id.tv_wind_speed);
            views.thumbnailImage = view.findViewById(R.id.iv_thumbnail_weather);
            views.hourRecycler = view.findViewById(R.id.rv_hour_weather);
            views.settingImage = view.findViewById(R.id.iv_setting_lock);
            views.cameraImage = view.findViewById(R.id.iv_camera_lock);
            views.addressText = view.findViewById(R.id.tv_address_lock);
            views.unlockBar = view.findViewById(R.id.iv_unlock);
            // Publishes the clock views to the fields read by updateTime.
            timeText = views.hourText;
            ampmText = views.amPmText;

            // reset runs before the listeners are attached, so the bar starts in its initial state
            // each time the page is built.
            views.unlockBar.reset();
            views.unlockBar.setOnUnlockListener(new UnlockBar.UnlockListener() {
                @Override
                public void onUnlock() {
                    if (actionHandler != null) {
                        actionHandler.dismiss();
                    }
                }
            });
            views.unlockBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the event for the bar's own handling after the parent
                    // is told not to intercept; actionHandler is not null-checked here as it is in
                    // onUnlock.
                    actionHandler.disallowParentIntercept();
                    return false;
                }
            });

            views.settingImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is reported first, and then the settings dialog for this page's
                    // holder opens.
                    clickHandler.onToggleClick(view, true);
                    showSettingsDialog(views, view);
                }
            });

            views.cameraImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickHandler.onToggleClick(view, true);
                }
            });

            if (weatherEntity != null) {
                Currently currently = weatherEntity.getCurrently();
                DataDay today = weatherEntity.getDaily().getData().get(0);
                views.unlockBar.setContentDescription("Gif");
                views.addressText.setText(locationName);
                views.dayText.setText(DateUtils.formatCurrentDateLocalized(context));


                views.summaryText.setText(LockScreenPermissions.translateSummary(currently.getSummary(), context));
                views.thumbnailImage.setImageResource(LockScreenPermissions.getIconResource(currently.getIcon()));
                // Fills the clock now instead of waiting up to a minute for the next tick.
                updateTime();

                int windSpeedPref = PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0);
                if (windSpeedPref == 0) {
                    // The km label is appended without a space, and the mi/h label is a literal
                    // rather than a string resource.
                    views.windSpeedText.setText(Math.round(LockScreenPermissions.mphToKmh(currently.getWindSpeed())) + context.getString(R.string.distance_km));
                } else if (windSpeedPref == 1) {
                    views.windSpeedText.setText(Math.round(currently.getWindSpeed()) + " mi/h");
                } else {
                    views.windSpeedText.setText(Math.round(LockScreenPermissions.mphToMetersPerSecond(currently.getWindSpeed())) + " " + context.getString(R.string.distance_mpers));
                }

                if (isFahrenheit) {
                    views.temperatureText.setText(Math.round(currently.getTemperature()) + "");
                    // The min and max strings are prefixed directly to the rounded number, with no
                    // separator added.
                    views.maxTempText.setText(context.getString(R.string.max_temperature) + Math.round(today.getTemperatureMax()));
                    views.minTempText.setText(context.getString(R.string.min_temperature) + Math.round(today.getTemperatureMin()));
                    views.tempUnitText.setText("f");
                } else {
                    views.tempUnitText.setText("c");
                    // Same leading-zero rule as on the details page, so 1 to 9 °C show as "01" to
                    // "09".
                    if (Math.round(LockScreenPermissions.fahrenheitToCelsius(currently.getTemperature())) < 10
                            & Math.round(LockScreenPermissions.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                        views.temperatureText.setText("0" + Math.round(LockScreenPermissions.fahrenheitToCelsius(currently.getTemperature())));
                    } else {
                        views.temperatureText.setText(Math.round(LockScreenPermissions.fahrenheitToCelsius(currently.getTemperature())) + "");
                    }
                    views.maxTempText.setText(context.getString(R.string.max_temperature)
                            + Math.round(LockScreenPermissions.fahrenheitToCelsius(today.getTemperatureMax())));
                    views.minTempText.setText(context.getString(R.string.min_temperature)
                            + Math.round(LockScreenPermissions.fahrenheitToCelsius(today.getTemperatureMin())));
                }

                ArrayList<DataHour> hours = weatherEntity.getHourly().getData();
                // The same hourly list and settings as the details page, in a separate adapter
                // instance.
                HourForecastAdapter adapter = new HourForecastAdapter(context, hours, timeZoneOffset, isFahrenheit, is12HTimeFormat, null, this);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                views.hourRecycler.setLayoutManager(layoutManager);
                views.hourRecycler.setItemAnimator(new DefaultItemAnimator());
                views.hourRecycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the settings dialog stored in the given holder, building it on first use. The switches
     * are reloaded from preferences on every show.
     */
    private void showSettingsDialog(final LockScreenViews views, View view) {
        // Built once per holder and reused afterwards, so later shows skip the window setup.
        if (views.settingsDialog == null) {
            views.settingsDialog = new Dialog(context);
            views.settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View container = inflater.inflate(R.layout.dialog_rename, null);
            // The no-title feature must be requested before setContentView adds content, or the
            // window rejects the request.
            views.settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // The context is a Service with no activity window, so the dialog uses a system alert
            // window type to be shown at all.
            views.settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            views.settingsDialog.setContentView(container);
            views.settingsDialog.setCancelable(true);
            LockScreenPermissions.setDialogSize(context, container, 90, -1);
        }

        final ToggleButton lockSwitch = views.settingsDialog.findViewById(R.id.tg_lock_screen_menu);
        final ToggleButton notificationSwitch = views.settingsDialog.findViewById(R.id.tg_notifi_screen_menu);
        final TextView doneTextView = views.settingsDialog.findViewById(R.id.tvDoneLock);

        // The daily flag is stored as a string, while the lock screen flag is stored as a boolean
        // preference.
        boolean isDaily = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context));
        notificationSwitch.setChecked(isDaily);

        boolean isServiceRunning = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
        lockSwitch.setChecked(isServiceRunning);

        // When notifications are off, the switch ignores taps; the check is repeated inside its
        // listener.
        if (notificationChecker.isNotificationEnabled()) {
            notificationSwitch.setClickable(true);
        } else {
            notificationSwitch.setClickable(false);
        }

        // On the first show, the listeners are attached only after the stored states are applied,
        // so loading them starts and schedules nothing. On later shows, the previous listeners are
        // still attached while setChecked runs.
        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The service is started or stopped before the preference is saved, so the flag
                // records the switch state, not whether the service call succeeded.
                if (isChecked) {
                    startLockService();
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
                } else {
                    stopLockService();
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                }
            }
        });

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Rechecked at change time: if notifications are disabled, neither the alarms nor
                // the preference change, and only a toast appears.
                if (notificationChecker.isNotificationEnabled()) {
                    if (isChecked) {
                        scheduleDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);
                    } else {
                        cancelDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", context);
                    }
                } else {
                    Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });
        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickHandler.onToggleClick(view, false);
                views.settingsDialog.dismiss();
                // After the dialog closes, an app-specific unlock action is broadcast to whatever
                // receiver listens for it.
                sendUnlockBroadcast();
            }
        });
        views.settingsDialog.show();
    }

    private void startLockService() {
        Intent intent = new Intent(context, ServiceLockScreen.class);
        // Starting an already running service only delivers another start command; stopService
        // does nothing if it is not running.
        context.startService(intent);
    }

    private void stopLockService() {
        Intent intent = new Intent(context, ServiceLockScreen.class);
        context.stopService(intent);
    }

    private void sendUnlockBroadcast() {
        Intent intent = new Intent("com.weather.forecast.mhdapps.meteo.unlock");
        context.sendBroadcast(intent);
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
        WeatherConfig.temperatureRefresher.unregister(this);
        WeatherConfig.unitRefresher.unregister(this);
        WeatherConfig.timeFormatRefresher.unregister(this);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }

    // Daily notifications at 06:00, 12:00 and 18:00
    private void scheduleDailyAlarms() {
        // The request codes 111, 112 and 113 make the three PendingIntents distinct, because the
        // intents are otherwise identical; cancelDailyAlarms must use the same codes.
        scheduleAlarm(111, 6, 0, 0);
        scheduleAlarm(112, 12, 0, 0);
        scheduleAlarm(113, 18, 0, 0);
    }

    /**
     * Registers one daily repeating alarm that starts AlarmService at the given local wall-clock
     * time.
     */
    private void scheduleAlarm(int id, int hour, int minute, int second) {
        Intent intent = new Intent(context, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT replaces any existing PendingIntent with the same code, so
        // scheduling again does not stack alarms.
        PendingIntent pendingIntent = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Only the hour, minute and second are replaced, so the milliseconds are kept. A trigger
        // already past today (at 14:00, the 06:00 and 12:00 ones) moves to tomorrow, as
        // AlarmManager would fire a past trigger immediately.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        if (cal.getTimeInMillis() < System.currentTimeMillis()) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        // RTC_WAKEUP follows wall-clock time and wakes the device. From API 19, repeating alarms
        // are inexact, so delivery can drift from the set hour.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private void cancelDailyAlarms() {
        Intent intent = new Intent(context, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Each cancel rebuilds the PendingIntent with the same intent and request code used when
        // scheduling, which is how AlarmManager matches the alarm.
        alarmManager.cancel(PendingIntent.getService(context, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(context, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(context, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    @Override
    public void updateTime() {
        // Both views stay null until a home page is bound; ticks before that do nothing.
        if (timeText != null && ampmText != null) {
            try {
                boolean is12HTimeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
                if (!is12HTimeFormat) {
                    timeText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    // In 24-hour mode the AM/PM view is cleared, so it does not keep a marker from
                    // an earlier 12-hour display.
                    ampmText.setText("");
                } else {
                    String time = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                    String ampm = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
                    timeText.setText(time);
                    ampmText.setText(ampm);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Has no methods; the adapter only keeps the reference passed to the constructor.
     */
    public interface LockScreenCallback {
    }

    /**
     * View references for one page. Each instantiateItem fills either the home group or the
     * details group, never both in the same instance.
     */
    private class LockScreenViews {

        LinearLayout topAdLayout;
        LinearLayout bottomAdLayout;
        LinearLayout bannerAdLayout;
        LinearLayout leftNativeLayout;
        TextView summaryText;
        TextView tempUnitText;
        TextView hourText;
        TextView amPmText;
        TextView dayText;
        TextView temperatureText;
        TextView maxTempText;
        TextView minTempText;
        TextView windSpeedText;
        ImageView thumbnailImage;
        RecyclerView hourRecycler;
        ImageView settingImage;
        ImageView cameraImage;
        UnlockBar unlockBar;
        TextView addressText;

        TextView detailsTemperatureText;
        TextView detailsTempUnitText;
        TextView detailsMaxText;
        TextView detailsMinText;
        TextView detailsWindText;
        TextView detailsWindSpeedText;
        TextView detailsSummaryText;
        ImageView precipTypeImage;
        RecyclerView detailsDayRecycler;
        RecyclerView detailsHourRecycler;

        TextView nameText;
        TextView humidityText;
        TextView precipitationText;
        TextView detailsWindChillText;
        TextView sunriseText;
        TextView dewPointText;
        TextView cloudCoverText;
        TextView pressureText;
        TextView sunsetText;
        ImageView weatherImage;
        ImageView shareImage;
        ImageView rateImage;
        /**
         * Created lazily by showSettingsDialog and kept so that later taps reuse the same dialog.
         */
        private Dialog settingsDialog;
    }
}
