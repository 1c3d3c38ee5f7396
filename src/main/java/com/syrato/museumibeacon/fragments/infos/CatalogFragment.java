/*
 * Shows a list of categories, one level of a category tree at a time, and filters a separately
 * loaded item list by search words. When the view is created it first shows the categories stored
 * locally for this level, then requests the item list and a fresh category list. The category
 * reply replaces the shown rows on the UI thread, while the item reply is only stored for later
 * searches. listToShow is the list the adapter draws and onItemClick indexes, so each change to it
 * is followed by refreshData.
 */
package com.syrato.museumibeacon.fragments.infos;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.CategoryEntity;
import com.syrato.museumibeacon.entities.ItemInfoEntity;
import com.syrato.museumibeacon.entities.ResourceEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.fragments.VideoFragment;
import com.syrato.museumibeacon.fragments.explore.SectionsFragment;
import com.syrato.museumibeacon.fragments.items.ItemInfoGridFragment;
import com.syrato.museumibeacon.utils.SettingsManager;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.widgets.SearchView;
import com.syrato.museumibeacon.ws.WSApp;
import com.syrato.museumibeacon.ws.WSCategory;
import com.syrato.museumibeacon.ws.WSItemShort;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

public class CatalogFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        WSItemShort.WSItemShortListResponse, WSCategory.WSCategoryListResponse, SearchView.OnSearchListener {

    /**
     * Argument key for the flag that switches category requests, and the page a leaf category
     * opens, to the video variant.
     */
    public static final String BUNDLE_VIDEO = "video_category";
    public static final String BUNDLE_TITLE = "Title";

    private ListView listview;
    private SearchView searchView;
    private boolean video_category = false;
    private String title = null;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Latest category rows for this level; searchEdit puts them back when the query is emptied.
     */
    private List<CategoryEntity> categoryEntities;
    /**
     * Items from the last item-list reply. It stays null until that reply arrives, and a search
     * run before then shows no rows.
     */
    private List<ItemInfoEntity> items;
    /**
     * Rows the adapter draws and onItemClick indexes, holding CategoryEntity or ItemInfoEntity
     * objects. The field outlives the view, so a non-empty list means data was already loaded.
     */
    private List<Object> listToShow = new ArrayList<>();

    /**
     * Category id whose children are shown; 0 is the top level and selects the request form that
     * takes no id.
     */
    private long level = 0;
    /**
     * Pull-to-refresh sends a request only when the current time in milliseconds is past this
     * value.
     */
    private long last_updated = 0;

    /**
     * Scroll state of the list and of the animation adapter, captured in onPause and refreshData
     * and reapplied after each adapter rebuild.
     */
    private Parcelable saveList;
    private Parcelable saveAdapter;


    private CatalogListAdapter listAdapter;
    private SwingBottomInAnimationAdapter animAdapter;

    /**
     * Last non-empty search text, stored lowercased.
     */
    private String query = "";

    public CatalogFragment() {
    }

    public static CatalogFragment newInstance() {
        CatalogFragment fragment = new CatalogFragment();
        return fragment;
    }

    /**
     * Top-level catalog; the flag decides which category set is requested and whether leaf
     * categories open videos.
     */
    public static CatalogFragment newInstance(boolean video_category) {
        Bundle args = new Bundle();
        args.putBoolean(BUNDLE_VIDEO, video_category);
        CatalogFragment fragment = new CatalogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sub-level catalog: onCreate turns the id into level, and onResume shows the title instead of
     * the default one.
     */
    public static CatalogFragment newInstance(long id, boolean video_category, String title) {
        Bundle args = new Bundle();
        args.putLong("CategoryId", id);
        args.putString(BUNDLE_TITLE, title);
        args.putBoolean(BUNDLE_VIDEO, video_category);
        CatalogFragment fragment = new CatalogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is checked on its own, so a missing argument keeps the field default: level 0,
        // no title, not video.
        if (getArguments() != null) {
            if (getArguments().containsKey("CategoryId")) {
                level = getArguments().getLong("CategoryId");
            }
            if (getArguments().containsKey(BUNDLE_TITLE)) {
                title = getArguments().getString(BUNDLE_TITLE);
            }
            if (getArguments().containsKey(BUNDLE_VIDEO)) {
                video_category = getArguments().getBoolean(BUNDLE_VIDEO);
            }

        }

    }

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_catalog, container, false);

        listview = (ListView) rootView.findViewById(R.id.catalogList);
        listview.setOnItemClickListener(this);

