// Stand-in for MPAndroidChart's YAxis: keeps its settings (the axis is not drawn; the chart scales
// to its data).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT
    }

    private float axisMaximum;
    private float axisMinimum;
    private boolean granularityEnabled;
    private boolean drawZeroLine;

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }
}
