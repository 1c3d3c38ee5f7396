/*
 * Supplies an AbsListView with one square photo tile per PhotoEntity and reports taps with the
 * tapped position. getView builds or reuses a ResOvalImageView sized from the screen width and
 * sets its picture from the entity's square image resource. Taps go to the OnItemClickListener
 * stored through SetOnItemClickListener.
 */
package com.syrato.museumibeacon.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.syrato.museumibeacon.entities.PhotoEntity;
import com.syrato.museumibeacon.widgets.ResOvalImageView;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {

    private int w, h;
    private Context context;
    private ArrayList<PhotoEntity> mDataset;

    @Override
    public int getCount() {
        return mDataset.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataset.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public GalleryAdapter(ArrayList<PhotoEntity> myDataset, Context context) {
        DisplayMetrics ds = context.getResources().getDisplayMetrics();
        // Three tiles fit across the screen, so a 1080 px wide display gives 360 px tiles; getView
        // uses w for both sides, making each tile square.
        w = ds.widthPixels / 3;
        h = (int) (100 * ds.density);

        this.context = context;
        this.mDataset = myDataset;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ResOvalImageView imageView = null;

        if( view == null ) {
            imageView = new ResOvalImageView(context);
            // Layout params are set only on fresh views; a recycled view keeps the w by w size it
            // was created with.
            imageView.setLayoutParams(new AbsListView.LayoutParams(w, w));
        } else {
            imageView = (ResOvalImageView)view;
        }
        // Rebound on every call so a recycled view reports its current position
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClickListener.onItemClick(view, i);
            }
        });
        // The picture always comes from the square variant of the photo's image, whatever the
        // tile's size.
        imageView.setImageResource(mDataset.get(i).getImage().getSquare());

        return imageView;
    }

    /**
     * This must be set through SetOnItemClickListener before any tile is tapped, because the click
     * handler calls it without a null check.
     */
    OnItemClickListener mItemClickListener;

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