        searchView = (SearchView) rootView.findViewById(R.id.searchView);
        searchView.setOnSearchEditListener(this);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_content);
        // Asks again for the categories of this level with forced refresh; the reply arrives in
        // categoryListResponse, which also stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (System.currentTimeMillis() > (last_updated)) {
                    if (level == 0) {
                        new WSCategory(getActivity(), video_category, CatalogFragment.this).setForceRefresh().async(getProgress());
                    } else {
                        new WSCategory(getActivity(), video_category, level, CatalogFragment.this).setForceRefresh().async(getProgress());
                    }
                } else {
                    // No request is sent on this path, so the spinner is stopped here or it would
                    // keep turning.
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A non-empty list means the fragment is coming back with a new view, so only the adapter
        // is rebound and no request is sent.
        if (listToShow.size() > 0) {
            refreshData();
        } else {
            // Locally stored categories for this level are shown at once, before the network
            // replies replace them.
            categoryEntities = CategoryEntity.read("level=" + this.level);
            listToShow.addAll(categoryEntities);
            refreshData();

            // Both branches load the same item list; only the category request differs, taking the
            // level id below the top level.
            if (level == 0) {
                new WSItemShort(getActivity(), this).async(getProgress());
                new WSCategory(getActivity(), video_category, this).async(getProgress());
            } else {
                new WSItemShort(getActivity(), this).async(getProgress());
                new WSCategory(getActivity(), video_category, level, this).async(getProgress());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listview != null) {
            // Saved so refreshData can return the user to the same scroll position once the view
            // is rebuilt.
            saveList = listview.onSaveInstanceState();
        }
        if (animAdapter != null) {
            saveAdapter = animAdapter.onSaveInstanceState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (title != null) {
            setTitle(title);
        } else {
            setTitle(R.string.collection);
        }
    }

    @Override
    public void searchEnter(String query) {
        // Pressing enter runs the same filter as typing.
        searchEdit(query);
    }

    @Override
    public void searchEdit(String query) {
        // An item stays only if every space-separated word appears in its name, ignoring case. For
        // example "Blue Vase" becomes ["blue", "vase"], so "Large blue vase" matches and "Blue
        // bowl" does not.
        if (query != null && query.length() > 0) {
            this.query = query.toLowerCase();
            String[] query_set = this.query.split(" ");

            List<ItemInfoEntity> temp = new ArrayList<>();

            if (items != null && query_set != null) {
                for (ItemInfoEntity itemEntity : items) {
                    // contains starts true and turns false at the first word not found, then stays
                    // false for the remaining words. An empty word from doubled spaces matches any
                    // name, because indexOf of an empty string is 0.
                    boolean contains = true;

                    for (String word : query_set) {
                        if (contains && itemEntity.getName().toLowerCase().indexOf(word) >= 0) {
                            contains = true;
                        } else {
                            contains = false;
                        }
                    }

                    if (contains) {
                        temp.add(itemEntity);
                    }
                }
            }
            // Results replace the rows entirely, so only items and no categories are shown while a
            // query is active.
            listToShow.clear();
            listToShow.addAll(temp);
        } else {
            // A null or empty query brings back the category rows of this level.
            listToShow.clear();
            listToShow.addAll(categoryEntities);
        }


        refreshData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are handled by type, because listToShow mixes categories and items.
        if (listToShow.get(position) instanceof CategoryEntity) {
            CategoryEntity item = (CategoryEntity) listToShow.get(position);
            // Positive ids are real categories. One with children opens another catalog one level
            // down; a leaf opens videos or an item grid, depending on video_category.
            if (item.getId() > 0) {
                if (item.isHas_children()) {
                    addPage(newInstance(item.getId(), video_category, item.getName()));
                } else {
                    if (video_category) {
                        addPage(VideoFragment.newInstance(item.getId(), item.getName()));
                    } else {
                        addPage(ItemInfoGridFragment.newInstance(item.getId(), item.getName()));
                    }
                }
            } else if (item.getId() == -1) {
                addPage(OnViewFragment.newInstance());
            } else if (item.getId() == -2) {
                addPage(SectionsFragment.newInstance("ItemGridFragment"));
            }
        } else if (listToShow.get(position) instanceof ItemInfoEntity) {
            // Item rows appear only during a search, so the keyboard is closed before the detail
            // page opens.
            hideKeyBoard();
            ItemInfoEntity item = (ItemInfoEntity) listToShow.get(position);
            addItemDetailPage(item);
        }
    }

    /**
     * Builds a new adapter over listToShow on each call instead of notifying the old one, so the
     * scroll and animation state is saved first and restored after the swap. It needs listview, so
     * it can run only after createContentView.
     */
    private void refreshData() {
        if (listview != null && listview.getAdapter() != null) {
            saveList = listview.onSaveInstanceState();
        }
        if (animAdapter != null) {
            saveAdapter = animAdapter.onSaveInstanceState();
        }

        listAdapter = new CatalogListAdapter(getActivity(), listToShow);
        animAdapter = new SwingBottomInAnimationAdapter(listAdapter);
        // The animation adapter is given the list view that its swing-in animations play on.
        animAdapter.setAbsListView(listview);
        listview.setAdapter(animAdapter);

        if (saveList != null) {
            listview.onRestoreInstanceState(saveList);
        }
        if (saveAdapter != null) {
            animAdapter.onRestoreInstanceState(saveAdapter);
        }

    }

    @Override
    public void categoryListResponse(final List<CategoryEntity> entities) {
        // The reply may arrive off the UI thread, so list and view changes are posted to it; with
        // no activity the reply is dropped.
        assert getActivity() != null;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the top level of the non-video catalog gets the extra rows. Row -1 is
                    // added when the exhibit_exist setting is above 0 (default 1), and row -2
                    // always, titled from an app parameter with a string-resource fallback. Both
                    // are appended to the reply list itself, after the real categories.
                    if (level == 0 && !video_category) {
                        if (SettingsManager.getIntParametr("exhibit_exist", 1) > 0) {
                            entities.add(new CategoryEntity(-1, getString(R.string.on_view)));
                        }
                        String sections = WSApp.getParametr("section_name_plural", getString(R.string.sections));
                        entities.add(new CategoryEntity(-2, sections));
                    }

                    // Fresh categories replace whatever is shown, search results included.
                    categoryEntities = entities;
                    listToShow.clear();
                    listToShow.addAll(categoryEntities);

                    // Checked again because the activity may be gone by the time the posted
                    // runnable runs.
                    if (getActivity() != null) {
                        refreshData();
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    @Override
    public void itemListResponse(List<ItemInfoEntity> entity) {
        // Only stored; the items become visible when searchEdit filters them.
        this.items = entity;
    }


    /**
     * Draws each row as an oval image with an HTML-formatted name. It keeps the list reference
     * passed in, so its rows are whatever that list holds.
     */
    public class CatalogListAdapter extends BaseAdapter {

        private List<Object> data;
        private Context context;

        private int strokeColor;
        private float strokeWidth;

        LayoutInflater inflater;

        public CatalogListAdapter(final Context context, final List<Object> data) {
            this.data = data;
            this.context = context;
            // Stroke colour and width are read once here and applied to each newly inflated row
            // image.
            strokeColor = context.getResources().getColor(R.color.stroke_color);
            strokeWidth = context.getResources().getDimension(R.dimen.stroke_size);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(final int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(final int i) {
            // The position doubles as the row id.
            return i;
        }


        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View rowView = convertView;
            // reuse views
            if (rowView == null) {
                // A row is inflated only when no recycled view is given. The holder keeps the
                // found child views in the row tag, so reused rows skip the lookups.
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.catalog_row, parent, false);
                // configure view holder
                RowHolder viewHolder = new RowHolder();
                viewHolder.imageResource = (ResOvalImageView) rowView.findViewById(R.id.catalog_row_background);
                viewHolder.imageResource.drawStroke(strokeColor, strokeWidth);

                viewHolder.name = (TextView) rowView.findViewById(R.id.catalog_row_title);
                rowView.setTag(viewHolder);
            }

            // fill data
            RowHolder holder = (RowHolder) rowView.getTag();
            if (data.get(position) instanceof CategoryEntity) {
                CategoryEntity item = (CategoryEntity) data.get(position);

                holder.name.setText(Html.fromHtml(item.getName()));

                // Real categories use their own background photo. The two extra rows take an image
                // named by an app parameter, or a bundled drawable when the parameter is missing
                // or empty.
                if (item.getId() > 0) {
                    holder.imageResource.setImageResource(item.getBackground_photo());
                } else if (item.getId() == -1) {

                    String name = WSApp.getParametr("catalog_exhibits_image", null);
                    if (name != null && name.length() > 0) {
                        holder.imageResource.setImageResource(ResourceEntity.generatr(name));
                    } else {
                        holder.imageResource.setImageResource(R.drawable.exhibits);
                    }
                } else if (item.getId() == -2) {
                    String name = WSApp.getParametr("catalog_sections_image", null);
                    if (name != null && name.length() > 0) {
                        holder.imageResource.setImageResource(ResourceEntity.generatr(name));
                    } else {
                        holder.imageResource.setImageResource(R.drawable.sections);
                    }
                }
            } else if (data.get(position) instanceof ItemInfoEntity) {
                ItemInfoEntity item = (ItemInfoEntity) data.get(position);

                holder.name.setText(Html.fromHtml(item.getName()));

                // Item rows fill the image with setImageSquare instead of setImageResource.
                holder.imageResource.setImageSquare(item.getImage());


            }


            return rowView;
        }

        private class RowHolder {
            private ResOvalImageView imageResource;
            private TextView name;

        }
    }


}
