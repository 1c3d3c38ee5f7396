/*
 * Shows a tour one section at a time: a section map with a numbered point for each of the
 * section's items, and a pager of the items in that section that are currently reported near the
 * user. A broadcast receiver, registered in onResume and removed in onPause, handles three
 * actions. Visible-item updates recompute the near list. A nearest-section hint may offer a switch
 * through a dialog. A nearest-beacon hint zooms the map onto the matching item. showSectionMap
 * picks the section and calls beaconseAclculation, which adds the map points and rebuilds the
 * pager adapter when the near list changes; item positions throughout are indices into the tour's
 * item list, shown to the user as that index plus one.
 */
package com.syrato.museumibeacon.fragments.tours;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syrato.museumibeacon.MainActivity;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.SiteSectionEntity;
import com.syrato.museumibeacon.entities.TourEntity;
import com.syrato.museumibeacon.entities.TourItemEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.widgets.AnimatedNumber;
import com.syrato.museumibeacon.widgets.BoxMessage;
import com.syrato.museumibeacon.widgets.ImageMapView;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.ws.WSApp;
import com.syrato.museumibeacon.ws.WSSendFavoriteItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class TourNearbyFragment extends BaseFragment implements View.OnClickListener,
        WSSendFavoriteItem.WSFavoriteResponse {

    private View next_section;
    private View prev_section;
    private View search_items;
    private ImageMapView map;
    private FrameLayout map_layout;
    private TourEntity entity;
    /**
     * section_pos is -1 until a section has been shown. zoom_item holds the id of the item the map
     * last zoomed to, so repeated beacon hints for the same item do not zoom again.
     */
    private int section_pos = -1,  zoom_item = 0;
    private ViewPager pager;
    private ImagePagerAdapter adapter;
    /**
     * items holds the indices into getTourItemEntities of the near items in the selected section,
     * in list order, and backs the pager. items_in_section holds the indices of every item in that
     * section.
     */
    private ArrayList<Integer> items, items_in_section;
    private BroadcastReceiver mReceiver;
    private AnimatedNumber num_item_value;
    private TextView num_item_text;
    /**
     * Non-null only while the five-second search phase is pending; startSearch and
     * beaconseAclculation test it before starting that phase or the walk hint.
     */
    private Timer timer;
    private TypefacedTextView walk_around;
    private int section_count;
    private SiteSectionEntity selected_section;
    /**
     * Map view state written in onPause and replayed in onResume.
     */
    private Bundle state;
    /**
     * Time in milliseconds of the last section-change prompt; nearest-section hints within 60
     * seconds of it are ignored.
     */
    private long last_change_section = 0;

    /**
     * The tour travels as a serializable argument under "Tour_entity" and is read back in
     * onCreate.
     */
    public static TourNearbyFragment newInstance(TourEntity entity) {
        Bundle args = new Bundle();
        TourNearbyFragment tourFragment = new TourNearbyFragment();
        args.putSerializable("Tour_entity", entity);
        tourFragment.setArguments(args);
        return tourFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.entity = (TourEntity) this.getArguments().getSerializable("Tour_entity");
        }
        // Counted once here; it is zero when the tour or its section list is missing, and that
        // turns showSectionMap into a no-op.
        this.section_count = (entity != null && entity.getTour_sections() != null ? entity.getTour_sections().size() : 0);
        setTitle(getString(R.string.nearby_tour));
        this.items = new ArrayList<>();
        this.items_in_section = new ArrayList<>();


    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tour_nearby, container, false);

        this.map_layout = (FrameLayout) v.findViewById(R.id.map_layout);
        this.map = (ImageMapView) this.map_layout.findViewById(R.id.map);
        this.pager = (ViewPager) v.findViewById(R.id.in_this_section_pager);

        // A negative margin of 45% of the screen width pulls the neighbouring pages in under the
        // current one so they show at its sides; for example, on a 1080 px wide screen the margin
        // is -486 px.
        this.pager.setPageMargin(-(int) (getResources().getDisplayMetrics().widthPixels * 0.45f));
        this.pager.setPageTransformer(true, new ImagePageTransformer());
        // Keeps up to two pages on each side instantiated, so the adapter's pages map still holds
        // their views when refresh is called.
        this.pager.setOffscreenPageLimit(2);

        this.num_item_value = (AnimatedNumber) v.findViewById(R.id.num_item_value);
        this.num_item_text = (TextView) v.findViewById(R.id.num_item_text);
        this.walk_around = (TypefacedTextView) v.findViewById(R.id.walk_around);
        this.walk_around.setText(replace_items(getString(R.string.discover_walk_around)));

        this.next_section = v.findViewById(R.id.next_section);
        this.next_section.setOnClickListener(this);
        this.prev_section = v.findViewById(R.id.prev_section);
        this.prev_section.setOnClickListener(this);

        this.search_items = v.findViewById(R.id.search_items);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only created here; it listens only between registration in onResume and unregistration
        // in onPause.
        this.mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().contentEquals("com.syrato.museumibeacon.VISIBLE_ITEMS")) {
                    beaconseAclculation(false);
                }
                if (intent.getAction().contentEquals("com.syrato.museumibeacon.NEAREST_SECTION")) {
                    // Hints within 60 seconds of the last prompt are dropped. pushNo backdates the
                    // stamp by 20 seconds, so after a refusal the next prompt can come 40 seconds
                    // later.
                    if (last_change_section + 60000 > System.currentTimeMillis()) {
                        return;
                    }
                    if (selected_section == null) {
                        return;
                    }

                    long section_id = intent.getLongExtra("section_id", -1);
                    // A hint for the section already shown does nothing. Otherwise the hinted id
                    // is looked up among the tour sections, and the user is asked through
                    // changeSection; an unknown id is ignored.
                    if (selected_section.getId() != section_id) {
                        if (entity != null && entity.getTour_sections() != null) {
                            for (int i = 0; i < entity.getTour_sections().size(); i++) {
                                SiteSectionEntity s = entity.getTour_sections().get(i).getSite_section();
                                if (s.getId() == section_id) {
                                    changeSection(i);
                                    return;
                                }
                            }
                        }

                    }
                }
                if (intent.getAction().contentEquals("com.syrato.museumibeacon.NEAREST_BEACONS")) {
                    long beacon_id = intent.getLongExtra("beacon_id", -1);
                    intent.getLongExtra("section_id", -1);
                    // Only items of the selected section are matched. The first one whose beacon
                    // list holds the id and whose map coordinates are both non-negative ends the
                    // search; matching items without coordinates are skipped.
                    if (entity != null && selected_section != null && entity.getTourItemEntities() != null) {
                        for (int i = 0; i < entity.getTourItemEntities().size(); i++) {
                            TourItemEntity t = entity.getTourItemEntities().get(i);
                            if (t.getSiteSectionEntity().getId() == selected_section.getId()) {
                                if (t.getBeacon_ids().contains(beacon_id)) {
                                    if (t.getMap_x_dimension() >= 0 && t.getMap_y_dimension() >= 0) {
                                        // The zoom at scale 4 happens only when the item differs
                                        // from the last one zoomed to, so a steady beacon does not
                                        // keep resetting the user's pan.
                                        if (zoom_item != t.getId()) {
                                            map.zoomToPosition(t.getMap_x_dimension(), t.getMap_y_dimension(), 4.0f);
                                            zoom_item = (int) t.getId();
                                        }
                                        return;
                                    }

                                }
                            }
                        }
                    }
                }
            }
        };

    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.entity != null && this.entity.getTourItemEntities() != null) {
            for (TourItemEntity i : this.entity.getTourItemEntities()) {
                // Favourite ids are reloaded on every resume, before showSectionMap below rebuilds
                // the pager that draws the heart icons from them.
                i.setFavorite_id(WSSendFavoriteItem.getFavorite(getActivity(), i.getId()));
            }
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.syrato.museumibeacon.VISIBLE_ITEMS");
        intentFilter.addAction("com.syrato.museumibeacon.NEAREST_SECTION");
        intentFilter.addAction("com.syrato.museumibeacon.NEAREST_BEACONS");
        getActivity().registerReceiver(mReceiver, intentFilter);
        startSearch();
        // Map state saved in onPause is replayed before the forced redraw below.
        if (state != null) {
            this.map.onRestoreInstanceState(state);
        }
        // force makes the current section, or the first one on the first resume, rebuild even
        // though section_pos has not changed.
        this.showSectionMap((this.section_pos >= 0 ? this.section_pos : 0), true);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mReceiver);
        endSearch();
        // A fresh bundle is kept in state so onResume can hand it back to the map.
        this.map.onSaveInstanceState(state = new Bundle());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_section:
                this.showSectionMap(this.section_pos + 1);
                break;
            case R.id.prev_section:
                this.showSectionMap(this.section_pos - 1);
                break;
            case R.id.item_cell:
                if (v.getTag() instanceof TourItemEntity) {
                    TourItemEntity item = (TourItemEntity) v.getTag();
                    this.addItemDetailPage(item);
                }
                break;
            case R.id.favorite:
                if (v.getTag() instanceof TourItemEntity) {
                    TourItemEntity item = (TourItemEntity) v.getTag();
                    // A negative favourite id means the item is not a favourite, so an add request
                    // is sent with -1. Otherwise a remove request carries the stored id. Both
                    // report back through favoriteResult.
                    if (item.getFavorite_id() < 0) {
                        new WSSendFavoriteItem(this.getActivity(), true, item.getId(), -1, this).async(this.getProgress());
                    } else {
                        new WSSendFavoriteItem(this.getActivity(), false, item.getId(), item.getFavorite_id(), this).async(this.getProgress());
                    }

                }
                break;
        }
    }

    private void showSectionMap(int pos) {
        this.showSectionMap(pos, false);
    }

    /**
     * Clamps pos into the section range; with 3 sections, 5 becomes 2 and -1 becomes 0. With no
     * sections the second clamp leaves -1 and the method returns, so entity is non-null past that
     * check. Without force, a request for the section already shown is ignored.
     */
    private void showSectionMap(int pos, boolean force) {
        if (pos < 0) {
            pos = 0;
        }
        if (pos >= this.section_count) {
            pos = this.section_count - 1;
        }
        // no sections at all leaves pos at -1
        if (pos < 0 || (!force && pos == this.section_pos)) {
            return;
        }
        this.section_pos = pos;
        this.selected_section = entity.getTour_sections().get(pos).getSite_section();
        // Next is hidden on the last section and previous on the first, so the buttons never ask
        // for a position the clamp would change.
        this.next_section.setVisibility(pos >= this.section_count - 1 ? View.GONE : View.VISIBLE);
        this.prev_section.setVisibility(pos > 0 ? View.VISIBLE : View.GONE);
        // Old points are cleared before the new section image is loaded; beaconseAclculation then
        // adds the points for the new section.
        this.map.clearPoints();
        this.map.setImageResource(this.selected_section.getMap_image());
        this.items_in_section.clear();
        if (this.entity != null && this.entity.getTourItemEntities() != null) {
            if (this.selected_section != null) {
                for (int i = 0; i < this.entity.getTourItemEntities().size(); i++) {
                    TourItemEntity item = this.entity.getTourItemEntities().get(i);
                    if (item != null && item.getSiteSectionEntity() != null) {
                        if (this.selected_section.getId() == item.getSiteSectionEntity().getId()) {
                            items_in_section.add(i);
                        }
                    }
                }
            }
        }
        this.beaconseAclculation(force);
    }

    /**
     * Asks MainActivity.getItemsNearMe for the ids of near items. It walks the tour's items in
     * list order and gives each item of the selected section a map point, labelled with index plus
     * one and flagged when near. The indices of the near ones are collected into new_items.
     */
    private void beaconseAclculation(boolean force) {
        Set<Long> items_id = null;
        if (getActivity() != null) {
            if (getActivity() instanceof MainActivity) {
                items_id = ((MainActivity) getActivity()).getItemsNearMe();
            }
        }
        ArrayList<Integer> new_items = new ArrayList<>();
        if (this.entity != null && this.entity.getTourItemEntities() != null) {
            if (this.selected_section != null) {
                for (int i = 0; i < this.entity.getTourItemEntities().size(); i++) {
                    TourItemEntity item = this.entity.getTourItemEntities().get(i);
                    if (item != null && item.getSiteSectionEntity() != null) {
                        if (this.selected_section.getId() == item.getSiteSectionEntity().getId()) {
                            boolean visible = items_id.contains(item.getId());
                            items_in_section.add(i);
                            String num = Integer.toString(i + 1);
                            this.map.addPoint(i, item.getMap_x_dimension(), item.getMap_y_dimension(), visible, num);
                            if (visible) {
                                new_items.add(i);
                            }
                        }
                    }
                }
            }
        }
        // ArrayList.equals compares element by element, so the same near items in the same order
        // skip the rebuild unless force is set.
        if (force || !new_items.equals(this.items)) {
            // The first find after an empty list ends the search phase and hides both the search
            // indicator and the walk hint.
            if (this.items.size() == 0 && new_items.size() > 0) {
                this.endSearch();
            }

            this.items = new_items;
            // With nothing near and no search timer pending, the walk-around hint is shown at
            // once.
            if (this.items.size() == 0 && timer == null) {
                startWalkComment();
            }
            Log.i("beaconseAclculation", "refresh");

            // A new adapter replaces the old one, and the old page views go with it.
            this.pager.setAdapter(this.adapter = new ImagePagerAdapter());
            this.adapter.notifyDataSetChanged();
            setNumber(this.items != null ? this.items.size() : 0);
        }
    }

    private class ImagePageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            // Scale shrinks with distance from the centre and is clamped to 0.4..1. At position 0
            // it is 1.2, clamped to 1. At 0.5 it is 0.7. At 1 it is 0.2, raised to 0.4.
            float scaleFactor = 1.2f - Math.abs(position);
            if (scaleFactor > 1f) {
                scaleFactor = 1f;
            } else if (scaleFactor < 0.4) {
                scaleFactor = 0.4f;
            }
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        /**
         * Maps a pager position to its live view. instantiateItem and destroyItem keep it in step,
         * so refresh can update one page in place.
         */
        Map<Integer, View> pages = new HashMap<Integer, View>();
        int size = (int) (getResources().getDisplayMetrics().density * 160f);

        public ImagePagerAdapter() {
        }

        @Override
        public int getCount() {
            return (items != null ? items.size() : 0);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // A pager position maps through items to an index in the tour's item list, and from
            // there to the entity.
            final int pos = items.get(position);
            TourItemEntity item = entity.getTourItemEntities().get(pos);
            View v = getActivity().getLayoutInflater().inflate(R.layout.informed_item_cell, container, false);
            TextView num = (TextView) v.findViewById(R.id.num);
            ResOvalImageView image_item = (ResOvalImageView) v.findViewById(R.id.image_item);
            TextView name = (TextView) v.findViewById(R.id.name);
            ImageButton favorite = (ImageButton) v.findViewById(R.id.favorite);

            num.setText(Integer.toString(pos + 1));
            name.setText(item.getName());
            image_item.setImageResource(item.getImage().getSquare());
            favorite.setTag(item);
            favorite.setOnClickListener(TourNearbyFragment.this);
            // An id of zero or below shows the empty heart; a positive id shows the full one.
            favorite.setImageResource((item.getFavorite_id() <= 0) ? R.drawable.big_heart : R.drawable.big_heartfull);
            View click = v.findViewById(R.id.item_cell);
            click.setOnClickListener(TourNearbyFragment.this);
            click.setTag(item);

            container.addView(v);
            this.pages.put(position, v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
            this.pages.remove(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Only pages that are currently instantiated are updated. Any other page reads the current
         * favourite id when it is next created.
         */
        public void refresh(int position) {
            if (pages.containsKey(position)) {
                View v = pages.get(position);
                final int pos = items.get(position);
                TourItemEntity item = entity.getTourItemEntities().get(pos);


                ImageButton favorite = (ImageButton) v.findViewById(R.id.favorite);
                favorite.setImageResource((item.getFavorite_id() <= 0) ? R.drawable.big_heart : R.drawable.big_heartfull);
                v.postInvalidate();
            }
        }
    }

    /**
     * Does not switch by itself. It stamps the time, which starts the 60-second quiet period, and
     * asks the user; Yes then calls showSectionMap with the hinted position.
     */
    private void changeSection(final int pos) {
        last_change_section = System.currentTimeMillis();

        this.showBarDialogMessage(replace_section(getString(R.string.section_changed_title)),
                replace_section(getString(R.string.section_changed_text)),
                12, getString(R.string.yes), getString(R.string.not_yet),
                new BoxMessage.BarDialogMessageListener() {

            @Override
            public void pushYes() {
                showSectionMap(pos);
            }

            @Override
            public void pushNo() {
                // Backdating by 20 seconds shortens the quiet period after a refusal to 40
                // seconds.
                last_change_section = System.currentTimeMillis() - 20000;
            }

            @Override
            public void dismiss() {

            }

            @Override
            public void canceled() {

            }
        });

    }

    @Override
    public void favoriteResult(boolean success, long id, long favoriteitem_id, String message) {
        if (!success || getActivity() == null) {
            return;
        }

        for (int i = 0; i < this.entity.getTourItemEntities().size(); i++) {
            TourItemEntity item = this.entity.getTourItemEntities().get(i);
            if (item.getId() == id) {
                item.setFavorite_id(favoriteitem_id);
            }
        }

        // Looks for the first pager position whose item has that id. Its refresh is posted to the
        // UI thread.
        for (int i = 0; i < this.items.size(); i++) {

            final TourItemEntity item = this.entity.getTourItemEntities().get(this.items.get(i));
            if (id == item.getId()) {
                final int position = i;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.refresh(position);
                    }
                });

                return;
            }
        }

    }

    /**
     * Exactly 1 uses the singular wording; 0 and every larger count use the plural. Each word
     * comes from WSApp.getParametr, with the string resource as fallback.
     */
    private void setNumber(int n) {
        this.num_item_value.setNumber(n);
        if (n == 1) {
            this.num_item_text.setText(WSApp.getParametr("item_single", getString(R.string.item)) + " " + getString(R.string.is_nearby));
        } else {
            this.num_item_text.setText(WSApp.getParametr("item_plural", getString(R.string.items)) + " " + getString(R.string.are_nearby));
        }
    }

    private void startSearch() {
        // Starts only when no timer is pending and no near item is known. After 5000 ms the
        // indicator gives way to the walk-around hint.
        if (timer == null && (this.items == null || this.items.size() <= 0)) {
            this.search_items.setVisibility(View.VISIBLE);
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cleared when the timer fires, so later checks treat the search phase as
                    // over.
                    timer = null;
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                search_items.setVisibility(View.GONE);
                                walk_around.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }, 5000);
        }
    }

    /**
     * Swaps the search indicator for the walk hint on the UI thread; it does nothing once the
     * fragment is detached.
     */
    private void startWalkComment() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    search_items.setVisibility(View.GONE);
                    walk_around.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Cancels any pending search timer and hides both the indicator and the walk hint.
     */
    private void endSearch() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        this.search_items.setVisibility(View.GONE);
        this.walk_around.setVisibility(View.GONE);
    }
}
