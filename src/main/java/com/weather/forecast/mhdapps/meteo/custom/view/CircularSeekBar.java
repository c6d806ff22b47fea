/*
 * Draws a half-circle track across the bottom of the view and a highlighted arc over progress/max
 * of it, ending in a filled dot. setMax and setProgress only store the value and invalidate, so
 * the next onDraw picks it up. onDraw works out radius and centre from the current size on every
 * pass, so the arc follows any resize.
 */
package com.weather.forecast.mhdapps.meteo.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A half-circle arc from left to right; the part up to progress/max is drawn highlighted, with a
 * dot at its end (the home page's sun position between sunrise and sunset).
 */
public class CircularSeekBar extends View {

    /**
     * Defaults to 100; while max is zero or negative onDraw draws nothing, which also keeps
     * progress / max from dividing by zero.
     */
    private int max = 100;
    private int progress = 0;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 3dp turned into pixels, for example 6px at density 2, and it is shared by
        // both paints.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.argb(120, 255, 255, 255));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.rgb(255, 200, 0));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Four stroke widths of margin keep the line and the dot, whose radius is two stroke
        // widths, inside the view; a 6px stroke gives a 24px inset.
        float inset = 4 * trackPaint.getStrokeWidth();
        // Only the upper half is drawn, so the radius is limited by half the width but the full
        // height; a 400x150 view with a 24px inset gives min(200, 150) - 24 = 126.
        float radius = Math.min(getWidth() / 2f, getHeight()) - inset;
        if (radius <= 0 || max <= 0) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() - inset;
        arc.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // For example, progress 50 of max 100 sweeps 90 degrees, reaching the top of the arc.
        float sweep = 180f * progress / max;
        // Android measures angles clockwise from 3 o'clock, so a start of 180 is the left end and
        // a 180-degree sweep runs over the top to the right end.
        canvas.drawArc(arc, 180f, 180f, false, trackPaint);
        canvas.drawArc(arc, 180f, sweep, false, progressPaint);
        // The dot sits at the sweep's end: a sweep of 90 gives 270 degrees, so cos is 0 and sin is
        // -1, which puts it at the top centre because y grows downward.
        double angle = Math.toRadians(180f + sweep);
        // The paint is switched to FILL for the dot and back to STROKE afterwards, so the next
        // onDraw still draws its arcs as lines.
        progressPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX + (float) (radius * Math.cos(angle)), centerY + (float) (radius * Math.sin(angle)),
                2 * progressPaint.getStrokeWidth(), progressPaint);
        progressPaint.setStyle(Paint.Style.STROKE);
    }
}
