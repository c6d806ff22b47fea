// Stand-in for MPAndroidChart's Legend: keeps its settings (the legend is not drawn).
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendForm {
        /**
         * Only CIRCLE; the library also has SQUARE, LINE, NONE and more.
         */
        CIRCLE
    }

    public enum LegendHorizontalAlignment {
        LEFT
    }

    public enum LegendOrientation {
        HORIZONTAL
    }

    public enum LegendVerticalAlignment {
        BOTTOM
    }

    private LegendForm form;
    private float textSize;
    private int textColor;
    private LegendVerticalAlignment verticalAlignment;
    private LegendHorizontalAlignment horizontalAlignment;
    private LegendOrientation orientation;
    private boolean drawInside;
    private boolean enabled;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setTextSize(float size) {
        // Kept raw; the library clamps it to 6-24, then converts dp.
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        verticalAlignment = alignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    public void setDrawInside(boolean inside) {
        drawInside = inside;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
