// Replacement for fgelv's floating-group list (not served by any registry): a plain
// ExpandableListView whose group headers scroll with the list instead of floating.
package com.diegocarloslima.fgelv.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class FloatingGroupExpandableListView extends ExpandableListView {
    public FloatingGroupExpandableListView(Context context) {
        super(context);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
