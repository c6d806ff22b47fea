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
        // Kept as given, null too; the library swaps null for an empty list and computes min and
        // max.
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
        // Null until set; the library returns its default formatter then.
        return valueFormatter;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValues(List<Entry> values) {
        this.values = values;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setValueTextSize(float size) {
        // Kept raw; the library converts dp to pixels.
        valueTextSize = size;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        drawHorizontalHighlightIndicator = enabled;
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
        drawVerticalHighlightIndicator = enabled;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setLineWidth(float width) {
        // Kept raw; the library converts dp to pixels.
        lineWidth = width;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setFillColor(int color) {
        // Leaves fillDrawable as it was; the library clears it.
        fillColor = color;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }
}
