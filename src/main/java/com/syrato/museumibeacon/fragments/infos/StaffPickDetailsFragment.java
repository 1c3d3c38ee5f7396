/*
 * Shows one staff pick passed in the fragment arguments: a background photo, the picker's profile
 * photo, name and title, an HTML text on why it was picked, and a carousel of the picked items.
 * The views sit in a parallax scroll view that moves the photo, an alpha layer and the pager as it
 * scrolls. Tapping the background or the profile photo opens the staff profile page, and tapping a
 * carousel page opens that item's detail page. Each page's heart button adds or removes the item
 * as a favorite through WSSendFavoriteItem and redraws the icon from the favorite id that comes
 * back.
 */
package com.syrato.museumibeacon.fragments.infos;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.effect.ParallaxScrollView;
import com.syrato.museumibeacon.entities.ItemEntity;
import com.syrato.museumibeacon.entities.StaffPickEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.ws.WSSendFavoriteItem;
import com.squareup.picasso.Picasso;

public class StaffPickDetailsFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * The entity is stored under the key "StaffPickEntity", the same key onCreate reads, so the
	 * two must stay identical.
	 */
	public static StaffPickDetailsFragment newInstance(StaffPickEntity entity) {
		Bundle args = new Bundle();
		args.putSerializable("StaffPickEntity",entity);
		StaffPickDetailsFragment fragment = new StaffPickDetailsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private ParallaxScrollView parallaxScrollView;
	private ImageView imageContainer;
	private TypefacedTextView textContainer;
	private ResOvalImageView circleImageView;
	private ViewPager staff_pick_Details_view_pager;
	private TypefacedTextView imageTitle1;
	private TypefacedTextView imageTitle2;
	
	/**
	 * Stays null when the fragment has no arguments; createContentView reads it unconditionally,
	 * so the fragment is meant to be created through newInstance.
	 */
	private StaffPickEntity entity;

	public StaffPickDetailsFragment() {	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		if(getArguments() != null) {
			entity= (StaffPickEntity) getArguments().getSerializable("StaffPickEntity");
		}
		
		setTitleFromParams("staff_pick_name", (R.string.staff_pick));
	}
	
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_staffpick_details, container, false);

		// Setup UI
		parallaxScrollView = (ParallaxScrollView)rootView.findViewById(R.id.parallexStaffPickDetails);
		imageContainer = (ImageView)rootView.findViewById(R.id.staffPickDetailsImage);
		
		// Fill Fields
		if(imageContainer != null && entity.getBackground_photo()!=null && entity.getBackground_photo().getUrl()!=null) {
			Picasso.with(getActivity())
			.load(entity.getBackground_photo().getUrl())
			.into(imageContainer);
		}
		
		// Setup Pager
		staff_pick_Details_view_pager = (ViewPager) rootView.findViewById(R.id.staff_pick_details_view_pager);
		// The pager is set up only when the pick has items; with none it is hidden, and getItems
		// must not return null at this point.
		if(entity.getItems().size()!=0){
			// A negative margin of 45% of the screen width pulls the neighbouring pages into view;
			// on a 1080px-wide screen that is -486px. Keeping 3 pages on each side alive lets
			// those visible neighbours stay laid out, and true draws the pages in reverse order.
			staff_pick_Details_view_pager.setPageMargin(-(int)(getResources().getDisplayMetrics().widthPixels * 0.45f));
			staff_pick_Details_view_pager.setPageTransformer(true, new ImagePageTransformer());
			staff_pick_Details_view_pager.setOffscreenPageLimit(3);
			staff_pick_Details_view_pager.setAdapter(new ImagePagerAdapter());
		}
		else{
			staff_pick_Details_view_pager.setVisibility(View.GONE);
		}
		
		textContainer = (TypefacedTextView)rootView.findViewById(R.id.staffPickDetailsTextContent);
		if(textContainer != null) {			
			textContainer.setText(Html.fromHtml(entity.getWhy_i_picked()));	
		}
		
		circleImageView = (ResOvalImageView)rootView.findViewById(R.id.staffPickDetailsCircledImage);
		
		circleImageView.setImageResource(entity.getProfile().getProfile_photo());

		circleImageView.drawStroke(getResources().getColor(R.color.stroke_color),getResources().getDimension(R.dimen.stroke_size));
		
		imageTitle1= (TypefacedTextView) rootView.findViewById(R.id.staffPickDetailsImageTitle1);
		if(imageTitle1 != null) {
			imageTitle1.setText(entity.getProfile().getName());
		}
		
		imageTitle2= (TypefacedTextView)rootView.findViewById(R.id.staffPickDetailsImageTitle2);
		if(imageTitle2 != null) {
			// The title is shown upper-cased and must be non-null here.
			imageTitle2.setText(entity.getProfile().getTitle().toUpperCase());
		}
		
		parallaxScrollView.setImageViewToParallax(imageContainer);
		parallaxScrollView.setAlphaChangingLayer(rootView.findViewById(R.id.staffPickAplpha));
		parallaxScrollView.addViewToParallax(rootView.findViewById(R.id.parallaxView));
		parallaxScrollView.addViewToParallax(staff_pick_Details_view_pager);
		
		circleImageView.setOnClickListener(this);
		// Both views share this fragment's onClick, which tells them apart by view id.
		imageContainer.setOnClickListener(this);
				
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.staffPickDetailsImage || v.getId() == R.id.staffPickDetailsCircledImage){
			addPage(StaffProfileFragment.newInstance(entity.getProfile()));
		}
	}

	/**
	 * Scales pages down as they move away from the centre.
	 */
	private class ImagePageTransformer implements ViewPager.PageTransformer {
		@Override
		public void transformPage(View view, float position) {
		    // Scale is 1.2 minus the distance from the centre, clamped to the range 0.4 to 1.
		    // Position 0 gives 1.2, clamped to 1; 0.5 gives 0.7; 1 gives 0.2, clamped to 0.4.
		    float scaleFactor = (1.2f - Math.abs(position));
		    if (scaleFactor > 1f) {
		      scaleFactor = 1f;
		    } else if (scaleFactor < 0.4) {
		    	scaleFactor = 0.4f;
		    }
		    
		    view.setScaleX(scaleFactor);
		    view.setScaleY(scaleFactor);
		}
	}

	private class ImagePagerAdapter extends PagerAdapter{
		
		View mCurrentView;
		int size = (int) getResources().getDisplayMetrics().density;
		@Override
		public int getCount() {
			return entity != null && entity.getItems() != null ? entity.getItems().size():0;
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			
			// Keeps the page the ViewPager currently marks as primary.
			mCurrentView = (View) object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup pager, int position) {
			final ItemEntity item = entity.getItems().get(position);

			View item_graph = ((LayoutInflater) pager.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_staff_pick, pager, false);
			
			ResOvalImageView image =(ResOvalImageView)item_graph.findViewById(R.id.staff_pick_item_image);
			image.setImageResource(item.getImage().getSquare());
			
			// Favorite button
			item.setFavorite_id(WSSendFavoriteItem.getFavorite(getActivity(), item.getId()));
			
			final ImageView heartButton = (ImageView) item_graph.findViewById(R.id.heartButton);
			heartButton.setImageResource(item.getFavorite_id() > 0 ? R.drawable.big_heartfull : R.drawable.big_heart);		

			item_graph.setTag(item);
						
			heartButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
										
					// A favorited item is sent with false and its current favorite id, and any
					// other item with true and -1. Either callback stores the returned id whatever
					// the success flag says, then redraws the heart on the UI thread while the
					// fragment is still attached.
					if(item.getFavorite_id() > 0) {
						new WSSendFavoriteItem(StaffPickDetailsFragment.this.getActivity(), false,item.getId(),item.getFavorite_id(),new WSSendFavoriteItem.WSFavoriteResponse() {

							@Override
							public void favoriteResult(boolean success, long customer_id, long favorite_id, String msg) {
								
								item.setFavorite_id(favorite_id);
				
								if(StaffPickDetailsFragment.this.getActivity() != null) {
									StaffPickDetailsFragment.this.getActivity().runOnUiThread(new Runnable(){
										@Override
										public void run() {
											heartButton.setImageResource(item.getFavorite_id() > 0 ? R.drawable.big_heartfull : R.drawable.big_heart);
										}
									});
								}	
							}}).async(getProgress());
					}
					else {
						new WSSendFavoriteItem(StaffPickDetailsFragment.this.getActivity(), true,item.getId(),-1,new WSSendFavoriteItem.WSFavoriteResponse() {

							@Override
							public void favoriteResult(boolean success, long customer_id, long favorite_id, String msg) {

								item.setFavorite_id(favorite_id);
								
								if(StaffPickDetailsFragment.this.getActivity() != null) {
									StaffPickDetailsFragment.this.getActivity().runOnUiThread(new Runnable(){
										@Override
										public void run() {
											heartButton.setImageResource(item.getFavorite_id() > 0 ? R.drawable.big_heartfull : R.drawable.big_heart);
										}
									});
								}
							}}).async(getProgress());
					}		
				}
			});
		
			// Open details
			item_graph.setTag(item);
			item_graph.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					StaffPickDetailsFragment.this.addItemDetailWithoutPurchasePage(item);
				}
			});
						
			// The page view itself is the key object returned to the pager, which is why
			// isViewFromObject compares by identity.
			pager.addView(item_graph);	
			return  item_graph;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			((ViewPager) container).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}
		
		
	}

}
