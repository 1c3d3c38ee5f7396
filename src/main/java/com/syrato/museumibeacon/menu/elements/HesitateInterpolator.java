/*
 * Maps animation progress through a cubic centred on one half, so motion slows to a stop midway:
 * 0→0, 0.5→0.5, 1→1.
 */
package com.syrato.museumibeacon.menu.elements;

import android.view.animation.Interpolator;

public class HesitateInterpolator implements Interpolator {

	public HesitateInterpolator() {
	}

	public float getInterpolation(float f) {
		f = 2.0F * f - 1.0F;
		return 0.5F * (f * f * f + 1.0F);
	}
}
