/*
 * A ScrollView that stretches a header ImageView while the user drags down past the top, springs
 * it back when the finger lifts, and moves registered child views by a fraction of the scroll
 * offset. overScrollBy and onTouchEvent pass each event to the listeners in two lists.
 * setImageView and setImageViewToParallax add the built-in listeners onScroll and onTouched to
 * those lists. Both also post setViewsBounds so that it runs after layout, once the image has a
 * real size. The header's resting height, its maximum height and the 0 to 100 fade value alpha are
 * shared by all of these methods. The value -1 marks the two heights as not yet measured.
 */
package com.syrato.museumibeacon.effect;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.syrato.museumibeacon.R;

import java.util.ArrayList;

public class ParallaxScrollView extends ScrollView {

	public final static double NO_ZOOM = 1.;

	/**
	 * A negative value is the default when the alpha_factor attribute is absent.
	 */
	private static final float DEFAULT_ALPHA_FACTOR = -1;

	private static final float DEFAULT_INNER_PARALLAX_FACTOR = 1.9f;

	private static final int DEFAULT_PARALLAX_VIEWS = 1;

	private static final float DEFAULT_PARALLAX_FACTOR = 1.9f;
	/**
	 * Each over-scroll listener is consulted on every overScrollBy call. If any one returns true,
	 * the platform over-scroll is skipped.
	 */
	private ArrayList<OnOverScrollByListener> mOnOverScrollByList = new ArrayList<OnOverScrollByListener>();
	private ArrayList<OnTouchEventListener> mOnTouchEventList = new ArrayList<OnTouchEventListener>();
	/**
	 * Stays at -1 until setViewsBounds measures it. While it is -1, the stretch check in onScroll
	 * always fails, so no stretching happens before bounds are known.
	 */
	private int mDrawableMaxHeight = -1;
	private ImageView mImageView;
	private int mImageViewHeight = -1;
	private int numOfParallaxViews = DEFAULT_PARALLAX_VIEWS;
	private float innerParallaxFactor = DEFAULT_INNER_PARALLAX_FACTOR;
	private float parallaxFactor = DEFAULT_PARALLAX_FACTOR;
	private float alphaFactor = DEFAULT_ALPHA_FACTOR;

