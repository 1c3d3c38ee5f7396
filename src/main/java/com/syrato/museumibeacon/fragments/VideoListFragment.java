/*
 * Lists video content in one of three modes: a top level showing categories and site sections with
 * a text search over videos, the inside of a category, or the inside of a site section. The mode
 * comes from the arguments set by the factory methods and is read in onCreate into category_level
 * and section_level. createContentView and onRefresh queue web-service requests in a WSAsync; each
 * data callback only stores its list, and emptyResponse, the WSEmpty listener callback, rebuilds
 * the adapter from whatever has been stored. Tapping a row opens a nested VideoListFragment or
 * plays a video, chosen by the row's view tag.
 */
package com.syrato.museumibeacon.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.AppVideoEntity;
import com.syrato.museumibeacon.entities.CategoryEntity;
import com.syrato.museumibeacon.entities.SiteSectionEntity;
import com.syrato.museumibeacon.widgets.ResImageView;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.widgets.SearchView;
import com.syrato.museumibeacon.ws.WSApp;
import com.syrato.museumibeacon.ws.WSAppVideo;
import com.syrato.museumibeacon.ws.WSAsync;
import com.syrato.museumibeacon.ws.WSCategory;
import com.syrato.museumibeacon.ws.WSEmpty;
import com.syrato.museumibeacon.ws.WSSiteSection;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends BaseFragment implements
        WSCategory.WSCategoryListResponse,
        WSSiteSection.WSSiteSectionResponse,
        WSAppVideo.WSAppVideoResponse,
        WSEmpty.WSEmptyListener,
        SearchView.OnSearchListener,
        SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {

    private ListView list;
    private View no_videos;
    private SearchView searchView;
    private VideosListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private List<CategoryEntity> categories;
    private List<SiteSectionEntity> sections;
    private List<AppVideoEntity> videos;
    /**
     * Always lowercase; any non-empty value makes the list show search results instead of the
     * browsing layout.
     */
    private String query = "";
    /**
     * Zero means top level, and a positive id selects category or section mode; when both are set,
     * category mode wins everywhere because it is tested first.
     */
    private long category_level = 0, section_level = 0;
    /**
     * List scroll state, captured in onPause and reapplied both on view recreation and on resume
     * so returning from a nested page keeps the position.
     */
    private Parcelable saveList;

    public static VideoListFragment newInstance(){
        return new VideoListFragment();
    }

    /**
     * Stores the id under "CategoryId" and the title under "title"; onCreate reads these exact
     * keys back.
     */
    public static VideoListFragment newInstanceCategory(long id, String title){
        VideoListFragment f = new VideoListFragment();
        Bundle b = new Bundle();
        b.putLong("CategoryId", id);
        b.putString("title", title);
        f.setArguments(b);
        return f;
    }

    public static VideoListFragment newInstanceSection(long id, String title){
        VideoListFragment f = new VideoListFragment();
        Bundle b = new Bundle();
        b.putLong("SiteSectionId", id);
        b.putString("title", title);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a "title" argument, which newInstance never supplies, the generic videos string
        // is used.
        String title = null;
        if(getArguments() != null){
            if(getArguments().containsKey("CategoryId")){
                category_level = getArguments().getLong("CategoryId");
            }
            if(getArguments().containsKey("SiteSectionId")){
                section_level = getArguments().getLong("SiteSectionId");
            }
            if(getArguments().containsKey("title")){
                title = getArguments().getString("title");
            }
        }
        if(title != null) {
            setTitle(title);
        } else {
            setTitle(R.string.videos);
        }
    }

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_videos, container, false);
        no_videos = v.findViewById(R.id.no_videos);

        searchView = (SearchView) v.findViewById(R.id.searchView);
        // Search is only wired up at the top level; nested pages hide the field, so query stays
        // empty there.
        if(category_level > 0 || section_level > 0){
            searchView.setVisibility(View.GONE);
        } else {
            searchView.setOnSearchEditListener(this);
        }
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh_content);
        refreshLayout.setOnRefreshListener(this);
        list = (ListView) v.findViewById(R.id.list);
        list.setOnItemClickListener(this);
        adapter = new VideosListAdapter(inflater);

        // Wraps the real adapter to animate rows in; setAbsListView gives the wrapper the list it
        // animates, and the inner adapter still receives refresh calls directly.
        SwingBottomInAnimationAdapter swingRightInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
        swingRightInAnimationAdapter.setAbsListView(list);

        list.setAdapter(swingRightInAnimationAdapter);

        if(saveList != null){
            list.onRestoreInstanceState(saveList);
        }

        // Each branch ends with a WSEmpty request whose callback builds the list from the results
        // the other requests have stored.
        if(category_level > 0) {
            new WSAsync(getProgress(),
                        new WSCategory(getActivity(), true, category_level, this),
                        new WSAppVideo(getActivity(), category_level, 0, 0, this),
                        new WSEmpty(getActivity(), this)
            ).execute();
        } else if(section_level > 0){
            new WSAsync(getProgress(),
                        new WSSiteSection(getActivity(), 1, section_level, this),
                        new WSAppVideo(getActivity(), 0, section_level, 0, this),
                        new WSEmpty(getActivity(), this)
            ).execute();
        } else {
            // At the top level all videos are fetched but not shown; they are kept only so
            // searchByQuery has something to filter.
            new WSAsync(getProgress(),
                        new WSCategory(getActivity(), true, this),
                        new WSSiteSection(getActivity(), 1, this),
                        new WSAppVideo(getActivity(), this),
                        new WSEmpty(getActivity(), this)
            ).execute();
        }

        return v;
    }

    @Override
    public void onRefresh() {
        if(category_level > 0) {
            // Same request sets as createContentView, marked with setForceRefresh and without the
            // progress view, since the swipe layout shows its own spinner until emptyResponse
            // stops it.
            new WSAsync(  new WSCategory(getActivity(), true, category_level, this).setForceRefresh(),
                          new WSAppVideo(getActivity(), category_level, 0, 0, this).setForceRefresh(),
                          new WSEmpty(getActivity(), this)).execute();
        } else if(section_level > 0){
            new WSAsync(  new WSSiteSection(getActivity(), 1, section_level, this).setForceRefresh(),
                          new WSAppVideo(getActivity(), 0, section_level, 0, this).setForceRefresh(),
                          new WSEmpty(getActivity(), this)).execute();
        } else {
            new WSAsync(  new WSCategory(getActivity(), true, this).setForceRefresh(),
                          new WSSiteSection(getActivity(), 1, this).setForceRefresh(),
                          new WSAppVideo(getActivity(), this),
                          new WSEmpty(getActivity(), this)).execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved before the view may be destroyed, so a page pushed on top does not lose this
        // list's scroll position.
        saveList = list.onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(saveList != null) {
            list.onRestoreInstanceState(saveList);
        }
    }

    @Override
    public void searchEnter(String query) {
        // Filtering needs no new request: emptyResponse is called directly and rebuilds from the
        // cached videos.
        this.query = query.toLowerCase();
        emptyResponse(0);
    }

    @Override
    public void searchEdit(String query) {
        // Runs on every edit, so results narrow as the user types.
        this.query = query.toLowerCase();
        emptyResponse(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tags are set by VideosListAdapter.getView; header rows carry no tag and are disabled, so
        // clicks on them do nothing.
        if(view.getTag() != null && view.getTag() instanceof CategoryEntity){
            CategoryEntity c = (CategoryEntity)view.getTag();
            // Opens a new copy of this fragment scoped to the tapped category, which then hides
            // search and loads that category's content.
            addPage(VideoListFragment.newInstanceCategory(c.getId(), c.getName()));
        }

        if(view.getTag() != null && view.getTag() instanceof SiteSectionEntity){
            SiteSectionEntity s = (SiteSectionEntity)view.getTag();
            addPage(VideoListFragment.newInstanceSection(s.getId(), s.getName()));
        }

        if(view.getTag() != null && view.getTag() instanceof AppVideoEntity){
            playVideo((AppVideoEntity)view.getTag());
        }
    }

    @Override
    public void categoryListResponse(List<CategoryEntity> entities) {
        // Only stores the list; nothing is displayed until emptyResponse runs.
        categories = entities;
    }

    @Override
    public void siteSectionResponse(List<SiteSectionEntity> entities) {
        sections = entities;
    }

    @Override
    public void appVideoResponse(List<AppVideoEntity> entities) {
        videos = entities;
    }

    @Override
    public void emptyResponse(final int pos) {
        // Runs the rebuild through runOnUiThread, so the adapter and views are touched only on the
        // UI thread, whichever thread delivered the callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Priority order: a search query overrides the mode; category mode shows
                // subcategories and videos; section mode shows sections and videos; the top level
                // shows categories and sections but no videos.
                if(query.length() > 0){
                    adapter.refresh(null, null, searchByQuery());
                } else if(category_level > 0){
                    adapter.refresh(categories, null, videos);
                } else if(section_level > 0){
                    adapter.refresh(null, sections, videos);
                } else {
                    adapter.refresh(categories, sections, null);
                }
                refreshLayout.setRefreshing(false);
                // The empty-state view appears when refresh produced zero rows, e.g. a search with
                // no matches.
                no_videos.setVisibility(adapter.getCount() < 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Matches a video only when every space-separated word of the query occurs in its lowercased
     * name. For the query "old map", the name "Old Town Map" matches, but "Old Bridge" fails on
     * "map". With no videos loaded, it returns an empty list.
     */
    List<AppVideoEntity> searchByQuery() {
        List<AppVideoEntity> video = new ArrayList<>();
        boolean contains;
        String[] query_set = query.split(" ");
        if(videos != null && query_set != null) {
            for (AppVideoEntity c : videos) {
                contains = true;
                for (String s : query_set) {
                    // Once one word fails to match, contains stays false for the remaining words.
                    // A doubled space yields an empty word, which indexOf finds at 0 in every
                    // name.
                    if (contains && c.getName().toLowerCase().indexOf(s) >= 0) {
                        contains = true;
                    } else {
                        contains = false;
                    }
                }
                if (contains) {
                    video.add(c);
                }
            }
        }
        return video;
    }

    /**
     * Holds one flat list mixing String group headers with category, section and video entities;
     * the row type is decided by instanceof checks on each element.
     */
    public class VideosListAdapter extends BaseAdapter{

        private LayoutInflater inflater;
        private List<Object> data = new ArrayList<>();
        private int strokeColor;
        private float strokeWidth;

        public VideosListAdapter(LayoutInflater inflater){
            this.inflater = inflater;
            strokeColor = inflater.getContext().getResources().getColor(R.color.stroke_color);
            strokeWidth = inflater.getContext().getResources().getDimension(R.dimen.stroke_size);
        }

        public void refresh(List<CategoryEntity> categories, List<SiteSectionEntity> sections, List<AppVideoEntity> videos) {
            boolean bCat = categories != null && categories.size() > 0;
            boolean bSec = sections != null && sections.size() > 0;
            boolean bVid = videos != null && videos.size() > 0;
            // Headers are added only when more than one group is non-empty. Three categories and
            // two sections give seven rows (header, 3 categories, header, 2 sections); four videos
            // alone give just those four rows.
            boolean section = (bCat ? 1:0) + (bSec ? 1:0) + (bVid ? 1:0) > 1;

            // Built in a new list and swapped in whole, so getCount and getView never see a
            // half-filled list.
            List<Object> d = new ArrayList<>();

            if(bCat) {
                if (section) {
                    d.add(getString(R.string.categories));
                }
                d.addAll(categories);
            }

            if(bSec) {
                if (section) {
                    // The section header text comes from a WSApp parameter, with the local
                    // sections string as the default.
                    d.add(WSApp.getParametr("section_name_plural", getString(R.string.sections)));
                }
                d.addAll(sections);
            }

            if(bVid){
                if(section) {
                    d.add(getString(R.string.videos));
                }
                d.addAll(videos);
            }

            data = d;
            // Invalidates rather than just notifying a change, since the whole list is replaced.
            notifyDataSetInvalidated();
        }

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Declares five view types, though getItemViewType only returns 0 to 3.
            return 5;
        }

        @Override
        public int getItemViewType(int position) {
            Object o = data.get(position);

            // Sections and categories share type 2 because both render with the video_row layout,
            // so their recycled views are interchangeable.
            return  o instanceof String ? 0 :
                    o instanceof AppVideoEntity ? 1 :
                    o instanceof SiteSectionEntity ? 2 :
                    o instanceof CategoryEntity ? 2 : 3;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows are not enabled, which keeps them from being clicked.
            return !(data.get(position) instanceof String);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(data.get(position) instanceof String) {
                // The id check on the recycled view's root ensures a view from another layout is
                // never reused for a header.
                if (convertView == null || convertView.getId() != R.id.sections_head) {
                    convertView = inflater.inflate(R.layout.sections_head, parent, false);
                }
                ((TextView)convertView.findViewById(R.id.header_text)).setText((String)data.get(position));
            } else if(data.get(position) instanceof SiteSectionEntity) {
                final SiteSectionEntity s = (SiteSectionEntity) data.get(position);

                if (convertView == null || convertView.getId() != R.id.video_row) {
                    convertView = inflater.inflate(R.layout.video_row, parent, false);
                }

                final ResOvalImageView imageView = (ResOvalImageView) convertView.findViewById(R.id.image);
                // Sections and categories get a stroked oval image whose color and width were
                // loaded once in the constructor.
                imageView.drawStroke(strokeColor, strokeWidth);
                imageView.setImageResource(s.getList_page_image());

                ((TextView)convertView.findViewById(R.id.title)).setText(s.getName());
                // The tag is what onItemClick reads to decide between opening a section, a
                // category or a video.
                convertView.setTag(s);

            } else if(data.get(position) instanceof CategoryEntity) {
                final CategoryEntity s = (CategoryEntity) data.get(position);

                if (convertView == null || convertView.getId() != R.id.video_row) {
                    convertView = inflater.inflate(R.layout.video_row, parent, false);
                }

                final ResOvalImageView imageView = (ResOvalImageView) convertView.findViewById(R.id.image);
                imageView.drawStroke(strokeColor, strokeWidth);
                imageView.setImageResource(s.getDefault_photo());

                ((TextView)convertView.findViewById(R.id.title)).setText(s.getName());
                convertView.setTag(s);

            } else if(data.get(position) instanceof AppVideoEntity) {
                final AppVideoEntity s = (AppVideoEntity) data.get(position);

                // Videos use their own video_list_cell layout, recognised by its root id
                // item_cell.
                if (convertView == null || convertView.getId() != R.id.item_cell) {
                    convertView = inflater.inflate(R.layout.video_list_cell, parent, false);
                }

                ResImageView imageView = (ResImageView) convertView.findViewById(R.id.image);
                imageView.setImageResource(s.getImage());

                ((TextView)convertView.findViewById(R.id.name)).setText(s.getName());
                convertView.setTag(s);
            }

            return convertView;
        }

    }

}
