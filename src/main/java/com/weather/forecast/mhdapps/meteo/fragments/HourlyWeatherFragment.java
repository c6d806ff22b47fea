/*
 * Shows the hour-by-hour forecast for one place and moment, passed in through the argument bundle
 * that newInstance builds. onCreate reads those arguments and creates the requester. onCreateView
 * inflates the layout, binds the views and calls loadWeather, which shows cached data or sends a
 * request whose reply arrives in onSuccess. showWeather fills a ListView with every hour and adds
 * a header holding a horizontal list and a line chart of the first 24 hours. The chart plots
 * temperatures shifted so that the lowest hour sits at zero, and a map for each data set turns the
 * shifted values back into real degrees for the labels.
 */
package com.weather.forecast.mhdapps.meteo.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.database.ApplicationModules;
import com.weather.forecast.mhdapps.meteo.lockscreen.HourForecastAdapter;
import com.weather.forecast.mhdapps.meteo.lockscreen.HourlyListAdapter;
import com.weather.forecast.mhdapps.meteo.models.weather.DataHour;
import com.weather.forecast.mhdapps.meteo.models.weather.WeatherEntity;
import com.weather.forecast.mhdapps.meteo.network.RequestType;
import com.weather.forecast.mhdapps.meteo.network.WeatherRequester;
import com.weather.forecast.mhdapps.meteo.util.AdHelper;
import com.weather.forecast.mhdapps.meteo.util.DateUtils;
import com.weather.forecast.mhdapps.meteo.util.LockScreenPermissions;
import com.weather.forecast.mhdapps.meteo.weather.WeatherConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HourlyWeatherFragment extends BaseWeatherFragment {
    private View progressBar;
    private View rootView;

    private ListView listView;
    private Toolbar toolbar;
    private LinearLayout bannerLayout;
    private TextView addressText, timeText;
    private double latitude;
    private double longitude;
    /**
     * Backing list of the list adapter. setHourlyData refills it in place, so the list keeps the
     * same object.
     */
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    /**
     * Holds the hour list exactly as last received; showWeather replaces the reference and does
     * not copy into it.
     */
    private ArrayList<DataHour> hourlySourceData = new ArrayList<>();
    private HourlyListAdapter hourlyListAdapter;
    /**
     * UTC offset of the location in milliseconds, parsed in showWeather. It stays 0, or keeps its
     * previous value, when the offset text is not a number.
     */
    private int offsetMillis = 0;
    /**
     * Requested moment in seconds. It is the cache key in loadWeather, it is sent with the
     * request, and it is multiplied by 1000 for the header date.
     */
    private long time;
    private String addressName;
    private String timeZone;
    private boolean timeHeaderSet = false;
    private WeatherRequester weatherRequest;

    public HourlyWeatherFragment() {
        // Required empty public constructor
    }

    /**
     * Packs each parameter into the argument bundle under the keys that onCreate reads back, so
     * the keys must match on both sides.
     */
    public static HourlyWeatherFragment newInstance(String address_name, String timeZone, double latitude, double longitude, long time) {
        Bundle args = new Bundle();
        DebugLog.loge("address_name: " + address_name);
        args.putString("address_name", address_name);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);
        HourlyWeatherFragment fragment = new HourlyWeatherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without an "address_name" key nothing is read and no requester is created. onCreateView
        // then falls back to the superclass, so loadWeather never runs with a null requester.
        if (bundle != null && bundle.containsKey("address_name")) {

            addressName = bundle.getString("address_name");
            timeZone = bundle.getString("timeZone");
            latitude = bundle.getDouble("latitude");
            longitude = bundle.getDouble("longitude");
            time = bundle.getLong("time");
            // Created with this fragment as its callback, so replies land in onSuccess and
            // onFailure below.
            weatherRequest = new WeatherRequester(this);
            DebugLog.loge("address_name: " + addressName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (addressName != null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
            // Views must be bound before loadWeather, because a cache hit calls showWeather
            // straight away.
            initViews();

            loadWeather();
            return rootView;
        } else {
            // Fragment's default implementation returns no view, so the fragment shows nothing
            // when its arguments were missing.
            return super.onCreateView(inflater, container, savedInstanceState);
        }

    }

    /**
     * Needs rootView to be inflated already. The toolbar becomes the action bar of the object that
     * getContext() returns, and that object must be an AppCompatActivity here or the casts below
     * throw.
     */
    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressText = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeText = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        listView = (ListView) rootView.findViewById(R.id.lvHour);
        bannerLayout = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        setBannerAd();
        progressBar.setVisibility(View.VISIBLE);
        addressText.setText(addressName);
        timeText.setText(getContext().getString(R.string.title_hourly_weather));
        // A new view gets its date from the next shown result.
        timeHeaderSet = false;
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    public void loadWeather() {
        // Cached data for this moment takes priority: it is shown at once and no request is sent.
        WeatherEntity weatherEntity = ApplicationModules.getInstance().getHourlyWeatherData(getContext(), time);

        if (weatherEntity != null) {
            progressBar.setVisibility(View.GONE);
            showWeather(weatherEntity);
            return;
        }
        // Without a connection the spinner is hidden and a toast is shown. The view keeps only its
        // address and title texts.
        if (!UtilsLib.isNetworkConnect(getContext())) {
            UtilsLib.showToast(getContext(),getContext().getString(R.string.network_not_found));
            progressBar.setVisibility(View.GONE);
            return;
        }


        // The reply comes back later through onSuccess or onFailure, and both of them hide the
        // spinner.
        weatherRequest.requestWeatherHourly(latitude, longitude, time);

    }

    public void setBannerAd() {
        // Puts the shared banner view from WeatherConfig into this fragment's bottom container.
        AdHelper.showBannerAd(bannerLayout, WeatherConfig.bannerAdView);
    }

    /**
     * A null list leaves the previous hours in place. Otherwise the contents are replaced inside
     * the same list object.
     */
    private void setHourlyData(List<DataHour> data) {
        if (data != null) {
            hourlyData.clear();
            hourlyData.addAll(data);
        }
    }

    public void showWeather(WeatherEntity weatherEntity) {
        if (weatherEntity != null) {

            try {
                // The offset is text holding hours, possibly fractional: "5.5" becomes 5.5 × 60 ×
                // 60 × 1000 = 19,800,000 ms.
                float offsetHours = Float.parseFloat(weatherEntity.getOffset());
                offsetMillis = ((int) (offsetHours * 60 * 60 * 1000));
            } catch (NumberFormatException e) {
            }
            // The header date comes from the first result shown in this view; later results keep it.
            if (!timeHeaderSet) {
                // The stored time is in seconds, so it is multiplied by 1000 and formatted
                // together with the location's offset.
                timeText.setText(DateUtils.formatLongDate(time * 1000, offsetMillis, getContext()));
                timeHeaderSet = true;
            }
            // hourlySourceData points at the response's own list, while hourlyData receives a copy
            // of its contents.
            hourlySourceData = weatherEntity.getHourly().getData();

            setHourlyData(weatherEntity.getHourly().getData());
            timeZone = weatherEntity.getTimezone();
            // A new adapter is built on each call, using the temperature, distance and time-format
            // preferences as they stand now.
            hourlyListAdapter = new HourlyListAdapter(getActivity(), hourlyData, weatherEntity.getTimezone(), offsetMillis, isFahrenheit(), isKmDistance(), is12HourFormat());

            listView.setAdapter(hourlyListAdapter);


            View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_line_chart_hourly, null, false);
            // The header is inflated from its own layout, and its horizontal list and chart are
            // found inside it, not in the fragment layout.
            listView.addHeaderView(headerView);

            RecyclerView rvHour = (RecyclerView) headerView.findViewById(R.id.rvHour);
            LineChart chartHour = (LineChart) headerView.findViewById(R.id.chart_hour);
            LinearLayout llContainLineChartHour = (LinearLayout) headerView.findViewById(R.id.chart_hour_wrapper);

            ArrayList<DataHour> dataHours = new ArrayList<>();
            // Only the first 24 hours feed the header: 48 hours give 24 entries, and 10 hours give
            // 10.
            for (int i = 0; i < Math.min(24, hourlyData.size()); i++) {
                dataHours.add(hourlyData.get(i));
            }
            setupHourlyViews(getActivity(), chartHour, llContainLineChartHour, rvHour, dataHours, offsetMillis, isFahrenheit(), is12HourFormat());
            hourlyListAdapter.notifyDataSetChanged();
            // An empty hour list hides the list and switches the home background in MainActivity.
            if (hourlyData.size() == 0) {
                listView.setVisibility(View.GONE);
                mainActivity.setHomeBackgroundResId(R.drawable.bg_search_location);
            } else {
                listView.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onSuccess(RequestType type, String response, String requestAddress) {
        super.onSuccess(type, response, requestAddress);
        progressBar.setVisibility(View.GONE);
        // Other request types only hide the spinner.
        if (type.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            // Marks the requester as no longer requesting before parsing, so the flag is cleared
            // even when parsing yields nothing.
            weatherRequest.setRequesting(false);

            WeatherEntity weatherEntity = LockScreenPermissions.parseWeather(response);

            if (weatherEntity != null) {

                try {
                    // A result without a current block is neither shown nor cached. Any exception
                    // is logged and swallowed, and if showing throws, saving is skipped.
                    if (weatherEntity.getCurrently() != null) {
                        showWeather(weatherEntity);
                        // Saved only after it is shown. The cache entry is keyed by the request
                        // tag that arrives as requestAddress.
                        ApplicationModules.getInstance().saveHourlyWeatherData(getContext(), requestAddress, weatherEntity);

                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }

    }

    @Override
    public void onFailure(RequestType type, int code, String reason) {
        super.onFailure(type, code, reason);
        // A failure only hides the spinner; nothing is shown or cached.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Setup Hourly views
     */
    private void setupHourlyViews(Activity context, LineChart chart, final LinearLayout chartLinearLayout, final RecyclerView hourForecast,
                                  final ArrayList<DataHour> hourData, int offset, boolean isFahrenheit, boolean is12HourFormat) {
        // Both parts get the same slice of hours, so list item i and chart point i describe the
        // same hour.
        setupHourList(context, hourForecast, hourData, offset, isFahrenheit, is12HourFormat);
        setupChart(context, chart, hourForecast, chartLinearLayout, hourData, isFahrenheit);
    }

    /**
     * Setup hourly List
     */
    private void setupHourList(Context context, RecyclerView hourForecast, ArrayList<DataHour> hourData, int offset, boolean isFahrenheit, boolean is12HourFormat) {
        // Stored in hourChartAdapter, so each call replaces the previous reference to a header
        // adapter.
        hourChartAdapter = new HourForecastAdapter(
                context, hourData, offset, isFahrenheit, is12HourFormat, null, null, true);
        // A horizontal layout lets the hours scroll sideways under the chart.
        hourForecast.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        hourForecast.setItemAnimator(new DefaultItemAnimator());
        hourForecast.setAdapter(hourChartAdapter);
        hourChartAdapter.notifyDataSetChanged();
    }

    /**
     * Setup Hourly chart
     */

    private void setupChart(Activity context, LineChart chart,
                            final RecyclerView hourForecast, final LinearLayout chartLayout, ArrayList<DataHour> hourData, final boolean isFahrenheit) {

        // temps holds each hour rounded to whole degrees. Each slot of minTemps gets the lowest of
        // those values, which gives a flat baseline: temps 18, 21, 24 give minTemps 18, 18, 18.
        float[] minTemps = new float[hourData.size()];
        final float[] temps = new float[hourData.size()];

        // In Fahrenheit mode the stored values are used as they are. Otherwise each value goes
        // through fahrenheitToCelsius first, so the stored hourly temperatures are treated as
        // Fahrenheit, and rounding happens after the conversion.
        if (isFahrenheit) {
            for (int i = 0; i < hourData.size(); i++) {
                temps[i] = Math.round(hourData.get(i).getTemperature());
            }
            for (int i = 0; i < temps.length; i++) {
                minTemps[i] = minOf(temps);
            }
        } else {
            for (int i = 0; i < hourData.size(); i++) {
                temps[i] = Math.round(LockScreenPermissions.fahrenheitToCelsius(hourData.get(i).getTemperature()));
            }
            for (int i = 0; i < temps.length; i++) {
                minTemps[i] = minOf(temps);
            }
        }
        configureChart(context, chart, hourForecast, chartLayout, temps, minTemps);
        chart.setVisibility(View.VISIBLE);
    }

    private void configureChart(final Activity context, final LineChart psChart,
                                final RecyclerView hourForecast, final LinearLayout chartLayout, final float[] temps, final float[] minTemps) {
        psChart.getDescription().setEnabled(false);
        psChart.setTouchEnabled(true);

        psChart.setDragDecelerationFrictionCoef(0.9f);

        // enable scaling and dragging
        psChart.setDragEnabled(true);
        psChart.setScaleEnabled(true);
        psChart.setDrawGridBackground(false);
        psChart.setHighlightPerDragEnabled(true);

        psChart.setPinchZoom(true);

        // get the legend
        Legend legend = psChart.getLegend();

        // modify the legend ...
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTextSize(11f);
        legend.setTextColor(Color.WHITE);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setEnabled(false);

        XAxis xAxis = psChart.getXAxis();
        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setEnabled(false);

        YAxis leftAxis = psChart.getAxisLeft();
        leftAxis.setTextColor(ColorTemplate.getHoloBlue());

        // The axis bounds use the same shift as buildChartData, subtracting the lowest temperature
        // m. With temps 18, 21, 24 the curve becomes 0, 3, 6 and the baseline 0, so the axis spans
        // -1 to 7, a margin of one unit on each side.
        leftAxis.setAxisMaximum(maxOf(subtractFrom(temps, maxOf(minTemps))) + 1f);
        leftAxis.setAxisMinimum(minOf(subtractFrom(minTemps, maxOf(minTemps))) - 1f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setGranularityEnabled(true);
        // The axis is hidden, but its bounds still set the range both data sets are plotted in.
        leftAxis.setEnabled(false);

        YAxis rightAxis = psChart.getAxisRight();
        rightAxis.setTextColor(Color.RED);
        // These fixed bounds sit on the hidden right axis. Both data sets depend on the left axis,
        // so they do not affect plotting.
        rightAxis.setAxisMaximum(50f);
        rightAxis.setAxisMinimum(-10f);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setGranularityEnabled(false);
        rightAxis.setEnabled(false);

        View view = inflateView(context, R.layout.item_hour_view);

        // Stays 0 if the dimension lookup throws, and the padding then uses plain half widths.
        int hourItemMargin = 0;
        try {
            hourItemMargin = (int) context.getResources().getDimension(R.dimen._13sdp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The left padding is half the width of one hour item minus the margin, and the right
        // padding is half an item width. This lines the chart's ends up near the centres of the
        // first and last list items.
        chartLayout.setPadding(measureWidth(view) / 2 - hourItemMargin, 0,
                measureWidth(view) / 2, 0);
        // The natural width of the whole hour list minus one item width. The chart's minimum width
        // adds two margins to it.
        final int minSize = (measureWidth(hourForecast) - measureWidth(view));
        psChart.setMinimumWidth((hourItemMargin * 2) + minSize);
        try {
            psChart.setMinimumHeight((int) context.getResources().getDimension(R.dimen._60sdp));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // These later settings override the earlier ones: pinch zoom, double-tap zoom and scaling
        // on both axes all end up disabled.
        psChart.setDrawBorders(false);
        psChart.setPinchZoom(false);
        psChart.setDoubleTapToZoomEnabled(false);
        psChart.setScaleEnabled(true);
        psChart.setScaleYEnabled(false);
        psChart.setScaleXEnabled(false);

        psChart.invalidate();

        // Data is attached last, after every axis and size setting.
        updateChartData(context, psChart, temps, minTemps);
    }

    /**
     * Get maximum item of float array
     */
    private float maxOf(float[] array) {
        // An empty array, from a response without hours, gives 0, as in minOf.
        float max = array.length == 0 ? 0 : array[0];
        for (int i = 0; i < array.length; i++) {
            if (array[i] >= max) {
                max = array[i];
            }
        }
        return max;
    }

    /**
     * Get minimum item of float array
     */
    private float minOf(float[] array) {
        float min = array.length == 0 ? 0 : array[0];
        for (int i = 0; i < array.length; i++) {
            if (array[i] <= min) {
                min = array[i];
            }
        }
        return min;
    }

    /**
     * Subtract a value from each item of a list
     */
    private float[] subtractFrom(float[] values, float value) {
        // Returns a new array and leaves the input unchanged, so temps and minTemps still hold
        // real degrees for the label maps.
        float[] result = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i] - value;
        }
        return result;
    }

    /**
     * Update data for HOural chart
     */
    private void updateChartData(Context context, LineChart chart, float[] temps, float[] minTemps) {
        // Must run before the lines below, because a chart without data has no data object to read
        // until buildChartData sets one.
        buildChartData(context, chart, temps, minTemps);
        // Turns off highlighting for the whole chart data.
        chart.getData().setHighlightEnabled(false);
        for (ILineDataSet set : chart.getData().getDataSets()) {
            LineDataSet dataSet = (LineDataSet) set;
            // Draws straight segments between points, with the area under each line filled.
            dataSet.setMode(LineDataSet.Mode.LINEAR);
            dataSet.setDrawFilled(true);
        }
    }

    private HourForecastAdapter hourChartAdapter;

    private void buildChartData(Context context, LineChart chart, float[] temps, float[] minTemps) {

        ArrayList<Entry> yVals1 = new ArrayList<>();

        // Both series are shifted by the same amount, the lowest temperature. vals1 is therefore
        // all zeros, and vals2 is each hour's rise above the low: temps 18, 21, 24 give 0, 3, 6.
        final float[] vals1 = subtractFrom(minTemps, maxOf(minTemps));
        final float[] vals2 = subtractFrom(temps, maxOf(minTemps));

        // shifted chart values mapped back to the real temperatures for the labels
        final Map<Float, Float>[] valueMap1 = new Map[]{new HashMap()};
        final Map<Float, Float>[] valueMap2 = new Map[]{new HashMap()};

        for (int i = 0; i < vals1.length; i++) {
            // The keys are shifted floats, so hours with equal temperatures share one key. Because
            // the shift is constant, they map to the same real value. Every baseline key is 0 and
            // maps to the low, so each baseline label reads, for example, 18°.
            valueMap1[0].put(vals1[i], minTemps[i]);
            yVals1.add(new Entry(i, vals1[i]));
        }

        ArrayList<Entry> yVals2 = new ArrayList<>();

        for (int i = 0; i < vals2.length; i++) {
            valueMap2[0].put(vals2[i], temps[i]);
            yVals2.add(new Entry(i, vals2[i]));
        }

        // create a dataset and give it a type
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) chart.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) chart.getData().getDataSetByIndex(1);
            set1.setValues(yVals1);
            set2.setValues(yVals2);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            LineDataSet set1 = new LineDataSet(yVals1, "DataSet 1");
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor(ColorTemplate.getHoloBlue());
            set1.setCircleColor(Color.WHITE);
            set1.setLineWidth(1f);
            set1.setCircleRadius(3f);
            set1.setFillAlpha(65);
            set1.setFillColor(ColorTemplate.getHoloBlue());
            set1.setHighLightColor(Color.rgb(244, 117, 117));
            set1.setDrawCircleHole(false);
            // The baseline draws no point markers, only its line and fill.
            set1.setDrawCircles(false);
            set1.setDrawHorizontalHighlightIndicator(false);
            set1.setDrawVerticalHighlightIndicator(false);
            set1.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value,
                                   Entry entry, int dataSetIndex,
                                   ViewPortHandler viewPortHandler) {

                    String valueText = "";
                    try {
                        // A value with no map entry makes get return null and intValue throw; the
                        // catch turns that into an empty label. intValue truncates, but the mapped
                        // values are already whole numbers from rounding.
                        valueText = valueMap1[0].get(value).intValue() + "\u00B0";
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    return valueText;
                }
            });


            LineDataSet set2 = new LineDataSet(yVals2, "DataSet 2");
            set2.setAxisDependency(YAxis.AxisDependency.LEFT);
            set2.setColor(Color.YELLOW);
            set2.setCircleColor(Color.WHITE);
            set2.setLineWidth(0.5f);
            set2.setCircleRadius(3f);
            set2.setFillAlpha(65);
            set2.setFillColor(ColorTemplate.getHoloBlue());
            set2.setDrawCircleHole(false);
            set2.setHighLightColor(Color.rgb(244, 117, 117));
            set2.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value,
                                   Entry entry, int dataSetIndex,
                                   ViewPortHandler viewPortHandler) {

                    String valueText = "";
                    try {
                        // Same lookup as the baseline formatter, reading the hourly map instead,
                        // so each point is labelled with its real rounded temperature.
                        valueText = valueMap2[0].get(value).intValue() + "\u00B0";
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    return valueText;
                }
            });


            // set1, the flat baseline, is index 0 and set2, the hourly curve, is index 1, which
            // matches what the in-place update branch reads.
            LineData hourItemData = new LineData(set1, set2);
            hourItemData.setValueTextColor(Color.WHITE);
            // The value labels use 6 dp, converted to pixels for this context.
            hourItemData.setValueTextSize(UtilsLib.convertDPtoPixel(context, 6));

            // add data

            chart.setData(hourItemData);

        }
    }

    /**
     * Inflate a view
     */
    private View inflateView(Context context, int id) {
        // Inflated without a parent, so layout parameters from the root are not applied. The view
        // is used only to measure the width of one hour item.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(id, null);
    }


    /**
     * Measure a view width
     */
    private int measureWidth(View view) {
        // unspecified measure specs: the view takes its natural size
        view.measure(0, 0);
        return view.getMeasuredWidth();
    }

}
