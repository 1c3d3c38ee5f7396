package com.syrato.museumibeacon.effect;

import android.view.MotionEvent;

/**
 * Told of each touch event that ParallaxScrollView receives.
 */
public interface OnTouchEventListener {
    void onTouchEvent(MotionEvent ev);
}
