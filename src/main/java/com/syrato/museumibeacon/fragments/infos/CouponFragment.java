/*
 * Lists the user's saved coupons and opens a coupon dialog when one is tapped. A coupon request is
 * sent when the view is created and again on each pull-to-refresh. showCouponList keeps only
 * coupons marked saved, then on the UI thread replaces data, stops the spinner, binds a new
 * animated adapter and shows the empty-state view when nothing is left. data is the list that both
 * the adapter draws and onItemClick indexes.
 */
package com.syrato.museumibeacon.fragments.infos;

import android.app.Activity;
import android.os.Bundle;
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
import com.syrato.museumibeacon.dialogs.CouponShowDialog;
import com.syrato.museumibeacon.entities.CouponEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.widgets.NoContentView;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.ws.WSCoupon;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

public class CouponFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, WSCoupon.WSCouponResponse {

    private ListView list;
    private SwipeRefreshLayout refresh;

    /**
     * Saved coupons from the latest reply; null until the first reply arrives, and replaced as a
     * whole on each reply.
     */
    private ArrayList<CouponEntity> data;
    private NoContentView noCouponsText;

    public CouponFragment() {
    }

    public static CouponFragment newInstance() {
        return new CouponFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set once at creation rather than on each resume.
        setTitle(R.string.your_coupons);

    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_coupon, container, false);

        list = (ListView) rootView.findViewById(R.id.list);
        noCouponsText = (NoContentView) rootView.findViewById(R.id.noCoupons);
        list.setOnItemClickListener(this);

        refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        refresh.setOnRefreshListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs on every view creation, so returning to this page requests the coupons again.
        new WSCoupon(getActivity(), this).async(getProgress());
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped by showCouponList when the reply arrives.
        new WSCoupon(getActivity(), this).async(getProgress());
    }

    @Override
    public void couponResponse(ArrayList<CouponEntity> entities) {
        showCouponList(entities);
   }

    private void showCouponList(final ArrayList<CouponEntity> entities) {
        // Filtering runs on the calling thread before anything is posted. Only coupons with
        // isSaved true are kept, so a reply of 5 coupons with 2 saved shows 2 rows.
        final ArrayList<CouponEntity> saved = new ArrayList<>();
        for (CouponEntity coupon : entities) {
            if (coupon.isSaved()) {
                saved.add(coupon);
            }
        }

        // The activity is read once; a reply that arrives after the fragment has no activity is
        // dropped.
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Assigned on the UI thread together with the new adapter, so clicks index the
                    // same list the rows show.
                    data = saved;
                    refresh.setRefreshing(false);

                    CouponListAdapter adapter = new CouponListAdapter(activity.getLayoutInflater(), data);
                    SwingBottomInAnimationAdapter swingRightInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
                    swingRightInAnimationAdapter.setAbsListView(list);
                    list.setAdapter(swingRightInAnimationAdapter);

                    // Visibility changes only when it differs from the wanted state: an empty list
                    // shows the no-content view and a non-empty one hides it.
                    if (data.size() == 0 && noCouponsText.getVisibility() == View.GONE) {
                        noCouponsText.setVisibility(View.VISIBLE);
                    } else if (data.size() > 0 && noCouponsText.getVisibility() == View.VISIBLE) {
                        noCouponsText.setVisibility(View.GONE);
                    }
                }
            });
        }
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position maps straight into data, because the adapter was built from the same list.
        new CouponShowDialog(getActivity(), data.get(position), null, this).show();

    }

    /**
     * Draws each coupon as a name, an HTML description and an oval image; a null list counts as
     * zero rows.
     */
    public class CouponListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<CouponEntity> data;

        public CouponListAdapter(LayoutInflater inflater, List<CouponEntity> data) {
            this.inflater = inflater;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data!=null?data.size():0;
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
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            // reuse views
            if (rowView == null) {
                // A row is inflated only when no recycled view is given; the holder in the tag
                // saves the child lookups on reuse.
                rowView = inflater.inflate(R.layout.coupon_row, parent, false);

                // configure view holder
                RowHolder viewHolder = new RowHolder();
                viewHolder.imageView = (ResOvalImageView) rowView.findViewById(R.id.image);
                viewHolder.name = (TextView) rowView.findViewById(R.id.infoTitle);
                viewHolder.description = (TextView) rowView.findViewById(R.id.infoDescription);
                rowView.setTag(viewHolder);
            }

            // fill data
            RowHolder holder = (RowHolder) rowView.getTag();
            holder.name.setText(data.get(position).getName());

            holder.description.setText(Html.fromHtml(data.get(position).getDescription()));

            holder.imageView.setImageResource(data.get(position).getImage());

            return rowView;

        }

        private class RowHolder {
            private ResOvalImageView imageView;
            private TextView name;
            private TextView description;
        }
    }

}
