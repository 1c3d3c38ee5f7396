/*
 * Shows favourite zoo items and favourite animals in one list backed by a single adapter.
 * onViewCreated starts a request only for a list that is still null, and this fragment handles
 * both responses. Each response stores its list in a field and passes it to the adapter on the UI
 * thread. The empty-state view is then updated from the combined count. Because the fields outlive
 * the view, a recreated view is filled from them without new requests. Tapping a row opens
 * whatever page BranchConfig.getFragmentBySource returns for the row's tagged entity.
 */
package com.syrato.museumibeacon.fragments.infos.favorities;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.config.BranchConfig;
import com.syrato.museumibeacon.entities.ZooAnimalEntity;
import com.syrato.museumibeacon.entities.ZooItemEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.widgets.ProgressView;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.ws.WSZooFavoriteIndyv;
import com.syrato.museumibeacon.ws.WSZooFavoriteItems;

import java.util.ArrayList;

public class MyFavoritiesZooItemFrag extends BaseFragment implements AdapterView.OnItemClickListener, WSZooFavoriteItems.WSZooFavoriteItemsResponse, WSZooFavoriteIndyv.WSZooFavoriteItemsResponse {
    private ArrayList<ZooItemEntity> items;
    private ArrayList<ZooAnimalEntity> animals;
    private ListView items_list;
    private View not_favorites;
    private ProgressView progress;
    private ItemsInfoAdapter adapter;
    private Parcelable saveState;

    public static MyFavoritiesZooItemFrag newInstance() {
        return new MyFavoritiesZooItemFrag();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favorities_zoo_items, container, false);
        items_list = (ListView) v.findViewById(R.id.items_list);
        not_favorites = v.findViewById(R.id.not_favorites);
        progress = (ProgressView) v.findViewById(R.id.progress);
        items_list.setOnItemClickListener(MyFavoritiesZooItemFrag.this);
        // On first creation both fields are still null, so the adapter starts with empty lists
        // until the responses arrive.
        items_list.setAdapter(adapter = new ItemsInfoAdapter(getActivity(), items, animals));
        return v;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each list is requested only while it is still null, so only the missing list is fetched
        // again.
        if (items == null) {
            new WSZooFavoriteItems(getActivity(), this).async(progress);
        }
        if (animals == null) {
            new WSZooFavoriteIndyv(getActivity(), this).async(progress);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        saveState = items_list.onSaveInstanceState();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getView tags each row with its ZooItemEntity or ZooAnimalEntity, and that tag chooses
        // the page to open.
        if (view.getTag() != null) {
            addPage(BranchConfig.getFragmentBySource(view.getTag()));
        }
    }

    @Override
    public void zooFavoriteItemsListResponse(ArrayList<ZooItemEntity> entities) {
        items = entities;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.refreshItem(items);
                    // Checked after the refresh so that it counts both lists. For example, no
                    // items but two animals still hides the placeholder.
                    not_favorites.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void error() {

    }

    @Override
    public void zooFavoriteIndyvListResponse(ArrayList<ZooAnimalEntity> entities) {
        animals = entities;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.refreshAnimal(animals);
                    not_favorites.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                }
            });
        }
    }

    /**
     * Rows run through items first, then animals, so a position past items.size() indexes into
     * animals.
     */
    public class ItemsInfoAdapter extends BaseAdapter {
        private ArrayList<ZooItemEntity> items;
        private ArrayList<ZooAnimalEntity> animals;
        private int size;
        private Context context;
        private int strokeColor;
        private float strokeWidth;

        public ItemsInfoAdapter(Context context, ArrayList<ZooItemEntity> items, ArrayList<ZooAnimalEntity> animals) {
            DisplayMetrics ds = context.getResources().getDisplayMetrics();
            // Cells are one third of the screen width; a 1080-pixel-wide display gives 360-pixel
            // square images.
            size = ds.widthPixels / 3;
            this.context = context;
            strokeColor = context.getResources().getColor(R.color.stroke_color);
            strokeWidth = context.getResources().getDimension(R.dimen.stroke_size);
            // Null lists are swapped for empty ones so that getCount and getItem never see null.
            if (items != null) {
                this.items = items;
            } else {
                this.items = new ArrayList<>();
            }
            if (animals != null) {
                this.animals = animals;
            } else {
                this.animals = new ArrayList<>();
            }
        }

        public void refreshItem(ArrayList<ZooItemEntity> items) {
            this.items = items;
            refresh();
        }

        public void refreshAnimal(ArrayList<ZooAnimalEntity> animals) {
            this.animals = animals;
            refresh();
        }

        void refresh() {
            // A null response is treated as an empty list, so the count simply drops that part.
            if (items == null) {
                items = new ArrayList<>();
            }
            if (animals == null) {
                animals = new ArrayList<>();
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size() + animals.size();
        }

        @Override
        public Object getItem(int position) {
            // With 3 items and 2 animals, position 4 maps to animals.get(4 - 3), which is the
            // second animal.
            return position < items.size() ? items.get(position) : animals.get(position - items.size());
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable when either list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_list_cel, parent, false);
            }
            // Set on every call, so recycled rows also get the square size.
            convertView.findViewById(R.id.image_content).setLayoutParams(new LinearLayout.LayoutParams(size, size));
            ResOvalImageView imageView = (ResOvalImageView) convertView.findViewById(R.id.image);
            imageView.drawStroke(strokeColor, strokeWidth);
            TypefacedTextView name = (TypefacedTextView) convertView.findViewById(R.id.name);
            // The AR icon is hidden on every row, whichever type it shows.
            convertView.findViewById(R.id.ar_icon).setVisibility(View.GONE);
            // Items set their image with setImageSquare from their own image value, while animals
            // use their default image resource.
            if (position < items.size()) {
                ZooItemEntity item = items.get(position);
                name.setText(item.getName());
                imageView.setImageSquare(item.getImage());
                convertView.setTag(item);
            } else {
                ZooAnimalEntity item = animals.get(position - items.size());
                name.setText(item.getName());
                imageView.setImageResource(item.getDefault_image());
                convertView.setTag(item);
            }
            return convertView;
        }
    }
}
