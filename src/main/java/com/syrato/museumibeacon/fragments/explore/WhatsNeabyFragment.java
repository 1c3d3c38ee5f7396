/*
 * Shows which items of one museum section are near the visitor, using beacon broadcasts from the
 * host activity. The section comes from the fragment arguments and sets up the views, then
 * WSSiteSection loads its detail, which singleSectionResponse stores and applies on the UI thread.
 * While resumed, a receiver reacts to three broadcast actions: visible-item updates rerun
 * beaconseAclculation, nearest-section updates may prompt a section switch, and nearest-beacon
 * updates zoom the map. The shared list `items` holds positions into the detail's item list and
 * drives the count, the grid, the pager, the map points and favorite refreshes.
 */
package com.syrato.museumibeacon.fragments.explore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrato.museumibeacon.MainActivity;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.adapters.SectionsListAdapter;
import com.syrato.museumibeacon.dialogs.TextDoalog;
import com.syrato.museumibeacon.entities.ItemEntity;
import com.syrato.museumibeacon.entities.LocationEntity;
import com.syrato.museumibeacon.entities.SectionDetailEntity;
import com.syrato.museumibeacon.entities.SiteSectionEntity;
import com.syrato.museumibeacon.widgets.AnimatedNumber;
import com.syrato.museumibeacon.widgets.BoxMessage;
import com.syrato.museumibeacon.widgets.ImageMapView;
import com.syrato.museumibeacon.widgets.RadarView;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.ws.WSApp;
import com.syrato.museumibeacon.ws.WSSendFavoriteItem;
import com.syrato.museumibeacon.ws.WSSiteSection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the listener for its own buttons and cells, for both web-service callbacks and for taps
 * on map points, so every result lands back in this fragment.
 */
