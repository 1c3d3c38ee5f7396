// Replacement for greedo-layout's spacing decoration (not served by any registry): every item gets
// half the spacing on each side, so neighbours are one spacing apart.
package com.fivehundredpx.greedolayout;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GreedoSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public GreedoSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = spacing / 2;
        outRect.set(half, half, spacing - half, spacing - half);
    }
}
