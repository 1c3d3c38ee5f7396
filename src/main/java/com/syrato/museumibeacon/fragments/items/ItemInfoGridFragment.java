/*
 * Shows a grid-style list of ItemInfoEntity cells, fed either by a list passed in the arguments or
 * by a WSItemInfo request for an id. With the list factory, onCreate copies the passed list. With
 * the id factory, onCreate starts the request at once, before any view exists, and the title also
 * comes from the arguments. itemInfoListResponse replaces items and, on the UI thread, stops the
 * spinner and pushes the list into the adapter through refreshItems. onDestroy clears all
 * references, so later callbacks fail their null checks and skip view work.
 */
package com.syrato.museumibeacon.fragments.items;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.ws.WSItemInfo;

import java.util.ArrayList;

public class ItemInfoGridFragment extends BaseFragment implements AdapterView.OnItemClickListener, WSItemInfo.WSItemInfoListResponse {

    private ListView listview;
    private ItemsInfoGridAdapter adapter;    
    private ArrayList<ItemInfoEntity> items;
    private String title = null;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Stays 0 unless the id factory was used; pull-to-refresh treats any value of zero or below as
     * having nothing to reload.
     */
    private long items_id;

    public static final String BUNDLE_TITLE = "Title";
    

    /**
     * The list goes in as a Serializable; onCreate then builds a new ArrayList from it, so
     * clearing items in onDestroy leaves the passed list intact.
     */
    public static ItemInfoGridFragment newInstance(ArrayList<ItemInfoEntity> entities) {
        Bundle b = new Bundle();
        b.putSerializable("Item_Entity_KEY", entities);
        ItemInfoGridFragment f = new ItemInfoGridFragment();
        f.setArguments(b);
        return f;
    }

    /**
     * Puts only the id and the title; the items themselves arrive later from the request started
     * in onCreate.
     */
    public static ItemInfoGridFragment newInstance(Long id, String title) {
        Bundle b = new Bundle();
        b.putLong("Item_Entity_ID", id);
        b.putString(BUNDLE_TITLE, title);
        ItemInfoGridFragment f = new ItemInfoGridFragment();
        f.setArguments(b);
        return f;
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            Bundle args = getArguments();
            if (args.containsKey("Item_Entity_KEY")) {
                ArrayList<ItemInfoEntity> passed = (ArrayList<ItemInfoEntity>) args.getSerializable("Item_Entity_KEY");
                // A null value under the key leaves items null, which the adapter shows as an
                // empty list.
                items = passed != null ? new ArrayList<ItemInfoEntity>(passed) : null;
            }
            if (args.containsKey("Item_Entity_ID")) {
                items_id = args.getLong("Item_Entity_ID");
                // The request starts before the view exists. If the response comes first, items
                // already holds the list when createContentView builds the adapter, while
                // refreshItems skips because listview is still null.
                new WSItemInfo(getActivity(), Long.toString(items_id), this).async(getProgress());
            }

            if (getArguments().containsKey(BUNDLE_TITLE))
                title = getArguments().getString(BUNDLE_TITLE);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_item_info_details, container, false);

        listview = (ListView) rootView.findViewById(R.id.itemList);
        listview.setOnItemClickListener(this);

        // The adapter is built from whatever items holds right now: the copied list, an earlier
        // response, or null.
        adapter = new ItemsInfoGridAdapter(inflater, items);
        listview.setAdapter(adapter);


        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_content);

        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // For a fragment built from a list, items_id is 0, so the spinner is
                        // simply stopped with no request.
                        if (items_id > 0)
                            new WSItemInfo(getActivity(), Long.toString(items_id), ItemInfoGridFragment.this).async();
                        else
                            refreshLayout.setRefreshing(false);

                    }
                }
        );

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Empties the list before dropping it. Nulling the views and adapter makes a response
        // arriving after destruction fail the null checks in refreshItems and in the response
        // Runnable.
        if (items != null)
            items.clear();

        items = null;
        adapter = null;
        listview = null;
        refreshLayout = null;
        title = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Falls back to the catalog string when no title argument was given.
        setTitle(title != null ? title : getString(R.string.catalog));
    }

    /**
     * Needs both a view and data. adapter is non-null whenever listview is, because both are set
     * together in createContentView and cleared together in onDestroy.
     */
    private void refreshItems() {
        if (listview != null && items != null) {            
            adapter.refresh(items);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // The lookup runs inside a posted Runnable, so it reads items as it is when the
            // Runnable runs, not as it was at the click.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addItemDetailPage(items.get(position));
                    }
                });
            }
    }

    @Override
    public void itemInfoListResponse(final ArrayList<ItemInfoEntity> entities) {
        // items is replaced even with no activity attached, so a view created later is built from
        // this list.
        items = entities;

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (refreshLayout != null)
                        refreshLayout.setRefreshing(false);
                    refreshItems();
                }
            });
        }
    }
    

   
    public class ItemsInfoGridAdapter extends BaseAdapter {

        private ArrayList<ItemInfoEntity> data;
        private LayoutInflater inflater;
        private int size;

        private int strokeColor;
        private float strokeWidth;

        public ItemsInfoGridAdapter(LayoutInflater inflater, ArrayList<ItemInfoEntity> data) {
            this.data = data;
            this.inflater = inflater;

            DisplayMetrics ds = inflater.getContext().getResources().getDisplayMetrics();
            // Cells are squares a third of the screen wide; on a 720-pixel display each is 240 by
            // 240.
            size = ds.widthPixels / 3;

            strokeColor = inflater.getContext().getResources().getColor(R.color.stroke_color);
            strokeWidth = inflater.getContext().getResources().getDimension(R.dimen.stroke_size);
        }

        /**
         * Invalidating makes the list discard and rebuild its views for the new data.
         */
        public void refresh(ArrayList<ItemInfoEntity> data) {
            this.data = data;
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
                convertView = inflater.inflate(R.layout.item_grid_list_cel, parent, false);
            }

            // Params are reset on every bind so recycled cells keep the square size.
            convertView.findViewById(R.id.image_content).setLayoutParams(new LinearLayout.LayoutParams(size, size));
            ResOvalImageView imageView = (ResOvalImageView) convertView.findViewById(R.id.image);
            // setImageSquare receives the image entity itself, and the stroke is drawn again on
            // each bind.
            imageView.setImageSquare(data.get(position).getImage());
            imageView.drawStroke(strokeColor, strokeWidth);

            TypefacedTextView name = (TypefacedTextView) convertView.findViewById(R.id.name);
            ItemInfoEntity item = data.get(position);
            name.setText(item.getName());
            // GONE also frees the icon's space for items without AR.
            convertView.findViewById(R.id.ar_icon).setVisibility(item.isHas_ar_sdks() ? View.VISIBLE : View.GONE);

            return convertView;
        }
    }
}
