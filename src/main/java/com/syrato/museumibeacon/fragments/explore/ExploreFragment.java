/*
 * Builds the explore menu from server parameters and the build flavor, shows each enabled option
 * as a resizable row in a list inside a scroll view, and opens the matching page when a row is
 * clicked. onResume rebuilds the menu through initMenuTab, turns each MenuItem into an Item row
 * tagged with its MenuItem, and then installs a one-shot draw listener that places hints over the
 * Tours and What's Nearby rows. Clicks, whether through onClick or onItemClick, go to runOptions.
 * The treasure hunt option opens no page itself: its page is added later in
 * treasureHuntListResponse or treasureHuntDetailResponse, once the server answers.
 */
package com.syrato.museumibeacon.fragments.explore;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.syrato.museumibeacon.ARActivity;
import com.syrato.museumibeacon.BuildConfig;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.TreasureHuntFlowDetailEntity;
import com.syrato.museumibeacon.entities.TreasureHuntFlowEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.fragments.tours.ToursFragment;
import com.syrato.museumibeacon.utils.EventLog;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.widgets.autofit.AutofitTextView;
import com.syrato.museumibeacon.widgets.listlayout.ListLayout;
import com.syrato.museumibeacon.widgets.listlayout.ListLayoutItem;
import com.syrato.museumibeacon.ws.WSApp;
import com.syrato.museumibeacon.ws.WSTreasureHuntFlow;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Explore page
 */
public class ExploreFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, WSTreasureHuntFlow.WSTreasureHuntFlowResponse {

    private ListLayout list;
    private ScrollView scroll;

    /**
     * Identifies each menu option; the order shown on screen comes from def_menu or bnc_menu, not
     * from the order here.
     */
    enum MenuOptions {
        MOToursFragment, // Tour
        MOWhatsNeabyFragment, // What's Nearby
        MOMapModeFragment, // Map mode
        MOTreasureHuntListFragment, // Treasure Hunt
        MOScavengerHuntFragment, // Scavenger Hunt
        MOScanItemMode, // scanning AR
    }

    /**
     * Creates the explore page
     *
     * @return new fragment
     */
    public static ExploreFragment newInstance() {
        return new ExploreFragment();
    }

    /**
     * Rebuilt on every onResume, and holds only the options enabled by the current parameters, in
     * display order.
     */
    ArrayList<MenuItem> menu;

    //menu items for the default and bnc
    private MenuOptions[] def_menu = {
            MenuOptions.MOToursFragment,
            MenuOptions.MOWhatsNeabyFragment,
            MenuOptions.MOMapModeFragment,
            MenuOptions.MOTreasureHuntListFragment,
            MenuOptions.MOScavengerHuntFragment,
            MenuOptions.MOScanItemMode,
    }, bnc_menu = {MenuOptions.MOWhatsNeabyFragment,
            MenuOptions.MOMapModeFragment,
            MenuOptions.MOToursFragment,
            MenuOptions.MOTreasureHuntListFragment,
            MenuOptions.MOScavengerHuntFragment,
            MenuOptions.MOScanItemMode,
    };

    /**
     * Views the hints point at
     */
    private View tours, what_is_nearby;

