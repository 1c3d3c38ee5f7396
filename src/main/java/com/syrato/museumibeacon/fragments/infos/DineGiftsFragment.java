/*
 * Shows a scrollable list of dine-and-gift entries fetched through WSDineGift and opens a details
 * page when an entry is tapped. On view creation, cached data is reused only while the current
 * time has not passed last_updated; otherwise the list is requested with a progress indicator. The
 * list callback stores the entries and a timestamp, then on the UI thread either builds the rows
 * or, if there is exactly one entry, requests its details directly. The details callback then
 * replaces this page or stacks a new one.
 */
package com.syrato.museumibeacon.fragments.infos;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.DineGiftEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.widgets.listlayout.ListLayout;
import com.syrato.museumibeacon.widgets.listlayout.ListLayoutItem;
import com.syrato.museumibeacon.ws.WSDineGift;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DineGiftsFragment extends BaseFragment implements WSDineGift.WSGiftListResponse, WSDineGift.WSGiftDetailsResponse, View.OnClickListener {

    private ListLayout list;
    private ArrayList<DineGiftEntity> data;
    private ScrollView scroll;
    private View not_dine_gift;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set to the arrival time of each list response. The initial 0 never satisfies the reuse check
     * in onViewCreated, and data is still null then anyway.
     */
    private long last_updated = 0;

    public static DineGiftsFragment newInstance() {
        DineGiftsFragment fragment = new DineGiftsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public  View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dine_gifts, container, false);
        not_dine_gift = v.findViewById(R.id.not_dine_gift);
        scroll = (ScrollView)v.findViewById(R.id.scroll);
        list = (ListLayout)v.findViewById(R.id.list);
        list.addObserver(scroll);
        refreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.refresh_content);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Calls async() without a progress argument. The swipe spinner is stopped by
                // dinegiftListResponse or error.
                new WSDineGift(getActivity(), DineGiftsFragment.this).async();
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if(data != null && System.currentTimeMillis() <= last_updated) {
            showList();
        } else {
            new WSDineGift(getActivity(), DineGiftsFragment.this).async(getProgress());
        }
        setTitleFromParams("dine_gift_name", R.string.dine_and_gifts);
    }

    @Override
    public void onClick(View v) {
        // The instanceof test alone rejects a null tag. Rows built in showList carry their entity
        // as the tag.
        if (v.getTag() != null && v.getTag() instanceof DineGiftEntity) {
            final DineGiftEntity d = (DineGiftEntity) v.getTag();
            new WSDineGift(getActivity(), (int) d.getId(), DineGiftsFragment.this).async(getProgress());
        }
    }

    @Override
    public void dineGiftDetailsResponse(final DineGiftEntity entity) {
       // The UI work is posted with runOnUiThread because the callback may run off the UI thread.
       // If the fragment has no activity, the response is dropped.
       if(getActivity()!= null) {
           getActivity().runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   // With one entry the list was never shown, because dinegiftListResponse went
                   // straight to details. The details page therefore replaces this one instead of
                   // being added on top.
                   if (data.size() == 1) {
                       replacePage(DineGiftDetailsFragment.newInstance(entity));
                   } else {
                       addPage(DineGiftDetailsFragment.newInstance(entity));
                   }
               }
           });
       }
    }

    @Override
    public void dinegiftListResponse(final ArrayList<DineGiftEntity> entities) {
        // The data and timestamp are stored before the activity check, so they are kept even when
        // the UI update is skipped.
        this.data = entities;
        last_updated = System.currentTimeMillis();
        if(getActivity()!= null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    // For a single entry, the refresh spinner is already stopped and the empty
                    // view is left unchanged.
                    if(data.size() == 1) {
                        // single item available, go directly to details instead of list
                        new WSDineGift(getActivity(), data.get(0).getId(), DineGiftsFragment.this).async(getProgress());
                    } else {
                        // With zero entries the empty view becomes visible (0 equals View.VISIBLE)
                        // and showList builds no rows.
                        not_dine_gift.setVisibility(data.size() > 0 ? View.GONE : 0);
                        showList();
                    }
                }
            });
        }
    }

    private void showList() {
        // Clears old rows first, so a refresh rebuilds the list instead of appending duplicates.
        list.removeAllViews();
        for (DineGiftEntity i : data) {
            Item v = new Item(getActivity(), i);
            v.setOnClickListener(this);
            v.setTag(i);
            list.addItem(v);
        }
        scroll.requestLayout();
        list.requestLayout();
        list.postInvalidate();
        scroll.scrollBy(0, 1);
    }

    @Override
    public void error() {
        if(getActivity()!= null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    public class Item extends ListLayoutItem {
        View content;
        ImageView image;
        TypefacedTextView title;
        TypefacedTextView item;

        public Item(Context context, DineGiftEntity m) {
            super(context);
            content = LayoutInflater.from(context).inflate(R.layout.dine_gifts_item_cell, this, false);
            image = (ImageView)content.findViewById(R.id.image);
            title = (TypefacedTextView)content.findViewById(R.id.titleLabel);
            item = (TypefacedTextView)content.findViewById(R.id.itemLabel);

            // Loads the image only when both the photo and its URL exist. Otherwise the ImageView
            // keeps whatever its layout gives it.
            if(m.getMain_photo() != null && m.getMain_photo().getUrl() != null) {
                Picasso.with(getActivity()).load(m.getMain_photo().getUrl()).into(image);
            }

            title.setText(Html.fromHtml(m.getInfo_name()));
            // The description is reduced to plain text with toString(), dropping HTML styling,
            // while the title keeps its spans.
            item.setText(Html.fromHtml(m.getDescription()).toString());

            addView(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        /**
         * Pins the title to min_size and fades the description in as the item grows. For min 100:
         * actual 100 or less gives alpha 0, actual 150 gives 0.5, and actual 200 or more gives 1.
         */
        @Override
        public void resizeItem(int min_size, int actual_size) {
            title.getLayoutParams().height = min_size;
            if(min_size >= actual_size) {
                item.setAlpha(0.f);
            } else {
                // Float division: if min_size is 0 and actual_size is positive, a is Infinity and
                // is capped to 1 below, not thrown.
                float a = (actual_size * 1.f / min_size);
                if(a<2) {
                    a -= 1.f;
                } else {
                    a = 1.f;
                }
                item.setAlpha(a);
            }
        }
    }
}
