/*
 * Shows a list of photos, passed serialized in the arguments, as a grid of square image cells.
 * Tapping a cell opens a photo page from the bottom, starting at the tapped position. The adapter
 * builds ResImageView cells in code and reuses them when the grid recycles views. last_click drops
 * a click that comes within one second of the last click that opened a page.
 */
package com.syrato.museumibeacon.fragments.items;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.PhotoEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.widgets.ResImageView;

import java.util.ArrayList;

public class PhotosGalleryFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ArrayList<PhotoEntity> entities;
    private GridView photosContainer;


    /**
     * Time in milliseconds of the last click that opened a page; 0 lets the first click through.
     */
    private long last_click = 0;

    public static PhotosGalleryFragment newInstance(ArrayList<PhotoEntity> entities) {
        Bundle b = new Bundle();
        b.putSerializable("ResourceEntity", entities);
        PhotosGalleryFragment f = new PhotosGalleryFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is set here in onCreate rather than on resume.
        setTitle(R.string.gallery);

        if (getArguments() != null) {
            // The argument is cast to the photo list type without checking its element type.
            entities = (ArrayList<PhotoEntity>) getArguments().getSerializable("ResourceEntity");

        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photos_gallery, container, false);

        photosContainer = (GridView) v.findViewById(R.id.items_gridview2);

        if (photosContainer != null) {
            Log.i("Adapter", Integer.toString(entities.size()));
            photosContainer.setAdapter(new PhotosGalleryGridAdapter(getActivity(), entities));
        }

        photosContainer.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // ignore repeated clicks within one second
        if (System.currentTimeMillis() - last_click > 1000) {
            // The full list plus the index lets the page start at the tapped photo. For example, a
            // click at 10,000 ms after one at 9,500 ms gives 500, which is not above 1,000, so it
            // is ignored and last_click keeps 9,500.
            addPageFromBottom(GalleryPhotoFragment.newInstanceWithPhotoEntites(entities, position));
            last_click = System.currentTimeMillis();
        }
    }

    public class PhotosGalleryGridAdapter extends BaseAdapter {

        private ArrayList<PhotoEntity> data;
        private Context context;
        private int w;
        private int h;

        public PhotosGalleryGridAdapter(Context context, ArrayList<PhotoEntity> data) {
            DisplayMetrics ds = context.getResources().getDisplayMetrics();
            // w, half the screen width, is used for both sides of each cell, so cells are square,
            // 540 by 540 on a 1080-pixel display. h turns 100 dp into pixels, for example 300 at
            // density 3.
            w = ds.widthPixels / 2;
            h = (int) (100 * ds.density);
            this.data = data;
            this.context = context;
        }


        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResImageView imageView;
            if (convertView == null) {
                // Size params are set only when a cell is created; recycled cells keep them.
                imageView = new ResImageView(context);
                imageView.setLayoutParams(new GridView.LayoutParams(w, w));
            } else {
                imageView = (ResImageView) convertView;
            }

            imageView.setImageResource(data.get(position).getImage().getSquare());
            // The image is set again on every bind, and the cell is tagged with its photo entity.
            imageView.setTag(data.get(position));

            return imageView;
        }
    }
}
