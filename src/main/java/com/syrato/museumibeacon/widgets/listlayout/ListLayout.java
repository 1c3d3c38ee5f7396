/*
 * Vertical list whose rows are placed by hand against the scroll offset of an outer ScrollView, so
 * the row nearest the top grows upward as it scrolls in. After addObserver links the ScrollView,
 * each scroll or invalidate copies its scroll position and height into scrollY and scrol_height.
 * Each scroll, invalidate or layout pass then calls refresh, which computes every child's bounds.
 */
package com.syrato.museumibeacon.widgets.listlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

public class ListLayout extends ViewGroup {
    int top_height;
    int item_height;
    int bottom_height;
    int parent_height;
    ScrollView scroll;
    int scrollY;
    int scrol_height;
    ViewTreeObserver.OnScrollChangedListener scrollListener;

    public ListLayout(Context context) {
        super(context);
        init();
    }

    public ListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Rows follow scrolling only after this call; until then scrollY stays 0 and invalidate does
     * no refresh.
     */
    public void addObserver (ScrollView observed_scroll){

        scroll = observed_scroll;

        // Every scroll repositions the rows; the listener is removed while this view is detached.
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                scrollY = scroll.getScrollY();
                scrol_height = scroll.getHeight();

                refresh();
            }
        };
        scroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrollListener != null) {
            // Removed first, as it may already be there from addObserver.
            getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (scrollListener != null) {
            getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
        super.onDetachedFromWindow();
    }

    void init(){
        // These are integer fractions of the display height, fixed at construction: on an
        // 1800-pixel screen the top band is 500 pixels and each row is 400.
        top_height = getResources().getDisplayMetrics().heightPixels * 5/18;
        item_height = getResources().getDisplayMetrics().heightPixels * 4/18;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        if (scroll != null){

            scrollY = scroll.getScrollY();
            scrol_height = scroll.getHeight();
            refresh();
        }
    }

    public void addItem(ListLayoutItem child){
        // Added full-width at one row's height.
        super.addView(child, ViewGroup.LayoutParams.MATCH_PARENT, item_height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingRight();
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (this.getParent() instanceof View){
            parent_height = ((View) this.getParent()).getHeight();
        }

        // Before the parent is laid out its height is 0, so the display height is used instead.
        if (parent_height <=0 )
        parent_height = getResources().getDisplayMetrics().heightPixels;

        bottom_height = parent_height - top_height - item_height;


        int width = widthSize;
        // The total is parent_height plus one item_height per extra row: with parent 1800, top
        // 500, row 400 and 3 children, 500 + 1200 + 900 = 2600.
        int height = top_height + (item_height * getChildCount()) + bottom_height;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Child bounds come from refresh rather than from l, t, r and b, so they depend on the
        // last stored scrollY.
        refresh();
    }

    public void refresh(){
        final int count = getChildCount();
        int xpos = 0;
        int ww = getWidth();

        // hh is the lower edge of the first row's unscrolled slot; any row whose scrolled top lies
        // above it is stretched upward.
        int hh = top_height + item_height;
        {
            for (int i = 0; i < count; i++) {
                View c = getChildAt(i);

                int a = top_height + (i + 0) * item_height;
                int b = top_height + (i + 1) * item_height;


                // With top 500, row 400 and scrollY 0, row 0 has a = 500, so d = 400, scaled to
                // 500*400/400 = 500 and capped at 500. Row 0 then spans 0 to 900, while row 1 at
                // 900 is not stretched.
                if (a - scrollY < hh){
                    int d = hh - (a - scrollY);

                    d = top_height * d / item_height;

                    if (d>top_height)d=top_height;

                    a-=d;

                }

                if (c.getTop() == a && getBottom() == b && getRight() ==ww)continue;

                // Passes the item its base row height and its current, possibly stretched, height
                // before it is measured.
                if (c instanceof ListLayoutItem){
                    ((ListLayoutItem) c).resizeItem(item_height, b - a);
                }

                int widthSpec = MeasureSpec.makeMeasureSpec(ww, MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(b - a, MeasureSpec.EXACTLY);
                c.measure(widthSpec, heightSpec);

                c.layout(xpos, a, ww, b);

            }
        }
    }
}
