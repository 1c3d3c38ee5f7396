/*
 * Lists the user's favorite items fetched through WSFavoriteItems, each row showing a square image
 * cell, the item name and an AR icon when the item has AR content; tapping a row opens that item's
 * detail page. The view is built directly in onCreateView, so createContentView returns null.
 * Every view creation starts a fetch, and each response installs a new adapter on the UI thread,
 * reapplies the scroll state saved in onPause and toggles the empty-state view.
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
import com.syrato.museumibeacon.entities.ItemInfoEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.widgets.NoContentView;
import com.syrato.museumibeacon.widgets.ProgressView;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.ws.WSApp;
import com.syrato.museumibeacon.ws.WSFavoriteItems;

import java.util.ArrayList;

public class MyFavoritiesItemFrag extends BaseFragment implements AdapterView.OnItemClickListener, WSFavoriteItems.FavoriteItemsResponse {

    public static MyFavoritiesItemFrag newInstance() {
        return new MyFavoritiesItemFrag();
    }

    private ListView items_list;
    private ProgressView progress;
    private ArrayList<ItemInfoEntity> items;
    private Parcelable saveState;
    private NoContentView not_favorites;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favorities_items, container, false);
        items_list = (ListView) v.findViewById(R.id.items_list);
        not_favorites = (NoContentView) v.findViewById(R.id.not_favorites);
        progress = (ProgressView) v.findViewById(R.id.progress);
        // When the item_plural parameter is non-empty, the empty-state message is rewritten
        // through replace_items; otherwise the layout's own text stays.
        String item_plural = WSApp.getParametr("item_plural");
        if (item_plural.length() > 0) {
            not_favorites.setText(replace_items(getString(R.string.favorite_not_item_text)));
        }
        items_list.setOnItemClickListener(this);
        return v;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list is refetched each time the view is created, with the progress view shown while
        // the request runs.
        new WSFavoriteItems(getActivity(), this).async(progress);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved so the next response can restore the same scroll position.
        saveState = items_list.onSaveInstanceState();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the items from the last response, the same list given to the
        // adapter.
        addItemDetailPage(items.get(position));
    }

    @Override
    public void favoriteListResponse(ArrayList<ItemInfoEntity> entities) {
        // Stored before the UI task runs so the task and item clicks see the same list.
        items = entities;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new adapter is set for each response instead of refreshing the existing
                    // one.
                    items_list.setAdapter(new ItemsInfoAdapter(getActivity(), items));
                    if (saveState != null) {
                        // saveState is not cleared here, so each later response reapplies the
                        // position from the last pause.
                        items_list.onRestoreInstanceState(saveState);
                    }
                    // The empty view appears only when zero favorites come back.
                    not_favorites.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
                }
            });

        }
    }

    /**
     * Failures leave the list, the empty view and the saved state unchanged.
     */
    @Override
    public void error() {

    }

    /**
     * Binds favorite items to cells whose image area is a square a third of the screen wide, with
     * a stroked image, the name and an AR marker.
     */
    public class ItemsInfoAdapter extends BaseAdapter {

        private ArrayList<ItemInfoEntity> data;
        private Context context;
        private int strokeColor;
        private float strokeWidth;
        private int size;

        public ItemsInfoAdapter(Context context, ArrayList<ItemInfoEntity> data) {
            DisplayMetrics ds = context.getResources().getDisplayMetrics();
            // For example, a 1080-pixel-wide screen gives 360-pixel square image areas.
            this.size = ds.widthPixels / 3;
            this.data = data;
            this.context = context;
            strokeColor = context.getResources().getColor(R.color.stroke_color);
            strokeWidth = context.getResources().getDimension(R.dimen.stroke_size);
        }


        public void refresh(ArrayList<ItemInfoEntity> data) {
            this.data = data;
            // Always invalidates, so the list rebuilds whatever the new size.
            notifyDataSetInvalidated();
        }

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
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
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_list_cel, parent, false);
            }
            // The size is applied on every bind, not only on inflation, so recycled cells keep the
            // square.
            convertView.findViewById(R.id.image_content).setLayoutParams(new LinearLayout.LayoutParams(size, size));
            ResOvalImageView imageView = (ResOvalImageView) convertView.findViewById(R.id.image);
            imageView.setImageSquare(data.get(position).getImage());
            imageView.drawStroke(strokeColor, strokeWidth);
            TypefacedTextView name = (TypefacedTextView) convertView.findViewById(R.id.name);
            ItemInfoEntity item = data.get(position);
            name.setText(item.getName());
            // The AR icon shows only when the item reports AR SDKs; otherwise it is GONE and takes
            // no space.
            convertView.findViewById(R.id.ar_icon).setVisibility(item.isHas_ar_sdks() ? View.VISIBLE : View.GONE);
            return convertView;
        }

    }


}
