package com.weather.forecast.mhdapps.meteo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.lockscreen.DayDetailsAdapter;
import com.weather.forecast.mhdapps.meteo.models.weather.DataDay;
import com.weather.forecast.mhdapps.meteo.util.AdHelper;
import com.weather.forecast.mhdapps.meteo.weather.WeatherConfig;

import java.util.ArrayList;

/**
 * The daily list of one address, opened from the home page ("KEY_DAY", "KEY_TIMEZONE",
 * "KEY_OFFSET" in ms, "KEY_ADDRESS_NAME"). It takes over the home screen's toolbar and background;
 * MainActivity's back handling gives them back.
 */
public class DailyListFragment extends BaseWeatherFragment {
    private ArrayList<DataDay> dailyData;
    private String timezone;
    private int offsetMillis;
    private String addressName;
    private LinearLayout bannerLayout;

    public DailyListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        dailyData = (ArrayList<DataDay>) bundle.getSerializable("KEY_DAY");
        timezone = bundle.getString("KEY_TIMEZONE");
        offsetMillis = bundle.getInt("KEY_OFFSET");
        addressName = bundle.getString("KEY_ADDRESS_NAME");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_details, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.lvDetails);
        bannerLayout = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);

        mainActivity.showHomeBackground(R.drawable.bg_search_location);
        mainActivity.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
        mainActivity.setTitleText(addressName);
        mainActivity.setLocationLayoutEnabled(true);

        // Unit settings are read from preferences at the moment the adapter is built.
        listView.setAdapter(new DayDetailsAdapter(getActivity(), dailyData, timezone, offsetMillis, isFahrenheit(), isKmDistance(), is12HourFormat()));
        refresh();
        return rootView;
    }

    /**
     * Shows the bottom banner; MainActivity calls it again once that banner has loaded.
     */
    public void refresh() {
        AdHelper.showBannerAd(bannerLayout, WeatherConfig.bottomBannerAd);
    }
}
