/*
 * Shows a three-column grid of the items that are currently near the user. It loads either one
 * section's items or the full item list, and gets the IDs of nearby items from MainActivity, both
 * on a broadcast and once at view creation. refreshGrid turns those IDs into indices into the
 * loaded list (visible_item) and hands them to ItemsAdapter, which shows only those indices. When
 * the list reference is unchanged, the adapter works out which cells to insert or remove. A
 * searching banner shows for about five seconds while nothing is loaded, then gives way to a
 * walk-around hint if no item is near. The broadcast receiver and the search timer live only
 * between onResume and onPause.
 */
package com.syrato.museumibeacon.fragments.explore;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrato.museumibeacon.MainActivity;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.ItemEntity;
import com.syrato.museumibeacon.entities.SectionDetailEntity;
import com.syrato.museumibeacon.entities.SiteSectionEntity;
import com.syrato.museumibeacon.utils.AppUtils;
import com.syrato.museumibeacon.widgets.AnimatedNumber;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.ws.WSApp;
import com.syrato.museumibeacon.ws.WSItems;
import com.syrato.museumibeacon.ws.WSSiteSection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A fragment representing a list of Items.
 */
public class WhatsNeabyItemsFragment extends BaseExploreFrag implements View.OnClickListener, WSItems.WSItemListResponse, WSSiteSection.WSSingleSectionResponse {

    /**
     * Read from the arguments in onCreate; when it is non-null, onViewCreated requests this
     * section's items instead of the full item list.
     */
    private SiteSectionEntity section;
    /**
     * Replaced as a whole by each web-service response, and ItemsAdapter.refresh compares
     * references with it to detect a new list.
     */
    private List<ItemEntity> items;
    private RecyclerView recyclerView;
    private ItemsAdapter adapter;
    private int width;
    /**
     * One third of the screen width, matching the three grid columns; for example, 1080 px gives
     * 360 px square cells.
     */
    private int item_size;
    private Timer timer;
    /**
     * Time in epoch milliseconds when the searching banner should stop; showComment resets it to 0
     * once that time has passed, which marks the search window as over.
     */
    private long end_search_time;

    private View search_items;
    /**
     * Holds positions in items, not item IDs, and is rebuilt from scratch on every refreshGrid.
     */
    private Set<Integer> visible_item = new HashSet<>();
    /**
     * IDs of nearby items as reported by MainActivity; null until it is first read.
     */
    private Set<Long> items_id = null;
    private AnimatedNumber num_item_value;
    private TextView num_item_text;
    private BroadcastReceiver mReceiver;
    private TypefacedTextView walk_around;

    public static WhatsNeabyItemsFragment newInstance() {
        return new WhatsNeabyItemsFragment();
    }

