// Stand-in for MPAndroidChart's Legend: keeps its settings (the legend is not drawn).
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendForm {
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

    /** setForm */
    public void a(LegendForm form) {
        this.form = form;
    }

    /** setTextSize */
    public void e(float size) {
        textSize = size;
    }

    /** setTextColor */
    public void b(int color) {
        textColor = color;
    }

    /** setVerticalAlignment */
    public void a(LegendVerticalAlignment alignment) {
        verticalAlignment = alignment;
    }

    /** setHorizontalAlignment */
    public void a(LegendHorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }

    /** setOrientation */
    public void a(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    /** setDrawInside */
    public void a(boolean inside) {
        drawInside = inside;
    }

    /** setEnabled */
    public void d(boolean enabled) {
        this.enabled = enabled;
    }
}
