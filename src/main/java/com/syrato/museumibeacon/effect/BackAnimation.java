/*
 * Moves an ImageView's layout height in a straight line from the height it has when the animation
 * starts to a fixed target height.
 */
package com.syrato.museumibeacon.effect;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * Brings a stretched header image's layout height back from its height at the start to the
 * target height.
 */
public class BackAnimation extends Animation {

    private final ImageView view;
    private final int targetHeight;
    private int startHeight;

    public BackAnimation(ImageView view, int targetHeight, boolean fillAfter) {
        this.view = view;
        this.targetHeight = targetHeight;
        setFillAfter(fillAfter);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The start height is captured when the animation is initialized, not when it is built, so
        // a view resized in between still animates from its real height.
        startHeight = view.getHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: startHeight 600 and targetHeight 400 at interpolatedTime 0.5 give 600 + (-200)
        // * 0.5 = 500.
        view.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
