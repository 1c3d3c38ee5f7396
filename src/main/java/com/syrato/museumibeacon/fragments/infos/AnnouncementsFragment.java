/*
 * Lists announcements as cells of a ListLayout inside a ScrollView, with a placeholder view shown
 * when there are none. WSNews loads the list when the view is created, with a progress indicator,
 * and again as a forced request on pull-to-refresh. Each result reaches newsListResponse, which
 * rebuilds the rows on the UI thread. Every row carries its NewsEntity as its tag, and tapping a
 * row opens NewDetailsFragment for that entity.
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
import com.syrato.museumibeacon.entities.NewsEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.utils.DateHelper;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.widgets.listlayout.ListLayout;
import com.syrato.museumibeacon.widgets.listlayout.ListLayoutItem;
import com.syrato.museumibeacon.ws.WSNews;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AnnouncementsFragment extends BaseFragment implements View.OnClickListener, WSNews.WSNewsListResponse {

    private List<NewsEntity> data;
    /**
     * Set to the current time on each response.
     */
    private long last_updated = 0;

    private ListLayout list;
    private ScrollView scroll;
    private View not_announce;
    private SwipeRefreshLayout refresh_content;

    public static AnnouncementsFragment newInstance() {
        AnnouncementsFragment f = new AnnouncementsFragment();
        return f;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.annoucements);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_announcements, container, false);

        not_announce = v.findViewById(R.id.not_announce);

        scroll = (ScrollView) v.findViewById(R.id.scroll);
        list = (ListLayout) v.findViewById(R.id.list);
        // Registers the ScrollView with the list through addObserver; refresh later gives it a
        // one-pixel scroll after each rebuild.
        list.addObserver(scroll);

        refresh_content = (SwipeRefreshLayout) v.findViewById(R.id.refresh_content);

        refresh_content.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh forces a new request and passes no progress indicator, so the
                // swipe spinner is the only indicator; newsListResponse stops it.
                new WSNews(getActivity(), AnnouncementsFragment.this).setForceRefresh().async();
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        new WSNews(getActivity(), this).async(getProgress());
    }

    @Override
    public void newsListResponse(List<NewsEntity> _data) {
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
                    // The placeholder shows for both a null result and an empty list, and is
                    // hidden as soon as there is at least one announcement.
                    not_announce.setVisibility(data == null || data.size() < 1 ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only rows built by refresh carry a NewsEntity tag; clicks on anything else are ignored.
        if (v.getTag() != null && v.getTag() instanceof NewsEntity) {
            NewsEntity t = (NewsEntity) v.getTag();
            addPage(NewDetailsFragment.newInstance(t));
        }
    }

    private void refresh(List<NewsEntity> entities) {
        // Old rows are cleared first, so each response replaces the list instead of adding to it.
        list.removeAllViews();
        if (entities != null) {
            for (NewsEntity i : entities) {
                Item v = new Item(getActivity(), i);
                v.setOnClickListener(this);
                v.setTag(i);
                list.addItem(v);
            }
        }
        scroll.requestLayout();
        list.requestLayout();

        list.postInvalidate();
        // After the new layout and redraw have been requested, a one-pixel scroll gives the
        // ScrollView registered with the list a scroll change right after the rebuild.
        scroll.scrollBy(0, 1);
    }

    /**
     * One announcement cell built from news_item_cell, showing an image, the title, the
     * description as plain text and the day string of its date.
     */
    public class Item extends ListLayoutItem {
        View content;

        ImageView image;
        TypefacedTextView title;
        TypefacedTextView item;
        TypefacedTextView date;

        public Item(Context context, NewsEntity newsEntity) {
            super(context);

            content = LayoutInflater.from(context).inflate(R.layout.news_item_cell, this, false);

            image = (ImageView) content.findViewById(R.id.image);
            title = (TypefacedTextView) content.findViewById(R.id.titleLabel);
            item = (TypefacedTextView) content.findViewById(R.id.itemLabel);
            date = (TypefacedTextView) content.findViewById(R.id.dateLabel);

            // The image loads only when a URL is present; otherwise the image view keeps what the
            // layout gives it.
            if (newsEntity.getDefault_image() != null && newsEntity.getDefault_image().getUrl() != null) {
                Picasso.with(getActivity()).load(newsEntity.getDefault_image().getUrl()).into(image);
            }

            title.setText(newsEntity.getTitle());
            // The HTML description is parsed and turned back into plain text, so its markup is not
            // shown.
            item.setText(Html.fromHtml(newsEntity.getDescription()).toString());
            date.setText(DateHelper.getDayStr(newsEntity.getDate_added()));

            addView(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        /**
         * Sets the title height to min_size and fades the description in as the cell grows past
         * it. Alpha is 0 up to min_size, then actual/min minus 1, capped at 1. For example, with
         * min 100, actual 150 gives w 1.5 and alpha 0.5, and actual 200 or more gives alpha 1.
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
