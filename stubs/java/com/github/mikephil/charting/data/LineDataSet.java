// Stand-in for MPAndroidChart's LineDataSet: the points of one line and how the chart draws them.
// Only the line colour and width and the value labels (formatter, text size, text colour) are drawn;
// the other setters only keep their value.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {

    public enum Mode {
        LINEAR
    }

    private List<Entry> values;
    private final String label;
    private YAxis.AxisDependency axisDependency;
    private Mode mode;
    private IValueFormatter valueFormatter;
    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = 2.5f;
    private float valueTextSize = 17f;
    private int valueTextColor = Color.BLACK;
    private int highLightColor;
    private boolean drawHorizontalHighlightIndicator;
    private boolean drawVerticalHighlightIndicator;
    private boolean drawCircles;
    private boolean drawCircleHole;
    private float circleRadius;
    private int circleColor;
    private boolean drawFilled;
    private Drawable fillDrawable;
    private int fillColor;
    private int fillAlpha;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public List<Entry> getValues() {
        return values;
    }

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    /** setValues */
    public void a(List<Entry> values) {
        this.values = values;
    }

    /** setAxisDependency */
    public void a(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    /** setMode */
    public void a(Mode mode) {
        this.mode = mode;
    }

    /** setValueFormatter */
    public void a(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** setFillDrawable */
    public void a(Drawable drawable) {
        fillDrawable = drawable;
    }

    /** setHighLightColor */
    public void a(int color) {
        highLightColor = color;
    }

    /** setValueTextSize */
    public void a(float size) {
        valueTextSize = size;
    }

    /** setDrawHorizontalHighlightIndicator */
    public void b(boolean enabled) {
        drawHorizontalHighlightIndicator = enabled;
    }

    /** setDrawVerticalHighlightIndicator */
    public void c(boolean enabled) {
        drawVerticalHighlightIndicator = enabled;
    }

    /** setColor */
    public void c(int color) {
        this.color = color;
    }

    /** setDrawCircles */
    public void d(boolean enabled) {
        drawCircles = enabled;
    }

    /** setCircleRadius */
    public void d(float radius) {
        circleRadius = radius;
    }

    /** setValueTextColor */
    public void d(int color) {
        valueTextColor = color;
    }

    /** setLineWidth */
    public void e(float width) {
        lineWidth = width;
    }

    /** setDrawCircleHole */
    public void e(boolean enabled) {
        drawCircleHole = enabled;
    }

    /** setDrawFilled */
    public void f(boolean filled) {
        drawFilled = filled;
    }

    /** setCircleColor */
    public void h(int color) {
        circleColor = color;
    }

    /** setFillColor */
    public void i(int color) {
        fillColor = color;
    }

    /** setFillAlpha */
    public void j(int alpha) {
        fillAlpha = alpha;
    }
}
