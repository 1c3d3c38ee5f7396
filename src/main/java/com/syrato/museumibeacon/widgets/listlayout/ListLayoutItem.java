package com.syrato.museumibeacon.widgets.listlayout;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A row of ListLayout. Before each measure ListLayout tells it its base height and its current
 * height, which is larger while the row grows into the top area, so the row can restyle itself.
 */
public abstract class ListLayoutItem extends FrameLayout {

    public ListLayoutItem(Context context) {
        super(context);
    }

    public abstract void resizeItem(int min_size, int actual_size);
}
