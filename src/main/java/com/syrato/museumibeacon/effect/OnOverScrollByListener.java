package com.syrato.museumibeacon.effect;

/**
 * Told of each over-scroll of ParallaxScrollView; returning true consumes it.
 */
public interface OnOverScrollByListener {
    boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                         int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
}
