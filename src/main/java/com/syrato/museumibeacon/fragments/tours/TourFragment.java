/*
 * Walks through a tour's items one page at a time in a ViewPager, with prev, next and done
 * buttons, a map overlay for each item and a more link that opens item details. onCreate reads the
 * tour and stores the last item index in nn. createContentView wires the buttons, and
 * onViewCreated attaches the adapter and the map toggle, then calls pageSelected(0). pageSelected
 * runs on every page change; it sets button visibility, updates the current item field that
 * openMore reads, and loads that item's map.
 */
package com.syrato.museumibeacon.fragments.tours;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.TourEntity;
import com.syrato.museumibeacon.entities.TourItemEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.utils.HtmlHelper;
import com.syrato.museumibeacon.widgets.ImageMapView;
import com.syrato.museumibeacon.widgets.ResOvalImageView;

import java.util.HashMap;
import java.util.Map;

public class TourFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private TourEntity entity;
    private ViewPager pager;
    private ItemPagerAdapter adapter;
    private View next, prev, done;
    private ImageMapView itemMap;
    private ImageButton menuButton;
    /**
     * Tracks whether the map overlay is open; the map button's icon and the hide step in
     * pageSelected both depend on it.
     */
    private boolean map_showed = false;
    /**
     * Index of the last item, used as the upper bound for next, done and the item lookup.
     */
    private int nn;
    private TourItemEntity item;

    public TourFragment() {
    }

    public static TourFragment newInstance(TourEntity entity) {
        Bundle args = new Bundle();
        TourFragment tourFragment = new TourFragment();
        args.putSerializable("Tour_entity", entity);
        tourFragment.setArguments(args);
        return tourFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            entity = (TourEntity) getArguments().getSerializable("Tour_entity");
        }
        // For example, 4 items give 3, while an empty item list, a missing list or a missing tour
        // gives -1.
        nn = ((entity != null) ? ((entity.getTourItemEntities() != null) ? entity.getTourItemEntities().size() - 1 : -1) : -1);
        setTitle(getString(R.string.tour));
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_tour, container, false);
        pager = (ViewPager) result.findViewById(R.id.pager);
        itemMap = (ImageMapView) result.findViewById(R.id.itemMap);
        int n = ((entity != null) ? ((entity.getTourItemEntities() != null) ? entity.getTourItemEntities().size() : 0) : 0);
        prev = result.findViewById(R.id.prev);
        prev.setOnClickListener(this);
        next = result.findViewById(R.id.next);
        next.setOnClickListener(this);
        done = result.findViewById(R.id.done);
        done.setOnClickListener(this);
        prev.setVisibility(View.INVISIBLE);
        // Next starts hidden when there are zero or one items; prev and done start hidden and
        // pageSelected(0) then sets the real state.
        next.setVisibility((n <= 1) ? View.INVISIBLE : View.VISIBLE);
        done.setVisibility(View.INVISIBLE);
        result.findViewById(R.id.more).setOnClickListener(this);
        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager.setAdapter(adapter = new ItemPagerAdapter());
        pager.setOnPageChangeListener(this);
        // The map button starts visible only if the first item's site section allows a map.
        item = (entity != null) ? ((entity.getTourItemEntities() != null && !entity.getTourItemEntities().isEmpty()) ? entity.getTourItemEntities().get(0) : null) : null;
        boolean map = (item != null) && (item.getSiteSectionEntity() != null && !item.getSiteSectionEntity().isDo_not_display_map());
        menuButton = addImgButton(R.drawable.buttonmapnb, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (map_showed) {
                    hideByAlpha(itemMap);
                    map_showed = false;
                } else {
                    showByAlpha(itemMap);
                    map_showed = true;
                }
                menuButton.setImageResource(map_showed ? R.drawable.close_button : R.drawable.buttonmapnb);
            }
        });
        menuButton.setVisibility(map ? View.VISIBLE : View.INVISIBLE);
        // Called directly because ViewPager does not fire onPageSelected for the page shown at
        // start.
        pageSelected(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more:
                openMore();
                break;
            case R.id.prev:
                openPrev();
                break;
            case R.id.next:
                openNext();
                break;
            case R.id.done:
                // back is called twice, so done steps back two pages rather than one.
                back();
                back();
                break;
        }
    }

    private void openPrev() {
        int id = pager.getCurrentItem();
        id--;
        // Stops at the first page, so prev on page 0 does nothing.
        if (id >= 0)
            pager.setCurrentItem(id, true);
    }

    private void openNext() {
        int id = pager.getCurrentItem();
        id++;
        // Stops at nn, so next on the last page does nothing.
        if (id <= nn)
            pager.setCurrentItem(id, true);
    }

    private void openMore() {
        int n = ((entity != null) ? ((entity.getTourItemEntities() != null) ? entity.getTourItemEntities().size() : 0) : 0);
        int id = pager.getCurrentItem();
        if (id >= 0 && id < n) {
            // The item field opened here is kept in step with the visible page by pageSelected.
            addItemDetailPage(item);
        }
    }

    private void pageSelected(int pos) {
        // With nn = 2, page 0 hides prev and shows next, and page 2 shows prev and done; with no
        // items (nn = -1), page 0 shows done.
        if (pos > 0)
            showByAlpha(prev);
        else
            hideByAlpha(prev);
        if (pos < nn) {
            showByAlpha(next);
            hideByAlpha(done);
        } else {
            hideByAlpha(next);
            showByAlpha(done);
        }
        // Positions past nn, such as page 0 of an empty tour, leave item null and hide the map
        // button.
        item = (pos <= nn) ? entity.getTourItemEntities().get(pos) : null;
        boolean map = (item != null) && (item.getSiteSectionEntity() != null && !item.getSiteSectionEntity().isDo_not_display_map());
        if (map) {
            menuButton.setVisibility(View.VISIBLE);
            itemMap.clear();
            itemMap.setImageResource(item.getSiteSectionEntity().getMap_image());
            // The marker is placed at the item's own map coordinates on its section's map image.
            itemMap.addItemPosition(item.getMap_x_dimension(), item.getMap_y_dimension());
        } else {
            menuButton.setVisibility(View.INVISIBLE);
            // An open overlay is faded out when the new item has no map; when the new item has a
            // map, an open overlay stays open and shows the new map.
            if (map_showed)
                hideByAlpha(itemMap);
            map_showed = false;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        pageSelected(position);
        Log.i("onPageScrolled", position + " ");
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class ItemPagerAdapter extends PagerAdapter {
        /**
         * Pages currently created, keyed by position; instantiateItem adds them and destroyItem
         * removes them.
         */
        Map<Integer, View> pages = new HashMap<Integer, View>();
        /**
         * 160 dp converted to pixels, e.g. 320 px at a density of 2.0.
         */
        int size = (int) (160 * getResources().getDisplayMetrics().density);

        @Override
        public int getCount() {
            return (entity != null) ? ((entity.getTourItemEntities() != null) ? entity.getTourItemEntities().size() : 0) : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup pager, int position) {
            TourItemEntity item = entity.getTourItemEntities().get(position);
            View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_tour_item, pager, false);
            TextView name = (TextView) v.findViewById(R.id.name);
            WebView intro = (WebView) v.findViewById(R.id.intro);
            ResOvalImageView image = (ResOvalImageView) v.findViewById(R.id.image);
            name.setText(item.getName());
            image.drawStroke(getResources().getColor(R.color.stroke_color), getResources().getDimension(R.dimen.stroke_size));
            image.setImageResource(item.getImage().getFull());
            HtmlHelper.addTeamColor(intro, item.getIntro());
            // The page must be added to the container, and the same view returned, because
            // isViewFromObject compares them by identity.
            pager.addView(v);
            pages.put(position, v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
            pages.remove(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
