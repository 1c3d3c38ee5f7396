/*
 * Shows a spinner through reference-counted show() and hide() calls, and draws a pulsing
 * three-by-three dot grid directly in onDraw. Callers on the main looper change visibility at
 * once. Other callers post the change to a Handler, and the posted task rechecks the count under
 * the view's lock, so a late post cannot undo a newer call. While the view is visible, onDraw asks
 * for its next frame 50 ms later.
 */
package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * An indeterminate progress indicator.
 */
public class ProgressView extends View {
    /**
     * Number of show() calls not yet matched by hide(); hide() never takes it below zero.
     */
    private int visibility_count = 0;
    long[][] timeOffsets={
            {110,420,0},
            {650,480,20},
            {630,950,620}
    };
    long[][] durations={
            {720,1020,1280},
            {1420,10450,1180},
            {870,1450,1060}
    };
    long startTime = 0;

    private Paint gray;
    private Handler handler;

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.gray = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.gray.setColor(0xFF808080);
        startTime = System.currentTimeMillis();
        // Bound to the looper of the thread running the constructor, so posted visibility changes
        // run on that thread.
        handler = new Handler();
    }

    public ProgressView(Context context) {
        this(context, null, 0);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public synchronized void show() {
        visibility_count++;
        Log.i("ProgressView", "show " + visibility_count);

        // Off the main thread the change is always posted, whatever getVisibility() reports at
        // that moment.
        if (getVisibility() != View.VISIBLE || Looper.myLooper() != Looper.getMainLooper()) {
            if (Looper.myLooper()==Looper.getMainLooper()) {
                setVisibility(View.VISIBLE);
                Log.i("ProgressView", "ProgressView VISIBLE");
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (ProgressView.this) {
                            // Example: a worker calls show() (count 1), then hide() brings the
                            // count to 0 before this task runs; the check sees 0 and leaves the
                            // view hidden.
                            if (visibility_count <= 0) return;
                            setVisibility(View.VISIBLE);
                        }
                        Log.i("ProgressView", "ProgressView VISIBLE");
                    }
                });
            }
        }
    }

    public synchronized void hide() {
        if (visibility_count > 0) visibility_count--;
        Log.i("ProgressView", "hide " + visibility_count);

        // Hides only once every show() has been matched: two shows and one hide leave the view
        // visible.
        if (visibility_count <= 0 && (getVisibility() == View.VISIBLE || Looper.myLooper() != Looper.getMainLooper())) {
            if (Looper.myLooper()==Looper.getMainLooper()) {
                setVisibility(View.GONE);
                Log.i("ProgressView", "ProgressView GONE");
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (ProgressView.this) {
                            if (visibility_count > 0) return;
                            setVisibility(View.GONE);
                        }
                        Log.i("ProgressView", "ProgressView GONE");
                    }
                });
            }
        }
    }

    /**
     * Drops all outstanding shows at once, then lets hide() apply GONE under the same thread
     * rules.
     */
    public synchronized void hideAll() {
        visibility_count = 0;
        hide();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (getVisibility() == View.VISIBLE) {
            // The grid is sized from the shorter side: a 300 by 150 view gives size 10 and 27 px
            // between dot centers.
            float size = Math.min(getWidth(), getHeight()) / 15f;
            float offset = size * 0.7f;
            float dist = size * 2f + offset;

            float oX = getWidth() / 2f;
            float oY = getHeight() / 2f;

            for (int i=0; i<3; i++) {
                float x = oX-(float)(i-1)*dist;
                for (int j=0; j<3; j++) {
                    float y = oY-(float)(j-1)*dist;

                    float per = Math.abs(((float) ((System.currentTimeMillis() - startTime + timeOffsets[i][j]) % durations[i][j])) / (float) (durations[i][j]) - (float) (0.5));
                    per *= 2f;

                    float r = size * (1 + per) / 2f;
                    int alp = (int) (128f * per) + 127;

                    gray.setAlpha(alp);
                    canvas.drawCircle(x, y, r, gray);
                }
            }

            // Requests the next frame; once the view is no longer VISIBLE, no further frames are
            // requested.
            postInvalidateDelayed(50);
        }
    }
}
