/*
 * Draws a three-by-three grid of gray dots whose radius and opacity each pulse on their own period
 * and phase, taken from the two matching 3x3 tables. While started, run() invalidates the drawable
 * and reschedules itself about every 16 ms. Each draw recomputes every dot from the elapsed time,
 * so startTime is the only timing state kept. stop() removes the pending callback and ends the
 * frames.
 */
package com.syrato.museumibeacon.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;

/**
 * An indeterminate progress drawable.
 *
 * @see ProgressView
 */
public class ProgressDrawable extends Drawable implements Animatable, Runnable {
    private boolean mIsRunning = false;

    private int size;
    private Paint gray;

    /**
     * Per-dot phase shift in ms, indexed [column][row] like durations; it is added to the elapsed
     * time before the modulo, so dots with equal periods still pulse out of step.
     */
    private long[][] timeOffsets={
            {110,420,0},
            {650,480,20},
            {630,950,620}
    };
    private long[][] durations={
            {720,1020,1280},
            {1420,10450,1180},
            {870,1450,1060}
    };
    private long startTime = 0;

    public ProgressDrawable(int size) {
        this.size = size;
        this.gray = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.gray.setColor(0xFF808080);
        startTime = System.currentTimeMillis();
    }

    @Override public void draw(Canvas canvas) {
        Rect _bounds = getBounds();
        // The dot unit is a fifteenth of the bounds width: a 150 px width gives size 10, offset 7
        // and dot centers 27 px apart.
        float size = (float) _bounds.width()/15f;
        float offset = size*0.7f;
        float dist = size*2f+offset;

        float oX = (float) _bounds.centerX();
        float oY = (float) _bounds.centerY();

        for (int i=0; i<3; i++) {
            // i=0 puts the column at oX+dist and i=2 at oX-dist, so the tables' first index runs
            // right to left.
            float x = oX-(float)(i-1)*dist;
            for (int j=0; j<3; j++) {
                float y = oY-(float)(j-1)*dist;

                // The phase fraction f in [0,1) becomes per = |f-0.5|*2, a triangle wave in [0,1]:
                // f=0 gives 1, f=0.25 gives 0.5 and f=0.5 gives 0.
                float per = Math.abs(((float) ((System.currentTimeMillis() - startTime + timeOffsets[i][j]) % durations[i][j])) / (float) (durations[i][j]) - (float) (0.5));
                per *= 2f;

                // per 1 gives radius size and alpha 255; per 0 gives radius size/2 and alpha 127.
                float r = size * (1 + per) / 2f;
                int alp = (int) (128f * per) + 127;

                gray.setAlpha(alp);
                canvas.drawCircle(x, y, r, gray);
            }
        }
    }

    @Override public void run() {
        invalidateSelf();
        // Reschedules itself about 16 ms ahead, so frames keep coming until stop() unschedules
        // this runnable.
        scheduleSelf(this, AnimationUtils.currentAnimationTimeMillis() + 16);
    }

    @Override public boolean isRunning() {
        return mIsRunning;
    }

    @Override public void start() {
        if (!isRunning()) {
            mIsRunning = true;
            startTime = AnimationUtils.currentAnimationTimeMillis();
            run();
        }
    }

    @Override public void stop() {
        if (isRunning()) {
            unscheduleSelf(this);
            mIsRunning = false;
        }
    }

    @Override public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Both throw, so callers cannot change the alpha or apply a color filter to this drawable.
     */
    @Override public void setAlpha(int alpha) {
        throw new UnsupportedOperationException();
    }
    @Override public void setColorFilter(ColorFilter cf) {
        throw new UnsupportedOperationException();
    }

    @Override public int getIntrinsicHeight() {
        return size;
    }
    @Override public int getIntrinsicWidth() {
        return size;
    }
    @Override public int getMinimumHeight() {
        return 200;
    }
    @Override public int getMinimumWidth() {
        return 200;
    }
}
