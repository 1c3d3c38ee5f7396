/*
 * Lays out a vertical list inside a parent ScrollView or NestedScrollView instead of scrolling on
 * its own. It keeps one clickable container per adapter position. On each scroll change of the
 * parent it fills containers near the visible range from the adapter, returns far item views to a
 * queue for reuse, and positions each filled container by hand. Items nearing the top grow upward
 * by up to top_height. When less than three item heights of content remain below the view, a
 * load-more listener is called, and it is not called again until setLoadingMore(false) is called.
 */
package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.util.ArrayDeque;
import java.util.Queue;

public class CustomListView extends ViewGroup implements View.OnClickListener {
    /**
     * Margin in pixels above and below the screen; item views inside it stay filled, and those
     * outside it are recycled.
     */
    private static final int RECYCLER_PADDING = 500;
    /**
     * Static, so each new instance overwrites it with the current screen height.
     */
    private static int SCREEN_HEIGHT;
    private ListBaseAdapter mAdapter;
    /**
     * top_height is 5/24 and item_height 4/24 of the screen height. onMeasure derives
     * bottom_height, and parent_height is the parent's height, or the screen height when the
     * parent reports none.
     */
    private int top_height, item_height, bottom_height, parent_height;
    /**
     * Copies of the parent scroll view's scroll offset and visible height; both stay 0 until the
     * parent observer is attached.
     */
    private int scrol_height, scrollY;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Keeps loadMore from being called again while a load is pending; the caller must clear it
     * through setLoadingMore(false).
     */
    private boolean mLoadingMore = false;
    private boolean mCanLoadMore = false;
    private LoadMoreListener mLoadMoreListener;
    private Queue<View> mRecycler;
    private ViewTreeObserver.OnScrollChangedListener mScrollListener;
    /**
     * onChanged returns every item view to the recycler before resyncing the containers, so each
     * position is rebuilt from the adapter on the refresh that follows; onInvalidated keeps the
     * current item views.
     */
    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            recycleAllItems();
            initChildren(false);
            requestLayout();
            refresh();
        }

        @Override
        public void onInvalidated() {
            initChildren(false);
            requestLayout();
            refresh();
        }
    };

    public CustomListView(Context context) {
        super(context);

        init();
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Registering a listener also enables loading more.
     */
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.mCanLoadMore = true;
        this.mLoadMoreListener = loadMoreListener;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.mLoadingMore = loadingMore;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.mCanLoadMore = canLoadMore;
    }

    /**
     * Reads the scroll state on every scroll change, and once immediately, so the first refresh
     * already uses the current position; the NestedScrollView overload below does the same.
     */
    private void addObserver(final ScrollView observed_scroll) {
        mScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                CustomListView.this.scrollY = observed_scroll.getScrollY();
                CustomListView.this.scrol_height = observed_scroll.getHeight();
                CustomListView.this.refresh();
            }
        };
        observed_scroll.getViewTreeObserver().addOnScrollChangedListener(mScrollListener);

        this.scrollY = observed_scroll.getScrollY();
        this.scrol_height = observed_scroll.getHeight();
        this.refresh();
    }

    private void addObserver(final NestedScrollView observed_scroll) {
        mScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                CustomListView.this.scrollY = observed_scroll.getScrollY();
                CustomListView.this.scrol_height = observed_scroll.getHeight();
                CustomListView.this.refresh();
            }
        };
        observed_scroll.getViewTreeObserver().addOnScrollChangedListener(mScrollListener);

        this.scrollY = observed_scroll.getScrollY();
        this.scrol_height = observed_scroll.getHeight();
        this.refresh();
    }

    /**
     * Example: on a 2400 px screen, top_height is 500 and item_height 400. The global-layout
     * listener removes itself on its first call, so the parent is checked only once, and with any
     * other parent type no scroll observer is attached.
     */
    void init() {
        top_height = getResources().getDisplayMetrics().heightPixels * 5 / 24;
        item_height = getResources().getDisplayMetrics().heightPixels * 4 / 24;
        SCREEN_HEIGHT = getResources().getDisplayMetrics().heightPixels;

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (getParent() instanceof ScrollView) {
                    addObserver((ScrollView) getParent());
                } else if (getParent() instanceof NestedScrollView) {
                    addObserver((NestedScrollView) getParent());
                }
            }
        });
    }

    /**
     * Each container uses this list as its click listener; the click is forwarded with the
     * adapter's item view, not the container, and empty containers are ignored.
     */
    @Override
    public void onClick(View v) {
        System.err.println("ON CLICK");
        if (v instanceof ListItemView) {
            if (((ListItemView) v).getChildCount() > 0) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClicked(((ListItemView) v).getChildAt(0));
                }
            }
        }
    }

    /**
     * Swaps the data-set observer only; containers are created later, on the next data change
     * notification or refresh.
     */
    public void setAdapter(ListBaseAdapter adapter) {

        if (this.mAdapter != null) {
            this.mAdapter.unregisterDataSetObserver(mObserver);
        }

        this.mAdapter = adapter;

        if (this.mAdapter != null) {
            this.mAdapter.registerDataSetObserver(mObserver);
        }
    }

    /**
     * The measured height leaves room below the last item so it can scroll up to the top_height
     * line. Example: parent 2400, top 500 and item 400 give a bottom of 1500, so ten items measure
     * 500 + 4000 + 1500 = 6000. The scroll range is then 3600, and the last item's top at 4100
     * ends 500 px below the scroll top.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
        int heightSize;

        if (getParent() instanceof View) {
            this.parent_height = ((View) getParent()).getHeight();
        }

        if (this.parent_height <= 0) {
            this.parent_height = getResources().getDisplayMetrics().heightPixels;
        }

        this.bottom_height = this.parent_height - top_height - item_height;

        heightSize = this.top_height + (item_height * getChildCount()) + this.bottom_height;

        widthSize = resolveSize(widthSize, widthMeasureSpec);
        heightSize = resolveSize(heightSize, heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Children are placed by refresh through layoutChild, not in the layout pass.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * Returns the adapter count, not the number of attached containers; code that needs the real
     * child count calls super.getChildCount().
     */
    @Override
    public int getChildCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    private boolean shouldInitChildren() {
        return super.getChildCount() != getChildCount();
    }

    /**
     * force rebuilds every container. Otherwise only the difference in count is trimmed from the
     * end or added, so existing containers keep their item views.
     */
    private void initChildren(boolean force) {

        if (mAdapter == null) {
            removeAllViews();

            return;
        }

        if (force) {

            removeAllViews();

            for (int i = 0; i < getChildCount(); i++) {
                addView(new ListItemView(getContext(), this), LayoutParams.MATCH_PARENT, item_height);
            }
        } else if (super.getChildCount() != getChildCount()) {
            if (super.getChildCount() > getChildCount()) {
                for (int i = super.getChildCount() - 1; i >= getChildCount(); i--) {
                    removeViewAt(i);
                }
            } else {
                for (int i = super.getChildCount() - 1; i < getChildCount(); i++) {
                    addView(new ListItemView(getContext(), this), LayoutParams.MATCH_PARENT, item_height);
                }
            }
        }

    }

    /**
     * poll returns null on an empty queue, and the adapter gets that null as the view to reuse.
     */
    private View getViewFromRecycler() {
        return mRecycler == null ? null : mRecycler.poll();
    }

    private void recycleAllItems() {
        for (int i = 0; i < super.getChildCount(); i++) {
            if (getChildAt(i) instanceof ViewGroup && ((ViewGroup) getChildAt(i)).getChildCount() > 0) {
                putViewToRecycler(((ViewGroup) getChildAt(i)).getChildAt(0));
                ((ViewGroup) getChildAt(i)).removeAllViews();
            }
        }
    }

    /**
     * ArrayDeque rejects null, and the exception is swallowed, so a null view is simply not
     * queued.
     */
    private void putViewToRecycler(View v) {
        if (this.mRecycler == null) {
            this.mRecycler = new ArrayDeque<>();
        }

        try {
            this.mRecycler.add(v);
        } catch (Exception e) {
        }
    }

    /**
     * For each position, an item more than RECYCLER_PADDING above the scroll top is recycled. An
     * item more than a screen plus padding below it is recycled and ends the pass, so later
     * positions and the load-more check are skipped in that call. Any other position has its empty
     * container filled and is laid out. A failing getView is printed and leaves the container
     * empty until a later refresh.
     */
    public void refresh() {
        if (shouldInitChildren()) {
            initChildren(false);
        }

        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            Rect rect = calculateRectForPosition(i);

            if (getChildAt(i) instanceof ViewGroup && mAdapter != null) {

                ViewGroup c = (ViewGroup) getChildAt(i);

                if (rect.bottom - scrollY < -RECYCLER_PADDING) {
                    if (c.getChildCount() > 0) {
                        putViewToRecycler(c.getChildAt(0));
                        c.removeAllViews();
                    }
                } else if (rect.top - scrollY > SCREEN_HEIGHT + RECYCLER_PADDING) {
                    if (c.getChildCount() > 0) {
                        putViewToRecycler(c.getChildAt(0));
                        c.removeAllViews();
                    }
                    return;
                } else {
                    if (c.getChildCount() == 0) {
                        try {
                            c.addView(mAdapter.getView(i, getViewFromRecycler(), this));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    layoutChild(c, rect);
                }

            }
        }

        // Fires when less than three item heights of content remain below the visible area.
        // mLoadingMore is set before the call, so a refresh triggered by the listener does not
        // call it twice.
        if (!mLoadingMore && mCanLoadMore && (getHeight() - scrollY - scrol_height) < item_height * 3) {
            mLoadingMore = true;
            if (mLoadMoreListener != null) {
                mLoadMoreListener.loadMore();
            }
        }

    }

    /**
     * Example with top 500 and item 400: at scrollY 200, position 1 sits 700 px from the scroll
     * top, 200 under the 900 threshold. That scales to 200 * 500 / 400 = 250, so its top moves to
     * 650 and it is 650 px tall. At scrollY 0, position 0 grows by the capped 500 to 900 px.
     */
    private Rect calculateRectForPosition(int position) {

        int dimen = getWidth();

        int th_crt = top_height + item_height;

        int pad = 0;
        int top = top_height + (position + pad) * item_height;
        int bottom = top_height + (position + 1) * item_height;

        // items approaching the top area grow upwards, up to top_height
        if ((top - scrollY) < th_crt) {
            int delta = th_crt - (top - scrollY);
            delta = top_height * delta / item_height;
            if (delta > top_height) {
                delta = top_height;
            }

            top -= delta;
        }

        return new Rect(0, top, dimen, bottom);
    }

    /**
     * Only rectangles overlapping the visible range from scrollY to scrollY + scrol_height are
     * handled; the adapter's resizeItem gets item_height and the rectangle's height before the
     * exact measure and layout.
     */
    private void layoutChild(View c, Rect rect) {
        int scrollHY = scrollY + scrol_height;

        if (rect != null && rect.bottom >= scrollY && rect.top <= scrollHY && (c.getTop() != rect.top || getBottom() != rect.bottom || getRight() != rect.right)) {

            if (mAdapter != null) {
                mAdapter.resizeItem(c, item_height, rect.bottom - rect.top);
            }

            c.measure(MeasureSpec.makeMeasureSpec(rect.right, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(rect.bottom - rect.top, MeasureSpec.EXACTLY));
            c.layout(0, rect.top, rect.right, rect.bottom);
        }
    }

    /**
     * Re-adds the stored scroll listener after a re-attach, because detaching removes it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mScrollListener != null) {
            getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
        }
    }

    /**
     * Detaching also unregisters the adapter observer, so data changes stop arriving until
     * setAdapter is called again.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }

        if (mScrollListener != null) {
            getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        }

        super.onDetachedFromWindow();
    }

    public interface LoadMoreListener {
        void loadMore();
    }

    public interface OnItemClickListener {
        void onItemClicked(View v);
    }

    public static abstract class ListBaseAdapter extends BaseAdapter {

        /**
         * Called before a visible item is laid out, with item_height and the item's current
         * height, which is larger than item_height while the item grows near the top.
         */
        public abstract void resizeItem(View item_view, int top_height, int center_height);
    }

    /**
     * One per adapter position; it holds at most the single adapter view that refresh adds.
     */
    private static final class ListItemView extends FrameLayout {

        public ListItemView(@NonNull Context context, OnClickListener listener) {
            super(context);

            setOnClickListener(listener);
        }

    }
}
