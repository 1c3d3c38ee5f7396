package com.syrato.museumibeacon.menu.elements.interfaces;

import android.view.View;

/**
 * Told which menu row was long-tapped; clickedView.getId() is the MenuObject's id.
 */
public interface OnMenuItemLongClickListener {
    void onMenuItemLongClick(View clickedView, int position);
}
