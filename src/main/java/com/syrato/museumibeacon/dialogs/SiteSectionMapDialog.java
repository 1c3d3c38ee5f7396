/*
 * Shows a full-screen dialog with the map image of an item's site section and a marker for each of
 * the item's locations. Everything is built in the constructor, and the close button dismisses it.
 */
package com.syrato.museumibeacon.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.ItemEntity;
import com.syrato.museumibeacon.entities.LocationEntity;
import com.syrato.museumibeacon.widgets.ImageMapView;

public class SiteSectionMapDialog extends Dialog implements View.OnClickListener {
    private ItemEntity item;
    private ImageMapView itemMapContainer;

    public SiteSectionMapDialog(Context context, ItemEntity item) {
        super(context, R.style.full_screen_dialog);
        this.item = item;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().getAttributes().windowAnimations = R.style.full_screen_dialog;
        setContentView(R.layout.dialog_site_section_map);

        itemMapContainer = (ImageMapView) findViewById(R.id.itemMapContainer);
        // Clears earlier markers so only this item's positions are drawn.
        itemMapContainer.clear();
        // Expects the item to have a site section; its map_image resource is the background.
        itemMapContainer.setImageResource(item.getSiteSectionEntity().getMap_image());
        // With null locations the map is shown without markers.
        if (item.getLocations() != null) {
            for (LocationEntity le : item.getLocations()) {
                // Each location adds one marker at its map x and y values.
                itemMapContainer.addItemPosition(le.getMap_x_dimension(), le.getMap_y_dimension());
            }
        }

        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The close button is the only view wired to this listener.
        if (view.getId() == R.id.close){
            dismiss();
        }
    }
}
