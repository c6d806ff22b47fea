/*
 * Shows one address's hours as a list: it reads the "KEY_HOURLY" hour list from its arguments and
 * hands it to a HourlyListAdapter, together with the base class's timezone, offset and unit
 * settings.
 */
package com.weather.forecast.mhdapps.meteo.fragments;

import android.widget.ListAdapter;

import com.weather.forecast.mhdapps.meteo.lockscreen.HourlyListAdapter;
import com.weather.forecast.mhdapps.meteo.models.weather.DataHour;

import java.util.ArrayList;

/**
 * The full hourly list of one address ("KEY_HOURLY").
 */
public class HourlyListFragment extends DetailListFragment {

    public HourlyListFragment() {
        // Required empty public constructor
    }

    @Override
    protected ListAdapter createAdapter() {
        ArrayList<DataHour> hourlyData = (ArrayList<DataHour>) getArguments().getSerializable("KEY_HOURLY");
        return new HourlyListAdapter(getActivity(), hourlyData, timezone, offsetMillis, isFahrenheit(), isKmDistance(), is12HourFormat());
    }
}
