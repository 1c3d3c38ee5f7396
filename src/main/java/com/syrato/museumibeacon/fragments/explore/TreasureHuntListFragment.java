/*
 * Lists the available treasure hunt flows and opens the chosen one. The flows either come in
 * through the arguments or are fetched with WSTreasureHuntFlow once the view exists. The list
 * callback stores them, then either rebuilds the rows or, when exactly one flow exists, fetches
 * that flow's detail at once. Detail callbacks open TreasureHuntFlowFragment, replacing this page
 * in the single-flow case and stacking on top of it otherwise. Both callbacks move to the UI
 * thread and do nothing if the fragment has no activity.
 */
package com.syrato.museumibeacon.fragments.explore;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.ResourceEntity;
import com.syrato.museumibeacon.entities.TreasureHuntFlowDetailEntity;
import com.syrato.museumibeacon.entities.TreasureHuntFlowEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.widgets.listlayout.ListLayout;
import com.syrato.museumibeacon.widgets.listlayout.ListLayoutItem;
import com.syrato.museumibeacon.ws.WSTreasureHuntFlow;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;

public class TreasureHuntListFragment extends BaseFragment implements
        WSTreasureHuntFlow.WSTreasureHuntFlowResponse, View.OnClickListener {

    private ArrayList<TreasureHuntFlowEntity> data = null;
    private ListLayout list;
    private ScrollView scroll;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Time in milliseconds of the last list response; it is 0 until the first response and is
     * compared against the clock on pull-to-refresh.
     */
    private long last_updated = 0;
    /**
     * Set when the only flow was opened automatically, so the detail response replaces this page
     * instead of adding one over it.
     */
    boolean remove_list = false;

    public static BaseFragment newInstance() {
        return new TreasureHuntListFragment();
    }

    public static BaseFragment newInstance(ArrayList<TreasureHuntFlowEntity> data) {
        Bundle args = new Bundle();
        // The list is wrapped so it is stored under one Serializable key; onCreate unwraps it
        // through the data field.
        args.putSerializable("data", new TreasureHuntFlowEntityList(data));
        TreasureHuntListFragment fragment = new TreasureHuntListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.treasure_hunt);
        if (getArguments() != null && getArguments().containsKey("data")) {
            data = ((TreasureHuntFlowEntityList) getArguments().getSerializable("data")).data;
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_treasure_hunt_list, container, false);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh_content);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts a new request only when the clock is past the last update time;
                // otherwise it just stops the spinner.
                if (System.currentTimeMillis() > last_updated) {
                    new WSTreasureHuntFlow(getActivity(), TreasureHuntListFragment.this).async();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        scroll = (ScrollView) v.findViewById(R.id.scroll);
        list = (ListLayout) v.findViewById(R.id.list);
        list.addObserver(scroll);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // With no preloaded data, the list is fetched with a progress indicator. Otherwise the
        // given flows are drawn at once, which relies on list and scroll having been set in
        // createContentView.
        if (data == null) {
            new WSTreasureHuntFlow(getActivity(), this).async(getProgress());
        } else {
            refresh(data);
        }
    }

    @Override
    public void treasureHuntListResponse(ArrayList<TreasureHuntFlowEntity> entities) {
        // Data and timestamp are written before the move to the UI thread, so they are kept even
        // when no activity is attached and nothing is drawn.
        this.data = entities;
        this.last_updated = System.currentTimeMillis();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: a response with one flow skips the list and requests that flow's
                    // detail. A response with two or more flows rebuilds the list and stops the
                    // refresh spinner.
                    if (data.size() == 1) {
                        remove_list = true;
                        new WSTreasureHuntFlow(getActivity(), data.get(0).getId(), TreasureHuntListFragment.this).async(getProgress());
                    } else {
                        refreshLayout.setRefreshing(false);
                        refresh(data);
                    }
                }
            });
        }
    }

    @Override
    public void treasureHuntDetailResponse(final TreasureHuntFlowDetailEntity entity) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (remove_list) {
                    replacePage(TreasureHuntFlowFragment.newInstance(entity));
                } else {
                    addPage(TreasureHuntFlowFragment.newInstance(entity));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each row's tag is its flow entity, set in refresh; clicks on views without such a tag
        // are ignored.
        if (v.getTag() != null && v.getTag() instanceof TreasureHuntFlowEntity) {
            TreasureHuntFlowEntity flowEntity = (TreasureHuntFlowEntity) v.getTag();
            new WSTreasureHuntFlow(getActivity(), flowEntity.getId(), TreasureHuntListFragment.this).async(getProgress());
        }
    }

    private void refresh(ArrayList<TreasureHuntFlowEntity> entities) {
        // Old rows are cleared so a repeated response does not duplicate entries; an empty list
        // leaves the view empty.
        list.removeAllViews();
        for (TreasureHuntFlowEntity flowEntity : entities) {
            Item itemView = new Item(getActivity(), flowEntity);
            itemView.setOnClickListener(this);
            itemView.setTag(flowEntity);
            list.addItem(itemView);
        }
        scroll.requestLayout();
        list.requestLayout();
        list.postInvalidate();
        // After layout is requested, a one-pixel scroll produces a scroll change on the view the
        // list observes.
        scroll.scrollBy(0, 1);
    }

    /**
     * One list row: an inflated flow cell with the flow's image and name, whose description part
     * fades in as the row grows.
     */
    public class Item extends ListLayoutItem {
        View content;
        ImageView image;
        TypefacedTextView title;
        View descLayout;
        TypefacedTextView item;

        public Item(Context context, TreasureHuntFlowEntity entity) {
            super(context);
            content = LayoutInflater.from(context).inflate(R.layout.treasure_hunt_flow_cell, this, false);
            image = (ImageView) content.findViewById(R.id.image);
            title = (TypefacedTextView) content.findViewById(R.id.titleLabel);
            descLayout = content.findViewById(R.id.descLayout);
            item = (TypefacedTextView) content.findViewById(R.id.itemLabel);

            // The image is loaded by URL with Picasso only when the flow has a non-empty image
            // resource; otherwise the view keeps its layout default.
            if (!ResourceEntity.isEmpty(entity.getImage())) {
                Picasso.with(getActivity()).load(entity.getImage().getUrl()).into(image);
            }
            title.setText(entity.getName());
            addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        /**
         * Title height is pinned to the minimum size, and the description's alpha follows
         * actual_size / min_size - 1, clamped to the range 0 to 1. Example: min 100 and actual 150
         * give a ratio of 1.5 and an alpha of 0.5; actual 200 or more gives 1; actual 100 or less
         * gives 0.
         */
        @Override
        public void resizeItem(int min_size, int actual_size) {
            title.getLayoutParams().height = min_size;
            if (min_size >= actual_size) {
                descLayout.setAlpha(0f);
            } else {
                float ratio = actual_size * 1.0f / min_size;
                if (ratio < 2) {
                    descLayout.setAlpha(ratio - 1);
                } else {
                    descLayout.setAlpha(1);
                }
            }
        }
    }

    private static class TreasureHuntFlowEntityList implements Serializable {
        ArrayList<TreasureHuntFlowEntity> data;

        public TreasureHuntFlowEntityList(ArrayList<TreasureHuntFlowEntity> data) {
            this.data = data;
        }
    }
}
