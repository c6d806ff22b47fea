// Stand-in for MPAndroidChart's AxisBase: the settings both axes share (kept, not drawn).
package com.github.mikephil.charting.components;

public class AxisBase {
    private float textSize;
    private int textColor;
    private boolean drawGridLines;
    private boolean drawAxisLine;
    private boolean enabled;

    public void setTextSize(float size) {
        // Kept raw; the library clamps it to 6-24, then converts dp.
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
