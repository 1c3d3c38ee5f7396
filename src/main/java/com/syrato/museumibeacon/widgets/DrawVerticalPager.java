/*
 * Pages vertically through a column of equal-height pages that subclasses paint directly on one
 * canvas. onTouchEvent sorts each gesture into a tap, reported through presed, relesed and clicked
 * with the scroll offset added to y, or a drag that scrolls the view with the finger. On release,
 * fling speed or drag distance picks a page for snapToScreen, which starts a Scroller animation.
 * computeScroll advances it frame by frame and sets mCurrentScreen only when it ends. onDraw hands
 * two consecutive page rectangles to drawPage, starting at the page under the clip's top.
 */
package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

public abstract class DrawVerticalPager extends View {
    private static final int VELOCITY_UNIT_PIXELS_PER_SECOND = 1000;
    /**
     * Scaled by density in init; a vertical fling faster than this turns the page however short
     * the drag.
     */
    private static final int SNAP_VELOCITY_DIP_PER_SECOND = 600;
    /**
     * A slow drag changes page only past the height divided by this: 480 px for a 1920 px tall
     * view.
     */
    private static final int FRACTION_OF_SCREEN_WIDTH_FOR_SWIPE = 4;
    /**
     * Time for a full-page snap; shorter snaps scale it by distance.
     */
    private static final int ANIMATION_SCREEN_SET_DURATION_MILLIS = 500;
    /**
     * REST between gestures, CLICK until the finger passes the slop,
     * TOUCH_STATE_VERTICAL_SCROLLING while dragging.
     */
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_VERTICAL_SCROLLING = -1;
    private static final int TOUCH_STATE_CLICK = 100;
    /**
     * Means no snap is pending; also passed as a negative duration to ask for a distance-based
     * snap time.
     */
    private static final int INVALID_SCREEN = -1;
    /**
     * Only read in onTouchEvent; while true, touches are refused.
     */
    private boolean mBlockScrolling = false;
    private int mTouchState = TOUCH_STATE_REST;
    private int mCurrentScreen = 0;
    /**
     * Page the running animation heads for, committed to mCurrentScreen by computeScroll when the
     * Scroller stops.
     */
    private int mNextScreen = INVALID_SCREEN;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mDensityAdjustedSnapVelocity;
    private int mMaximumVelocity;
    private float mLastMotionY;
    private int mTouchSlop;
    /**
     * Limits page indexes and the drag range until setScreenCount replaces it.
     */
    private int mScreenCount = 100;
    /**
     * Page height from the last layout; page i starts at i times this.
     */
    private int mHeightScreen;

    public DrawVerticalPager(Context context) {
        super(context);
        init();
    }

    public DrawVerticalPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawVerticalPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Takes touch slop and maximum fling speed from the platform and converts the snap speed to
     * pixels.
     */
    private void init() {
        mScroller = new Scroller(getContext());
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        mDensityAdjustedSnapVelocity =
                (int) (displayMetrics.density * SNAP_VELOCITY_DIP_PER_SECOND);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The height is stored first so that re-scrolling puts the current page back at the top
        // after a resize.
        mHeightScreen = bottom - top;
        super.onLayout(changed, left, top, right, bottom);
        scrollTo(0, mCurrentScreen * mHeightScreen);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mBlockScrolling) {
            return false;
        }
        // One tracker per gesture, released when a drag ends.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mLastMotionY = y;
                mTouchState = TOUCH_STATE_CLICK;
                // Tap coordinates are in content space: y 300 on page 1 of 1920 px pages is
                // reported as 2220.
                presed(x, getScrollY()+y);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int yDiff = (int) Math.abs(y - mLastMotionY);
                // Until dragging begins, the last y is the touch-down point, so the slop counts
                // total travel from the press.
                final boolean yMoved = yDiff > mTouchSlop;

                if (yMoved) {
                    if (mTouchState == TOUCH_STATE_CLICK) {
                        // Ends the press before the drag takes over; this gesture will not reach
                        // clicked.
                        relesed(x, getScrollY()+y);
                    }
                    mTouchState = TOUCH_STATE_VERTICAL_SCROLLING;
                }

