package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one child and turns it by 0, 90, 180 or 270 degrees. The angle is the device's clockwise
 * turn (as OrientationEventListener reports it); the child is turned back by it so it stays
 * upright. At 90 and 270 the child is measured with width and height swapped.
 */
public class RotateLayout extends ViewGroup {

    private int angle = 0;

    public RotateLayout(Context context) {
        super(context);
    }

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAngle(int angle) {
        // Snapped to a multiple of 90 in 0..270.
        int a = ((Math.round(angle / 90f) * 90) % 360 + 360) % 360;
        if (a != this.angle) {
            this.angle = a;
            requestLayout();
            invalidate();
        }
    }

    private boolean swapped() {
        return angle == 90 || angle == 270;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null || child.getVisibility() == GONE) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
            return;
        }
        boolean swap = swapped();
        LayoutParams lp = child.getLayoutParams();
        child.measure(getChildMeasureSpec(swap ? heightMeasureSpec : widthMeasureSpec, 0, lp.width),
                getChildMeasureSpec(swap ? widthMeasureSpec : heightMeasureSpec, 0, lp.height));
        int w = swap ? child.getMeasuredHeight() : child.getMeasuredWidth();
        int h = swap ? child.getMeasuredWidth() : child.getMeasuredHeight();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null || child.getVisibility() == GONE) return;
        int cw = child.getMeasuredWidth();
        int ch = child.getMeasuredHeight();
        // Centred in this layout and turned about its own centre, so the turned child covers
        // this layout's box.
        int left = (r - l - cw) / 2;
        int top = (b - t - ch) / 2;
        child.layout(left, top, left + cw, top + ch);
        child.setPivotX(cw / 2f);
        child.setPivotY(ch / 2f);
        child.setRotation(-angle);
    }
}
