package com.syrato.museumibeacon.menu.elements.interfaces;

import android.view.View;

/**
 * Told which menu row was tapped; clickedView.getId() is the MenuObject's id.
 */
public interface OnMenuItemClickListener {
    void onMenuItemClick(View clickedView, int position);
}
