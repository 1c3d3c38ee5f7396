/*
 * Builds a list of site sections from either a preloaded "sections" argument or a WSSiteSection
 * server request, filters or reorders it by the set of nearby section ids taken from MainActivity,
 * and opens a follow-on page for the tapped row. createContentView reads the arguments and wires
 * the list, onViewCreated starts the first request unless preloaded sections are still fresh, and
 * both siteSectionResponse and the VISIBLE_SECTIONS broadcast feed refreshList. refreshList
 * rebuilds `sections` from `src_section` and posts an adapter update to the UI thread only when
 * the id hash changes. The receiver is registered in onResume and unregistered in onPause, and the
 * scroll position is carried across pauses in saveList.
 */
package com.syrato.museumibeacon.fragments.explore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrato.museumibeacon.MainActivity;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.adapters.SectionsListAdapter;
import com.syrato.museumibeacon.entities.SiteSectionEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.fragments.items.ItemGridFragment;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.ws.WSApp;
import com.syrato.museumibeacon.ws.WSSiteSection;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Lists site sections and opens the page named by the "fragment" argument for the tapped one. The
 * shown list is always rebuilt from the preloaded sections or the last server response, and the
 * current nearby set.
 */
public class SectionsFragment extends BaseFragment implements WSSiteSection.WSSiteSectionResponse, AdapterView.OnItemClickListener {
    private ListView list;

    /**
     * Rows currently shown; refreshList replaces it with a new list each time, and onItemClick
     * indexes it by row position, so its order must match the adapter's.
     */
    private List<SiteSectionEntity> sections;
    private SectionsListAdapter adapter;

    /**
     * Value of the "fragment" argument; it selects both the filtering mode and the page
     * continueFragment opens.
     */
    private String next_fragment;
    private boolean whatNearbyOnly;

    private SwipeRefreshLayout refreshLayout;
    /**
     * Unsorted source for every rebuild: the preloaded argument list or the latest server
     * response.
     */
    private List<SiteSectionEntity> src_section;

    private TypefacedTextView center_text;
    private TypefacedTextView top_text;
    /**
     * True unless the "hide_nearby" server parameter is set; outside nearby-only mode it moves
     * nearby sections to the top under header rows.
     */
    private boolean showNearbySections = false;
    private boolean treasureHant = false;

    /**
     * Requests are skipped while the current time is not past this value; preloading sets it far
     * ahead so onViewCreated shows the argument list instead, and each refreshList resets it to
     * the current time.
     */
    private long last_updated = 0;

    /**
     * Scroll state saved in onPause and restored in createContentView and onResume; refreshList
     * clears it after reapplying it.
     */
    private Parcelable saveList;
    /**
     * Ids of sections near the user, taken from MainActivity.getSectionNearMe and reread on each
     * VISIBLE_SECTIONS broadcast.
     */
    private Set<Long> visibleSections;

    private BroadcastReceiver mReceiver;

    public static SectionsFragment newInstance() {
        return new SectionsFragment();
    }

    public static BaseFragment newInstance(String fragment) {
        Bundle b = new Bundle();
        b.putString("fragment", fragment);
        SectionsFragment f = new SectionsFragment();
        f.setArguments(b);
        return f;
    }

