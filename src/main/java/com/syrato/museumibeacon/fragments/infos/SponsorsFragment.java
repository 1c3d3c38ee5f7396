/*
 * Shows sponsor banners loaded from a web service, and opens a sponsor's URL in a web view when
 * its row is tapped. The first load runs only when the fragment holds no data, and a
 * pull-to-refresh asks for the list again. Both sponsorResponse and error post to the UI thread to
 * stop the spinner and set the empty-state view; a successful response also hands the new list to
 * the adapter. The adapter is wrapped in a swing-in animation adapter, and the list's and the
 * animation's saved states are captured in onPause and restored when the view is built, on resume
 * and after the next response.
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

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.SponsorEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.widgets.ResImageView;
import com.syrato.museumibeacon.ws.WSSponsor;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

public class SponsorsFragment extends BaseFragment implements WSSponsor.WSSponsorResponse {

	public static SponsorsFragment newInstance() {
		SponsorsFragment fragment = new SponsorsFragment();

		return fragment;
	}
	
	public SponsorsFragment() {
	}
	
	ListView listView;
	SwipeRefreshLayout refreshLayout;
	/**
	 * Time in epoch milliseconds of the last successful response, 0 before any; a pull sends a
	 * request only while the current time is later than this value.
	 */
	private long last_updated = 0;
	/**
	 * Null until the first response; the item click reads from it by position, and the adapter
	 * receives the same list through refresh.
	 */
	private List<SponsorEntity> data;
	private View no_sponsors;
	
	private SponsorsListAdapter adapter;
	private SwingBottomInAnimationAdapter animAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setTitle((R.string.sponsors));
	}

	@Override
	@Nullable 
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sponsors, container,false);

        no_sponsors = rootView.findViewById(R.id.no_sponsors);
        
        listView =(ListView)rootView.findViewById(R.id.list_view);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {          	
				// The clicked position indexes this fragment's data, the same list last passed to
				// the adapter, so both must be kept in step.
				showWebView(data.get(position).getUrl());
			}
        });
        
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_content);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				if(System.currentTimeMillis() > last_updated)	{
					// Update Sponsors
					new WSSponsor(getActivity(), SponsorsFragment.this).async();
				}
				else {
					// No request is sent in this branch, so the spinner is stopped here directly.
					refreshLayout.setRefreshing(false);
				}		
			}
		});
		
		// On first creation data is null, and the adapter then reports 0 rows; when the view is
		// rebuilt after a load, it starts with the list already held.
		animAdapter = new SwingBottomInAnimationAdapter(adapter = new SponsorsListAdapter(getActivity(),data));
		// Gives the animation adapter the list view whose rows it animates, before it is set as
		// that list's adapter.
		animAdapter.setAbsListView(listView);
		listView.setAdapter(animAdapter);
		
		// Restore last visible item.
		if(saveList != null) {
			listView.onRestoreInstanceState(saveList);
		}
		
		if(saveAdapter != null) {
			animAdapter.onRestoreInstanceState(saveAdapter);
		}
		
        return rootView;
	}
				
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Skips the request when the view is recreated while data is still held from an earlier
		// load.
		if(data == null) {
			// Update Sponsors
			new WSSponsor(getActivity(), SponsorsFragment.this).async(getProgress());
		}
	}

	@Override
	public void sponsorResponse(ArrayList<SponsorEntity> entity) {
		data = entity;
		
		last_updated  = System.currentTimeMillis();
		
		if(getActivity() != null) {
			getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					refreshLayout.setRefreshing(false);
					
					adapter.refresh(data);
					
					// The position is restored again now that rows exist, since a restore against
					// an empty list has nothing to land on; saveList is cleared so later responses
					// do not jump back.
					if(saveList != null) {
						listView.onRestoreInstanceState(saveList);
					}
					saveList = null;
				
					no_sponsors.setVisibility(data == null || data.size() < 1 ? View.VISIBLE:View.GONE);
				}
			});
		}
	}
	
	@Override
	public void error() {
		if(getActivity() != null) {
			getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					refreshLayout.setRefreshing(false);
					no_sponsors.setVisibility(data == null || data.size() < 1 ? View.VISIBLE:View.GONE);
				}
			});
		}
		
	}
	
	public class SponsorsListAdapter extends BaseAdapter {
	    private Context context;
	    private List<SponsorEntity> data;
	    
	    private int strokeColor;
		private float strokeWidth;
	    
	    public SponsorsListAdapter(Context context,List<SponsorEntity> data) {
	      this.context = context;
	      this.data = data;

	      strokeColor = context.getResources().getColor(R.color.stroke_color);
		  strokeWidth = context.getResources().getDimension(R.dimen.stroke_size);
		  
	    }
	    
	    public void refresh(List<SponsorEntity> data) {

		    // A list of the same size is treated as changed content (notifyDataSetChanged); any
		    // other size, or a null on either side, invalidates the data set. For example, 5 to 5
		    // rows is changed, while 5 to 6 rows is invalidated.
		    boolean faster = data != null && this.data != null && this.data.size() == data.size();
		    
		    this.data = data;
		    
		    if(faster) {
		    	notifyDataSetChanged();
		    }
		    else {
		    	notifyDataSetInvalidated();
		    }
		}
	    
	    @Override
	    public int getCount() {
	      // A null list counts as 0 rows, so getItem and getView are never asked for a position.
	      return data == null ? 0:data.size();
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
	    public View getView(int position, View rowView, ViewGroup parent) {
	    				
	      // Rows are reused: a new row is inflated only when no recycled view is given, and its
	      // holder keeps the image view so findViewById runs once per row.
	      if (rowView == null) {
	        LayoutInflater inflater = (LayoutInflater) context
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        rowView = inflater.inflate(R.layout.sponsor_row, parent, false);
	        // configure view holder
	        RowHolder viewHolder = new RowHolder();
	        viewHolder.image = (ResImageView) rowView.findViewById(R.id.image);

	        rowView.setTag(viewHolder);
	      }
	            
	      SponsorEntity item = data.get(position);

	      // fill data
	      RowHolder holder = (RowHolder) rowView.getTag();
	      
	      // Because rows are reused, the else branch calls clear on the image instead of leaving a
	      // reused row's image as it was.
	      if(item.getBanner_image() != null) {
	      	holder.image.setImageResource(item.getBanner_image());
        }
        else {
        	holder.image.clear();
        }

	      return rowView;
	    }
	    
	    private class RowHolder {
	    	private ResImageView image;
	    }
}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Save current visible item
		saveList = listView.onSaveInstanceState();
		saveAdapter = animAdapter.onSaveInstanceState();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Restore last visible item.
		if(saveList != null) {
			listView.onRestoreInstanceState(saveList);
		}
		
		if(saveAdapter != null) {
			animAdapter.onRestoreInstanceState(saveAdapter);
		}
	}
	
	private Parcelable saveList;
	private Parcelable saveAdapter;
	
}
