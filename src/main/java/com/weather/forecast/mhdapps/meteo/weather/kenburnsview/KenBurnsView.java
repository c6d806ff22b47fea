package com.weather.forecast.mhdapps.meteo.weather.kenburnsview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that slowly zooms into its image while drifting across it, then back, over and over.
 */
public class KenBurnsView extends ImageView {

    /**
     * Time for one zoom in (or out), in milliseconds.
     */
    private static final long DURATION = 20000;
    private static final float MAX_ZOOM = 0.2f;
    private long startTime = 0;

    public KenBurnsView(Context context) {
        super(context);
    }

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KenBurnsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        // t runs 0 to 1 and back to 0. The zoom grows with t while its centre moves from the
        // bottom-left corner to the top-right one, which pans the image.
        float t = ((now - startTime) % (2 * DURATION)) / (float) DURATION;
        if (t > 1) {
            t = 2 - t;
        }
        float scale = 1 + MAX_ZOOM * t;
        canvas.save();
        canvas.scale(scale, scale, getWidth() * t, getHeight() * (1 - t));
        super.onDraw(canvas);
        canvas.restore();
        postInvalidateOnAnimation();
    }
}
