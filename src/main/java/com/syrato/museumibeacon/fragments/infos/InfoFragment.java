/*
 * Shows a list of info entries loaded through WSInfo, with pull-to-refresh, and opens a detail
 * page when a row is tapped. The loaded list stays in the data field when the view is rebuilt.
 * onViewCreated fetches only while data is still null, and createContentView builds the adapter
 * from whatever data already holds. Results arrive in infoListResponse or error, and both post
 * their view work to the main thread. onPause saves the list's scroll state and the animation
 * adapter's state, which are restored when the view is rebuilt, on resume and after the next
 * response.
 */
package com.syrato.museumibeacon.fragments.infos;

import android.content.Context;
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
import com.syrato.museumibeacon.entities.InfoEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.ws.WSInfo;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

public class InfoFragment extends BaseFragment implements WSInfo.WSInfoListResponse {

    /**
     * Saved ListView state, taken in onPause and cleared once a response has reapplied it.
     */
    private Parcelable saveList;
    /**
     * Saved state of the animation adapter, taken in onPause and reapplied whenever the view is
     * rebuilt or resumed.
     */
    private Parcelable saveAdapter;

    /**
     * Time in milliseconds of the last successful response; it stays 0 until the first one
     * arrives.
     */
    private long last_updated = 0;
    ListView listView;
    private InfoListAdapter adapter;
    private SwingBottomInAnimationAdapter animAdapter;
    List<InfoEntity> data;
    SwipeRefreshLayout refreshLayout;

    public static InfoFragment newInstance() {
        InfoFragment fragment = new InfoFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleFromParams("info_name", R.string.info);
    }

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_info, container, false);
        listView = (ListView) rootView.findViewById(R.id.info_ListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same data list the adapter shows, so the tapped entry
                // is handed to InfoDetailsFragment through addPage.
                addPage(InfoDetailsFragment.newInstance(data.get(position)));
            }
        });
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_content);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A fetch starts only when the clock is past last_updated. Otherwise the spinner
                // is stopped here, because no response would come to stop it.
                if (System.currentTimeMillis() > last_updated) {
                    new WSInfo(getActivity(), InfoFragment.this).async();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        // The plain adapter is wrapped by the swing-in animation adapter, and a reference to it is
        // kept so later responses can refresh it directly.
        animAdapter = new SwingBottomInAnimationAdapter(adapter = new InfoListAdapter(getActivity(), data));
        animAdapter.setAbsListView(listView);
        listView.setAdapter(animAdapter);
        // When the view is rebuilt, for example on coming back from a detail page, the saved
        // scroll and animation states are reapplied to the new list.
        if(saveList != null){
            listView.onRestoreInstanceState(saveList);
        }
        if(saveAdapter != null){
            animAdapter.onRestoreInstanceState(saveAdapter);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The first load shows the progress indicator; a rebuilt view with cached data skips the
        // request. Pull-to-refresh fetches without it because the spinner is already visible.
        if (data == null) {
            new WSInfo(getActivity(), this).async(getProgress());
        }
    }

    @Override
    public void infoListResponse(ArrayList<InfoEntity> entities) {
        // The fields are set before the activity check, so a response that arrives while detached
        // is still kept and shown the next time the view is created.
        data = entities;
        last_updated = System.currentTimeMillis();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    adapter.refresh(data);
                    // The saved scroll position is reapplied once the new rows exist and is then
                    // dropped, so later refreshes do not jump back to it.
                    if(saveList != null){
                        listView.onRestoreInstanceState(saveList);
                    }
                    saveList = null;
                }
            });
        }
    }

    @Override
    public void error() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    public class InfoListAdapter extends BaseAdapter {

        private Context context;
        private List<InfoEntity> data;
        private int strokeColor;
        private float strokeWidth;

        public InfoListAdapter(Context context, List<InfoEntity> data) {
            this.context = context;
            this.data = data;
            this.strokeColor = context.getResources().getColor(R.color.stroke_color);
            this.strokeWidth = context.getResources().getDimension(R.dimen.stroke_size);
        }

        /**
         * A list of the same size keeps the current rows in place with notifyDataSetChanged, and
         * anything else invalidates the list. Example: 5 entries replaced by 5 gives a change
         * notice, while 5 replaced by 7, or a first load from null, invalidates.
         */
        public void refresh(List<InfoEntity> data) {
            boolean refresh = data != null && this.data != null && this.data.size() == data.size();
            this.data = data;
            if (refresh)
                notifyDataSetChanged();
            else
                notifyDataSetInvalidated();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list can be attached before the first response.
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // Child views are looked up only when a row is inflated; a recycled row already
            // carries its RowHolder as its tag.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.info_row, parent, false);
                RowHolder viewHolder = new RowHolder();
                viewHolder.imageView = (ResOvalImageView) rowView.findViewById(R.id.image);
                viewHolder.name = (TextView) rowView.findViewById(R.id.title);
                rowView.setTag(viewHolder);
            }
            InfoEntity item = data.get(position);
            RowHolder holder = (RowHolder) rowView.getTag();
            holder.name.setText(item.getTitle());

            // The banner is a resource id. Clearing the image when it is absent stops a recycled
            // row from showing the previous entry's picture.
            if (item.getBanner_image() != null) {
                holder.imageView.setImageResource(item.getBanner_image());
                holder.imageView.drawStroke(strokeColor, strokeWidth);
            } else
                holder.imageView.clear();

            return rowView;
        }

        private class RowHolder {
            private ResOvalImageView imageView;
            private TextView name;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both states are captured here so they can be reapplied to a rebuilt view or after the
        // next response.
        saveList = listView.onSaveInstanceState();
        saveAdapter = animAdapter.onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(saveList != null){
            listView.onRestoreInstanceState(saveList);
        }
        if(saveAdapter != null){
            animAdapter.onRestoreInstanceState(saveAdapter);
        }
    }
}
