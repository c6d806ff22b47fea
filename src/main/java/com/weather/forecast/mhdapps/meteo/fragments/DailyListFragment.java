/*
 * Shows one address's days as a list: it reads the "KEY_DAY" day list from its arguments and hands
 * it to a DayDetailsAdapter, together with the base class's timezone, offset and unit settings.
 */
package com.weather.forecast.mhdapps.meteo.fragments;

import android.widget.ListAdapter;

import com.weather.forecast.mhdapps.meteo.lockscreen.DayDetailsAdapter;
import com.weather.forecast.mhdapps.meteo.models.weather.DataDay;

import java.util.ArrayList;

/**
 * The daily list of one address ("KEY_DAY").
 */
public class DailyListFragment extends DetailListFragment {

    public DailyListFragment() {
        // Required empty public constructor
    }

    @Override
    protected ListAdapter createAdapter() {
        ArrayList<DataDay> dailyData = (ArrayList<DataDay>) getArguments().getSerializable("KEY_DAY");
        return new DayDetailsAdapter(getActivity(), dailyData, timezone, offsetMillis, isFahrenheit(), isKmDistance(), is12HourFormat());
    }
}