public class WhatsNeabyFragment extends BaseExploreFrag implements View.OnClickListener, AdapterView.OnItemClickListener,
        WSSiteSection.WSSingleSectionResponse, WSSendFavoriteItem.WSFavoriteResponse, ImageMapView.OnPointTapped {

    /**
     * The section is stored under the same key that createContentView reads back; creating the
     * fragment any other way leaves `section` null.
     */
    public static WhatsNeabyFragment newInstance(SiteSectionEntity section) {
        Bundle b = new Bundle();

        b.putSerializable("SiteSectionEntity_KEY", section);

        WhatsNeabyFragment f = new WhatsNeabyFragment();
        f.setArguments(b);

        return f;
    }

    /**
     * Section passed in the arguments; initScreen and the overview dialog read it directly.
     */
    private SiteSectionEntity section;
    /**
     * Detail loaded by WSSiteSection; null until the first response and replaced when the visitor
     * accepts a section change.
     */
    private SectionDetailEntity detail;

    private ImageButton showHideMapButton;
    private FrameLayout map_layout;
    private ImageMapView map;
    private RadarView radar;
    private View in_this_section;
    private ViewPager pager;
    private GridView grid;
    private TextView rooms;
    private TextView num_item_text;
    private AnimatedNumber num_item_value;
    private View search_items;

    /**
     * Id of the section currently shown, -1 until known; broadcasts are compared against it to
     * ignore other sections.
     */
    private long this_section = -1L;
    /**
     * Last beacon the map zoomed to, so repeated broadcasts for the same beacon do not zoom again.
     */
    private long zoom_beacon = -1L;
    /**
     * Keeps the entry animations to the first onResume of this instance.
     */
    private boolean animation_done = false;
    /**
     * Makes zoomMap act once per loaded section; accepting a section change resets it.
     */
    private boolean made_zoom = false;

    private TypefacedTextView walk_around;
    private TypefacedTextView to_see_all_items;

    private BroadcastReceiver mReceiver;
    /**
     * True when the section has closed text; then the count stays zero, no points are drawn and
     * map toggling leaves grid and pager hidden.
     */
    private boolean section_closed = false;
    /**
     * Cleared when a purchase dialog is shown at start, so hints do not stack on top of it.
     */
    private boolean show_hint = true;

    /**
     * Positions into detail.getItems() of the items near the visitor, in ascending order; for
     * example [0, 3] means the first and fourth items, shown as numbers 1 and 4.
     */
    private ArrayList<Integer> items;

    private ListView list;
    private SectionsListAdapter list_adapter;
    /**
     * Non-null only while the five-second search period runs.
     */
    private Timer timer;

    private ImagePagerAdapter p_adapter;
    private ImageGridAdapter g_adapter;

    /**
     * Map state saved in onPause and restored on the next onResume; null before the first pause.
     */
    private Bundle state;

    @Override
    @Nullable
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_informed, container, false);

        showHideMapButton = (ImageButton) v.findViewById(R.id.showHideMapButton);
        showHideMapButton.setOnClickListener(this);

        // Label that setNumber appends to the count text, taken from app parameters with a string
        // resource as fallback.
        section_text = WSApp.getParametr("section_name", getString(R.string.section));

        // Without this argument `section` stays null, while initScreen dereferences it.
        if ((getArguments() != null) && (getArguments().containsKey("SiteSectionEntity_KEY"))) {
            section = (SiteSectionEntity) getArguments().getSerializable("SiteSectionEntity_KEY");
            this_section = section.getId();
        }
        // Created before any callback, since startSearch and beaconseAclculation call size() and
        // equals() on it.
        items = new ArrayList<>();
        initScreen(inflater, v);

        // Adds a text button whose dialog shows the section description from the arguments, not
        // from the loaded detail.
        addTextButton(R.string.overview, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TextDoalog(getActivity(), getString(R.string.overview), section.getDescription()).show();
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The request is asynchronous; its result arrives in singleSectionResponse, possibly after
        // onResume has already started the search period.
        new WSSiteSection(getActivity(), section.getId(), this).async(getProgress());

        if (section != null) {
            setTitle(section.getName());
            // When the purchase dialog is shown, the gallery hints are suppressed later in
            // initInThisSection.
            if (showPurchaseDialog(section.isIn_app_purchase()))
                show_hint = false;
        } else
            setTitle(R.string.whats_nearby);

        // Built once here but only registered between onResume and onPause, so broadcasts are
        // ignored while paused.
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A new set of visible items only triggers a recount; the set itself is read from
                // MainActivity.
                if (intent.getAction().contentEquals("com.syrato.museumibeacon.VISIBLE_ITEMS")) {
                    beaconseAclculation();
                }

                if (intent.getAction().contentEquals("com.syrato.museumibeacon.NEAREST_SECTION")) {
                    long section_id = intent.getLongExtra("section_id", -1);
                    // Only a section different from the one shown leads to a prompt, and
                    // changeSection throttles it further.
                    if (this_section != section_id) {
                        changeSection(section_id);
                    }
                }

                if (intent.getAction().contentEquals("com.syrato.museumibeacon.NEAREST_BEACONS")) {
                    try {
                        long beacon_id = intent.getLongExtra("beacon_id", -1L);
                        long section_id = intent.getLongExtra("section_id", -1);
                        // Zooms only when detail is loaded, the beacon belongs to the shown
                        // section and differs from the last one zoomed to.
                        if (detail != null && this_section == section_id && zoom_beacon != beacon_id) {
                            zoom_beacon = beacon_id;

                            int map_x_dimension = intent.getIntExtra("map_x_dimension", -1);
                            int map_y_dimension = intent.getIntExtra("map_y_dimension", -1);

                            // A missing coordinate defaults to -1 and skips the zoom, but the
                            // beacon is still remembered, so it won't be retried.
                            if (map_x_dimension >= 0 && map_y_dimension >= 0)
                                map.zoomToPosition(map_x_dimension, map_y_dimension, detail.getBeacon_map_zoom());

                            Log.i("SignalNearestBeacon", beacon_id + "(" + map_x_dimension + "," + map_y_dimension + ")");
                        }
                    } catch (Exception e) {
                    }
                }
            }
        };

        // Shows zero until detail arrives and the first recount runs.
        setNumber(0);
    }

    /**
     * Time in milliseconds of the last prompt; starting at 0 lets the first call prompt at once.
     */
    long last_change_section = 0L;

    // Asks at most once a minute whether the visitor has moved to another section
    protected void changeSection(final long section_id) {
        // For example, a prompt at 100000 ms blocks further prompts until 160000 ms.
        if (last_change_section + 60000L <= System.currentTimeMillis()) {
            last_change_section = System.currentTimeMillis();
            // Texts pass through replace_section, and the dialog reports the answer through the
            // listener below.
            showBarDialogMessage(replace_section(getString(R.string.section_changed_title)),
                    replace_section(getString(R.string.section_changed_text)), 12, getString(R.string.yes), getString(R.string.not_yet), new BoxMessage.BarDialogMessageListener() {

                        @Override
                        public void pushYes() {
                            // Cleared so the next section's map zooms again when its detail
                            // arrives.
                            made_zoom = false;
                            // Loads the other section into this same fragment; the response
                            // replaces detail and this_section.
                            new WSSiteSection(getActivity(), section_id, WhatsNeabyFragment.this).async(getProgress());
                        }

                        @Override
                        public void pushNo() {
                            // Backdates the last prompt by 20 seconds, so after a refusal the next
                            // prompt may come 40 seconds later: refused at 100000 ms gives 80000,
                            // next allowed at 140000.
                            last_change_section = System.currentTimeMillis() - 20000L;
                        }

                        @Override
                        public void dismiss() {
                        }

                        @Override
                        public void canceled() {
                        }

                    });
        } else {
            Log.i("changeSection", "changeSection wait");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Animations are started once for the map area, map, pager and rooms button.
        if (!animation_done) {
            startAnim(map_layout, 0);
            startAnim(map, 1);
            startAnim(pager, 2);
            startAnim(rooms, 3);

            animation_done = true;
        }

        // Covers exactly the three actions the receiver handles.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.syrato.museumibeacon.VISIBLE_ITEMS");
        intentFilter.addAction("com.syrato.museumibeacon.NEAREST_SECTION");
        intentFilter.addAction("com.syrato.museumibeacon.NEAREST_BEACONS");

        getActivity().registerReceiver(mReceiver, intentFilter);

        // Starts the search indicator only when no items are known yet.
        startSearch();

        // Restores the map state saved by the last onPause.
        if (state != null)
            map.onRestoreInstanceState(state);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        getActivity().unregisterReceiver(mReceiver);

        // Cancels any running search timer and hides all three messages, so startSearch can begin
        // a fresh period on resume.
        endSearch();

        // Stores a fresh snapshot of the map for the next onResume.
        map.onSaveInstanceState(state = new Bundle());
    }

    /**
     * Shows the searching indicator for five seconds, then switches to the walk-around and see-all
     * texts if nothing was found.
     */
    private void startSearch() {
        // One timer at a time, and only while the near-item list is empty.
        if ((timer == null) && (items.size() <= 0)) {
            search_items.setVisibility(View.VISIBLE);
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Cleared on the timer thread so beaconseAclculation and a later startSearch
                    // see that the period is over.
                    timer = null;
                    // The activity may be gone if the fragment was detached; view changes are
                    // posted to the main thread.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                search_items.setVisibility(View.GONE);
                                walk_around.setVisibility(View.VISIBLE);
                                to_see_all_items.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }

            }, 5000);
        }
    }

    /**
     * Same view change as the end of the search period, used when the near-item list becomes empty
     * afterwards.
     */
    private void startWalkComment() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    search_items.setVisibility(View.GONE);
                    walk_around.setVisibility(View.VISIBLE);
                    to_see_all_items.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Stops the search period early and hides its messages; called on pause and when the first
     * items appear.
     */
    private void endSearch() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        search_items.setVisibility(View.GONE);
        walk_around.setVisibility(View.GONE);
        to_see_all_items.setVisibility(View.GONE);
    }

    private void initScreen(LayoutInflater inflater, View v) {
        map_layout = (FrameLayout) v.findViewById(R.id.map_layout);
        map = (ImageMapView) map_layout.findViewById(R.id.map);
        radar = (RadarView) map_layout.findViewById(R.id.radar);

        pager = (ViewPager) v.findViewById(R.id.in_this_section_pager);
        // A negative margin of 45% of the screen width makes neighbouring pages overlap the
        // current one; on a 1080 px screen the margin is -486 px.
        pager.setPageMargin(-(int) (getResources().getDisplayMetrics().widthPixels * 0.45f));
        pager.setPageTransformer(true, new ImagePageTransformer());
        // Keeps two pages on each side of the current one alive.
        pager.setOffscreenPageLimit(2);

        in_this_section = v.findViewById(R.id.in_this_section);
        grid = (GridView) v.findViewById(R.id.grid);

        list = (ListView) v.findViewById(R.id.list);
        list.setOnItemClickListener(this);
        // Starts without data; singleSectionResponse fills it with the detail's child sections.
        list.setAdapter(list_adapter = new SectionsListAdapter(inflater, null));

        num_item_value = (AnimatedNumber) v.findViewById(R.id.num_item_value);
        num_item_text = (TextView) v.findViewById(R.id.num_item_text);
        search_items = v.findViewById(R.id.search_items);
        ((TypefacedTextView) search_items.findViewById(R.id.discover_searching)).setText(
                replace_items(getString(R.string.discover_searching)));

        walk_around = (TypefacedTextView) v.findViewById(R.id.walk_around);
        walk_around.setText(replace_items(getString(R.string.discover_walk_around)));

        to_see_all_items = (TypefacedTextView) v.findViewById(R.id.to_see_all_items);
        to_see_all_items.setOnClickListener(this);

        rooms = (TextView) v.findViewById(R.id.rooms);
        rooms.setOnClickListener(this);

        // Hiding the toggle button too keeps the map from being shown again for such sections.
        if (section.isDo_not_display_map()) {
            map_layout.setVisibility(View.GONE);
            showHideMapButton.setVisibility(View.GONE);
        } else {
            map.setImageResource(section.getMap_image());
        }

        // Fills the three placeholders with the map-mode name, the plural item name and the
        // section name.
        String str = String.format(getString(R.string.go_to_s_to_see_all_s_in_s), WSApp.getParametr("map_mode_name",
                getString(R.string.map_mode)), WSApp.getParametr("item_plural", getString(R.string.items)), section.getName());

        to_see_all_items.setText(str);

        // The assignment inside the condition records the closed state for later recounts and map
        // toggles.
        if ((section_closed = !TextUtils.isEmpty(section.getSection_closed_text()))) {
            walk_around.setText(section.getSection_closed_text());
            walk_around.setVisibility(View.VISIBLE);
            to_see_all_items.setVisibility(View.VISIBLE);
            grid.setVisibility(View.GONE);
            in_this_section.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
            search_items.setVisibility(View.GONE);
        } else if (section.isDisplay_3_column_items()) {
            grid.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
        } else {
            grid.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
        }

        map.setOnPointTapped(this);

        // Rotate the radar by the bearing from the museum to the section
        if (Math.abs(section.getLatitude() + section.getLongitude()) > 0.01) {
            try {
                double lat = Double.parseDouble(getString(R.string.museum_lat));
                double lon = Double.parseDouble(getString(R.string.museum_lon));
                float[] results = new float[3];
                // With a result array of three, Location.distanceBetween puts the final bearing in
                // degrees into results[2], which rotates the radar.
                Location.distanceBetween(lat, lon, section.getLatitude(), section.getLongitude(), results);
                radar.setDegreesOffset(results[2]);
            } catch (Exception e) {
                radar.setVisibility(View.GONE);
            }
        } else
            radar.setVisibility(View.GONE);
    }

    /**
     * Applies the loaded detail to the views, repeating the map, text and layout choices made from
     * the argument section, then builds fresh adapters.
     */
    private void initInThisSection() {
        if (detail != null) {
            // The video is shown only when no purchase dialog is needed.
            if (!showPurchaseDialog(detail.isIn_app_purchase())) {
                showVideo(detail.getYoutube_id(), detail.getId());
            }

            if (detail.isDo_not_display_map()) {
                map_layout.setVisibility(View.GONE);
                showHideMapButton.setVisibility(View.GONE);
            } else {
                map.setImageResource(detail.getMap_image());
            }

            to_see_all_items.setText(String.format(getString(R.string.go_to_s_to_see_all_s_in_s),
                    WSApp.getParametr("map_mode_name", getString(R.string.map_mode)),
                    WSApp.getParametr("item_plural", getString(R.string.items)), section.getName()));

            section_closed = !TextUtils.isEmpty(detail.getSection_closed_text());

            if (section_closed) {
                walk_around.setText(detail.getSection_closed_text());
                walk_around.setVisibility(View.VISIBLE);
                to_see_all_items.setVisibility(View.VISIBLE);
                grid.setVisibility(View.GONE);
                in_this_section.setVisibility(View.VISIBLE);
                pager.setVisibility(View.GONE);
            } else if (detail.isDisplay_3_column_items()) {
                grid.setVisibility(View.VISIBLE);
                pager.setVisibility(View.GONE);
            } else {
                grid.setVisibility(View.GONE);
                pager.setVisibility(View.VISIBLE);
            }

            // Both adapters are rebuilt for the new detail; the grid stays empty until its next
            // invalidation copies `items`.
            grid.setAdapter(g_adapter = new ImageGridAdapter());

            pager.setAdapter(p_adapter = new ImagePagerAdapter());
            p_adapter.notifyDataSetChanged();

            // Recounts near items against the new detail.
            beaconseAclculation();

            // HINT
            if (!detail.isDisplay_3_column_items() && show_hint) {
                cleanHintEntry();
                DisplayMetrics d = getResources().getDisplayMetrics();
                int w = d.widthPixels;
                int h = d.heightPixels;

                if (!isHintShowed("gallery_map")) {
                    // Points are fractions of the screen size; on 1080 x 1920 this entry uses
                    // (540, 672) and (540, 864).
                    setHintEntry("gallery_map", (int) (w * 0.5f), (int) (h * 0.35f), getString(R.string.hint_these_numbers_appear),
                            (int) (w * 0.5f), (int) (h * 0.45f));
                }

                if (!isHintShowed("gallery_items")) {
                    setHintEntry("gallery_items", (int) (w * 0.5f), (int) (h * 0.7f), getString(R.string.hint_find_the_matching_number),
                            (int) (w * 0.5f), (int) (h * 0.8f));
                }

                showHint();
            }
        }
    }

    /**
     * Recomputes which items of the detail are near, and refreshes count, adapters and map points
     * only when that list changed.
     */
    private void beaconseAclculation() {
        if (detail != null) {
            // A closed section always shows zero and no points, whatever the beacons report.
            if (section_closed) {
                setNumber(0);
                map.clearPoints();
            } else {
                Set<Long> items_id = null;

                // The near set comes only from a MainActivity host; otherwise the list ends up
                // empty.
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    items_id = ((MainActivity) getActivity()).getItemsNearMe();
                }

                ArrayList<Integer> new_items = new ArrayList<>();

                if (items_id != null && detail.getItems() != null) {
                    // Collects positions, not ids: items with ids 11, 12, 13 and near set {13, 11}
                    // give [0, 2].
                    for (int pos = 0; pos < detail.getItems().size(); pos++) {
                        ItemEntity i = detail.getItems().get(pos);
                        if (items_id.contains(i.getId())) {
                            new_items.add(pos);
                        }
                    }
                }

                // Positions are added in ascending order, so an unchanged near set yields an equal
                // list and nothing is redrawn.
                if (!new_items.equals(items)) {
                    // The list was empty and now has items, so the search and walk messages are
                    // removed.
                    if (items.size() == 0) {
                        endSearch();
                    }

                    items = new_items;

                    // Once the search period is over, an emptied list brings back the walk-around
                    // text.
                    if (items.size() == 0 && timer == null) {
                        startWalkComment();
                    }

                    Log.i("beaconseAclculation", "refresh");

                    if (g_adapter != null) {
                        // The grid copies the new list during this call.
                        g_adapter.notifyDataSetInvalidated();
                    }

                    if (p_adapter != null) {
                        // A fresh adapter makes the pager build every page again from the new
                        // list.
                        pager.setAdapter(p_adapter = new ImagePagerAdapter());
                        p_adapter.notifyDataSetChanged();
                    }

                    // `items` was just assigned a non-null list, so the count equals its size.
                    setNumber(items != null ? items.size() : 0);

                    pointsOnMap();
                }
            }
        }
    }

    /**
     * Clears the map and adds a point for every location of each near item that lies in this
     * section, labelled with the position plus one.
     */
    private void pointsOnMap() {
        map.clearPoints();

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                int id = items.get(i);
                String num = Integer.toString(id + 1);
                ItemEntity item = detail.getItems().get(id);
                if (item.getLocations() != null) {
                    for (LocationEntity le : item.getLocations()) {
                        // Items may have locations in other sections; only those in the shown
                        // section are drawn, passing the position that pointTapped later looks up.
                        if (le.getSite_section_id() == this_section)
                            map.addPoint(id, le.getMap_x_dimension(), le.getMap_y_dimension(), num);
                    }
                }
            }
        }
    }

    /**
     * Zooms once per section: to the nearest item when a beacon zoom above 1.0 is set and
     * distances are known, otherwise to the section's initial zoom point.
     */
    private void zoomMap() {
        if (!made_zoom) {
            made_zoom = true;

            if (detail.getBeacon_map_zoom() > 1.0 && getActivity() != null && getActivity() instanceof MainActivity) {
                Map<Long, Double> distList = ((MainActivity) getActivity()).getItemDistance();

                if (detail.getItems() != null) {
                    // Items at or beyond 100000 in the distance map are never chosen; for
                    // distances {7: 4.0, 9: 2.5}, item 9 wins.
                    double min_dist = 100000;
                    ItemEntity min = null;
                    for (ItemEntity i : detail.getItems()) {
                        if (distList.containsKey(i.getId()) && min_dist > distList.get(i.getId())) {
                            min = i;
                            min_dist = distList.get(i.getId());
                        }
                    }

                    if (min != null) {
                        map.zoomToPosition(min.getMap_x_dimension(), min.getMap_y_dimension(), detail.getBeacon_map_zoom());
                        // Returning here skips the initial-zoom fallback.
                        return;
                    }
                }
            }

            // Applies only when the initial zoom is above 1.0.
            if (detail.getInitial_map_zoom() > 1.0) {
                map.zoomToPosition(detail.getMap_zoom_x(), detail.getMap_zoom_y(), detail.getInitial_map_zoom());
            }
        }
    }

    /**
     * Updates the animated count and chooses the singular text only for exactly one item; zero
     * uses the plural.
     */
    private void setNumber(int n) {
        num_item_value.setNumber(n);

        if (n == 1)
            num_item_text.setText(WSApp.getParametr("item_single") + " " + getString(R.string.is_in) + " " + section_text);
        else
            num_item_text.setText(WSApp.getParametr("item_plural") + " " + getString(R.string.are_in) + " " + section_text);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; grid and pager cells and their heart buttons also send their
        // clicks here.
        switch (v.getId()) {
            case R.id.showHideMapButton:
                if (map_layout.getVisibility() == View.VISIBLE) {
                    hideMap();
                } else {
                    showMap();
                }
                break;
            case R.id.to_see_all_items:
                if (detail != null) {
                    // Opens map mode for the loaded detail; before it loads, the tap does nothing.
                    addPage(MapModeFragment.newInstance(new SiteSectionEntity(detail)));
                }
                break;
            case R.id.rooms:
                // Cross-fades between the child-section list and the items area: one fades out
                // over 300 ms, the other fades in after a 300 ms offset, and the label names what
                // the next tap shows.
                if (list.getVisibility() == View.VISIBLE) {
                    startAlphaAnim(list, 1, 0, 0, 300);
                    startAlphaAnim(in_this_section, 0, 1, 300, 300);
                    rooms.setText(R.string.rooms);
                } else {
                    startAlphaAnim(in_this_section, 1, 0, 0, 300);
                    startAlphaAnim(list, 0, 1, 300, 300);
                    rooms.setText(R.string.items);
                }
                break;

            case R.id.item_cell:
                if (v.getTag() instanceof ItemEntity) {
                    ItemEntity item = (ItemEntity) v.getTag();
                    addItemDetailPage(item);
                }
                break;

            case R.id.favorite:
                if (v.getTag() instanceof ItemEntity) {
                    ItemEntity item = (ItemEntity) v.getTag();
                    // A negative favorite id means not yet a favorite, so the tap adds it;
                    // otherwise it removes the stored favorite.
                    if (item.getFavorite_id() < 0L)
                        new WSSendFavoriteItem(getActivity(), true, item.getId(), -1L, this).async(getProgress());
                    else
                        new WSSendFavoriteItem(getActivity(), false, item.getId(), item.getFavorite_id(), this).async(getProgress());
                }
                break;
        }
    }

    /**
     * Restores the layout chosen by the detail; the grid is used only when detail asks for three
     * columns.
     */
    private void showMap() {
        map_layout.setVisibility(View.VISIBLE);
        showHideMapButton.setImageResource(R.drawable.arruphidemap);

        if (!section_closed) {
            if (detail != null && detail.isDisplay_3_column_items()) {
                grid.setVisibility(View.VISIBLE);
                pager.setVisibility(View.GONE);
            } else {
                grid.setVisibility(View.GONE);
                pager.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With the map hidden, the grid replaces the pager regardless of the section's layout, unless
     * the section is closed.
     */
    private void hideMap() {
        map_layout.setVisibility(View.GONE);
        showHideMapButton.setImageResource(R.drawable.arruphidemap2);

        if (!section_closed) {
            grid.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
        }
    }

    /**
     * Visibility is set right after the animation starts, so a fade-out view turns GONE at once
     * once its animation is done being drawn.
     */
    private void startAlphaAnim(View v, float from, float to, int offset, int durations) {
        AlphaAnimation a = new AlphaAnimation(from, to);
        a.setDuration(durations);
        a.setStartOffset(offset);
        v.startAnimation(a);
        v.setVisibility(to > 0.001 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions match the detail's child sections, which the list adapter was filled
        // with.
        if ((position >= 0) && (position < detail.getChildren().size()))
            addPage(newInstance(detail.getChildren().get(position)));
    }

    @Override
    public void pointTapped(int pos) {
        // Ignores indices outside the section's item list.
        if ((pos >= 0) && (pos < detail.getItems().size())) {
            // Positions here index detail.getItems(), the same numbering as the map points.
            ItemEntity item = detail.getItems().get(pos);
            addItemDetailPage(item);
        }
    }

    /**
     * On success, updates the stored favorite id of the matching item, then redraws its pager page
     * and the grid on the main thread; failures change nothing.
     */
    @Override
    public void favoriteResult(boolean success, final long id, final long favoriteitem_id, String message) {
        if (success) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int position = -1;

                        for (int i = 0; i < detail.getItems().size(); i++) {
                            if (detail.getItems().get(i).getId() == id) {
                                position = i;

                                ItemEntity item = detail.getItems().get(i);
                                if (favoriteitem_id >= 0L) {
                                    item.setFavorite_id(favoriteitem_id);
                                } else {
                                    // Any negative id from the response is stored as -1, the
                                    // not-a-favorite marker.
                                    item.setFavorite_id(-1L);
                                }
                                break;
                            }
                        }

                        if (position >= 0) {
                            if (p_adapter != null)
                                p_adapter.refresh(items.indexOf(position));
                            if (g_adapter != null)
                                g_adapter.notifyDataSetInvalidated();
                        }
                    }
                });
            }
        }
    }

    /**
     * Stores the new detail, loads favorite ids for its items, then redraws title, map, child list
     * and items on the main thread.
     */
    @Override
    public void singleSectionResponse(SectionDetailEntity entity) {
        // Switching to a different section sets can_show_video.
        if (detail != null && entity != null && detail.getId() != entity.getId()) {
            can_show_video = true;
        }

        detail = entity;
        // Broadcasts are compared with the loaded section from now on.
        this_section = detail.getId();

        if (getActivity() != null) {

            if (entity.getItems() != null) {
                for (ItemEntity i : entity.getItems()) {
                    // Favorite ids are filled in before the UI refresh so hearts render correctly
                    // at once.
                    i.setFavorite_id(WSSendFavoriteItem.getFavorite(getActivity(), i.getId()));
                }
            }

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Clearing makes the recount compare against an empty list rather than
                    // positions from the previous section.
                    items.clear();
                    setTitle(detail.getName());

                    if (!detail.isDo_not_display_map()) {
                        map.setImageResource(detail.getMap_image());
                        zoomMap();
                    }

                    list_adapter.refresh(detail.getChildren());
                    initInThisSection();

                    // The rooms button appears only when the section has child sections.
                    boolean childs = ((detail.getChildren() != null) && (detail.getChildren().size() > 0));

                    rooms.setVisibility(!childs ? View.GONE : View.VISIBLE);

                    beaconseAclculation();
                }
            });
        }
    }

    /**
     * Grid adapter over a snapshot of `items` taken at each notifyDataSetInvalidated; until the
     * first snapshot it reports zero cells.
     */
    class ImageGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tab != null ? tab.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return detail.getItems().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        private ArrayList<Integer> tab;
        private int size;

        public ImageGridAdapter() {
            DisplayMetrics ds = getActivity().getResources().getDisplayMetrics();
            // Each cell is a third of the screen width, 360 px on a 1080 px screen.
            size = ds.widthPixels / 3;
        }

        @Override
        public void notifyDataSetInvalidated() {
            // Copying keeps the grid steady if `items` is cleared before the next invalidation.
            tab = new ArrayList<>(items);
            super.notifyDataSetInvalidated();
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            int pos = tab.get(position);
            ItemEntity item = detail.getItems().get(pos);
            View v;
            if (contentView != null)
                v = contentView;
            else {
                v = getActivity().getLayoutInflater().inflate(R.layout.informed_grid_item_cell, grid, false);
            }

            TextView num = (TextView) v.findViewById(R.id.num);
            ResOvalImageView image_item = (ResOvalImageView) v.findViewById(R.id.image_item);
            TextView name = (TextView) v.findViewById(R.id.name);
            ImageButton favorite = (ImageButton) v.findViewById(R.id.favorite);

            ImageView ar_icon = (ImageView) v.findViewById(R.id.ar_icon);

            // Only freshly inflated cells are sized; recycled ones keep their sizes. With size 360
            // the name area is 360 x 160.
            if (contentView != v) {
                RelativeLayout image = (RelativeLayout) v.findViewById(R.id.item_cell);
                image.getLayoutParams().width = size;
                image.getLayoutParams().height = size;
                image_item.getLayoutParams().width = size;
                image_item.getLayoutParams().height = size;
                name.getLayoutParams().width = size;
                name.getLayoutParams().height = size * 4 / 9;
            }

            // The grid number is the item's position in the section list plus one, as on the map.
            num.setText(Integer.toString(pos + 1));
            name.setText(item.getName());
            if (item.getImage() != null) {
                image_item.setImageResource(item.getImage().getSquare());
            }

            // Empty heart for non-favorites, full heart otherwise.
            favorite.setImageResource(detail.getItems().get(pos).getFavorite_id() < 0L ? R.drawable.big_heart : R.drawable.big_heartfull);

            ar_icon.setVisibility(item.isHas_ar_sdks() ? View.VISIBLE : View.GONE);

            favorite.setTag(item);
            favorite.setOnClickListener(WhatsNeabyFragment.this);

            // The item travels in the tag, so onClick can open its detail page.
            v.findViewById(R.id.item_cell).setOnClickListener(WhatsNeabyFragment.this);
            v.findViewById(R.id.item_cell).setTag(item);
            return v;
        }
    }

    /**
     * Shrinks pages as they move away from the centre: scale is 1.2 minus the distance, capped to
     * the range 0.4 to 1.0.
     */
    private class ImagePageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            // Position 0 gives 1.0 after capping, 0.5 gives 0.7, and 1.0 gives 0.4 after the lower
            // cap.
            float scaleFactor = 1.2f - Math.abs(position);
            if (scaleFactor > 1.0f) {
                scaleFactor = 1.0f;
            } else if (scaleFactor < 0.4f) {
                scaleFactor = 0.4f;
            }

            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        }

    }

    /**
     * Pager adapter reading `items` directly; each page shows one near item and is kept in `pages`
     * for favorite refreshes.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        int size;

        /**
         * Page views by page position; entries are added on instantiation and removed on destroy.
         */
        Map<Integer, View> pages = new HashMap<>();

        public ImagePagerAdapter() {
            // 160 dp converted to pixels, for example 480 px at density 3.
            size = (int) (160 * getResources().getDisplayMetrics().density);
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup pager, int position) {
            // Page position maps to the item's position in the detail list.
            int pos = items.get(position);
            // With no item, the cell shows only its number and carries a null tag.
            ItemEntity item = (pos <= detail.getItems().size() ? detail.getItems().get(pos) : null);

            View v = getActivity().getLayoutInflater().inflate(R.layout.informed_item_cell, pager, false);

            TextView num = (TextView) v.findViewById(R.id.num);
            ResOvalImageView image_item = (ResOvalImageView) v.findViewById(R.id.image_item);
            TextView name = (TextView) v.findViewById(R.id.name);
            ImageButton favorite = (ImageButton) v.findViewById(R.id.favorite);
            ImageView ar_icon = (ImageView) v.findViewById(R.id.ar_icon);

            num.setText(Integer.toString(pos + 1));
            if (item != null) {
                name.setText(item.getName());
                image_item.setImageResource(item.getImage().getSquare());

                favorite.setTag(item);
                favorite.setOnClickListener(WhatsNeabyFragment.this);
                favorite.setImageResource(item.getFavorite_id() < 0L ? R.drawable.big_heart : R.drawable.big_heartfull);

                ar_icon.setVisibility(item.isHas_ar_sdks() ? View.VISIBLE : View.GONE);
            }

            View click = v.findViewById(R.id.item_cell);
            click.setOnClickListener(WhatsNeabyFragment.this);

            click.setTag(item);

            pager.addView(v);
            // Recorded so refresh can reach the live view of this page.
            pages.put(position, v);

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View)view);
            pages.remove(position);
        }

        /**
         * Updates the heart icon of a page only if that page currently exists; other positions are
         * ignored.
         */
        public void refresh(int position) {
            if (pages.containsKey(position)) {
                View v = pages.get(position);

                // Maps the page back through `items` to read the item's current favorite id.
                long favorite_id = detail.getItems().get(items.get(position)).getFavorite_id();

                ImageButton favorite = (ImageButton) v.findViewById(R.id.favorite);

                favorite.setImageResource(favorite_id < 0L ? R.drawable.big_heart : R.drawable.big_heartfull);

                v.postInvalidate();
            }
        }
    }
}
