package com.syrato.museumibeacon.fragments;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Base for pages whose parts enter one after another: each part fades in and slides up, later
 * parts starting later.
 */
public abstract class BaseAnimationFrag extends BasePurchaseFregment {

	private static final int ANIM_DURATION = 400;
	private static final int ANIM_DELAY = 150;

	/**
	 * Starts the entrance of v; pos is its place in the order, 0 first. A null view is skipped.
	 */
	protected void startAnim(View v, int pos) {
		if (v == null) return;
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new AlphaAnimation(0.0f, 1.0f));
		set.addAnimation(new TranslateAnimation(0, 0, v.getResources().getDisplayMetrics().density * 50, 0));
		set.setInterpolator(new DecelerateInterpolator());
		set.setDuration(ANIM_DURATION);
		set.setStartOffset(pos * ANIM_DELAY);
		// Keeps the part hidden while it waits for its offset.
		set.setFillBefore(true);
		v.startAnimation(set);
	}
}