    public static WhatsNeabyItemsFragment newInstance(SiteSectionEntity section) {
        Bundle args = new Bundle();
        // The section travels through the fragment arguments as a Serializable, so onCreate can
        // read it back under the same key.
        args.putSerializable("SiteSectionEntity_KEY", section);
        WhatsNeabyItemsFragment fragment = new WhatsNeabyItemsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle args = getArguments();
            if (args.containsKey("SiteSectionEntity_KEY")) {
                section = (SiteSectionEntity) args.getSerializable("SiteSectionEntity_KEY");
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_whats_nearby, container, false);
        width = getResources().getDisplayMetrics().widthPixels;
        item_size = width / 3;

        // Starts empty so startSearch's size check and refreshGrid work before any response
        // arrives.
        items = new ArrayList<ItemEntity>();

        initScreen(inflater, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.whats_nearby);
        // Both branches end in a response callback that sets items and calls refreshGrid.
        if (section != null) {
            new WSSiteSection(getActivity(), section.getId(), this).async(getProgress());
        } else {
            new WSItems(getActivity(), this).setForceRefresh().async(getProgress());
        }
        // Created here but registered only in onResume and unregistered in onPause, so broadcasts
        // are handled only while the fragment is resumed.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().contentEquals("com.syrato.museumibeacon.VISIBLE_ITEMS")) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        items_id = ((MainActivity) getActivity()).getItemsNearMe();
                    }
                    AppUtils.showList("NearestItems", items_id);
                    refreshGrid();
                }
            }
        };
        // Reads the current nearby set right away, so the first response can be filtered without
        // waiting for a broadcast.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            items_id = ((MainActivity) getActivity()).getItemsNearMe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.syrato.museumibeacon.VISIBLE_ITEMS");
        getActivity().registerReceiver(mReceiver, intentFilter);
        startSearch();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mReceiver);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void startSearch() {
        if (timer == null && items.size() <= 0) {
            search_items.setVisibility(View.VISIBLE);
            // The window is 5000 ms, but the task fires at 5500 ms, so when showComment runs the
            // deadline has already passed and it switches to the end-of-search state.
            end_search_time = System.currentTimeMillis() + 5000;

            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cleared on the timer thread before posting to the UI thread, so a later
                    // startSearch can schedule again.
                    timer = null;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showComment();
                        }
                    });
                }
            }, 5500);
        }
    }


    private void initScreen(LayoutInflater inflater, View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);

        num_item_value = (AnimatedNumber) v.findViewById(R.id.num_item_value);
        num_item_text = (TextView) v.findViewById(R.id.num_item_text);
        search_items = v.findViewById(R.id.search_items);
        ((TypefacedTextView) search_items.findViewById(R.id.discover_searching)).setText(replace_items(getString(R.string.discover_searching)));
        walk_around = (TypefacedTextView) v.findViewById(R.id.walk_around);
        walk_around.setText(replace_items(getString(R.string.discover_walk_around)));

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter = new ItemsAdapter());
    }

    private void showComment() {
        // Once the deadline has passed, end_search_time drops to 0 and any pending timer is
        // cancelled.
        if (end_search_time > 0 && end_search_time < System.currentTimeMillis()) {
            end_search_time = 0;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
        int n = 0;
        if (visible_item != null) {
            n = visible_item.size();
        }
        // There are three states: some item is visible, so both hints hide; the search window is
        // still open, so the banner shows; otherwise the walk-around hint shows.
        if (n > 0) {
            search_items.setVisibility(View.GONE);
            walk_around.setVisibility(View.GONE);
        } else if (end_search_time > 0) {
            search_items.setVisibility(View.VISIBLE);
            walk_around.setVisibility(View.GONE);
        } else {
            search_items.setVisibility(View.GONE);
            walk_around.setVisibility(View.VISIBLE);
        }

    }

    private void refreshGrid() {
        // Cleared first so that indices computed against an earlier items list do not survive.
        visible_item.clear();
        if (items != null && items_id != null && items_id.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                // For example, with item IDs [10, 20, 30] and items_id {30, 10}, visible_item
                // becomes {0, 2}.
                if (items_id.contains(items.get(i).getId())) {
                    visible_item.add(i);
                }
            }
        }
        Activity activity = getActivity();
        // visible_item is already updated at this point; only the UI work is skipped when the
        // fragment is not attached.
        if (activity == null) {
            return;
        }
        // Adapter notifications and view changes are posted to the UI thread because refreshGrid
        // is reached from both the receiver and the web-service callbacks.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    adapter.refresh();
                    int n = 0;
                    if (visible_item != null) {
                        n = visible_item.size();
                    }
                    setNumber(n);
                    showComment();
                } catch (Exception ex) {
                    //skip the error for now
                }
            }
        });
    }

    private void setNumber(int n) {
        num_item_value.setNumber(n);
        // Uses the singular text only for exactly one item; zero and every other count take the
        // plural text.
        if (n == 1) {
            num_item_text.setText(WSApp.getParametr("item_single") + " " + getString(R.string.is_in) + " " + section_text);
        } else {
            num_item_text.setText(WSApp.getParametr("item_plural") + " " + getString(R.string.are_in) + " " + section_text);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_cell:
                // The cell's tag is the ItemEntity that ViewHolder.init attached to it.
                if (v.getTag() instanceof ItemEntity) {
                    ItemEntity item = (ItemEntity) v.getTag();
                    addItemDetailPage(item);
                }
            case R.id.favorite:
                if (v.getTag() instanceof ItemEntity) {
                    ItemEntity item = (ItemEntity) v.getTag();
                    if (item.getFavorite_id() < 0) {
                    }
                }
                break;
        }
    }

    /**
     * Displays only the mDataSet positions listed in visibled, so getItemCount is the visible
     * count and not the size of the data set.
     */
    public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ViewHolder> {

        private static final String TAG = "CustomAdapter";

        /**
         * After refresh this list is the same object as the fragment's items, not a copy.
         */
        private List<ItemEntity> mDataSet = new ArrayList<>();
        /**
         * Adapter positions map to mDataSet indices through this list; the insertion loop in
         * refresh places each new index before the first larger one.
         */
        private List<Integer> visibled = new ArrayList<>();

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder {
            private final View content;
            private final ResOvalImageView image_item;
            private final ImageView ar_icon;

            public ViewHolder(View v) {
                super(v);
                content =v;

                image_item = (ResOvalImageView) v.findViewById(R.id.image_item);
                ar_icon = (ImageView) v.findViewById(R.id.ar_icon);
                // Forces each image to a square a third of the screen wide, regardless of the
                // layout's own size.
                image_item.getLayoutParams().width = item_size;
                image_item.getLayoutParams().height= item_size;
            }

            public View getContent() {
                return content;
            }

            public void init(ItemEntity item) {

                if (item.getImage() != null) {
                    image_item.setImageResource(item.getImage().getSquare());
                }
                ar_icon.setVisibility(item.isHas_ar_sdks() ? View.VISIBLE : View.GONE);
                // The fragment handles the click, and the tag lets onClick recover which item was
                // tapped.
                content.setOnClickListener(WhatsNeabyItemsFragment.this);
                content.setTag(item);
            }
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Create a new view, which defines the UI of the list item
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.whats_nearby_item_cell, viewGroup, false);

            return new ViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {

            Log.d(TAG, "Element " + position + " set.");
            // Translates the adapter position through visibled; for example, with visibled [0, 2],
            // position 1 binds mDataSet.get(2).
            viewHolder.init(mDataSet.get(visibled.get(position)));
        }


        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return visibled.size();
        }

        public void refresh() {
            // A new list reference makes the old indices meaningless, so the adapter resets fully
            // and redraws everything.
            if (mDataSet != items && items != null) {
                mDataSet = items;
                visibled.clear();
                visibled.addAll(visible_item);
                notifyDataSetChanged();
            } else {
                // véifica se tem itens para exibir
                // adiciona eventos
                // remove eventos
                Set<Integer> toShow = new HashSet<>(WhatsNeabyItemsFragment.this.visible_item);
                Set<Integer> toDelete = new HashSet<>();

                //check for visibled items if are in toShow List
                int i;
                // Indices present both before and now are dropped from toShow; whatever is left in
                // toShow afterwards is newly visible.
                for (i = 0; i < visibled.size(); i++) {
                    int id = visibled.get(i);
                    if (toShow.contains(id)) {
                        //items is visibled, remove it from toShow list
                        toShow.remove(id);
                    } else {
                        //Item is no longer visible, put it in Delete List
                        toDelete.add(id);
                    }
                }
                for (int pos : toDelete) {
                    // The loop variable is reused: the item index becomes its current position in
                    // visibled, and remove(int) then removes by that position, so each
                    // notification uses the position the item had at that moment.
                    pos = visibled.indexOf(pos);
                    visibled.remove(pos);
                    notifyItemRemoved(pos);
                }

                for (int pos2 : toShow) {
                    int pos;
                    // Scans for the first entry larger than the new index; for example, visibled
                    // [0, 5] with pos2 = 3 gives pos 1, which produces [0, 3, 5] and
                    // notifyItemInserted(1).
                    for (pos = 0; pos < visibled.size(); pos++) {
                        if (visibled.get(pos) > pos2) {
                            break;
                        }
                    }
                    visibled.add(pos, pos2);
                    notifyItemInserted(pos);
                }

            }

        }

        public void addItem(ItemEntity item) {
            mDataSet.add(item);
            notifyItemInserted(mDataSet.size());
        }

        private void removeItem(long id) {
            // Only the first entry with a matching ID is removed, and the loop stops after it.
            for (int i = 0; i < mDataSet.size(); i++) {
                if (mDataSet.get(i).getId() == id) {
                    Log.i(TAG, "removeItem pos " + i);
                    mDataSet.remove(i);
                    notifyItemRemoved(i);
                    break;
                }
            }
        }


    }

    @Override
    public void itemListResponse(List<ItemEntity> entity) {
        // A new list reference means the adapter takes its full-reset branch in refresh.
        items = entity;
        refreshGrid();
    }

    @Override
    public void singleSectionResponse(SectionDetailEntity entity) {
        // The section response carries its item list inside the detail entity, and that list
        // becomes the grid's data.
        items = entity.getItems();
        refreshGrid();
    }

}
