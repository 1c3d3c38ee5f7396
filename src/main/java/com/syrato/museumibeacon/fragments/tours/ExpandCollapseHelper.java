/*
 * Each public method first cancels any height animation still running on the same view, then calls
 * animateHeight. animateHeight drives layoutParams.height frame by frame and records the animator
 * in RUNNING. RUNNING is a weak map, so an entry does not keep a removed view alive. When an
 * animation ends, the saved layoutParams height, such as WRAP_CONTENT, is put back so later
 * layouts size the view normally.
 */
package com.syrato.museumibeacon.fragments.tours;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Opens and closes a row's body with a height animation: expanding shows the view and grows it
 * from 0 to its natural height; collapsing shrinks it to 0 and then hides it (GONE).
 */
public class ExpandCollapseHelper {

    private static final long DURATION = 300;

    /**
     * Maps each view to its current animator; the map is static, so it is shared by every call on
     * every view.
     */
    private static final Map<View, Animator> RUNNING = new WeakHashMap<View, Animator>();

    private static void cancelRunning(View view) {
        Animator running = RUNNING.remove(view);
        if (running != null) {
            running.cancel();
        }
    }

    public static void animateCollapsing(final View view) {
        // Cancelling fires the old animator's end listeners, which restore its saved height before
        // this method reads it. For example, a collapse cut short by an expand first hides the
        // view and restores its height.
        cancelRunning(view);
        // Saved before the animation overwrites it, and restored after the view is hidden, so a
        // later expand measures from the real value.
        final int original = view.getLayoutParams().height;
        animateHeight(view, view.getHeight(), 0, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.getLayoutParams().height = original;
                view.requestLayout();
            }
        });
    }

    public static void animateExpanding(final View view) {
        cancelRunning(view);
        final int original = view.getLayoutParams().height;
        // The natural height at the width the parent gives it.
        View parent = (View) view.getParent();
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            width -= lp.leftMargin + lp.rightMargin;
        }
        // The width is given as EXACTLY when it is known; if the parent is not yet laid out (width
        // 0 or less), the view is measured unbounded instead. Example: a parent 400 wide with
        // padding 16 on each side and margins of 8 on each side gives 400 - 32 - 16 = 352.
        view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), width > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int target = view.getMeasuredHeight();
        // Set to 0 before the view is made VISIBLE, so the body does not flash at full height for
        // a frame.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        animateHeight(view, 0, target, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.getLayoutParams().height = original;
                view.requestLayout();
            }
        });
    }

    private static void animateHeight(final View view, int from, int to, Animator.AnimatorListener end) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.addListener(end);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes the entry only if it still points at this animator, so a newer animation
                // started on the same view keeps its own entry.
                if (RUNNING.get(view) == animation) {
                    RUNNING.remove(view);
                }
            }
        });
        RUNNING.put(view, animator);
        animator.start();
    }
}
