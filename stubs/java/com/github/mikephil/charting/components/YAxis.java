// Stand-in for MPAndroidChart's YAxis: keeps its settings (the axis is not drawn; the chart scales
// to its data).
package com.github.mikephil.charting.components;

public class YAxis {

    public enum AxisDependency {
        LEFT
    }

    private int textColor;
    private float axisMaximum;
    private float axisMinimum;
    private boolean drawGridLines;
    private boolean drawAxisLine;
    private boolean granularityEnabled;
    private boolean enabled;
    private boolean drawZeroLine;

    /** setTextColor */
    public void b(int color) {
        textColor = color;
    }

    /** setAxisMaximum */
    public void b(float max) {
        axisMaximum = max;
    }

    /** setAxisMinimum */
    public void a(float min) {
        axisMinimum = min;
    }

    /** setDrawGridLines */
    public void a(boolean enabled) {
        drawGridLines = enabled;
    }

    /** setDrawAxisLine */
    public void b(boolean enabled) {
        drawAxisLine = enabled;
    }

    /** setGranularityEnabled */
    public void c(boolean enabled) {
        granularityEnabled = enabled;
    }

    /** setEnabled */
    public void d(boolean enabled) {
        this.enabled = enabled;
    }

    /** setDrawZeroLine */
    public void e(boolean enabled) {
        drawZeroLine = enabled;
    }
}
