// Stand-in for MPAndroidChart's LineChart: a plain view that draws each data set of its LineData as a
// line scaled to the data, with each point's label from the set's value formatter. The touch, zoom and
// component settings are only kept.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private boolean dragEnabled;
    private boolean scaleEnabled;
    private boolean scaleXEnabled;
    private boolean scaleYEnabled;
    private boolean pinchZoom;
    private boolean touchEnabled;
    private boolean drawGridBackground;
    private boolean dragDecelerationEnabled;
    private float dragDecelerationFrictionCoef;
    private boolean highlightPerDragEnabled;
    private boolean drawBorders;
    private boolean doubleTapToZoomEnabled;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void notifyDataSetChanged() {
        // Only asks for a redraw; the library's chart also recomputes the data's ranges and its
        // own offsets here.
        invalidate();
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        dragDecelerationEnabled = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, whereas the library's chart shows its no-data text
        // in that case.
        if (data == null) {
            return;
        }
        // One scale for all sets: x and y ranges of every point, and room above for the labels.
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        float labelRoom = 0;
        for (ILineDataSet set : data.getDataSets()) {
            LineDataSet lineSet = (LineDataSet) set;
            labelRoom = Math.max(labelRoom, lineSet.getValueTextSize() * 1.5f);
            for (Entry entry : lineSet.getValues()) {
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                minY = Math.min(minY, entry.getY());
                maxY = Math.max(maxY, entry.getY());
            }
        }
        // Only the lines and their value labels are drawn, with no axes, grid, legend or
        // description as the library's chart draws.
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop() + labelRoom;
        float bottom = getHeight() - getPaddingBottom();

        linePaint.setStyle(Paint.Style.STROKE);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        for (int index = 0; index < data.getDataSetCount(); index++) {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(index);
            IValueFormatter formatter = set.getValueFormatter();
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth());
            valuePaint.setColor(set.getValueTextColor());
            valuePaint.setTextSize(set.getValueTextSize());
            Path line = new Path();
            for (int i = 0; i < set.getValues().size(); i++) {
                Entry entry = set.getValues().get(i);
                float x = maxX > minX ? left + (entry.getX() - minX) * (right - left) / (maxX - minX) : (left + right) / 2;
                float y = maxY > minY ? bottom - (entry.getY() - minY) * (bottom - top) / (maxY - minY) : (top + bottom) / 2;
                if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
                String label = formatter != null
                        ? formatter.getFormattedValue(entry.getY(), entry, index, viewPortHandler) : String.valueOf(entry.getY());
                // Kept inside the view, so the first and last labels are not cut off.
                float half = valuePaint.measureText(label) / 2;
                canvas.drawText(label, Math.max(left + half, Math.min(right - half, x)), y - set.getValueTextSize() / 2, valuePaint);
            }
            canvas.drawPath(line, linePaint);
        }
    }
}
