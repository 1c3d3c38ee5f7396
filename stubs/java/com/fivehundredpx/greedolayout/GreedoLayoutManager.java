// Replacement for greedo-layout's layout manager (not served by any registry): it lays the items
// out in rows of full width by their aspect ratios and scrolls vertically.
package com.fivehundredpx.greedolayout;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class GreedoLayoutManager extends RecyclerView.LayoutManager {
    private final GreedoLayoutSizeCalculator calculator;
    private int scrollY;

    public GreedoLayoutManager(GreedoLayoutSizeCalculator.SizeCalculatorDelegate delegate) {
        calculator = new GreedoLayoutSizeCalculator(delegate);
    }

    public void setMaxRowHeight(int maxRowHeight) {
        calculator.setMaxRowHeight(maxRowHeight);
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        calculator.compute(width > 0 ? state.getItemCount() : 0, width);
        scrollY = Math.max(0, Math.min(scrollY, calculator.contentHeight() - visibleHeight()));
        fill(recycler);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(scrollY + dy, calculator.contentHeight() - visibleHeight()));
        int scrolled = target - scrollY;
        scrollY = target;
        offsetChildrenVertical(-scrolled);
        fill(recycler);
        return scrolled;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return scrollY;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return calculator.contentHeight();
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return Math.min(visibleHeight(), calculator.contentHeight());
    }

    private int visibleHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private boolean isVisible(int position) {
        int top = calculator.top(position);
        return top < scrollY + visibleHeight() && top + calculator.height(position) > scrollY;
    }

    /** Recycles the children that left the visible band and adds the items that entered it. */
    private void fill(RecyclerView.Recycler recycler) {
        int count = calculator.count();
        boolean[] attached = new boolean[count];
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            int position = getPosition(child);
            if (position < count && isVisible(position)) {
                attached[position] = true;
            } else {
                removeAndRecycleView(child, recycler);
            }
        }
        Rect insets = new Rect();
        for (int position = 0; position < count; position++) {
            if (attached[position] || !isVisible(position)) {
                continue;
            }
            View view = recycler.getViewForPosition(position);
            addView(view);
            calculateItemDecorationsForChild(view, insets);
            int width = calculator.width(position);
            int height = calculator.height(position);
            view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, width - insets.left - insets.right), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, height - insets.top - insets.bottom), View.MeasureSpec.EXACTLY));
            int left = getPaddingLeft() + calculator.left(position);
            int top = getPaddingTop() + calculator.top(position) - scrollY;
            layoutDecorated(view, left, top, left + width, top + height);
        }
    }
}
