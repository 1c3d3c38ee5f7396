/*
 * Shows one scrolling list that combines exhibits and site sections, each fetched from its own web
 * service. Both requests start when the view is created and run again, forced, on a
 * swipe-to-refresh. Each response stores its list in a field and calls refreshList. refreshList
 * waits until both lists are non-null, then rebuilds the list on the UI thread, exhibits first and
 * sections after, and shows an empty-state view when there are no entries. A tap opens a detail
 * page for an exhibit or a map page for a site section, chosen from the entity stored as the
 * tapped view's tag.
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
import com.syrato.museumibeacon.entities.ExhibitsEntity;
import com.syrato.museumibeacon.entities.SiteSectionEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.fragments.explore.MapModeFragment;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.widgets.listlayout.ListLayout;
import com.syrato.museumibeacon.widgets.listlayout.ListLayoutItem;
import com.syrato.museumibeacon.ws.WSExhibits;
import com.syrato.museumibeacon.ws.WSSiteSection;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OnViewFragment extends BaseFragment implements WSExhibits.WSExhibitsListResponse, WSSiteSection.WSSiteSectionResponse, View.OnClickListener{

	
	public static OnViewFragment newInstance() {
		OnViewFragment fragment = new OnViewFragment();

		return fragment;
	}
	
	public OnViewFragment() {	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitleFromParams("exhibits_name", (R.string.on_view));
		
	}
	
	/**
	 * Both lists stay null until their first response arrives, and refreshList needs both, so
	 * nothing is drawn until both services have answered once; after that, each response rebuilds
	 * the list from its new list plus the other list as last received.
	 */
	private List<ExhibitsEntity> exh_data;
	private List<SiteSectionEntity> sec_data;
	private SwipeRefreshLayout refreshLayout;
	private ScrollView scroll;
	private ListLayout list;
	private View not_exhibits;
	
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_exhibits, container, false);

		not_exhibits = rootView.findViewById(R.id.not_exhibits);
		
		refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.refresh_content);
		
		// A pull requests both lists again with a forced refresh and no progress indicator; the
		// spinner is only switched off inside refreshList's UI runnable.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				
				// Force Refresh
				new WSExhibits(getActivity(),OnViewFragment.this).setForceRefresh().async();
				new WSSiteSection(getActivity(),OnViewFragment.this).setForceRefresh().async();
			}
		});
		
		scroll =  (ScrollView)rootView.findViewById(R.id.scroll);
		
		list = (ListLayout)rootView.findViewById(R.id.list);
		list.addObserver(scroll);
		
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		// First Call Exhibits
		new WSExhibits(getActivity(),this).async(getProgress());
		
		// After to get on view items
		new WSSiteSection(getActivity(),this).async(getProgress());
	}
	
	@Override
	public void exhibitsListResponse(List<ExhibitsEntity> entities) {
		exh_data = entities;
		refreshList();
	}

	@Override
	public void siteSectionResponse(List<SiteSectionEntity> entities) {
		sec_data = entities;
		refreshList();
	}
	
	private void refreshList() {
		
		// Returns quietly when the fragment has no activity or when one list has not arrived yet;
		// the later of the two responses is the one that builds the list.
		if(getActivity() == null || exh_data == null || sec_data == null)
			return;
		
		// runOnUiThread runs the body at once when already on the UI thread and queues it
		// otherwise, so the view changes below always happen on the UI thread.
		getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				refreshLayout.setRefreshing(false);
				
				// Clears the cells built by any earlier response; without this, each response
				// would append a second copy of every entry.
				list.removeAllViews();
				
				// The activity is checked again because the runnable can run after the fragment
				// has detached, and Item needs a context.
				if(getActivity() != null) {
					for(ExhibitsEntity entity : exh_data) {
						Item item = new Item(getActivity(),entity); 
						item.setOnClickListener(OnViewFragment.this);
						item.setTag(entity);
						list.addItem(item);
					}
				}
				
				if(getActivity() != null) {
					for(SiteSectionEntity entity : sec_data) {
						Item item = new Item(getActivity(),entity); 
						item.setOnClickListener(OnViewFragment.this);
						item.setTag(entity);
						list.addItem(item);
					}
				}
				
				// After the cells are swapped, layout and a redraw are requested, and a one-pixel
				// scroll produces a scroll change on the ScrollView that the list was registered
				// with above.
				scroll.requestLayout();
				list.requestLayout();
				list.postInvalidate();
				scroll.scrollBy(0, 1);
				
				// The empty view appears only when both lists are empty; for example, 0 exhibits
				// and 2 sections hides it.
				not_exhibits.setVisibility(exh_data.size() + sec_data.size() > 0 ? View.GONE:View.VISIBLE);
			}
		});
	}

	/**
	 * One cell of the list, built from the same on_view_item_cell layout for either entity kind;
	 * the constructors differ only in the image source, the type label and where the description
	 * comes from.
	 */
	public class Item extends ListLayoutItem {
		
		ImageView image;
		TypefacedTextView title;
		TypefacedTextView type;
		TypefacedTextView desc;
		
		View titleLayout;
		View content;
		
		public Item(Context context,ExhibitsEntity entity) {
			
			super(context);
			content = LayoutInflater.from(context).inflate(R.layout.on_view_item_cell, this, false);
			image = (ImageView)content.findViewById(R.id.image);
			titleLayout = content.findViewById(R.id.titleLayout);
			
			title =(TypefacedTextView) content.findViewById(R.id.titleLabel);
			type =(TypefacedTextView) content.findViewById(R.id.typeLabel);
			desc =(TypefacedTextView) content.findViewById(R.id.descLabel);

			// The banner is loaded only when both the image object and its URL exist; otherwise
			// the ImageView keeps whatever the layout gives it.
			if(entity.getBanner_image()!=null && entity.getBanner_image().getUrl()!=null){
				Picasso.with(getActivity())
				.load(entity.getBanner_image().getUrl())
				.into(image);
			}
			
			title.setText(entity.getName());
			type.setText(R.string.exhibitions);
			// The short description is HTML, so it is parsed into styled text rather than shown
			// with its tags.
			desc.setText(Html.fromHtml(entity.getShort_desctription()));
			
			addView(content, LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		}
		
		public Item(Context context,SiteSectionEntity entity) {
			
			super(context);
			content = LayoutInflater.from(context).inflate(R.layout.on_view_item_cell, this, false);
			image = (ImageView)content.findViewById(R.id.image);
			titleLayout = content.findViewById(R.id.titleLayout);
			
			title =(TypefacedTextView) content.findViewById(R.id.titleLabel);
			type =(TypefacedTextView) content.findViewById(R.id.typeLabel);
			desc =(TypefacedTextView) content.findViewById(R.id.descLabel);

			if(entity.getList_page_image()!=null && entity.getList_page_image().getUrl()!=null){
				Picasso.with(getActivity()).load(entity.getList_page_image().getUrl()).into(image);
			}
			
			title.setText(entity.getName());
			// Site sections have no type line, so the label is removed from the layout entirely.
			type.setVisibility(View.GONE);
			
			// A non-empty plain short_text is preferred; an empty or null one falls back to the
			// description parsed as HTML.
			desc.setText((entity.getShort_text() != null && entity.getShort_text().length()>0) ? entity.getShort_text():Html.fromHtml(entity.getDescription()));
				
			addView(content, LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		}
				
		@Override
		public void resizeItem(int new_pix, int max_pix) {

			// The title bar takes the given height, and the description fades in as the cell
			// shrinks below max_pix: v is max/new and alpha is v-1, capped at 1. For example, with
			// max 200, new 150 gives v≈1.33 and alpha 0.33, new 100 gives v=2 and alpha 1, and new
			// 0 gives an infinite v and alpha 1.
			titleLayout.getLayoutParams().height = new_pix;
			
			if(new_pix >= max_pix) {
				desc.setAlpha(0);
			}
			else {
				float v = (max_pix * 1f) / new_pix;
				desc.setAlpha(v < 2 ? v - 1:1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		// The tag set in refreshList decides the target page; views without an entity tag do
		// nothing.
		if(v.getTag() != null && v.getTag() instanceof ExhibitsEntity) {
			ExhibitsEntity entity = (ExhibitsEntity)v.getTag();
			addPage(OnViewDetailsFragment.newInstance(entity));
		}
		else if(v.getTag() != null && v.getTag() instanceof SiteSectionEntity) {
			SiteSectionEntity entity = (SiteSectionEntity)v.getTag();
			addPage(MapModeFragment.newInstance(entity));
		}
	}
}