    /**
     * Builds the menu items
     */
    private void initMenuTab() {
        // A fresh list on each call, so repeated resumes do not pile up duplicate entries.
        menu = new ArrayList<MenuItem>();
        MenuOptions[] tab = def_menu;
        //menu order depends on the build flavor
        switch (BuildConfig.FLAVOR) {
            // The "bnc" flavor moves What's Nearby and Map Mode ahead of Tours; any other flavor
            // keeps def_menu.
            case "bnc":
                tab = bnc_menu;
                break;
            default: // do nothing
                break;
        }
        // Tours and Map Mode are added unconditionally, What's Nearby is added unless
        // "hide_nearby" is set, and the last three are added only when their own flag is set. For
        // example, with the default flavor, "hide_nearby" true and every other flag false, the
        // menu is just Tours followed by Map Mode.
        for (MenuOptions o : tab) {
            switch (o) {
                case MOToursFragment:
                    // Name and description fall back to string resources; the image URL has no
                    // fallback, and Item uses the drawable when that URL is empty.
                    menu.add(new MenuItem(
                            MenuOptions.MOToursFragment,
                            WSApp.getParametr("tours_name", getString(R.string.tours)),
                            WSApp.getParametr("assistance_image_text", getString(R.string.description_assistance)),
                            WSApp.getParametr("assistance_image"),
                            R.drawable.explore_circle1));
                    break;
                case MOWhatsNeabyFragment:
                    if (!WSApp.getBooleanParametr("hide_nearby"))
                        menu.add(new MenuItem(
                                MenuOptions.MOWhatsNeabyFragment,
                                WSApp.getParametr("what_is_nearby_name", getString(R.string.whats_nearby)),
                                WSApp.getParametr("what_is_nearby_image_text",
                                    getString(R.string.description_whats_neaby)),
                                WSApp.getParametr("what_is_nearby_image"),
                                R.drawable .explore_circle2));
                    break;
                case MOMapModeFragment:
                    menu.add(new MenuItem(
                            MenuOptions.MOMapModeFragment,
                            WSApp.getParametr("map_mode_name", getString(R.string.map_mode)),
                            WSApp.getParametr("informed_image_text", getString(R.string.description_informed)),
                            WSApp.getParametr("informed_image"),
                            R.drawable.explore_circle3));
                    break;
                case MOTreasureHuntListFragment:
                    // Treasure hunt and scavenger hunt fallback descriptions go through
                    // replace_items before use.
                    if (WSApp.getBooleanParametr("show_treasure_hunt"))
                        menu.add(new MenuItem(
                                MenuOptions.MOTreasureHuntListFragment,
                                WSApp.getParametr("treasure_hunt_name", getString(R.string.treasure_hunt)),
                                WSApp.getParametr("treasure_hunt_image_text",
                                    replace_items(getString(R.string.description_treasure_hunt))),
                                WSApp.getParametr("treasure_hunt_image"),
                                R.drawable.explore_circle4));
                    break;
                case MOScavengerHuntFragment:
                    if (WSApp.getBooleanParametr("scavenger_hunt"))
                        menu.add(new MenuItem(
                                MenuOptions.MOScavengerHuntFragment,
                                WSApp.getParametr("scavenger_hunt_name", getString(R.string.scavenger_hunt)),
                                WSApp.getParametr("scavenger_hunt_image_text",
                                    replace_items(getString(R.string.description_scavenger_hunt))),
                                WSApp.getParametr("scavenger_hunt_image"),
                                R.drawable.explore_circle5));
                    break;
                case MOScanItemMode:
                    // Scan mode has an empty description and URL, so its row always shows the
                    // img_ar_scan drawable and a blank description.
                    if (WSApp.getBooleanParametr("item_search_on_explore"))
                        menu.add(new MenuItem(
                                MenuOptions.MOScanItemMode,
                                getString(R.string.scan_search),
                                "",
                                "",
                                R.drawable.img_ar_scan));
                    break;
            }
        }

    }

    /**
     * Plain holder for one menu row; runOptions reads id directly rather than through getId.
     */
    class MenuItem {

        //Menu ID
        private MenuOptions id;
        //name, description and image url of the menu item
        private String name, desc, imageUrl;
        private int image;

        MenuItem(MenuOptions id, String name, String desc, String url, int image) {
            this.id = id;
            this.name = name;
            this.desc = desc;
            this.imageUrl = url;
            this.image = image;
        }

        public MenuOptions getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public int getImage() {
            return image;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }

    /**
     * One row of the explore list; the ListLayout calls resizeItem to fit the row to its current
     * height.
     */
    public class Item extends ListLayoutItem {

        View content;
        ImageView image;
        TypefacedTextView title;
        AutofitTextView desc;
        float t_size;

