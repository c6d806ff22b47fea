package com.weather.forecast.mhdapps.meteo.lockscreen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.weather.forecast.mhdapps.meteo.fragments.HomeWeatherFragment;
import com.weather.forecast.mhdapps.meteo.models.location.Address;

import java.util.ArrayList;

/**
 * One HomeWeatherFragment page per address: list index i is pager position i + 1, and position 0,
 * before the first address, shows the first address too. A page loads only when it is selected or
 * refreshed; if its view does not exist yet, it loads as soon as the pager has created it.
 */
public class AddressPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Address> addresses;
    private SparseArray<HomeWeatherFragment> pages = new SparseArray<>();
    private int pendingPosition = -1;

    public AddressPagerAdapter(FragmentManager fragmentManager, ArrayList<Address> addresses) {
        super(fragmentManager);
        this.addresses = addresses;
    }

    @Override
    public Fragment getItem(int position) {
        int index = getAddressIndex(position);
        // The first address is the one the lock screen shows, so only its weather is saved for it.
        return HomeWeatherFragment.newInstance(addresses.get(index), index == 0);
    }

    @Override
    public int getCount() {
        return addresses.size() + 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object page = super.instantiateItem(container, position);
        pages.put(position, (HomeWeatherFragment) page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pages.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if (pendingPosition >= 0) {
            selectPage(pendingPosition);
        }
    }

    public int getAddressIndex(int pagerPosition) {
        return pagerPosition > 0 ? pagerPosition - 1 : 0;
    }

    public void selectPage(int position) {
        HomeWeatherFragment page = pages.get(position);
        if (page != null && page.getView() != null && position < getCount()) {
            pendingPosition = -1;
            int index = getAddressIndex(position);
            page.setAddress(addresses.get(index), index == 0);
        } else {
            pendingPosition = position;
        }
    }

    public void refreshPage(int position) {
        selectPage(position);
    }
}