	private ArrayList<ParallaxedView> parallaxedViews = new ArrayList<ParallaxedView>();
	private View blackDarkWindow;
	/**
	 * Fade level on a 0 to 100 scale. It is divided by 100 before being given to
	 * alphaChangingView.
	 */
	private int alpha = 100;
	private OnOverScrollByListener onScroll = new OnOverScrollByListener() {

		@Override
		public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

			// Stretching only applies when the content is scrolled to its very top.
			if (scrollY > 0) {
				return false;
			}

			// Resizing happens only for finger-driven over-scroll and only while the header is no
			// taller than its computed maximum.
			if (mImageView.getHeight() <= mDrawableMaxHeight && isTouchEvent) {

				// A negative deltaY means the user is pulling down past the top, so the header
				// grows.
				if (deltaY < 0) {

					if (mImageView.getHeight() - deltaY / 2 >= mImageViewHeight) {

						// New height is the current height minus deltaY, capped at the maximum.
						// For example, a height of 300, a deltaY of -20 and a max of 600 give 320.
						mImageView.getLayoutParams().height = mImageView.getHeight() - deltaY < mDrawableMaxHeight ? mImageView.getHeight() - deltaY : mDrawableMaxHeight;
						
						if(alpha>0){
							// Integer division: a deltaY of -20 lowers alpha by 5, and a deltaY of
							// -3 lowers it by 0.
							alpha = alpha + deltaY / 4;
						}else{
							alpha = 0;
						}

						if (alphaChangingView != null) {
							alphaChangingView.setAlpha((float) alpha / 100F);
						}

						mImageView.requestLayout();

					}

				} else {

					// Pushing back up while the header is still taller than its resting height
					// shrinks it first.
					if (mImageView.getHeight() > mImageViewHeight) {

						// Shrinks by deltaY but never below the resting height. For example, 320
						// with a deltaY of 50 and a rest of 300 gives 300.
						mImageView.getLayoutParams().height = mImageView.getHeight() - deltaY > mImageViewHeight ? mImageView.getHeight() - deltaY : mImageViewHeight;

						if(alpha <100){
							alpha = alpha + deltaY / 2;
						}else{
							alpha = 100;
						}
						
						if (alphaChangingView != null) {
							alphaChangingView.setAlpha((float) alpha / 100F);
						}

						mImageView.requestLayout();

						// Returning true makes overScrollBy skip the superclass, so the content
						// does not scroll while the header is shrinking.
						return true;

					}

				}

			}

			return false;
		}

	};


	public ParallaxScrollView(Context context) {
		super(context);
		init(context, null);
	}

	public ParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ParallaxScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private double mZoomRatio = NO_ZOOM;

	private View alphaChangingView;

	public void setAlphaChangingLayer(View viewById) {
		this.alphaChangingView = viewById;
	}

	/**
	 * The first block always runs, and it gets the defaults when attrs is null. zoom_ratio is read
	 * only when attrs are given; otherwise it stays NO_ZOOM.
	 */
	private void init(Context context, AttributeSet attrs) {
		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.ParallaxScroll);
		parallaxFactor = typeArray.getFloat(R.styleable.ParallaxScroll_parallax_factor, DEFAULT_PARALLAX_FACTOR);
		alphaFactor = typeArray.getFloat(R.styleable.ParallaxScroll_alpha_factor, DEFAULT_ALPHA_FACTOR);
		innerParallaxFactor = typeArray.getFloat(R.styleable.ParallaxScroll_inner_parallax_factor, DEFAULT_INNER_PARALLAX_FACTOR);
		numOfParallaxViews = typeArray.getInt(R.styleable.ParallaxScroll_parallax_views, DEFAULT_PARALLAX_VIEWS);
		typeArray.recycle();

		if (attrs != null) {
			TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ParallaxScrollView, 0, 0);
			mZoomRatio = a.getFloat(R.styleable.ParallaxScrollView_zoom_ratio, (float) NO_ZOOM);
			a.recycle();
		}

	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

		boolean b = false;

		for (int i = 0; i < mOnOverScrollByList.size(); i++) {
			if (mOnOverScrollByList.get(i).overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent))
				b = true;
		}

		// The superclass over-scroll runs only when no listener claimed the event.
		return b ? true : super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	private OnTouchEventListener onTouched = new OnTouchEventListener() {

		@Override
		public void onTouchEvent(MotionEvent ev) {

			// When the finger lifts and the header is at or above its resting height, it animates
			// back over 300 ms and the fading view animates to full opacity.
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				alpha = 1;
				if (mImageViewHeight - 1 < mImageView.getHeight()) {

					BackAnimation animation = new BackAnimation(mImageView, mImageViewHeight, false);
					animation.setDuration(300);

					mImageView.startAnimation(animation);

					if (alphaChangingView != null) {
						AlphaAnimation lpAnimation = new AlphaAnimation(alphaChangingView.getAlpha(), 1);
						lpAnimation.setDuration(300);
						// setFillAfter keeps the final opacity after the animation ends, and
						// setAlpha(1) below makes the view property match it.
						lpAnimation.setFillAfter(true);
						alphaChangingView.startAnimation(lpAnimation);

						alphaChangingView.setAlpha(1);

					}
					alpha = 100;
				}
			}
		}
	};

	public void setImageView(final ImageView imageView) {
		mImageView = imageView;
		addOnScrolledListener(onScroll);
		addOnTouchListener(onTouched);

		// Posted so that getHeight and getWidth return laid-out sizes rather than 0.
		post(new Runnable() {

			@Override
			public void run() {
				setViewsBounds(mZoomRatio);
			}

		});
	}

	/**
	 * setViewsBounds returns early once both heights are set, so this only has an effect while a
	 * measurement is still missing.
	 */
	public void refreshBounds() {

		post(new Runnable() {

			@Override
			public void run() {
				setViewsBounds(mZoomRatio);
			}

		});

	}

	public void setImageViewToParallax(ImageView imageview) {
				setImageViewToParallax(imageview, parallaxFactor);
	}

	/**
	 * Registers the header for stretching, like setImageView, and also makes it a parallaxed view
	 * that moves by the given factor.
	 */
	public void setImageViewToParallax(final ImageView imageview, float parallaxFactor) {
		mImageView = imageview;
		addOnScrolledListener(onScroll);
		addOnTouchListener(onTouched);
		ParallaxedView pview = new ScrollViewParallaxedItem(imageview, parallaxFactor);
		parallaxedViews.add(pview);

		post(new Runnable() {

			@Override
			public void run() {
				setViewsBounds(mZoomRatio);
			}

		});

	}

	public void addViewToParallax(View imageview) {
		addViewToParallax(imageview, parallaxFactor);
	}

	/**
	 * Adds only a parallax mover. It registers no stretch or touch listeners.
	 */
	public void addViewToParallax(View imageview, float parallaxFactor) {

		ParallaxedView pview = new ScrollViewParallaxedItem(imageview, parallaxFactor);

		parallaxedViews.add(pview);

	}

	public void addAlphaDarkingView(View alphaDarkingView) {
		this.blackDarkWindow = alphaDarkingView;
	}

	private void addOnScrolledListener(OnOverScrollByListener pl) {
		mOnOverScrollByList.add(pl);
	}

	private void addOnTouchListener(OnTouchEventListener toucheventListener) {
		mOnTouchEventList.add(toucheventListener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		for (int i = 0; i < mOnTouchEventList.size(); i++) {
			mOnTouchEventList.get(i).onTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		float f = alphaFactor;
		// Each view is offset by t divided by its own factor, or by the class factor when its own
		// is not positive. For example, t = 190 with a factor of 1.9 gives 100.
		for (ParallaxedView view : parallaxedViews) {
			view.setOffset(t / (view.getParallaxFactor() > 0 ? view.getParallaxFactor() : parallaxFactor));
			if (t < 300) {
				// Darkens over the first 300 px: t = 150 gives alpha 0.5. This runs inside the
				// loop, so it never runs when no views are parallaxed.
				if (blackDarkWindow != null) {
					blackDarkWindow.setAlpha((float) t / 300);
				}
			}

			view.animateNow();
		}

	}

	public void setViewsBounds(double zoomRatio) {

		// Measures only once: when both values are already set, a later call changes nothing.
		if (mImageViewHeight >= 0 && mDrawableMaxHeight >= 0) {

			return;
		}

		if (mImageView != null) {

			if (mImageView.getDrawable() == null) {
				return;
			}

			mImageViewHeight = mImageView.getHeight();

			// imageRatio is the drawable's intrinsic width over the view width. The max height is
			// the intrinsic height divided by that ratio, times the zoom when the zoom is above 1.
			// For example, a 1000x800 drawable in a 500-wide view gives 400, and a zoom of 1.5
			// gives 600.
			double imageRatio = mImageView.getDrawable() == null ? 0 : (double) mImageView.getDrawable().getIntrinsicWidth() / (double) mImageView.getWidth();

			mDrawableMaxHeight = mImageView.getDrawable() == null ? 0 : (int) ((mImageView.getDrawable().getIntrinsicHeight() / (imageRatio)) * ((zoomRatio > NO_ZOOM) ? zoomRatio : NO_ZOOM));
		}
	}

	/**
	 * Same calculation with an explicitly supplied drawable. This version is guarded only by the
	 * resting height being unset and by the header being present.
	 */
	public void setViewsBounds(double zoomRatio, Drawable drawable) {

		if (mImageViewHeight != -1 || mImageView == null)
			return;

		mImageViewHeight = mImageView.getHeight();

		double imageRatio = (double) drawable.getIntrinsicWidth() / (double) mImageView.getWidth();

		mDrawableMaxHeight = (int) (drawable.getIntrinsicHeight() / (imageRatio) * ((zoomRatio > NO_ZOOM) ? zoomRatio : NO_ZOOM));
	}

	protected class ScrollViewParallaxedItem extends ParallaxedView {

		public ScrollViewParallaxedItem(View view, float parallaxFactor) {
			super(view);
			setParallaxFactor(parallaxFactor);
		}

		@Override
		protected void translatePreICS(View v, float offset) {

			// Moves the view by the change from the stored lastOffset, not by the absolute offset,
			// so repeated calls do not pile up. For example, going from 40 to 55 moves the view by
			// 15.
			v.offsetTopAndBottom((int) offset - lastOffset);
			lastOffset = (int) offset;

		}
	}

}
