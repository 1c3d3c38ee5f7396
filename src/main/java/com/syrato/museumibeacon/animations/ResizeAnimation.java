package com.syrato.museumibeacon.animations;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the target's layout height and width from one size to another; the parent is redrawn
 * on each step, so the views around the target follow it.
 */
public class ResizeAnimation extends Animation {

    private final View target;
    private final View parent;
    private int fromHeight, toHeight = -1, fromWidth, toWidth = -1;

    public ResizeAnimation(View target, View parent) {
        this.target = target;
        this.parent = parent;
    }

    /**
     * Sizes in pixels. A target size of -1 leaves that dimension as it is; a start that is not a
     * size (match_parent or wrap_content) starts from the target's current size.
     */
    public void setParams(int fromHeight, int toHeight, int fromWidth, int toWidth) {
        this.fromHeight = fromHeight >= 0 ? fromHeight : target.getHeight();
        this.toHeight = toHeight;
        this.fromWidth = fromWidth >= 0 ? fromWidth : target.getWidth();
        this.toWidth = toWidth;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        if (toHeight != -1) {
            lp.height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        }
        if (toWidth != -1) {
            lp.width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
        }
        target.requestLayout();
        if (parent != null) parent.invalidate();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
