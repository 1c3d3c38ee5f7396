/*
 * Lists the items of one category, identified by a long id in the arguments, as rows showing an
 * image, a title and an AR icon. onViewCreated requests the items with WSItemInfo only while items
 * is still null. The response callback stores the list and hands it to the adapter on the UI
 * thread. Each row carries its entity as the view tag, and clicks open the detail page from that
 * tag rather than by position.
 */
package com.syrato.museumibeacon.fragments.items;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.ItemInfoEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.ws.WSItemInfo;

import java.util.ArrayList;

public class ItemsForCategoryFragment extends BaseFragment implements AdapterView.OnItemClickListener, WSItemInfo.WSItemInfoListResponse {

    private static final String CATEGORY_ID = "CategoriesID";
    private ListView itemsContainer;
    private ItemListAdapter adapter;
    /**
     * Stays 0 when the argument is missing, in which case the request is sent with the string "0".
     */
    private long category_id;
    private ArrayList<ItemInfoEntity> items = null;

    public static ItemsForCategoryFragment newInstance(long id)
    {
        ItemsForCategoryFragment f = new ItemsForCategoryFragment();
        Bundle args = new Bundle();
            args.putLong(CATEGORY_ID, id);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null && getArguments().containsKey(CATEGORY_ID))
            category_id = getArguments().getLong(CATEGORY_ID);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_items_for_category_id, container, false);

        itemsContainer = (ListView) rootView.findViewById(R.id.itemsContainer);
        itemsContainer.setOnItemClickListener(this);
        // Wraps items as it stands, null on the first creation, so the list starts empty until the
        // response arrives.
        adapter = new ItemListAdapter(getActivity(), items);
        itemsContainer.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The request is skipped once items is set, so a view recreated while this fragment
        // instance survives reuses the loaded list.
        if(items == null)
            new WSItemInfo(getActivity(),
                    Long.toString(category_id),
                    ItemsForCategoryFragment.this).async(getProgress());

    }

    @Override
    public void onDestroy() {
        // With adapter null after this, a late response still stores items, but its Runnable skips
        // the refresh.
        super.onDestroy();
        itemsContainer = null;
        adapter = null;
        items = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Reads the entity from the row's tag, set in getView, so the click does not depend on the
        // adapter's current list.
        if(view.getTag() != null && view.getTag() instanceof  ItemInfoEntity) {
            addItemDetailPage((ItemInfoEntity) view.getTag());
        }
    }

    @Override
    public void itemInfoListResponse(ArrayList<ItemInfoEntity> entities) {
        items = entities;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null)
                        adapter.refresh(items);
                }
            });
        }
    }

    private class ItemListAdapter extends BaseAdapter {

        private LayoutInflater minflater;
        private ArrayList<ItemInfoEntity> data;

        public ItemListAdapter(Context c, ArrayList<ItemInfoEntity> data){
            minflater = LayoutInflater.from(c);
            this.data = data;
        }

        /**
         * Same-size lists only notify a change, which rebinds the rows; any other case
         * invalidates, which rebuilds them. For example, 5 items to 5 gives notifyDataSetChanged,
         * while 5 to 7, null to 5, or anything to null gives notifyDataSetInvalidated.
         */
        public void refresh(ArrayList<ItemInfoEntity> data)
        {
            boolean refresh_only = false;
            if(data != null) {
                if (this.data != null && this.data.size() == data.size())
                    refresh_only = true;
            }
            this.data = data;
            if(refresh_only)
                notifyDataSetChanged();
            else
                notifyDataSetInvalidated();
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

                // A new row is inflated on every call and convertView is not used, so each bind
                // starts from a fresh layout.
                View view  = minflater.inflate(R.layout.item_details_related_listrow, parent, false);
                ItemInfoEntity item = data.get(position);

                ResOvalImageView img =  (ResOvalImageView) view.findViewById(R.id.row_background);
                img.setImageSquare(item.getImage());
                TypefacedTextView tv = (TypefacedTextView) view.findViewById(R.id.row_title);
                tv.setText(item.getName());
                view.findViewById(R.id.ar_icon).setVisibility(item.isHas_ar_sdks() ? View.VISIBLE : View.GONE);
                // The tag is what onItemClick reads to find the clicked entity.
                view.setTag(item);
             return view;
        }
    }
}
