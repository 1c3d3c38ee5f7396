/*
 * Shows the items of one site section in a list whose cells are square images a third of the
 * screen width wide. The section arrives serialized in the arguments, and onViewCreated starts a
 * WSSiteSection request for its id. The singleSectionResponse callback stores the returned detail
 * and items, then on the UI thread it installs a fresh adapter, re-applies the purchase flag and
 * stops the refresh spinner. Swipe-to-refresh repeats the request with setForceRefresh, and item
 * clicks index into the same items list the adapter was built from.
 */
package com.syrato.museumibeacon.fragments.items;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.ItemEntity;
import com.syrato.museumibeacon.entities.SectionDetailEntity;
import com.syrato.museumibeacon.entities.SiteSectionEntity;
import com.syrato.museumibeacon.fragments.BasePurchaseFregment;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.ws.WSSiteSection;

import java.util.ArrayList;
import java.util.List;

public class ItemGridFragment extends BasePurchaseFregment implements AdapterView.OnItemClickListener, WSSiteSection.WSSingleSectionResponse {

    /**
     * Read once in onCreate from the arguments; it stays null when the key is missing, and
     * onViewCreated then makes no request at all.
     */
    private SiteSectionEntity section;
    /**
     * Null until the first response arrives, so the adapter built in createContentView starts out
     * empty, because getCount returns 0 for a null list.
     */
    private List<ItemEntity> items;
    private ListView itemList;
    private ImageButton grid_list;
    private boolean is_grid = true;

    private SectionDetailEntity detail;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Optional override read from BUNDLE_TITLE. newInstance never puts it, so unless a caller adds
     * that argument, onResume falls back to the collection string.
     */
    private String title = null;


    public static final String BUNDLE_TITLE = "Title";

    /**
     * Stores the section under the same key string that onCreate reads back; the two literals must
     * stay identical or section stays null.
     */
    public static ItemGridFragment newInstance(SiteSectionEntity section) {
        Bundle b = new Bundle();
        b.putSerializable("SiteSectionEntity_KEY", section);
        ItemGridFragment f = new ItemGridFragment();
        f.setArguments(b);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            Bundle args = getArguments();
            if (args.containsKey("SiteSectionEntity_KEY")) {
                section = (SiteSectionEntity) args.getSerializable("SiteSectionEntity_KEY");
            }

            if (getArguments().containsKey(BUNDLE_TITLE))
                title = getArguments().getString(BUNDLE_TITLE);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_item_info_details, container, false);
        itemList = (ListView) rootView.findViewById(R.id.itemList);

        // The adapter wraps items as they are at this moment, which is null before any response,
        // so the list first shows zero rows.
        if (itemList != null) {
            itemList.setOnItemClickListener(this);
            itemList.setAdapter(new ItemsGridAdapter(getActivity(), items));
        }

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_content);

        // Pull-to-refresh skips any cached result via setForceRefresh; the spinner is stopped only
        // in singleSectionResponse, so it keeps spinning until a response arrives.
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        new WSSiteSection(getActivity(), section.getId(), ItemGridFragment.this).setForceRefresh().async();
                    }
                }
        );

        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (section != null) {
            // The first load passes the base fragment's progress indicator. The purchase flag is
            // applied now from the passed section and again from the fetched detail, whose value
            // may differ.
            new WSSiteSection(getActivity(), section.getId(), this).async(getProgress());

            showPurchaseDialog(section.isIn_app_purchase());
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // With no BUNDLE_TITLE argument, the collection string is used, and it is set again on
        // every resume.
        setTitle(title != null ? title : getString(R.string.collection));
    }


    /*
    The adapter which shows the items of the section as a grid of cells
     */

    public class ItemsGridAdapter extends BaseAdapter {

        private List<ItemEntity> data;
        private Context context;
        private int size;

        private int strokeColor;
        private float strokeWidth;


        public ItemsGridAdapter(Context context, List<ItemEntity> data) {
            DisplayMetrics ds = context.getResources().getDisplayMetrics();
            // Integer division by three gives each cell's side. For example, a 1080-pixel-wide
            // display gives 360 by 360 pixel cells, and 1081 pixels still gives 360.
            size = ds.widthPixels / 3;
            this.data = data;
            this.context = context;
            strokeColor = context.getResources().getColor(R.color.stroke_color);
            strokeWidth = context.getResources().getDimension(R.dimen.stroke_size);
        }


        /**
         * Replaces the backing list and invalidates, which makes the list discard its views and
         * rebuild them rather than just rebinding.
         */
        public void refresh(ArrayList<ItemEntity> data) {
            this.data = data;
            notifyDataSetInvalidated();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the view can be shown before any data exists.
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

            // Inflates a cell only when the list has no recycled view to hand back.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.item_grid_list_cel, parent, false);
            }

            ItemEntity item = data.get(position);

            // Layout params are reset on every bind, recycled or not, so each cell keeps the
            // square size computed in the constructor.
            convertView.findViewById(R.id.image_content).setLayoutParams(new LinearLayout.LayoutParams(size, size));
            ResOvalImageView imageView = (ResOvalImageView) convertView.findViewById(R.id.image);
            // Only items with an image set one; a recycled cell for an item without an image keeps
            // the picture it had before.
            if (item.getImage() != null)
                imageView.setImageResource(item.getImage().getSquare());

            imageView.drawStroke(strokeColor, strokeWidth);

            TextView name = (TextView) convertView.findViewById(R.id.name);
            name.setText(item.getName());

            // The AR icon is removed from layout with GONE, not just hidden, for items without AR.
            convertView.findViewById(R.id.ar_icon).setVisibility(item.isHas_ar_sdks() ? View.VISIBLE : View.GONE);

            return convertView;
        }
    }

    @Override
    public void singleSectionResponse(SectionDetailEntity entity) {
        // The data fields are assigned on the calling thread. The view work is posted with
        // runOnUiThread, and it is skipped entirely when the fragment has no activity.
        detail = entity;
        items = detail.getItems();

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new adapter is built from the fresh list instead of calling refresh on the
                    // old one.
                    itemList.setAdapter(new ItemsGridAdapter(getActivity(), items));
                    showPurchaseDialog(detail.isIn_app_purchase());
                    refreshLayout.setRefreshing(false);
                }
            });
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position maps straight into items because the adapter shows that same list in the same
        // order.
        addItemDetailPage(items.get(position));
    }
}