    public static BaseFragment newInstance(String fragment, ArrayList<SiteSectionEntity> sections) {
        Bundle b = new Bundle();
        b.putString("fragment", fragment);
        // Stored as Serializable, so the list must be an ArrayList; supplying it lets the fragment
        // skip its initial server request.
        b.putSerializable("sections", sections);
        SectionsFragment f = new SectionsFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showNearbySections = !WSApp.getBooleanParametr("hide_nearby");
        // The receiver only rereads the nearby set and rebuilds the list; it is active only
        // between onResume and onPause.
        mReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().contentEquals("com.syrato.museumibeacon.VISIBLE_SECTIONS")) {
                    if (getActivity() != null && getActivity() instanceof MainActivity)
                        visibleSections = ((MainActivity) getActivity()).getSectionNearMe();
                    refreshList();
                }
            }

        };
        // The title uses the server-configured plural section name, falling back to the string
        // resource.
        String t = WSApp.getParametr("section_name_plural", getString(R.string.sections));
        setTitle(t);
    }

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sections, container, false);
        if (getArguments() != null && getArguments().containsKey("fragment")) {
            next_fragment = getArguments().getString("fragment");
            // Both flags compare exact names; any other value leaves them false and the list uses
            // the plain sorted order.
            whatNearbyOnly = "WhatsNeabyFragment".contentEquals(next_fragment);
            treasureHant = "TreasureHuntFragment".contentEquals(next_fragment);
        }
        if (getArguments() != null && getArguments().containsKey("sections")) {
            sections = (List<SiteSectionEntity>) getArguments().getSerializable("sections");
            // src_section keeps the argument list; refreshList copies from it into a new list, so
            // the argument list itself is not reordered.
            src_section = sections;
            last_updated = System.currentTimeMillis() + 10000000;
        }
        if (getActivity() != null && getActivity() instanceof MainActivity)
            visibleSections = ((MainActivity) getActivity()).getSectionNearMe();

        center_text = (TypefacedTextView) v.findViewById(R.id.center_text);
        top_text = (TypefacedTextView) v.findViewById(R.id.top_text);
        // Called before data exists so that, in nearby-only mode, the empty-state message shows
        // until sections arrive.
        showCenterText(0);
        if (treasureHant) {
            top_text.setText(String.format(
                    getString(R.string.treasure_hunt_top_text),
                    WSApp.getParametr("treasure_hunt_name", ""),
                    WSApp.getParametr("section_name_plural", getString(R.string.sections))
            ));
            top_text.setVisibility(View.VISIBLE);
        } else {
            top_text.setVisibility(View.GONE);
        }
        list = (ListView) v.findViewById(R.id.list);
        list.setOnItemClickListener(this);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh_content);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe refresh requests again only once last_updated has passed, using the
                // constructor with 2 in treasure-hunt mode; otherwise the spinner is stopped at
                // once.
                if (System.currentTimeMillis() > last_updated)
                    if (treasureHant)
                        new WSSiteSection(getActivity(), 2, SectionsFragment.this)
                                .async(getProgress());
                    else
                        new WSSiteSection(getActivity(), SectionsFragment.this)
                                .async(getProgress());
                else refreshLayout.setRefreshing(false);
            }
        });
        if (whatNearbyOnly)
            addTextButton(R.string.show_all, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addPage(WhatsNeabyItemsFragment.newInstance());
                }
            });

        // The adapter field is assigned inline and wrapped in a swing-in animation adapter; it
        // starts with whatever sections holds, which is null until data or arguments provide it.
        SwingBottomInAnimationAdapter swingRightInAnimationAdapter =  new SwingBottomInAnimationAdapter(adapter = new SectionsListAdapter(inflater, sections));
        swingRightInAnimationAdapter.setAbsListView(list);
        list.setAdapter(swingRightInAnimationAdapter);
        if (saveList != null)
            list.onRestoreInstanceState(saveList);
        showCenterText(sections != null ? sections.size() : 0);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Same freshness check as swipe refresh: preloaded sections are shown directly instead of
        // requesting them.
        if (System.currentTimeMillis() > last_updated)
            if (treasureHant)
                new WSSiteSection(getActivity(), 2, SectionsFragment.this)
                        .async(getProgress());
            else
                new WSSiteSection(getActivity(), this).async(getProgress());
        else {
            adapter.refresh(sections);
        }
        if (getActivity() != null && getActivity() instanceof MainActivity)
            visibleSections = ((MainActivity) getActivity()).getSectionNearMe();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (saveList != null)
            list.onRestoreInstanceState(saveList);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.syrato.museumibeacon.VISIBLE_SECTIONS");
        getActivity().registerReceiver(mReceiver, intentFilter);
        // Rebuilding on every resume applies nearby changes that happened while paused, when no
        // broadcast was received.
        refreshList();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveList = list.onSaveInstanceState();
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * Acts only in nearby-only mode: a count of zero shows one of two messages chosen by
     * isOnMuseum, any other count hides the message; the change is posted with runOnUiThread.
     */
    private void showCenterText(final int count) {
        if (whatNearbyOnly && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (count <= 0) {
                        if (getActivity() != null && getActivity() instanceof MainActivity && ((MainActivity) getActivity()).isOnMuseum()) {
                            center_text.setText(R.string.section_in_museum);
                        } else {
                            center_text.setText(R.string.section_not_in_museum);
                        }
                        center_text.setVisibility(View.VISIBLE);
                    } else {
                        center_text.setVisibility(View.GONE);
                    }
                }
            });

        }
    }

    /**
     * Maps next_fragment to the page opened for a section; both "DiscoveryFragment" and
     * "WhatsNeabyFragment" open WhatsNeabyFragment, and an unmatched name opens nothing.
     */
    private void continueFragment(SiteSectionEntity section) {
        BaseFragment f = null;
        if ("DiscoveryFragment".contentEquals(next_fragment))
            f = WhatsNeabyFragment.newInstance(section);
        else if ("MapModeFragment".contentEquals(next_fragment))
            f = MapModeFragment.newInstance(section);
        else if ("TreasureHuntFragment".contentEquals(next_fragment))
            f = TreasureHuntOldFragment.newInstance(section);
        else if ("ItemGridFragment".contentEquals(next_fragment))
            f = ItemGridFragment.newInstance(section);
        else if ("WhatsNeabyFragment".contentEquals(next_fragment))
            f = WhatsNeabyFragment.newInstance(section);

        if (f != null)
            addPage(f);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0 && position < adapter.getCount()) {
            SiteSectionEntity s = (SiteSectionEntity) adapter.getItem(position);
            // Header rows added by refreshList carry id -1, so this check makes them ignore taps.
            if (s.getId() >= 0) {
                continueFragment(sections.get(position));
            }
        }
    }

    @Override
    public void siteSectionResponse(List<SiteSectionEntity> entities) {
        // The raw response replaces the source list; all filtering, sorting and header insertion
        // happen in refreshList.
        src_section = entities;
        refreshList();
    }

    /**
     * Order-sensitive id hash used to detect list changes; null or empty gives 0. For ids [3, 5]:
     * start 2, then 111*2+3 = 225, then 111*225+5 = 24980. Long overflow wraps, so it serves as a
     * change check, not a unique key.
     */
    public static long listHash(List<SiteSectionEntity> list) {
        long res = 0;
        if (list == null || list.size() <= 0)
            return res;
        res = list.size();
        for(SiteSectionEntity l: list)
            res = 111* res+l.getId();
        return res;
    }

    /**
     * Clears hint entries, registers the "whats_near_list" hint only if it was never shown, then
     * calls showHint; on a 1080x1920 screen the points are (540, 576) and (540, 960).
     */
    private void showHintOnList() {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cleanHintEntry();
                    DisplayMetrics d = getResources().getDisplayMetrics();
                    int w = d.widthPixels, h = d.heightPixels;
                    if (!isHintShowed("whats_near_list")) {
                        setHintEntry("whats_near_list", (int) (w * 0.5F), (int) (h * 0.3F), getString(R.string.hint_this_is_the_gallery), (int) (w * 0.5F), (int) (h * 0.5F));
                    }
                    showHint();
                }
            });
    }

    private void refreshList() {
        // Hash of the previous rows is taken before sections is replaced, so the UI step can tell
        // whether anything changed.
        long hash = listHash(sections);
        sections = new ArrayList<>();
        if (whatNearbyOnly) {
            // Nearby-only mode keeps just the sections whose id is in visibleSections, sorted by
            // sortOrder ascending and then by name.
            if (src_section != null)
                for (SiteSectionEntity s : src_section) {
                    if (visibleSections.contains(s.getId()))
                        sections.add(s);
                }
            Collections.sort(sections, new Comparator<SiteSectionEntity>() {
                @Override
                public int compare(SiteSectionEntity lhs, SiteSectionEntity rhs) {
                    int ls = lhs.getSortOrder(), rs = rhs.getSortOrder();
                    return ls == rs ? lhs.getName().compareTo(rhs.getName()) : (ls > rs ? 1 : -1);
                }
            });
            if (sections.size() > 0)
                showHintOnList();
        } else if (showNearbySections) {
            if (src_section != null)
                sections.addAll(src_section);
            // Nearby sections get 10,000,000 subtracted from their sort order so they come first:
            // a nearby section with order 5 becomes -9,999,995 and precedes a non-nearby one with
            // order 1.
            Collections.sort(sections, new Comparator<SiteSectionEntity>() {
                @Override
                public int compare(SiteSectionEntity lhs, SiteSectionEntity rhs) {
                    int ls = lhs.getSortOrder(), rs = rhs.getSortOrder();
                    if (visibleSections != null) {
                        if (visibleSections.contains(lhs.getId()))
                            ls -= 10000000;
                        if (visibleSections.contains(rhs.getId()))
                            rs -= 10000000;
                    }
                    return ls == rs ? lhs.getName().compareTo(rhs.getName()) : (ls > rs ? 1 : -1);
                }
            });
            // pos counts the leading nearby rows and stays -1 when the first row is not nearby or
            // the list is empty. With 2 nearby of 5, an "all sections" header goes in at 2 and a
            // "what's nearby" header at 0, giving 7 rows; when every row is nearby only the top
            // header is added.
            int pos=-1;
            for(int i=0;i<sections.size() && visibleSections.contains(sections.get(i).getId());++i)
                pos = i + 1;
            if (pos>=0 && sections.size() > 0) {
                if (pos < sections.size())
                    sections.add(pos, new SiteSectionEntity(-1, getString(R.string.all_sections)));
                sections.add(0, new SiteSectionEntity(-1, getString(R.string.whats_nearby)));
                showHintOnList();
            }
        } else {
            if (src_section != null)
                sections.addAll(src_section);
            Collections.sort(sections, new Comparator<SiteSectionEntity>() {
                @Override
                public int compare(SiteSectionEntity lhs, SiteSectionEntity rhs) {
                    int ls = lhs.getSortOrder(), rs = rhs.getSortOrder();
                    return ls == rs ? lhs.getName().compareTo(rhs.getName()) : (ls > rs ? 1 : -1);
                }
            });
        }
        showCenterText(sections.size());
        // Stamping the rebuild time lets the next swipe refresh request again.
        last_updated = System.currentTimeMillis();
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    // The adapter is refreshed only when the id hash differs, and the scroll
                    // position is saved and restored around it so the list does not jump.
                    if (hash != listHash(sections)) {
                        saveList = list.onSaveInstanceState();
                        adapter.refresh(sections);
                        if (saveList != null)
                            list.onRestoreInstanceState(saveList);
                        saveList = null;
                    }
                }
            });
    }

}