        public Item(Context context, MenuItem m) {
            super(context);
            content = LayoutInflater.from(context).inflate(R.layout.explore_item_cell, this, false);
            image = (ImageView) content.findViewById(R.id.image);
            title = (TypefacedTextView) content.findViewById(R.id.titleLabel);
            desc = (AutofitTextView) content.findViewById(R.id.descLabel);
            // Base title text size, used as-is when the row is at its minimum height.
            t_size = 33;
            // imageUrl must not be null, since its length is read here.
            if (m.getImageUrl().length() > 0) {
                Picasso.with(getActivity()).load(m.getImageUrl()).into(image);
            } else {
                image.setImageResource(m.getImage());
            }
            title.setText(m.getName());
            // The description is rendered as HTML, so parameter texts may carry markup.
            desc.setText(Html.fromHtml(m.getDesc()));
            addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public void resizeItem(int min_size, int actual_size) {
            title.getLayoutParams().height = min_size;
            // At or below the minimum height the description is fully hidden and the title keeps
            // its base size.
            if (min_size >= actual_size) {
                title.setTextSize(t_size);
                desc.setAlpha(0);
            } else {
                // w is the growth ratio; alpha rises from 0 at w=1 to 1 at w=2 and stays 1 beyond.
                // For example, min_size 100 and actual_size 150 give w=1.5, alpha 0.5 and a title
                // size of 33 × 1.5^0.4 ≈ 38.8.
                float w = actual_size * 1f / min_size;
                float alpha = 1;
                if (w < 2)
                    alpha = w - 1;
                desc.setAlpha(alpha);
                title.setTextSize(t_size * (float) Math.pow(w, 0.4));
            }
        }
    }

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_explore, container, false);
        scroll = (ScrollView) v.findViewById(R.id.scroll);
        list = (ListLayout) v.findViewById(R.id.list);
        // Registers the scroll view with the list.
        list.addObserver(scroll);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //add a banner
        addBanner();
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.explore);
        // The list is cleared before the menu is rebuilt, so each resume shows the current
        // parameters once, with no leftover rows.
        list.removeAllViews();
        initMenuTab();
        for (MenuItem i : menu) {
            Item item = new Item(getActivity(), i);
            item.setOnClickListener(this);
            item.setTag(i);
            list.addItem(item);
            // Keeps the What's Nearby and Tours rows for hint placement; a field is reassigned
            // only when its option is in the menu, so a missing option leaves it null or pointing
            // at an earlier resume's row.
            if (i.getId() == MenuOptions.MOWhatsNeabyFragment)
                what_is_nearby = item;
            if (i.getId() == MenuOptions.MOToursFragment)
                tours = item;
        }
        // Requests a new layout and then scrolls by one pixel, so the scroll view registers a
        // change after the rows are added.
        scroll.requestLayout();
        list.requestLayout();
        list.postInvalidate();
        scroll.scrollBy(0, 1);
        //set hints
        runObserwer();

    }

    @Override
    public void onClick(View v) {
        // Only rows tagged with a MenuItem react; any other view is ignored.
        if (v.getTag() instanceof MenuItem)
            runOptions((MenuItem) v.getTag());
    }


    private void runObserwer() {
        // Hints are placed on the next draw, when the rows have real window positions.
        final ViewTreeObserver obs = scroll.getViewTreeObserver();
        obs.addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
            @Override
            public void onDraw() {
                // The listener is removed after its first draw whether or not this guard passes,
                // so if the fragment is not resumed and visible at that draw, no hints are set
                // until the next onResume.
                if (isResumed() && isVisible() && !isRemoving() && !isDetached()) {
                    // Clears the previous hint entries before the hints for this draw are set.
                    cleanHintEntry();
                    // Screen height sets where the hint text goes: one tenth of it above the
                    // target point, so 192 px when the height is 1920.
                    int h = getResources().getDisplayMetrics().heightPixels;
                    if (!isHintShowed("exp_wnb") && what_is_nearby != null) {
                        int[] location = new int[]{0,0};
                        what_is_nearby.getLocationInWindow(location);
                        // x is half the row's width, while y is the row's vertical centre in
                        // window coordinates.
                        int x = what_is_nearby.getWidth()/2;
                        int y =location[1] + what_is_nearby.getHeight()/2;
                        setHintEntry("exp_wnb", x,y , getString(R.string.hint_click_whats_nearby), x, y - h/10);

                    }
                    if (!isHintShowed("exp_tour") && tours != null) {
                        int[] location = new int[]{0,0};
                        tours.getLocationInWindow(location);
                        int x = tours.getWidth()/2;
                        int y =location[1] + tours.getHeight()/2;
                        setHintEntry("exp_tour", x,y , getString(R.string.hint_scroll_through_to_see), x,y - h/10);
                    }
                    // Shows whatever hint entries were set above.
                    showHint();

                }
                // remove the listener once this draw is over; removing it during the draw throws
                final ViewTreeObserver.OnDrawListener listener = this;
                scroll.post(new Runnable() {
                    @Override
                    public void run() {
                        scroll.getViewTreeObserver().removeOnDrawListener(listener);
                    }
                });

            }
        });
    }


    /**
     * Run the appropriate component
     */
    private void runOptions(MenuItem m) {
        // Each option except scan mode logs an ExploreDisplayed event with its own subtype.
        switch (m.id) {
            case MOToursFragment:
                addPage(ToursFragment.newInstance());
                EventLog.sendLog(getActivity(), EventLog.LogEventType.ExploreDisplayed, EventLog.ExploreSubtype.ExploreTours);
                break;
            //what's nearby
            case MOWhatsNeabyFragment:
                // What's Nearby and Map Mode both open SectionsFragment and differ only in the
                // mode string passed to it.
                addPage(SectionsFragment.newInstance("WhatsNeabyFragment"));
                EventLog.sendLog(getActivity(), EventLog.LogEventType.ExploreDisplayed,
                        EventLog.ExploreSubtype.ExploreWhatsNearby);
                break;
            //map mode
            case MOMapModeFragment:
                addPage(SectionsFragment.newInstance("MapModeFragment"));
                EventLog.sendLog(getActivity(), EventLog.LogEventType.ExploreDisplayed,
                        EventLog.ExploreSubtype.ExploreMapMode);
                break;
            //Treasure Hunt
            case MOTreasureHuntListFragment:
                (new WSTreasureHuntFlow(getActivity(), this)).async(getProgress());
                // Nothing is opened here; the page is added once the server responds to the
                // request above.
                EventLog.sendLog(getActivity(), EventLog.LogEventType.ExploreDisplayed,
                        EventLog.ExploreSubtype.ExploreTreasureHunt);
                break;
            //Scavenger Hunt
            case MOScavengerHuntFragment:
                addPage(ScavengerHuntFragment.newInstance());
                EventLog.sendLog(getActivity(), EventLog.LogEventType.ExploreDisplayed,
                        EventLog.ExploreSubtype.ExploreScavengerHunt);
                break;
            case MOScanItemMode:

                // Scan mode works only when AR is available and the host activity is an
                // ARActivity; otherwise the click does nothing and nothing is logged.
                if (arAvailable() && getActivity() != null && getActivity() instanceof ARActivity) {
                    ((ARActivity) getActivity()).loadAR();
                }
                break;

        }
    }


    /**
     * What to do if the server returns a list of treasure hunt
     * @param entities treasure hunts
     */
    @Override
    public void treasureHuntListResponse(ArrayList<TreasureHuntFlowEntity> entities) {
        // A single hunt triggers a second request for its details, answered in
        // treasureHuntDetailResponse; zero or several hunts open the list page directly. entities
        // must not be null.
        if (entities.size() == 1) {
            //there is only one treasure hunt, load its details
            showProgress();
            new WSTreasureHuntFlow(getActivity(), entities.get(0).getId(), this)
                    .async(getProgress());
        } else {
            hideProgress();
            //show the list
            addPage(TreasureHuntListFragment.newInstance(entities));
        }

    }

    /**
     * Response server
     * @param entity details treasure hunt
     */
    @Override
    public void treasureHuntDetailResponse(TreasureHuntFlowDetailEntity entity) {
        // Ends the progress shown while the detail request ran, then opens that hunt's flow page.
        hideProgress();
        addPage(TreasureHuntFlowFragment.newInstance(entity));
    }

    /**
     * When you click a menu item
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Handles adapter-style clicks with the same tag check and dispatch as onClick.
        if (view.getTag() instanceof MenuItem)
            runOptions((MenuItem) view.getTag());
    }
}
