/*
 * Shows a list of staff picks fetched through WSStaffPicks, with pull-to-refresh, and opens a
 * details page when a row is tapped by fetching that pick's details. The list callback stores the
 * entities in data, stamps last_updated, then on the UI thread hands them to the adapter, restores
 * any saved scroll position and shows the empty view when nothing came back. Scroll state is
 * captured into saveList in onPause and reapplied in onResume, in createContentView and once after
 * the next list response. Each fetch, on first view or on refresh, runs only when the clock has
 * moved past last_updated.
 */
package com.syrato.museumibeacon.fragments.infos;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.StaffPickEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.widgets.TypefacedAutofitTextView;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.ws.WSStaffPicks;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

public class StaffPickFragment extends BaseFragment implements WSStaffPicks.WSStaffPicksListResponse, AdapterView.OnItemClickListener, WSStaffPicks.WSStaffPicksDetailsResponse {

    private View not_staff_pick;
    private SwipeRefreshLayout refreshLayout;
    private List<StaffPickEntity> data;
    private StaffPickAdapter adapter;
    private ListView list;
    /**
     * Time in milliseconds of the last list response; 0 means none yet, so the first check against
     * the current time always starts a fetch.
     */
    private long last_updated = 0;
    /**
     * ListView state saved in onPause; the list response applies it once and clears it, while
     * onResume and createContentView apply it without clearing.
     */
    private Parcelable saveList;


    public static StaffPickFragment newInstance() {
        return new StaffPickFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleFromParams("staff_pick_name", R.string.staff_pick);

    }

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_staff_pick, container, false);

        not_staff_pick = v.findViewById(R.id.not_staff_pick);

        list = (ListView) v.findViewById(R.id.staff_pick_listView);
        list.setOnItemClickListener(this);

        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh_content);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Skips the request and just stops the spinner when the clock has not moved past
                // the last response time.
                if (System.currentTimeMillis() > last_updated) {
                    new WSStaffPicks(getActivity(), StaffPickFragment.this).async();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        // data is null until the first response arrives; the adapter reports 0 rows in that case.
        adapter = new StaffPickAdapter(getActivity(), data);
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
        // The animation wrapper needs the list to know which rows to animate as they appear.
        swingBottomInAnimationAdapter.setAbsListView(list);
        list.setAdapter(swingBottomInAnimationAdapter);
        if (saveList != null) {
            list.onRestoreInstanceState(saveList);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // When the view is recreated and no fetch is due, the cached data is pushed to the fresh
        // adapter instead of fetching again.
        if (System.currentTimeMillis() > last_updated) {
            new WSStaffPicks(getActivity(), this).async(getProgress());
        } else {
            adapter.refresh(data);
        }

    }

    @Override
    public void staffPicksListResponse(ArrayList<StaffPickEntity> entities) {
        // The field is set on the caller's thread before the UI task runs, so the runnable reads
        // whatever data holds when it executes.
        data = entities;
        last_updated = System.currentTimeMillis();
        // When the fragment is detached, the UI update is skipped but data and last_updated are
        // still kept for the next view.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    adapter.refresh(data);
                    if (saveList != null) {
                        list.onRestoreInstanceState(saveList);
                    }
                    // Cleared so later responses do not jump the list back to an old scroll
                    // position.
                    saveList = null;
                    // The empty view is shown only for a zero-length result, for example 0
                    // entities gives VISIBLE and 3 gives GONE.
                    not_staff_pick.setVisibility(data.size() > 0 ? View.GONE : View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void staffPicksDetailsResponse(StaffPickEntity entity) {
        // Called once the details request for a tapped row completes; the details screen is pushed
        // as a new page.
        addPage(StaffPickDetailsFragment.newInstance(entity));
    }

    @Override
    public void error() {

        // Failures only stop the refresh spinner and log; the current list and empty view stay as
        // they were.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    Log.i("Error: ", "After parsing staffpickEntity");

                }
            });

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes the fragment's data directly, which matches the adapter
        // since both are set from the same list in refresh.
        new WSStaffPicks(getActivity(), this.data.get(position).getId(), this).async(getProgress());

    }


    @Override
    public void onPause() {
        super.onPause();
        // Saved here so a recreated view or a later response can bring back the same scroll
        // position.
        saveList = list.onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (saveList != null) {
            list.onRestoreInstanceState(saveList);
        }
    }

    /**
     * Binds staff-pick entities to rows showing the pick image, its name, and the adding profile's
     * name and photo, both images outlined with the same stroke.
     */
    public class StaffPickAdapter extends BaseAdapter {

        private List<StaffPickEntity> data;
        private Context context;
        private int strokeColor;
        private float strokeWidth;

        public StaffPickAdapter(Context context, List<StaffPickEntity> data) {
            this.data = data;
            this.context = context;
            strokeColor = context.getResources().getColor(R.color.stroke_color);
            strokeWidth = context.getResources().getDimension(R.dimen.stroke_size);
        }

        public void refresh(List<StaffPickEntity> data) {

            // A null list or a change in size forces an invalidate so the list rebuilds; for
            // example going from 5 to 6 entries invalidates, while 5 to 5 only notifies a change.
            boolean refresh = data == null || this.data == null ||
                    this.data.size() != data.size();

            this.data = data;

            if (refresh) {
                notifyDataSetInvalidated();
            } else {
                notifyDataSetChanged();
            }

        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so onItemClick's position and id agree.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows keep their RowHolder in the view tag, so the child lookups run only
            // when a row is first inflated.
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                rowView = inflater.inflate(R.layout.stuffpick_row, parent, false);
                RowHolder viewHolder = new RowHolder();
                viewHolder.imageView = (ResOvalImageView) rowView.findViewById(R.id.pickImage);
                viewHolder.profilePhoto = (ResOvalImageView) rowView.findViewById(R.id.pickProfilePhoto);
                viewHolder.name = (TypefacedTextView) rowView.findViewById(R.id.pickName);
                viewHolder.pickaddedBy = (TypefacedAutofitTextView) rowView.findViewById(R.id.pickaddedBy);

                rowView.setTag(viewHolder);
            }
            RowHolder holder = (RowHolder) rowView.getTag();
            holder.name.setText(data.get(position).getName());
            holder.pickaddedBy.setText(data.get(position).getProfile().getName());
            // The background photo and profile photo values are passed as drawable resource ids,
            // and the stroke is redrawn after each image is set.
            holder.imageView.setImageResource(data.get(position).getBackground_photo());
            holder.imageView.drawStroke(strokeColor, strokeWidth);
            holder.profilePhoto.setImageResource(data.get(position).getProfile().getProfile_photo());
            holder.profilePhoto.drawStroke(strokeColor, strokeWidth);
            return rowView;
        }

        private class RowHolder {

            private ResOvalImageView imageView;
            private TypefacedTextView name;
            private ResOvalImageView profilePhoto;
            private TypefacedAutofitTextView pickaddedBy;

        }

    }


}
