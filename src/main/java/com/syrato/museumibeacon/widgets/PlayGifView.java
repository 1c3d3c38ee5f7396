/*
 * Plays a GIF from a raw resource with android.graphics.Movie, scaled to fit the view and centred.
 * setImageResource decodes the movie and requests a layout, and onLayout derives the scale and
 * offsets from the movie's size. onDraw picks the frame from elapsed uptime and schedules another
 * redraw 20 ms later, so the animation keeps running while a movie is set.
 */
package com.syrato.museumibeacon.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class PlayGifView extends View {

    /**
     * Used when the movie reports a duration of 0, which keeps the modulo in updateAnimtionTime
     * from dividing by zero.
     */
    private static final int DEFAULT_MOVIEW_DURATION = 1000;
    private int mMovieResourceId;
    private Movie mMovie;
    /**
     * 0 means playback has not started; the first drawn frame stores the start time here.
     */
    private long mMovieStart = 0;
    private int mCurrentAnimationTime = 0;
    float scale = 1.0f, tx = 0, ty = 0;

    @SuppressLint("NewApi")
    public PlayGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setImageResource(int mvId) {
        this.mMovieResourceId = mvId;
        InputStream is = getResources().openRawResource(mMovieResourceId);
        try {
            // The finally block closes the stream whether or not decoding throws.
            mMovie = Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // nothing more to release
            }
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mMovie != null) {
            // The fit is uniform: a 300x200 view and a 100x100 movie give scale 2, tx 50 and ty 0.
            float sx = (float)getWidth()/(float)mMovie.width();
            float sy = (float)getHeight()/(float)mMovie.height();
            scale = Math.min(sx, sy);
            tx = (getWidth()- mMovie.width()*scale)/2.0f;
            ty = (getHeight()- mMovie.height()*scale)/2.0f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie != null) {
            updateAnimtionTime();
            drawGif(canvas);
            postInvalidateDelayed(20);
        }
    }

    private void updateAnimtionTime() {
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) { // first time
            mMovieStart = now;
        }
        int dur = mMovie.duration();
        if (dur == 0) {
            dur = DEFAULT_MOVIEW_DURATION;
        }
        // Time wraps within one loop: a 1500 ms duration with 4000 ms elapsed gives frame time
        // 1000.
        mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
    }

    private void drawGif(Canvas canvas) {
        canvas.save();
        canvas.translate(tx, ty);
        canvas.scale(scale,scale);
        mMovie.setTime(mCurrentAnimationTime);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
    }

}
