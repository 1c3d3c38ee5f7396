/*
 * Lists the user's favourite tours as cards, fetching them with WSFavoriteTours once the view
 * exists and rebuilding the cards when favoriteToursResponse arrives. Each card carries its
 * TourEntity as a tag. A tap uses that tag to request the tour's details through WSTours, and
 * tourDetailsResponse opens a TourDetailsFragment with the result. Both callbacks hop onto the UI
 * thread before touching views, and skip that step when the fragment is no longer attached to an
 * activity.
 */
package com.syrato.museumibeacon.fragments.infos.favorities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.TourEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.fragments.tours.TourDetailsFragment;
import com.syrato.museumibeacon.widgets.ProgressView;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.widgets.listlayout.ListLayout;
import com.syrato.museumibeacon.widgets.listlayout.ListLayoutItem;
import com.syrato.museumibeacon.ws.WSFavoriteTours;
import com.syrato.museumibeacon.ws.WSTours;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyFavoritiesTourFrag extends BaseFragment
        implements WSFavoriteTours.FavoriteToursResponse, View.OnClickListener, WSTours.WSTourDetailsResponse {
    private ArrayList<TourEntity> items;
    private ListLayout list;
    private ScrollView scroll;
    private View not_favorites;
    private ProgressView progress;

    public static MyFavoritiesTourFrag newInstance() {
        return new MyFavoritiesTourFrag();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favorities_tours, container, false);
        scroll = (ScrollView) v.findViewById(R.id.scroll);
        list = (ListLayout) v.findViewById(R.id.list);
        not_favorites = v.findViewById(R.id.not_favorites);
        progress = (ProgressView) v.findViewById(R.id.progress);
        list.addObserver(scroll);
        return v;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null because onCreateView is overridden to inflate this fragment's layout
        // directly.
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The empty-state view stays shown while the request runs, and is hidden only once a
        // non-empty response arrives.
        not_favorites.setVisibility(View.VISIBLE);
        new WSFavoriteTours(getActivity(), MyFavoritiesTourFrag.this).async(progress);
    }

    @Override
    public void favoriteToursResponse(ArrayList<TourEntity> entities) {
        // The list is stored even when the fragment is detached and the UI update below is
        // skipped.
        items = entities;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty response leaves the placeholder visible over an empty list.
                    not_favorites.setVisibility((items.size() > 0) ? View.GONE : View.VISIBLE);
                    refresh(items);
                }
            });
        }
    }

    private void refresh(ArrayList<TourEntity> entities) {
        // Clears earlier cards so that a repeated response replaces the list rather than appending
        // to it.
        list.removeAllViews();
        for (TourEntity i : entities) {
            Item v = new Item(getActivity(), i);
            v.setOnClickListener(this);
            // The tag is what onClick reads back to know which tour was tapped.
            v.setTag(i);
            list.addItem(v);
        }
        // Asks for a new layout and redraw after the cards change, then nudges the scroll view by
        // one pixel.
        scroll.requestLayout();
        list.requestLayout();
        list.postInvalidate();
        scroll.scrollBy(0, 1);
    }

    @Override
    public void tourDetailsResponse(final TourEntity entity) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addPage(TourDetailsFragment.newInstance(entity));
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only cards built by refresh carry a TourEntity tag, so clicks on any other view are
        // ignored.
        if (v.getTag() != null && v.getTag() instanceof TourEntity) {
            TourEntity t = (TourEntity) v.getTag();
            // The progress view comes from BaseFragment's getProgress, not this fragment's own
            // progress field.
            new WSTours(getActivity(), t.getId(), MyFavoritiesTourFrag.this).async(getProgress());
        }
    }

    /**
     * One tour card whose text is filled once in the constructor and whose description fades in as
     * the card grows.
     */
    public class Item extends ListLayoutItem {
        View content;
        ImageView image;
        TypefacedTextView title;
        View descLayout;
        TypefacedTextView guide;
        TypefacedTextView item;

        public Item(Context context, TourEntity tour) {
            super(context);
            content = LayoutInflater.from(context).inflate(R.layout.tours_item_cell, this, false);
            image = (ImageView) content.findViewById(R.id.image);
            title = (TypefacedTextView) content.findViewById(R.id.titleLabel);
            descLayout = content.findViewById(R.id.descLayout);
            guide = (TypefacedTextView) content.findViewById(R.id.guideLabel);
            item = (TypefacedTextView) content.findViewById(R.id.itemLabel);
            // Loads only the first image, and only when the list is non-empty and its URL is
            // non-null; otherwise the image view keeps its layout default.
            if (tour.getImages().size() > 0 && tour.getImages().get(0).getUrl() != null) {
                Picasso.with(getActivity()).load(tour.getImages().get(0).getUrl()).into(image);
            }
            title.setText(tour.getName());
            int n = tour.getTour_items_count();
            // A count of 0 or less gives "", 1 gives "1 " plus the singular string, and 3 gives "3
            // " plus the plural string.
            String itemText = n <= 0 ? "" : n + " " + (n == 1 ? replace_item(context.getString(R.string.item)) : replace_items(context.getString(R.string.items)));
            // The duration goes on its own line above the count, so with no items the text ends in
            // a bare newline.
            if (tour.getDuration().length() > 0) {
                itemText = tour.getDuration() + "\n" + itemText;
            }
            item.setText(itemText);
            if (tour.isSelf_guides()) {
                guide.setText(R.string.self_guided);
            } else {
                guide.setText(R.string.museum_guided);
            }
            addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public void resizeItem(int min_size, int actual_size) {
            // The title is pinned to the minimum height. The description's alpha is 0 until the
            // card exceeds min_size, then equals ratio minus 1. For min 100 and actual 150 the
            // ratio is 1.5 and alpha 0.5; from a ratio of 2 (actual 200) on, alpha is 1.
            title.getLayoutParams().height = min_size;
            if (min_size >= actual_size) {
                descLayout.setAlpha(0);
            } else {
                float p = actual_size * 1.0f / min_size;
                descLayout.setAlpha(p < 2 ? p - 1 : 1f);
            }
        }
    }
}
