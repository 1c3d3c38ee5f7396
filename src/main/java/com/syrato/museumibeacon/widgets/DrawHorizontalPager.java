/*
 * Turns horizontal finger drags into paging across a strip of equal-width pages that subclasses
 * paint themselves on one canvas, with no child views. onTouchEvent treats each gesture as a tap
 * or a drag, reports taps through presed, relesed and clicked in content coordinates, and scrolls
 * the view with the finger during a drag. On release, fling speed or drag distance picks a target
 * page for snapToScreen, which starts a Scroller animation. computeScroll plays that animation and
 * only then commits the target into mCurrentScreen. onDraw asks drawPage for the one or two pages
 * the visible clip can touch.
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

public abstract class DrawHorizontalPager extends View {
    /**
     * Unit for VelocityTracker.computeCurrentVelocity, so velocities come out in pixels per
     * second.
     */
    private static final int VELOCITY_UNIT_PIXELS_PER_SECOND = 1000;
    /**
     * init converts this to pixels by screen density; a fling faster than that changes page
     * however short the drag was.
     */
    private static final int SNAP_VELOCITY_DIP_PER_SECOND = 600;
    /**
     * A slow drag must pass the width divided by this to change page: 270 px on a 1080 px wide
     * view.
     */
    private static final int FRACTION_OF_SCREEN_WIDTH_FOR_SWIPE = 4;
    /**
     * Time for a full-page snap; the two-argument snapToScreen scales it by the fraction of a page
     * still to travel.
     */
    private static final int ANIMATION_SCREEN_SET_DURATION_MILLIS = 500;
    /**
     * A gesture is REST between touches, CLICK from touch-down until the finger passes the slop,
     * and TOUCH_STATE_VERTICAL_SCROLLING while it drags the strip.
     */
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_VERTICAL_SCROLLING = -1;
    private static final int TOUCH_STATE_CLICK = 100;
    /**
     * Means no snap is pending; the one-argument snapToScreen also passes it as the duration,
     * which asks for a distance-based time.
     */
    private static final int INVALID_SCREEN = -1;
    /**
     * Only read in onTouchEvent; while true every touch is refused.
     */
    private boolean mBlockScrolling = false;
    private int mTouchState = TOUCH_STATE_REST;
    private int mCurrentScreen = 0;
    /**
     * Target of the running snap; computeScroll copies it into mCurrentScreen when the Scroller
     * finishes, then resets it.
     */
    private int mNextScreen = INVALID_SCREEN;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mDensityAdjustedSnapVelocity;
    private int mMaximumVelocity;
    private float mLastMotionX;
    private int mTouchSlop;
    /**
     * Upper bound on page indexes for dragging, flinging and snapping until setScreenCount changes
     * it.
     */
    private int mScreenCount = 100;
    /**
     * Page width from the last layout; each page starts at a multiple of it.
     */
    private int mWidthScreen;

    public DrawHorizontalPager(Context context) {
        super(context);
        init();
    }

    public DrawHorizontalPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawHorizontalPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * At density 2.0 the snap velocity becomes 1200 px/s.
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
        // The width is stored before scrolling so the current page's offset uses the new size,
        // which keeps the page aligned after a resize.
        mWidthScreen = right - left;
        super.onLayout(changed, left, top, right, bottom);
        scrollTo(mCurrentScreen * mWidthScreen, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mBlockScrolling) {
            return false;
        }
        // Obtained on the first event of a gesture; a finished drag releases it.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mLastMotionX = x;
                mTouchState = TOUCH_STATE_CLICK;
                // Tap callbacks get content coordinates: a touch at x 100 on page 2 of a 1080 px
                // strip is reported as 2260.
                presed(getScrollX() + x, y);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int xDiff = (int) Math.abs(x - mLastMotionX);
                // The last x stays at the touch-down point until a drag starts, so the slop is
                // measured from the press.
                final boolean xMoved = xDiff > mTouchSlop;

                if (xMoved) {
                    if (mTouchState == TOUCH_STATE_CLICK) {
                        // A press that turns into a drag is closed with relesed, and clicked never
                        // fires for it.
                        relesed(getScrollX() + x, y);
                    }
                    mTouchState = TOUCH_STATE_VERTICAL_SCROLLING;
                }

                if (mTouchState == TOUCH_STATE_VERTICAL_SCROLLING) {
                    // Positive when the finger moves left, which scrolls toward later pages.
                    int deltaX = (int) (mLastMotionX - x);
                    mLastMotionX = x;
                    int scrollX = getScrollX();

                    if (deltaX < 0) {
                        if (scrollX > 0) {
                            // The backward step is clamped to the current scroll, so scrollX never
                            // drops below 0.
                            scrollBy(Math.max(-scrollX, deltaX), 0);
                        }
                    } else if (deltaX > 0) {
                        // The step is clamped so scrollX stops at the start of the last page.
                        final int availableToScroll = mWidthScreen * (mScreenCount - 1) - scrollX;
                        if (availableToScroll > 0) {
                            scrollBy(Math.min(availableToScroll, deltaX), 0);
                        }
                    }
                }

                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mTouchState == TOUCH_STATE_VERTICAL_SCROLLING) {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    velocityTracker.computeCurrentVelocity(VELOCITY_UNIT_PIXELS_PER_SECOND, mMaximumVelocity);
                    int velocityX = (int) velocityTracker.getXVelocity();
                    // A positive velocity is a fling to the right and goes to the previous page.
                    // The index checks stop a fling at either end, and those cases fall back to
                    // distance.
                    if (velocityX > mDensityAdjustedSnapVelocity &&
                            mCurrentScreen > 0) {
                        snapToScreen(mCurrentScreen - 1);
                    } else if (velocityX < -mDensityAdjustedSnapVelocity &&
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
                // Reached only if the finger stayed within the slop since touch-down.
                if (mTouchState == TOUCH_STATE_CLICK) {
                    clicked(getScrollX() + x, y);
                }
                mTouchState = TOUCH_STATE_REST;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                // Drops the gesture with no click; a drag snaps to the nearest screen.
                if (mTouchState == TOUCH_STATE_CLICK) {
                    relesed(getScrollX() + x, y);
                } else if (mTouchState == TOUCH_STATE_VERTICAL_SCROLLING) {
                    snapToDestination();
                }
                mTouchState = TOUCH_STATE_REST;
        }

        return true;
    }


    @Override
    public void computeScroll() {
        // True while the animation runs; each frame scrolls to the Scroller's position and
        // requests another draw.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        } else if (mNextScreen != INVALID_SCREEN) {
            // The target is clamped again in case setScreenCount shrank the range during the
            // animation.
            mCurrentScreen = Math.max(0, Math.min(mNextScreen, mScreenCount - 1));
            mNextScreen = INVALID_SCREEN;
        }
    }

    public int getCurrentScreen() {
        return mCurrentScreen;
    }

    public void setCurrentScreen(int currentScreen, boolean animate) {
        // The index is stored at once, unlike a snap, which commits it only when its animation
        // ends.
        mCurrentScreen = Math.max(0, Math.min(currentScreen, mScreenCount - 1));
        if (animate) {
            // An animated change always takes the fixed 500 ms, however far it goes.
            snapToScreen(currentScreen, ANIMATION_SCREEN_SET_DURATION_MILLIS);
        } else {
            scrollTo(mCurrentScreen * mWidthScreen, 0);
        }
        invalidate();
    }


    public int getScreenCount() {
        return mScreenCount;
    }

    public void setScreenCount(int screenCount) {
        mScreenCount = screenCount;
        // If the count drops below the current page, the view jumps without animation to the new
        // last page.
        if (mCurrentScreen >= mScreenCount) {
            setCurrentScreen(mScreenCount - 1, false);
        }
    }


    public void snapToDestination() {
        final int scrollX = getScrollX();
        int whichScreen = mCurrentScreen;
        // Offset of the scroll from the current page's start. With a width of 1080 on page 2,
        // scrollX 1800 gives -360, past 270, so the view goes to page 1; scrollX 1900 gives -260
        // and stays on page 2.
        int deltaX = scrollX - mWidthScreen * mCurrentScreen;
        if ((deltaX < 0) && (mCurrentScreen != 0) &&
                (mWidthScreen / FRACTION_OF_SCREEN_WIDTH_FOR_SWIPE < -deltaX)) {
            whichScreen--;
        } else if ((deltaX > 0) && (mCurrentScreen + 1 != mScreenCount)
                && (mWidthScreen / FRACTION_OF_SCREEN_WIDTH_FOR_SWIPE < deltaX)) {
            whichScreen++;
        }

        snapToScreen(whichScreen);
    }

    private void snapToScreen(int whichScreen) {
        snapToScreen(whichScreen, INVALID_SCREEN);
    }

    private void snapToScreen(final int whichScreen, final int duration) {
        // The target is clamped, but selectedPage below still gets the argument as passed.
        mNextScreen = Math.max(0, Math.min(whichScreen, mScreenCount - 1));
        int newX = mNextScreen * mWidthScreen;
        final int delta = newX - getScrollX();
        // A negative duration asks for a time proportional to the distance: 540 px of a 1080 px
        // page takes 250 ms.
        if (duration < 0) {
            mScroller.startScroll(getScrollX(), 0, delta, 0,
                    (int) (((float) Math.abs(delta) / mWidthScreen) * ANIMATION_SCREEN_SET_DURATION_MILLIS));
        } else {
            mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
        }
        invalidate();
        // Fires as the snap starts, before the animation ends and before mCurrentScreen changes.
        selectedPage(whichScreen);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        beforeDraw();
        canvas.getClipBounds(bounds);

        // The clip's left edge picks the first page. A clip one page wide touches at most two
        // pages: left 1500 and width 1080 give pages 1 and 2.
        int id = bounds.left / mWidthScreen;
        for (int i = id; i < id+2; i++) {
            int left = i*mWidthScreen;
            int right = (i+1)*mWidthScreen;

            // Pages outside the clip are skipped; the rest get their own span in content
            // coordinates, with the clip's top and bottom.
            if (right > bounds.left && left < bounds.right)
                drawPage(canvas, i, left, bounds.top, right, bounds.bottom);

        }
    }

    protected abstract void beforeDraw();

    private Rect bounds = new Rect();

    /**
     * Paints one page into the given content-coordinate rectangle, for any index the clip reaches.
     */
    protected abstract void drawPage(Canvas canvas, int page, int left, int top, int right, int bottom);

    /**
     * Called on touch-up for a gesture that never passed the slop.
     */
    protected abstract void clicked(float x, float y);

    /**
     * Called on touch-down, in content coordinates.
     */
    protected abstract void presed(float x, float y);

    /**
     * Called when a press becomes a drag, or when the gesture is cancelled before it moves.
     */
    protected abstract void relesed(float x, float y);

    /**
     * Gets the requested page when a snap begins.
     */
    protected abstract void selectedPage(int whichScreen);
}
