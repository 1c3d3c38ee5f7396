/*
 * Lists the tours and opens one when it is tapped. onViewCreated requests the list through
 * WSTours. tourListResponse stores the list and, on the UI thread, rebuilds the ListLayout with
 * one Item per tour and toggles the empty-state view. A tap sends a second WSTours request for
 * that tour's id, and tourDetailsResponse pushes a TourDetailsFragment with the result. A swipe on
 * the refresh layout repeats the list request.
 */
package com.syrato.museumibeacon.fragments.tours;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.TourEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.widgets.listlayout.ListLayout;
import com.syrato.museumibeacon.widgets.listlayout.ListLayoutItem;
import com.syrato.museumibeacon.ws.WSTours;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ToursFragment extends BaseFragment implements WSTours.WSToursListResponse, View.OnClickListener,
        WSTours.WSTourDetailsResponse {

    private ListLayout list;
    private ArrayList<TourEntity> data;
    private ScrollView scroll;
    private View no_tours;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Time in milliseconds of the last list response; a swipe refresh sends a request only when
     * the current time is later.
     */
    private long last_updated = 0;

    public static BaseFragment newInstance() {
        return new ToursFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitleFromParams("tours_name", R.string.tours);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tours, container, false);
        this.no_tours = v.findViewById(R.id.no_tours);

        this.refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh_content);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (System.currentTimeMillis() > last_updated) {
                    new WSTours(getActivity(), ToursFragment.this).async();
                } else {
                    // No request is sent in this branch, so the spinner is stopped here; otherwise
                    // tourListResponse stops it.
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        this.scroll = (ScrollView) v.findViewById(R.id.scroll);
        this.list = (ListLayout) v.findViewById(R.id.list);
        this.list.addObserver(this.scroll);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        new WSTours(this.getActivity(), this).async(this.getProgress());
    }

    @Override
    public void tourListResponse(ArrayList<TourEntity> entities) {
        // A null list is treated as empty, both when building the rows and when deciding to show
        // no_tours.
        this.data = entities;
        this.last_updated = System.currentTimeMillis();
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    refresh(data != null ? data : new ArrayList<TourEntity>());
                    no_tours.setVisibility((data == null || data.size() < 1) ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * One tour row. resizeItem is given a minimum and an actual height and fades the description
     * in as the row grows.
     */
    public class Item extends ListLayoutItem {

        ImageView image;
        TypefacedTextView title;
        View descLayout;
        TypefacedTextView guide;
        TypefacedTextView item;
        View content;

        public Item(Context context, TourEntity tour) {
            super(context);
            this.content = LayoutInflater.from(context).inflate(R.layout.tours_item_cell, this, false);

            this.image = (ImageView) this.content.findViewById(R.id.image);
            this.title = (TypefacedTextView) this.content.findViewById(R.id.titleLabel);
            this.descLayout = this.content.findViewById(R.id.descLayout);
            this.guide = (TypefacedTextView) this.content.findViewById(R.id.guideLabel);
            this.item = (TypefacedTextView) this.content.findViewById(R.id.itemLabel);

            // Only the first image's URL is loaded, and only when it is present; otherwise the
            // image view keeps its inflated content.
            if ((tour.getImages().size() > 0 && tour.getImages().get(0).getUrl() != null)) {
                Picasso.with(ToursFragment.this.getActivity()).load(tour.getImages().get(0).getUrl()).into(image);
            }
            this.title.setText(tour.getName());
            int n = tour.getTour_items_count();
            // Zero or fewer items give an empty text. 1 gives "1 " followed by the singular word.
            // 3 gives "3 " followed by the plural word.
            String itemText = (n <= 0 ? "" : (n + " " + (n == 1 ? ToursFragment.this.replace_item(context.getString(R.string.item)) : ToursFragment.this.replace_items(context.getString(R.string.items)))));
            // A non-empty duration goes on its own line above the count, so a tour with no items
            // shows the duration followed by an empty line.
            if (tour.getDuration().length() > 0) {
                itemText = tour.getDuration() + "\n" + itemText;
            }
            this.item.setText(itemText);
            if (tour.isSelf_guides()) {
                this.guide.setText(R.string.self_guided);
            } else {
                this.guide.setText(R.string.museum_guided);
            }
            addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        /**
         * The title is pinned to the minimum height. The description is invisible at or below it
         * and fades in until the row is twice that height; with a minimum of 100 and an actual
         * height of 150, w is 1.5 and alpha 0.5, and at 250 alpha is 1.
         */
        @Override
        public void resizeItem(int min_size, int actual_size) {
            this.title.getLayoutParams().height = min_size;
            if (min_size >= actual_size) {
                this.descLayout.setAlpha(0);
            } else {
                float w = (actual_size * 1f) / min_size;
                float alpha = (w < 2 ? (w - 1f) : 1);
                this.descLayout.setAlpha(alpha);
            }
        }
    }

    /**
     * Drops every existing row and adds one Item per tour, tagged with its entity so onClick can
     * find it, then asks for a relayout.
     */
    private void refresh(ArrayList<TourEntity> entities) {
        this.list.removeAllViews();
        for (TourEntity i : entities) {
            Item v = new Item(this.getActivity(), i);
            v.setOnClickListener(this);
            v.setTag(i);
            this.list.addItem(v);
        }
        this.scroll.requestLayout();
        this.list.requestLayout();
        this.list.postInvalidate();
        this.scroll.scrollBy(0, 1);
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with a tour open details; the request goes through WSTours with that
        // tour's id.
        if (v.getTag() != null && v.getTag() instanceof TourEntity) {
            TourEntity t = (TourEntity) v.getTag();
            new WSTours(getActivity(), t.getId(), this).async(this.getProgress());
        }
    }

    @Override
    public void tourDetailsResponse(final TourEntity entity) {
        // The page is added through runOnUiThread and is skipped once the fragment has no
        // activity.
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToursFragment.this.addPage(TourDetailsFragment.newInstance(entity));
                }
            });
        }
    }
}
