/*
 * Shows the survey sets in a pull-to-refresh list and opens a SurveyDetailFragment for the set the
 * user taps. Both the list and a set's details come from WSSurveySet requests, which call back
 * into this fragment through its two listener interfaces. The list callback stores the data and
 * updates the adapter on the UI thread, while the detail callback pushes the detail page. Loaded
 * data and the saved list and animation state live in fields, so they are reapplied whenever the
 * view is rebuilt or the fragment resumes.
 */
package com.syrato.museumibeacon.fragments.survey;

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
import com.syrato.museumibeacon.entities.SurveyDetailEntity;
import com.syrato.museumibeacon.entities.SurveySetEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.ws.WSSurveySet;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Survey list view displays all survey sets in a list.
 */
public class SurveyFragment extends BaseFragment implements WSSurveySet.WSSurveyListListener, WSSurveySet.WSSurveyDetailListener {
    private List<SurveySetEntity> data;
    private ListView listView;
    private SurveyListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Scroll state of the list and state of the animation adapter. Both are captured in onPause
     * and reapplied when the view is rebuilt and on resume; saveList is also applied once more
     * after new data arrives.
     */
    private Parcelable saveList;
    private Parcelable saveAdapter;

    /**
     * Time of the last successful list response. It stays 0 until then, so the first pull always
     * fetches.
     */
    private long last_updated = 0;

    /**
     * Survey to open directly on start, read from the arguments; 0 means none.
     */
    private long survey_id = 0;

    private SwingBottomInAnimationAdapter animAdapter;

    public SurveyFragment() {
    }

    public static SurveyFragment newInstance() {
        return new SurveyFragment();
    }

    public static SurveyFragment newInstance(long survey_id) {
        Bundle b = new Bundle();
        b.putLong("survey_id", survey_id);

        SurveyFragment f = new SurveyFragment();
        f.setArguments(b);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.survey);
        if (getArguments() != null && getArguments().containsKey("survey_id")) {
            survey_id = getArguments().getLong("survey_id");
        }


    }

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater,
                                  ViewGroup container,
                                  Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_survey, container, false);
        listView = (ListView) v.findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Fetches the tapped set's details, and surveyDetailResponse then opens them.
                new WSSurveySet(getActivity(), data.get(position).getId(), SurveyFragment.this).async(getProgress());
            }
        });

        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh_content);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A new request is made only when the clock has moved past the last successful
                // update. Otherwise the spinner is stopped at once, since no callback would stop
                // it.
                if (System.currentTimeMillis() > last_updated)
                    new WSSurveySet(getActivity(), SurveyFragment.this).async();
                else
                    refreshLayout.setRefreshing(false);
            }
        });
        // data is still null on first creation, and the adapter shows that as an empty list until
        // surveyListResponse supplies one.
        adapter = new SurveyListAdapter(getActivity(), data);
        animAdapter = new SwingBottomInAnimationAdapter(adapter);
        animAdapter.setAbsListView(listView);
        listView.setAdapter(animAdapter);

        if (saveList != null) {
            listView.onRestoreInstanceState(saveList);
        }
        if (saveAdapter != null) {
            animAdapter.onRestoreInstanceState(saveAdapter);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // data stays in the field when only the view is rebuilt, so the list is fetched just the
        // first time. A survey_id from newInstance also requests that survey's details, which
        // opens it once they arrive.
        if (data == null) {
            new WSSurveySet(getActivity(), SurveyFragment.this).async(getProgress());
            if (survey_id > 0) {
                new WSSurveySet(getActivity(), survey_id, SurveyFragment.this).async(getProgress());
            }
        }
    }

    @Override
    public void error() {
        // Callbacks can arrive after the fragment has left its activity, so views are touched only
        // while getActivity is non-null. The work is posted to the UI thread because views may
        // only be changed there.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void surveyListResponse(ArrayList<SurveySetEntity> entities) {
        // The data and timestamp are stored even when detached, so a rebuilt view passes the new
        // list to its adapter.
        data = entities;
        last_updated = System.currentTimeMillis();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    adapter.refresh(data);

                    // The saved scroll state is applied once to the new rows and then cleared, so
                    // later refreshes do not jump back to it.
                    if (saveList != null) {
                        listView.onRestoreInstanceState(saveList);
                    }
                    saveList = null;
                }
            });
        }
    }


    @Override
    public void surveyDetailResponse(SurveyDetailEntity detail) {
        // Opens the detail page for the set returned by a request started from a row tap or from
        // survey_id.
        addPage(SurveyDetailFragment.newInstance(detail));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved on every pause so the values exist when createContentView rebuilds the view.
        saveList = listView.onSaveInstanceState();
        saveAdapter = animAdapter.onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (saveList != null) {
            listView.onRestoreInstanceState(saveList);
        }
        if (saveAdapter != null) {
            animAdapter.onRestoreInstanceState(saveAdapter);
        }
    }


    /**
     * Survey list adapter class.
     */
    public class SurveyListAdapter extends BaseAdapter {
        private int strokeColor;
        private float strokeWidth;
        private Context context;
        private List<SurveySetEntity> data;

        public SurveyListAdapter(Context _context, List<SurveySetEntity> _data) {
            context = _context;
            data = _data;
            strokeColor = context.getResources().getColor(R.color.stroke_color);
            strokeWidth = context.getResources().getDimension(R.dimen.stroke_size);
        }

        /**
         * Uses notifyDataSetChanged when the new list has the same size and
         * notifyDataSetInvalidated otherwise. Replacing 5 sets with 5 updates the rows, while 5
         * with 6, or a null list on either side, invalidates.
         */
        public void refresh(List<SurveySetEntity> _data) {
            boolean refresh = false;
            if (_data != null && data != null && data.size() == _data.size()) {
                refresh = true;
            }
            data = _data;
            if (refresh) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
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

        /**
         * The id is the row position, so it changes whenever the list order changes.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // Rows are inflated once and then reused, with a holder in the tag so each bind skips
            // repeated findViewById calls.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.survey_row, parent, false);
                // use a view holder
                RowHolder viewHolder = new RowHolder();
                viewHolder.imageView = (ResOvalImageView) rowView.findViewById(R.id.image);
                viewHolder.name = (TextView) rowView.findViewById(R.id.title);
                rowView.setTag(viewHolder);
            }

            SurveySetEntity item = data.get(position);
            RowHolder holder = (RowHolder) rowView.getTag();
            holder.name.setText(item.getName());
            // A reused row may still show an earlier set's image, so the image is cleared when
            // this set has no square image. The stroke is drawn again on every bind.
            if (item.getIntroImage() == null || item.getIntroImage().getSquare() == null) {
                holder.imageView.clear();
            } else {
                holder.imageView.setImageResource(item.getIntroImage().getSquare());
            }
            holder.imageView.drawStroke(strokeColor, strokeWidth);

            return rowView;
        }

        private class RowHolder {
            private ResOvalImageView imageView;
            private TextView name;
        }


    }
}
