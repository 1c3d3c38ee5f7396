/*
 * Runs a treasure hunt screen for one site section: it reads the section from its arguments,
 * fetches the section detail through WSSiteSection, and keeps only the items flagged for the
 * treasure hunt. A set of found item ids decides which pager cards show a check mark and which
 * items get numbered points on the map. That set is handed to PointsHelper on creation and again
 * after each new find. While the fragment is resumed, a broadcast receiver reacts to visible-item
 * broadcasts by asking MainActivity for nearby item ids and marking any unfound treasure among
 * them as found.
 */
package com.syrato.museumibeacon.fragments.explore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrato.museumibeacon.MainActivity;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.dialogs.FoundItem;
import com.syrato.museumibeacon.entities.ItemEntity;
import com.syrato.museumibeacon.entities.LocationEntity;
import com.syrato.museumibeacon.entities.SectionDetailEntity;
import com.syrato.museumibeacon.entities.SiteSectionEntity;
import com.syrato.museumibeacon.utils.PointsHelper;
import com.syrato.museumibeacon.widgets.AnimatedNumber;
import com.syrato.museumibeacon.widgets.ImageMapView;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.ws.WSApp;
import com.syrato.museumibeacon.ws.WSSiteSection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TreasureHuntOldFragment extends BaseExploreFrag implements View.OnClickListener, WSSiteSection.WSSingleSectionResponse, ImageMapView.OnPointTapped {

    private ViewPager treasures_pager;
    private ImagePagerAdapter adapter;
    /**
     * Treasure-hunt items in section order; an item's index here is both its pager position and
     * its map point index, and its shown number is that index plus one.
     */
    private ArrayList<ItemEntity> items = new ArrayList<>();
    private SectionDetailEntity detail;
    /**
     * Section id used to pick which of an item's locations are drawn; it is set from the
     * arguments, then replaced by the id in the fetched detail.
     */
    private long this_section;
    private FrameLayout map_layout;
    private ImageMapView map;
    private AnimatedNumber num_item_value;
    private TextView num_item_text;
    /**
     * Ids of found items, read by the pager cards, the map points and the click handler.
     */
    private Set<Long> found_chest = new HashSet<>();
    private SiteSectionEntity section;
    private BroadcastReceiver mReceiver;
    /**
     * Limits the entry animations to the first onResume of this instance.
     */
    private boolean animation_done = false;

    /**
     * Stores the section under the same key that createContentView reads back.
     */
    public static TreasureHuntOldFragment newInstance(SiteSectionEntity section) {
        Bundle args = new Bundle();
        args.putSerializable("SiteSectionEntity_KEY", section);
        TreasureHuntOldFragment fragment = new TreasureHuntOldFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_treasure_hunt, container, false);
        if (getArguments() != null && getArguments().containsKey("SiteSectionEntity_KEY")) {
            section = (SiteSectionEntity) getArguments().getSerializable("SiteSectionEntity_KEY");
            this_section = section.getId();
        }
        // Hands the found-id set to PointsHelper before any view is built; foundItem passes the
        // same set to setTreasureHuntFragment after each addition.
        PointsHelper.getTreasureHuntFragment(found_chest);
        if (section != null) {
            setTitle(section.getName());
        } else {
            setTitle(R.string.treasure);
        }
        initScreen(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The receiver is created here but only registered between onResume and onPause; it acts
        // only when the host is MainActivity, because foundItems reads nearby ids from it.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().contentEquals("com.syrato.museumibeacon.VISIBLE_ITEMS") && getActivity() != null && getActivity() instanceof MainActivity) {
                    foundItems();
                }
            }
        };
        // The detail arrives in singleSectionResponse; until then the counter shows zero.
        new WSSiteSection(getActivity(), section.getId(), this).async(getProgress());
        setNumber(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!animation_done) {
            // Passes 0, 1 and 2 to startAnim for the map frame, the map and the pager, in that
            // order.
            startAnim(map_layout, 0);
            startAnim(map, 1);
            startAnim(treasures_pager, 2);
            animation_done = true;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.syrato.museumibeacon.VISIBLE_ITEMS");
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver that onResume registered, so broadcasts are only handled while
        // the fragment is resumed.
        getActivity().unregisterReceiver(mReceiver);
    }

    private void initScreen(View v) {
        map_layout = (FrameLayout) v.findViewById(R.id.map_layout);
        // Keeps the map frame at a 320:200 ratio of the screen width; a 1080 px wide screen gives
        // 1080 * 200 / 320 = 675 px.
        map_layout.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels * 200 / 320;
        map = (ImageMapView) map_layout.findViewById(R.id.map);

        treasures_pager = (ViewPager) v.findViewById(R.id.treasures_pager);
        // The negative margin overlaps pages so the neighbours show beside the current card; at
        // 1080 px width it is -486.
        treasures_pager.setPageMargin(-(int) (getResources().getDisplayMetrics().widthPixels * 0.45f));
        treasures_pager.setPageTransformer(true, new ImagePageTransformer());
        treasures_pager.setOffscreenPageLimit(2);
        num_item_value = (AnimatedNumber) v.findViewById(R.id.num_item_value);
        num_item_text = (TextView) v.findViewById(R.id.num_item_text);

        // Map visibility here follows the argument section; initTreasures applies the fetched
        // detail's setting later.
        if (section.isDo_not_display_map()) {
            map_layout.setVisibility(View.GONE);
        } else {
            map.setImageResource(section.getMap_image());
        }

        map.setOnPointTapped(this);

        // Hints are placed at fractions of the screen; on 1080x1920 the map hint sits at (540,
        // 672) with its text at (540, 864).
        if (!section.isDisplay_3_column_items()) {
            cleanHintEntry();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int w = dm.widthPixels;
            int h = dm.heightPixels;
            if (!isHintShowed("gallery_map")) {
                setHintEntry("gallery_map", (int) (w * 0.5f), (int) (h * 0.35f), getString(R.string.hint_these_numbers_appear), (int) (w * 0.5f), (int) (h * 0.45f));
            }
            if (!isHintShowed("gallery_items")) {
                setHintEntry("gallery_items", (int) (w * 0.5f), (int) (h * 0.7f), getString(R.string.hint_find_the_matching_number), (int) (w * 0.5f), (int) (h * 0.8f));
            }

            showHint();
        }
    }

    /**
     * Rebuilds the list, the map points and the pager from the fetched detail; it does nothing
     * while detail is still null.
     */
    private void initTreasures() {
        if (detail != null) {
            if (detail.isDo_not_display_map()) {
                map_layout.setVisibility(View.GONE);
            } else {
                map_layout.setVisibility(View.VISIBLE);
                map.setImageResource(detail.getMap_image());
            }
            map.clearPoints();
            // A fresh list replaces the old one, so a repeated response does not duplicate items.
            items = new ArrayList<>();

            if (detail.getItems() != null) {
                for (ItemEntity ie : detail.getItems()) {
                    if (ie.isTreasure_hunt()) {
                        items.add(ie);
                        if (found_chest.contains(ie.getId())) {
                            // n1 is the new item's index and n1l its 1-based label; for the third
                            // treasure that is index 2, label "3".
                            int n1 = items.size() - 1;
                            String n1l = Integer.toString(items.size());
                            if (ie.getLocations() != null) {
                                for (LocationEntity le : ie.getLocations()) {
                                    // Only locations in this section get a point; an item can have
                                    // several.
                                    if (le.getSite_section_id() == this_section) {
                                        map.addPoint(n1, le.getMap_x_dimension(), le.getMap_y_dimension(), n1l);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // A new adapter is set each time, so every page is rebuilt from the new list.
            treasures_pager.setAdapter(adapter = new ImagePagerAdapter());
            setNumber(items != null ? items.size() : 0);
        }
    }

    private void setNumber(int n) {
        num_item_value.setNumber(n);

        // Only exactly one item takes the singular wording; zero and larger counts use the plural.
        if (n == 1) {
            num_item_text.setText(WSApp.getParametr("item_single") + " " + getString(R.string.is_in) + " " + section_text);
        } else {
            num_item_text.setText(WSApp.getParametr("item_plural") + " " + getString(R.string.are_in) + " " + section_text);
        }
    }

    private void showCounts() {
    }

    /**
     * Compares the ids near the user with the treasure list, marks each unfound match as found and
     * refreshes its card.
     */
    private void foundItems() {
        int found = -1;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            Set<Long> items_found = ((MainActivity) getActivity()).getItemsNearMe();
            if (items_found != null) {
                for (Long l : items_found) {
                    // Ids already found are skipped, so a repeated broadcast does not raise the
                    // dialog again.
                    if (!found_chest.contains(l)) {
                        if (items != null) {
                            for (int i = 0; i < items.size(); i++) {
                                ItemEntity ie = items.get(i);
                                if (l.longValue() == ie.getId() && ie.isTreasure_hunt()) {
                                    found = i;
                                    foundItem(ie);
                                    adapter.refresh(i);
                                    // Item ids are matched once; the break stops at the first item
                                    // with that id.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // found serves only as a flag here; the map points are rebuilt with the same i + 1 labels
        // that initTreasures uses.
        if (found >= 0) {
            map.clearPoints();
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    ItemEntity ie = items.get(i);
                    if (found_chest.contains(ie.getId())) {
                        String n1l = Integer.toString(i + 1);
                        if (ie.getLocations() != null) {
                            for (LocationEntity le : ie.getLocations()) {
                                if (le.getSite_section_id() == this_section) {
                                    map.addPoint(i, le.getMap_x_dimension(), le.getMap_y_dimension(), n1l);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void foundItem(ItemEntity ie) {
        // The guard makes the save and the dialog happen once per item even if called twice.
        if (!found_chest.contains(ie.getId())) {
            found_chest.add(ie.getId());
            PointsHelper.setTreasureHuntFragment(found_chest);
            new FoundItem(getActivity(), ie).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_cell:
                if (v.getTag() instanceof ItemEntity) {
                    ItemEntity ie = (ItemEntity) v.getTag();
                    // Taps on cards of unfound items are ignored.
                    if (found_chest.contains(ie.getId())) {
                        addItemDetailWithoutPurchasePage(ie);
                    }
                }
                break;
        }
    }

    @Override
    public void pointTapped(int pos) {
        // map points are indexed by position in the treasure items list
        if (items != null && pos >= 0 && pos < items.size()) {
            ItemEntity ie = items.get(pos);
            addItemDetailWithoutPurchasePage(ie);
        }
    }

    @Override
    public void singleSectionResponse(SectionDetailEntity ssd) {
        this.detail = ssd;
        // Location filtering now uses the section id from the response.
        this_section = detail.getId();
        if (getActivity() != null) {
            // View work is handed to the UI thread, since this callback touches the map, the pager
            // and the counter.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initTreasures();

                    if (!detail.isDo_not_display_map()) {
                        map.setImageResource(detail.getMap_image());
                    }
                    // Runs the nearby check now, because broadcasts handled before the list was
                    // built matched nothing.
                    foundItems();
                }
            });
        }
    }

    private class ImagePageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            View view = page.findViewById(R.id.item_cell);
            // Scales a card by 1.2 minus its distance from centre, kept within 0.4 and 1.0;
            // position 0 gives 1.0, 0.5 gives 0.7, and 1 gives 0.4.
            float val = 1.2f - Math.abs(position);

            if (val > 1.0f) {
                val = 1.0f;
            } else if (val < 0.4) {
                val = 0.4f;
            }

            view.setScaleX(val);
            view.setScaleY(val);
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {
        /**
         * Sizes derived from 200 dp; at density 2 this is 400 px, tsize 50 and padding 6, using
         * integer division.
         */
        int size = (int) (200 * getResources().getDisplayMetrics().density);
        int tsize = size / 8;
        int padding = tsize / 8;

        /**
         * Pages that are currently instantiated, keyed by position, so refresh can update a card
         * in place.
         */
        Map<Integer, View> pages = new HashMap<>();

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int pos) {
            ItemEntity ie = items.get(pos);
            View v = getActivity().getLayoutInflater().inflate(R.layout.treasure_item_cell, collection, false);
            TextView num = (TextView) v.findViewById(R.id.num);
            ResOvalImageView image_item = (ResOvalImageView) v.findViewById(R.id.image_item);
            ImageView check_image = (ImageView) v.findViewById(R.id.check_image);
            TextView chest_num = (TextView) v.findViewById(R.id.chest_num);
            ImageView ar_icon = (ImageView) v.findViewById(R.id.ar_icon);
            // Both the badge and the chest label use the 1-based position, matching the map point
            // labels.
            num.setText(Integer.toString(pos + 1));
            image_item.setImageResource(ie.getImage().getSquare());
            chest_num.setText(getString(R.string.chest) + " " + Integer.toString(pos + 1));
            boolean found = found_chest.contains(ie.getId());
            check_image.setVisibility(found ? View.VISIBLE : View.GONE);
            chest_num.setVisibility(found ? View.GONE : View.VISIBLE);
            ar_icon.setVisibility(found && ie.isHas_ar_sdks() ? View.VISIBLE : View.GONE);
            // The item is stored as the tag, which onClick reads to decide what to open.
            v.findViewById(R.id.item_cell).setOnClickListener(TreasureHuntOldFragment.this);
            v.findViewById(R.id.item_cell).setTag(ie);
            collection.addView(v);
            pages.put(pos, v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
            // Dropping the entry makes refresh ignore this position until the page is instantiated
            // again.
            pages.remove(position);
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page whenever the data set
            // changes.
            return POSITION_NONE;
        }

        /**
         * Updates the check mark, the chest label and the AR icon of a live page; a position
         * without a live page is skipped, and instantiateItem reads the found state again when
         * that page is created.
         */
        public void refresh(int pos) {
            if (pages.containsKey(pos)) {
                View v = pages.get(pos);
                ItemEntity ie = items.get(pos);
                boolean found = found_chest.contains(ie.getId());
                v.findViewById(R.id.check_image).setVisibility(found ? View.VISIBLE : View.GONE);
                v.findViewById(R.id.chest_num).setVisibility(found ? View.GONE : View.VISIBLE);
                v.findViewById(R.id.ar_icon).setVisibility(found && ie.isHas_ar_sdks() ? View.VISIBLE : View.GONE);
            }
        }
    }
}
