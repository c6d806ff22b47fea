package com.weather.forecast.mhdapps.meteo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.weather.forecast.mhdapps.meteo.R;
import com.weather.forecast.mhdapps.meteo.util.AdHelper;
import com.weather.forecast.mhdapps.meteo.weather.WeatherConfig;

/**
 * A detail list of one address, opened from the home page with "KEY_TIMEZONE", "KEY_OFFSET" in ms
 * and "KEY_ADDRESS_NAME" beside its data. It takes over the home screen's toolbar and background;
 * MainActivity's back handling gives them back.
 */
public abstract class DetailListFragment extends BaseWeatherFragment {
    protected String timezone;
    protected int offsetMillis;
    private String addressName;
    private LinearLayout bannerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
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
        listView.setAdapter(createAdapter());
        refresh();
        return rootView;
    }

    protected abstract ListAdapter createAdapter();

    /**
     * Shows the bottom banner; MainActivity calls it again once that banner has loaded.
     */
    public void refresh() {
        AdHelper.showBannerAd(bannerLayout, WeatherConfig.bottomBannerAd);
    }
}
