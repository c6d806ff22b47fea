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

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }
}
