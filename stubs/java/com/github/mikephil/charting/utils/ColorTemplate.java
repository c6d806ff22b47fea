// Stand-in for MPAndroidChart's ColorTemplate: the holo blue colour.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    /** getHoloBlue */
    public static int a() {
        return Color.rgb(51, 181, 229);
    }
}
