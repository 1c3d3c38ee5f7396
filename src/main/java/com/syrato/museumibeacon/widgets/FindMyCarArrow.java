/*
 * Draws one drawable centred in its clip and rotated by an angle set from outside. While visible
 * it redraws itself every 100 ms, so a new angle from setDegree appears without an explicit
 * invalidate.
 */
package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.syrato.museumibeacon.R;

public class FindMyCarArrow extends View {
    private Drawable img;
    private Rect bounds = new Rect();
    private float degree = 0.0f;

    public FindMyCarArrow(Context context) {
        super(context);
        init();
    }

    public FindMyCarArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FindMyCarArrow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setBackgroundColor(0xffffff);
        // Drawn at its intrinsic size, so the image is not scaled to the view.
        img = getContext().getResources().getDrawable(R.drawable.big_nav);
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getVisibility() != View.VISIBLE) return;
        super.onDraw(canvas);
        // Saving and restoring limits the rotation to this frame; the next draw starts unrotated.
        canvas.save();
        canvas.getClipBounds(bounds);
        int x = (bounds.left + bounds.right)/2;
        int y = (bounds.top + bounds.bottom)/2;
        int w = img.getIntrinsicWidth();
        int h = img.getIntrinsicHeight();
        canvas.rotate(degree, x, y);
        // Centres the image on the pivot: a 100 by 60 image at centre (200, 150) gets bounds
        // 150,120 to 250,180.
        img.setBounds(x - w/2, y - h/2, w/2 + x, h/2 + y);
        img.draw(canvas);
        System.err.println(degree);
        canvas.restore();
        // Keeps the 100 ms redraw loop going only while the view is visible.
        if (getVisibility() == View.VISIBLE) postInvalidateDelayed(100);
    }

    /**
     * Degrees, clockwise about the view's centre; the next scheduled redraw applies it.
     */
    public void setDegree(float degree) {
        this.degree = degree;
    }
}
