/*
 * Draws a pill-shaped dark track with a centred label and a white round thumb whose diameter is
 * about the bar height. Touch events move thumbOffset between 0 and maxOffset, and every up or
 * cancel returns it to 0 before the listener is called.
 */
package com.weather.forecast.mhdapps.meteo.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.weather.forecast.mhdapps.meteo.R;

/**
 * Slide-to-unlock bar. A drag that starts on the round thumb and carries it to the right end calls
 * UnlockListener.onUnlock; letting go earlier puts the thumb back at the left.
 */
public class UnlockBar extends View {

    public interface UnlockListener {
        void onUnlock();
    }

    private UnlockListener unlockListener;
    /**
     * Distance in px from the bar's left edge to the thumb's left edge, kept between 0 and
     * maxOffset().
     */
    private float thumbOffset = 0;
    /**
     * True only for a gesture whose down event landed at or left of the thumb's right edge.
     */
    private boolean dragging = false;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();

    public UnlockBar(Context context) {
        this(context, null);
    }

    public UnlockBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnlockBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ARGB value: black at about 40% opacity.
        trackPaint.setColor(0x66000000);
        thumbPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnUnlockListener(UnlockListener unlockListener) {
        this.unlockListener = unlockListener;
    }

    /**
     * Puts the thumb back at the left and ends any drag.
     */
    public void reset() {
        thumbOffset = 0;
        dragging = false;
        invalidate();
    }

    private float maxOffset() {
        // The thumb takes a square as wide as the bar is high, so its travel ends at width minus
        // height; a bar taller than it is wide gives 0.
        return Math.max(0, getWidth() - getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false here means this view gets no further events of that gesture.
                dragging = event.getX() <= thumbOffset + getHeight();
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // The thumb's centre follows the finger, clamped to the track. With width 500
                    // and height 100, a finger at 480 gives 430, clamped to 400, which is
                    // maxOffset and unlocks on release.
                    thumbOffset = Math.min(maxOffset(), Math.max(0, event.getX() - getHeight() / 2f));
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel never unlocks, and an up unlocks only if the thumb reached the right
                // end.
                boolean unlocked = dragging && event.getActionMasked() == MotionEvent.ACTION_UP
                        && thumbOffset >= maxOffset();
                // The thumb is back at rest before the listener runs.
                reset();
                if (unlocked && unlockListener != null) {
                    unlockListener.onUnlock();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        trackRect.set(0, 0, getWidth(), height);
        canvas.drawRoundRect(trackRect, height / 2, height / 2, trackPaint);
        // Subtracting half of ascent plus descent moves the baseline so the text is centred
        // vertically.
        canvas.drawText(getContext().getString(R.string.slide_to_unlock), getWidth() / 2f,
                height / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        // The radius is 4 px less than half the height, leaving a ring of track around the thumb.
        canvas.drawCircle(thumbOffset + height / 2, height / 2, height / 2 - 4, thumbPaint);
    }
}
