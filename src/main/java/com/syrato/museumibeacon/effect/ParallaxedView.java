package com.syrato.museumibeacon.effect;

import android.os.Build;
import android.view.View;

/**
 * A view that ParallaxScrollView moves by its own offset while it scrolls: setOffset keeps the
 * offset and animateNow moves the view there (by translationY, or through translatePreICS on
 * systems before Ice Cream Sandwich).
 */
public abstract class ParallaxedView {

    /** The offset last applied by translatePreICS, which moves the view relative to it. */
    protected int lastOffset;
    private final View view;
    private float parallaxFactor;
    private float offset;

    public ParallaxedView(View view) {
        this.view = view;
    }

    public void setParallaxFactor(float parallaxFactor) {
        this.parallaxFactor = parallaxFactor;
    }

    public float getParallaxFactor() {
        return parallaxFactor;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void animateNow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            view.setTranslationY(offset);
        } else {
            translatePreICS(view, offset);
        }
    }

    protected abstract void translatePreICS(View view, float offset);
}
