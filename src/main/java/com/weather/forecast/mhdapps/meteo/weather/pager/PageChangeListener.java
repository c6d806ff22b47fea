package com.weather.forecast.mhdapps.meteo.weather.pager;

import android.support.v4.view.ViewPager;

import com.weather.forecast.mhdapps.meteo.custom.CustomViewPager;
import com.weather.forecast.mhdapps.meteo.lockscreen.AddressPagerAdapter;
import com.weather.forecast.mhdapps.meteo.models.location.Address;

import java.util.ArrayList;

/**
 * Loads the page the pager settles on. Pager positions 1 to the list size are the addresses; the
 * pager is moved off any other position to the first address.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {

    private CustomViewPager viewPager;
    private AddressPagerAdapter adapter;
    private ArrayList<Address> addresses;

    public PageChangeListener(CustomViewPager viewPager, AddressPagerAdapter adapter, ArrayList<Address> addresses) {
        this.viewPager = viewPager;
        this.adapter = adapter;
        this.addresses = addresses;
    }

    private boolean isEntry(int position) {
        return position >= 1 && position <= addresses.size();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Also reached when the pager is laid out or its data changes while resting on a position.
        if (positionOffset == 0 && !isEntry(position) && !addresses.isEmpty()) {
            viewPager.setCurrentItem(1, false);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (isEntry(position)) {
            adapter.selectPage(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
