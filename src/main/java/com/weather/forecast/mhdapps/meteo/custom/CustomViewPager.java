/*
 * A ViewPager subclass that adds no behaviour of its own: both constructors only pass their
 * arguments on, so it pages exactly as ViewPager does.
 */
package com.weather.forecast.mhdapps.meteo.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The home screen's pager of saved addresses.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
