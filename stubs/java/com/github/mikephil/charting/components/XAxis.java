// Stand-in for MPAndroidChart's XAxis: keeps its settings (the axis is not drawn).
package com.github.mikephil.charting.components;

public class XAxis {
    private float textSize;
    private int textColor;
    private boolean drawGridLines;
    private boolean drawAxisLine;
    private boolean enabled;

    /** setTextSize */
    public void e(float size) {
        textSize = size;
    }

    /** setTextColor */
    public void b(int color) {
        textColor = color;
    }

    /** setDrawGridLines */
    public void a(boolean enabled) {
        drawGridLines = enabled;
    }

    /** setDrawAxisLine */
    public void b(boolean enabled) {
        drawAxisLine = enabled;
    }

    /** setEnabled */
    public void d(boolean enabled) {
        this.enabled = enabled;
    }
}
