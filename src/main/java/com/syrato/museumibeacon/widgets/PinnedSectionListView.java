package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView with sticky section headers: rows whose view type the adapter marks as pinned start a
 * section, and once the current section's header has scrolled off the top, a copy of it is drawn
 * at the top of the list until the next header pushes it away.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View pinnedView;
    private int pinnedPosition = -1;
    private int pinnedType;
    private int pinnedOffset;
    private ListAdapter observedAdapter;
    private boolean observerRegistered;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Rebound from the new data on the next draw.
            pinnedPosition = -1;
        }

        @Override
        public void onInvalidated() {
            pinnedPosition = -1;
            pinnedView = null;
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observerRegistered) observedAdapter.unregisterDataSetObserver(dataObserver);
        observedAdapter = adapter;
        observerRegistered = adapter != null;
        if (observerRegistered) adapter.registerDataSetObserver(dataObserver);
        pinnedView = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (observedAdapter != null && !observerRegistered) {
            observedAdapter.registerDataSetObserver(dataObserver);
            observerRegistered = true;
            pinnedPosition = -1;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (observerRegistered) {
            observedAdapter.unregisterDataSetObserver(dataObserver);
            observerRegistered = false;
        }
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        ListAdapter a = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        return a instanceof PinnedSectionListAdapter
                && ((PinnedSectionListAdapter) a).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinned() {
        ListAdapter adapter = getAdapter();
        int first = getFirstVisiblePosition();
        if (adapter == null || getChildCount() == 0 || first >= adapter.getCount()) {
            pinnedView = null;
            return;
        }
        int section = -1;
        for (int p = first; p >= 0; p--) {
            if (isPinned(adapter, p)) {
                section = p;
                break;
            }
        }
        // Nothing is pinned before the first header, nor while the header row itself is whole.
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            pinnedView = null;
            return;
        }
        if (pinnedView == null || section != pinnedPosition) {
            int type = adapter.getItemViewType(section);
            View v = adapter.getView(section, pinnedView != null && type == pinnedType ? pinnedView : null, this);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            pinnedView = v;
            pinnedType = type;
            pinnedPosition = section;
        }
        // The next header on screen pushes the pinned one up as it reaches it.
        pinnedOffset = 0;
        int h = pinnedView.getHeight();
        for (int i = 0; i < getChildCount(); i++) {
            int top = getChildAt(i).getTop() - getPaddingTop();
            if (top >= h) break;
            if (first + i > section && isPinned(adapter, first + i)) {
                pinnedOffset = Math.min(0, top - h);
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        updatePinned();
        if (pinnedView != null) {
            canvas.save();
            canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            pinnedView.draw(canvas);
            canvas.restore();
        }
    }
}
