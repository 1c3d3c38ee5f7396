/*
 * createContentView builds the list with an adapter that reads the fragment's data field directly.
 * onViewCreated starts WSPanoramaPhotos only while data is still null. panoramaPhotosResponse
 * switches to the UI thread before it stores the photos and tells the adapter to redraw. A tap
 * reads the tapped photo's original image and, if that image is not empty, opens
 * PanoramaDetailFragment with its url and no sound.
 */
package com.syrato.museumibeacon.fragments.infos.panorama;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.PanoramaPhotoEntity;
import com.syrato.museumibeacon.entities.ResourceEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.widgets.ResImageView;
import com.syrato.museumibeacon.ws.WSPanoramaPhotos;

import java.util.ArrayList;

/**
 * Lists the panorama photos from WSPanoramaPhotos (thumb and caption); a tap opens the panorama.
 * The list outlives the view, so coming back does not fetch again.
 */
public class PanoramaListFragment extends BaseFragment implements WSPanoramaPhotos.WSPanoramaPhotosResponse {

    /**
     * Null until the first response arrives; the adapter treats null as an empty list.
     */
    private ArrayList<PanoramaPhotoEntity> data;
    private PanoramaListAdapter adapter;

    public static PanoramaListFragment newInstance() {
        return new PanoramaListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.virtual_reality);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.panorama_list, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.list_view);
        // A new adapter is made for each view but shares data with the fragment, so a recreated
        // view shows the kept list at once.
        listView.setAdapter(adapter = new PanoramaListAdapter(inflater));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes data directly, because each adapter row maps one to one
                // onto an element of data.
                ResourceEntity image = data.get(position).getOriginal();
                if (ResourceEntity.notEmpty(image)) {
                    addPage(PanoramaDetailFragment.newInstanceWithSound(image.getUrl(), null));
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (data == null) {
            // Skipped once data is set, so a recreated view reuses the earlier result instead of
            // calling the service again.
            new WSPanoramaPhotos(getActivity(), this).async(getProgress());
        }
    }

    @Override
    public void panoramaPhotosResponse(final ArrayList<PanoramaPhotoEntity> photos) {
        // A detached fragment has no activity, so a response that arrives then is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Assigned on the UI thread together with notifyDataSetChanged, so the list
                    // sees the new data and the redraw at the same time.
                    data = photos;
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void error() {
    }

    private class PanoramaListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        PanoramaListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            // Returns 0 before the first response, so the list shows as empty rather than reading
            // null.
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids are not stable when new data replaces the
            // list.
            return position;
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent) {
            // Inflates a row only when no recycled row is given; otherwise the old row is reused,
            // and both its image and its caption are overwritten below.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.panorama_row, parent, false);
            }
            PanoramaPhotoEntity item = data.get(position);
            ResImageView image = (ResImageView) rowView.findViewById(R.id.image);
            // Recycled rows are cleared, so a photo without a thumb shows no old image.
            if (ResourceEntity.notEmpty(item.getThumb())) {
                image.setImageResource(item.getThumb());
            } else {
                image.clear();
            }
            ((TextView) rowView.findViewById(R.id.name)).setText(item.getCaption());
            return rowView;
        }
    }
}