                if (mTouchState == TOUCH_STATE_VERTICAL_SCROLLING) {
                    // Positive when the finger moves up, which scrolls toward later pages.
                    int deltaY = (int) (mLastMotionY - y);
                    mLastMotionY = y;
                    int scrollY = getScrollY();

                    if (deltaY < 0) {
                        if (scrollY > 0) {
                            // The upward scroll is clamped so scrollY stops at 0.
                            scrollBy(0, Math.max(-scrollY, deltaY));
                        }
                    } else if (deltaY > 0) {
                        // One downward step is capped at the content remaining below the view.
                        final int availableToScroll = mHeightScreen * mScreenCount - scrollY - mHeightScreen;
                        if (availableToScroll > 0) {
                            scrollBy(0, Math.min(availableToScroll, deltaY));
                        }
                    }
                }

                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mTouchState == TOUCH_STATE_VERTICAL_SCROLLING) {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Velocity is capped at the platform maximum before the comparisons.
                    velocityTracker.computeCurrentVelocity(VELOCITY_UNIT_PIXELS_PER_SECOND, mMaximumVelocity);
                    int velocityY = (int) velocityTracker.getYVelocity();
                    // A positive velocity is a downward fling and goes to the previous page; at
                    // either end, or below the threshold, distance decides.
                    if (velocityY > mDensityAdjustedSnapVelocity &&
                            mCurrentScreen > 0) {
                        snapToScreen(mCurrentScreen - 1);
                    } else if (velocityY < -mDensityAdjustedSnapVelocity &&
                            mCurrentScreen < mScreenCount - 1) {
                        snapToScreen(mCurrentScreen + 1);
                    } else {
                        snapToDestination();
                    }
                    if (mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                }
                // Only a gesture that never moved past the slop counts as a click.
                if (mTouchState == TOUCH_STATE_CLICK) {
                    clicked(x, getScrollY()+y);
                }
                mTouchState = TOUCH_STATE_REST;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag still settles on the nearest page; a cancelled press is
                // released without a click.
                if (mTouchState == TOUCH_STATE_VERTICAL_SCROLLING) {
                    snapToDestination();
                } else if (mTouchState == TOUCH_STATE_CLICK) {
                    relesed(x, getScrollY()+y);
                }
                mTouchState = TOUCH_STATE_REST;
        }

        return true;
    }


    @Override
    public void computeScroll() {
        // Each frame moves to the Scroller's current position and asks for another redraw until
        // the animation is over.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        } else if (mNextScreen != INVALID_SCREEN) {
            // Clamped again because the screen count may have changed mid-animation.
            mCurrentScreen = Math.max(0, Math.min(mNextScreen, mScreenCount - 1));
            mNextScreen = INVALID_SCREEN;
        }
    }

    public int getCurrentScreen() {
        return mCurrentScreen;
    }

    public void setCurrentScreen(int currentScreen, boolean animate) {
        // Stored at once, so getCurrentScreen reflects it even while the animation below is still
        // running.
        mCurrentScreen = Math.max(0, Math.min(currentScreen, mScreenCount - 1));
        if (animate) {
            // Always 500 ms, whatever the distance.
            snapToScreen(currentScreen, ANIMATION_SCREEN_SET_DURATION_MILLIS);
        } else {
            scrollTo(0, mCurrentScreen * mHeightScreen);
        }
        invalidate();
    }


    public int getScreenCount() {
        return mScreenCount;
    }

    public void setScreenCount(int screenCount) {
        mScreenCount = screenCount;
        // If the count shrinks past the current page, the view jumps without animation to the new
        // last page.
        if (mCurrentScreen >= mScreenCount) {
            setCurrentScreen(mScreenCount - 1, false);
        }
    }


    public void snapToDestination() {
        final int scrollY = getScrollY();
        int whichScreen = mCurrentScreen;
        // Distance from the current page's top. With height 1920 on page 3, scrollY 5200 gives
        // -560, past 480, so the view goes to page 2; scrollY 5400 gives -360 and stays on page 3.
        int deltaY = scrollY - mHeightScreen * mCurrentScreen;
        if ((deltaY < 0) && (mCurrentScreen != 0) &&
                (mHeightScreen / FRACTION_OF_SCREEN_WIDTH_FOR_SWIPE < -deltaY)) {
            whichScreen--;
        } else if ((deltaY > 0) && (mCurrentScreen + 1 != mScreenCount)
                && (mHeightScreen / FRACTION_OF_SCREEN_WIDTH_FOR_SWIPE < deltaY)) {
            whichScreen++;
        }

        snapToScreen(whichScreen);
    }

    private void snapToScreen(int whichScreen) {
        snapToScreen(whichScreen, INVALID_SCREEN);
    }

    private void snapToScreen(final int whichScreen, final int duration) {
        // Clamped target; selectedPage still gets the unclamped argument.
        mNextScreen = Math.max(0, Math.min(whichScreen, mScreenCount - 1));
        int newY = mNextScreen * mHeightScreen;
        final int delta = newY - getScrollY();
        // With no duration given, time scales with distance: 960 px of a 1920 px page takes 250
        // ms.
        if (duration < 0) {
            mScroller.startScroll(0, getScrollY(), 0, delta,
                    (int)(((float)Math.abs(delta)/mHeightScreen) * ANIMATION_SCREEN_SET_DURATION_MILLIS));
        } else {
            mScroller.startScroll(0, getScrollY(), 0, delta, duration);
        }
        invalidate();
        // Fires as soon as the snap starts, before mCurrentScreen changes.
        selectedPage(whichScreen);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        beforeDraw();
        canvas.getClipBounds(bounds);

        // The page under the clip's top starts the pair: top 2000 with height 1920 gives pages 1
        // and 2.
        int id = bounds.top / mHeightScreen;

        for (int i = id; i < id+2; i++) {
            // Each page gets its full span in content coordinates, with the clip's left and right;
            // both pages are drawn without an overlap test.
            drawPage(canvas, i, bounds.left, mHeightScreen*i,bounds.right, mHeightScreen*(i+1));
        }
    }

    protected abstract void beforeDraw();

    private Rect bounds = new Rect();

    /**
     * Paints one page into the given content-coordinate rectangle.
     */
    protected abstract void drawPage(Canvas canvas, int page, int left, int top, int right, int bottom);

    /**
     * Called on touch-up after a gesture that stayed within the slop.
     */
    protected abstract void clicked(float x, float y);

    /**
     * Called on touch-down with the scroll offset added to y.
     */
    protected abstract void presed(float x, float y);

    /**
     * Called when a press becomes a drag, or when it is cancelled before moving.
     */
    protected abstract void relesed(float x, float y);

    /**
     * Gets the requested page as a snap begins.
     */
    protected abstract void selectedPage(int whichScreen);
}
