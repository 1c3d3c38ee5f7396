/*
 * Lists ItemInfoEntity items as cells of a ListLayout inside a ScrollView, with a placeholder view
 * shown when there are none. WSItemShort, created with true as its second argument, loads them
 * when the view is created, with a progress indicator, and again as a forced request on
 * pull-to-refresh. Each result reaches itemListResponse, which rebuilds the rows on the UI thread.
 * Every row carries its item as its tag, and a tap opens ArDetailsFragment for that item's first
 * AR SDK entry.
 */
package com.syrato.museumibeacon.fragments.infos;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.ItemInfoEntity;
import com.syrato.museumibeacon.fragments.ArDetailsFragment;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.widgets.listlayout.ListLayout;
import com.syrato.museumibeacon.widgets.listlayout.ListLayoutItem;
import com.syrato.museumibeacon.ws.WSItemShort;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AugmentedRealityFragment extends BaseFragment implements View.OnClickListener, WSItemShort.WSItemShortListResponse {

    private List<ItemInfoEntity> data;
    /**
     * Set to the current time on each response.
     */
    private long last_updated = 0;

    private ListLayout list;
    private ScrollView scroll;
    private View not_ar;

    private SwipeRefreshLayout refresh_content;

    public static AugmentedRealityFragment newInstance() {
        AugmentedRealityFragment f = new AugmentedRealityFragment();
        return f;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.augmented_reality);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_augmented_reality, container, false);

        not_ar = v.findViewById(R.id.not_ar);

        scroll = (ScrollView) v.findViewById(R.id.scroll);
        list = (ListLayout) v.findViewById(R.id.list);
        // Registers the ScrollView with the list through addObserver; refresh gives it a one-pixel
        // scroll after each rebuild.
        list.addObserver(scroll);
        refresh_content = (SwipeRefreshLayout) v.findViewById(R.id.refresh_content);

        refresh_content.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The forced refresh uses the same true argument as the first request and passes
                // no progress indicator; itemListResponse stops the spinner.
                new WSItemShort(getActivity(), true, AugmentedRealityFragment.this).setForceRefresh().async();
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The first load shows the shared progress indicator.
        new WSItemShort(getActivity(), true, this).async(getProgress());
    }

    @Override
    public void itemListResponse(List<ItemInfoEntity> _data) {
        data = _data;
        last_updated = System.currentTimeMillis();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clears the spinner on every response, including the first load, when it was
                    // not spinning.
                    refresh_content.setRefreshing(false);
                    refresh(data);
                    // The placeholder shows for both a null result and an empty list.
                    not_ar.setVisibility(data == null || data.size() < 1 ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null && v.getTag() instanceof ItemInfoEntity) {
            ItemInfoEntity t = (ItemInfoEntity) v.getTag();
            // Only the first AR SDK entry is opened. Items without any entry
            // ignore the tap.
            if (t.getAr_sdks() != null && t.getAr_sdks().size() > 0) {
                // Passes the first SDK entry together with the item's name and id.
                addPage(ArDetailsFragment.newInstance(t.getAr_sdks().get(0), t.getName(), t.getId()));
            }
        }
    }

    private void refresh(List<ItemInfoEntity> entities) {
        list.removeAllViews();
        // Returns after clearing when there is no activity or no data, so a late or null response
        // leaves an empty list; itemListResponse still sets the placeholder.
        if (getActivity() == null || entities == null) {
            return;
        }
        for (ItemInfoEntity i : entities) {
            Item v = new Item(getActivity(), i);
            v.setOnClickListener(this);
            v.setTag(i);
            list.addItem(v);
        }
        scroll.requestLayout();
        list.requestLayout();

        list.postInvalidate();
        // After the new layout and redraw have been requested, a one-pixel scroll gives the
        // ScrollView registered with the list a scroll change right after the rebuild.
        scroll.scrollBy(0, 1);
    }

    /**
     * One item cell that reuses news_item_cell. Only the image and the title are set, so the
     * description and date labels keep whatever the layout gives them.
     */
    public class Item extends ListLayoutItem {
        View content;

        ImageView image;
        TypefacedTextView title;
        TypefacedTextView item;
        TypefacedTextView date;

        public Item(Context context, ItemInfoEntity itemInfo) {
            super(context);

            content = LayoutInflater.from(context).inflate(R.layout.news_item_cell, this, false);

            image = (ImageView) content.findViewById(R.id.image);
            title = (TypefacedTextView) content.findViewById(R.id.titleLabel);
            item = (TypefacedTextView) content.findViewById(R.id.itemLabel);
            date = (TypefacedTextView) content.findViewById(R.id.dateLabel);

            // Uses the full-size image URL and loads it only when every level down to the URL is
            // present.
            if (itemInfo.getImage() != null && itemInfo.getImage().getFull() != null && itemInfo.getImage().getFull().getUrl() != null) {
                Picasso.with(getActivity()).load(itemInfo.getImage().getFull().getUrl()).into(image);
            }

            title.setText(itemInfo.getName());

            addView(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        /**
         * Same fade rule as the announcement cells. With min 80, an actual size of 80 or less
         * gives alpha 0, 120 gives w 1.5 and alpha 0.5, and 160 or more gives 1. The faded view is
         * the description label, which this cell never fills.
         */
        @Override
        public void resizeItem(int min_size, int actual_size) {
            title.getLayoutParams().height = min_size;

            if (min_size >= actual_size) {
                item.setAlpha(0);
            } else {
                float w = actual_size * 1.0F / min_size;
                float a = w < 2 ? (w - 1) : (float) (1);
                item.setAlpha(a);
            }
        }
    }
}
