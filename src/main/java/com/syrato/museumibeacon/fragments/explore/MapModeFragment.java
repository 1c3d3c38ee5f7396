/*
 * Shows one museum site section: a zoomable map image with numbered item markers, a compass radar,
 * a list of child sections, and the section's items as a scaling carousel or a three-column grid.
 * The section passed through newInstance builds a first screen in createContentView, then
 * onViewCreated asks WSSiteSection for the full detail. singleSectionResponse stores that detail
 * and, on the UI thread, rebuilds the map points, adapters and counters through initInThisSection.
 * Favorite taps go through WSSendFavoriteItem, and favoriteResult writes the new favorite id back
 * into the shared detail items before refreshing the visible cells. Map zoom state is kept in a
 * Bundle across pause, resume and saved instance state.
 */
package com.syrato.museumibeacon.fragments.explore;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrato.museumibeacon.MainActivity;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.adapters.SectionsListAdapter;
import com.syrato.museumibeacon.dialogs.TextDoalog;
import com.syrato.museumibeacon.entities.AppVideoEntity;
import com.syrato.museumibeacon.entities.ItemEntity;
import com.syrato.museumibeacon.entities.LocationEntity;
import com.syrato.museumibeacon.entities.SectionDetailEntity;
import com.syrato.museumibeacon.entities.SiteSectionEntity;
import com.syrato.museumibeacon.widgets.AnimatedNumber;
import com.syrato.museumibeacon.widgets.ImageMapView;
import com.syrato.museumibeacon.widgets.RadarView;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.widgets.TypefacedAutofitTextView;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.ws.WSApp;
import com.syrato.museumibeacon.ws.WSAppVideo;
import com.syrato.museumibeacon.ws.WSSendFavoriteItem;
import com.syrato.museumibeacon.ws.WSSiteSection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapModeFragment extends BaseExploreFrag implements View.OnClickListener,
		AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, WSSiteSection.WSSingleSectionResponse,
		WSSendFavoriteItem.WSFavoriteResponse, ImageMapView.OnPointTapped, WSAppVideo.WSAppVideoResponse {
	private static final int showGrid = 1;
	private static final int showList = 2;
	private static final int showPager = 4;
	/**
	 * Summary section from the arguments; it drives the screen until detail arrives and also
	 * supplies the overview text while detail is still null.
	 */
	private SiteSectionEntity section;
	/**
	 * Full section data from WSSiteSection; null until singleSectionResponse runs, and every
	 * adapter reads its items from here.
	 */
	private SectionDetailEntity detail;
	private View in_this_section;
	private ViewPager pager;
	private ListView list;
	private GridView grid;
	private SectionsListAdapter list_adapter;
	/**
	 * Index of the selected carousel page; it is kept in saved state so initInThisSection can
	 * reopen the same page.
	 */
	private int p_item_pos;
	private ImagePagerAdapter p_adapter;
	private ImageGridAdapter g_adapter;
	private TextView num_item_text;
	private AnimatedNumber num_item_value;
	private TypefacedTextView walk_around;
	private ImageMapView map;
	private ImageButton showHideMapButton;
	private FrameLayout map_layout;
	private TextView rooms;
	/**
	 * Map view state taken in onPause and given back in onResume; it is also written into the
	 * saved instance state so zoom and pan outlive recreation.
	 */
	private Bundle state;
	private RadarView radar;

	private boolean animation_done = false;
	/**
	 * Makes zoomMap act once, so later detail responses don't reset a zoom the user has changed.
	 */
	private boolean made_zoom = false;
	private boolean section_closed = false;
    private List<AppVideoEntity> video_list;
	
	/**
	 * Section id used to pick which item locations become map markers; it starts as the argument's
	 * id and is replaced by detail's id.
	 */
	private long this_section;
	private boolean show_hint=true;

	/**
	 * Stores the section serialized under "SiteSectionEntity_KEY", the key createContentView reads
	 * back.
	 */
	public static MapModeFragment newInstance(SiteSectionEntity section) {
		Bundle b = new Bundle();
		b.putSerializable("SiteSectionEntity_KEY", section);
		MapModeFragment f = new MapModeFragment();
		f.setArguments(b);
		return f;
	}

	@Override
	@Nullable
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_informed, container, false);
		// Restores the selected page and map state after recreation; on a first start both keep
		// their defaults.
		if (savedInstanceState != null) {
			p_item_pos = savedInstanceState.getInt("p_item_pos", 0);
			state = savedInstanceState.getBundle("state");
		}

		showHideMapButton = (ImageButton) v.findViewById(R.id.showHideMapButton);
		showHideMapButton.setOnClickListener(this);

		if (getArguments() != null && getArguments().containsKey("SiteSectionEntity_KEY")) {
			section = (SiteSectionEntity) getArguments().getSerializable("SiteSectionEntity_KEY");
			this_section = section.getId();
		}
		// initScreen dereferences section, so it relies on the argument having been set through
		// newInstance.
		initScreen(inflater, v);

		if (section != null) {
			setTitle(section.getName());
		} else {
			setTitle(R.string.informed);
		}

		// The overview dialog shows detail's description and video iframe once the response has
		// arrived, otherwise the summary section's description.
		addTextButton(R.string.overview, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (detail != null) {
					(new TextDoalog(getActivity(), getString(R.string.overview), detail.getDescription(),video_list,detail.getVideo_iframe()))
							.show();
				} else {
					(new TextDoalog(getActivity(), getString(R.string.overview), section.getDescription(),video_list))
							.show();
				}
			}
		});
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (section != null) {
			setTitle(section.getName());
			// When showPurchaseDialog returns true the first-use hints are switched off, so they
			// don't compete with that dialog.
			if(showPurchaseDialog(section.isIn_app_purchase())){
				show_hint=false;
			}
		} else {
			setTitle(R.string.informed);
		}
		(new WSSiteSection(getActivity(), section.getId(), this)).async(getProgress());
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("p_item_pos", p_item_pos);
		outState.putBundle("state", state);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The entry animation runs on the first resume only; each view gets the next index, 0 to
		// 3, in the order map layout, map, pager, rooms.
		if (!animation_done) {
			startAnim(map_layout, 0);
			startAnim(map, 1);
			startAnim(pager, 2);
			startAnim(rooms, 3);
			animation_done = true;
		}
		// Gives the map back the zoom and pan that onPause stored.
		if (state != null) {
			map.onRestoreInstanceState(state);
		}
		radar.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// A fresh Bundle on each pause means state always holds the latest map position rather
		// than an older one.
		state = new Bundle();
		map.onSaveInstanceState(state);
		radar.onPause();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Records the page so a rebuild in initInThisSection or a saved instance can return to it.
		p_item_pos = position;
	}

	/**
	 * Looks up every view, sets up the carousel and list, picks the layout mode from the summary
	 * section, queues hints and aims the radar. It runs before any detail exists, so the pager and
	 * grid start with no adapter.
	 */
	private void initScreen(LayoutInflater inflater, View v) {
		map_layout = (FrameLayout) v.findViewById(R.id.map_layout);
		map = (ImageMapView) map_layout.findViewById(R.id.map);
		radar = (RadarView) map_layout.findViewById(R.id.radar);
		in_this_section = v.findViewById(R.id.in_this_section);
		pager = (ViewPager) v.findViewById(R.id.in_this_section_pager);
		// A negative margin of 45% of the screen width makes neighbouring pages overlap the centre
		// one; on a 1080-pixel screen the margin is -486.
		pager.setPageMargin(-(int) (getResources().getDisplayMetrics().widthPixels * 0.45f));
		pager.setPageTransformer(true, new ImagePageTransformer());
		// Two pages are kept alive on each side, so the neighbours, scaled down by
		// ImagePageTransformer, are already laid out.
		pager.setOffscreenPageLimit(2);
		pager.addOnPageChangeListener(this);

		list = (ListView) v.findViewById(R.id.list);
		list.setOnItemClickListener(this);
		// The list starts with no rows; singleSectionResponse fills it with the child sections.
		list.setAdapter(list_adapter = new SectionsListAdapter(inflater, null));

		grid = (GridView) v.findViewById(R.id.grid);

		num_item_value = (AnimatedNumber) v.findViewById(R.id.num_item_value);
		num_item_text = (TextView) v.findViewById(R.id.num_item_text);

		walk_around = (TypefacedTextView) v.findViewById(R.id.walk_around);
		walk_around.setText(replace_items(getString(R.string.discover_walk_around)));
		rooms = (TextView) v.findViewById(R.id.rooms);
		rooms.setOnClickListener(this);

		if (section.isDo_not_display_map()) {
			map_layout.setVisibility(View.GONE);
			showHideMapButton.setVisibility(View.GONE);
		} else {
			map_layout.setVisibility(View.VISIBLE);
			showHideMapButton.setVisibility(View.VISIBLE);
			map.setImageResource(section.getMap_image());
		}

		// Any closed text at all marks the section closed, which hides both the grid and the
		// carousel and shows that text instead of the walk-around prompt.
		section_closed = !TextUtils.isEmpty(section.getSection_closed_text());
		if (section_closed) {
			walk_around.setText(section.getSection_closed_text());
			walk_around.setVisibility(View.VISIBLE);
			in_this_section.setVisibility(View.VISIBLE);
			grid.setVisibility(View.GONE);
			pager.setVisibility(View.GONE);
		} else if (section.isDisplay_3_column_items()) {
			grid.setVisibility(View.VISIBLE);
			pager.setVisibility(View.GONE);
		} else {
			grid.setVisibility(View.GONE);
			pager.setVisibility(View.VISIBLE);
		}
		map.setOnPointTapped(this);

		// Hints are only offered in carousel mode. Positions are fractions of the screen; on
		// 1080x1920 the overview hint points at (972, 134) with its text at (540, 288). Each hint
		// is added only if it was not shown before.
		if(!section.isDisplay_3_column_items()){
			if(show_hint){
				cleanHintEntry();
				DisplayMetrics d = getResources().getDisplayMetrics();
				int w = d.widthPixels;
				int h = d.heightPixels;
				if(!isHintShowed("gallery_overview"))setHintEntry("gallery_overview", (int)(w*0.9f), (int)(h*0.07f), getString(R.string.hint_click_here_for_a_gallery), (int)(w*0.5f), (int)(h*0.15f));
				if(!isHintShowed("gallery_map"))setHintEntry("gallery_map", (int)(w*0.5f), (int)(h*0.35f), getString(R.string.hint_these_numbers_appear), (int)(w*0.5f), (int)(h*0.45f));
				if(!isHintShowed("gallery_items"))setHintEntry("gallery_items", (int)(w*0.5f), (int)(h*0.7f), getString(R.string.hint_find_the_matching_number), (int)(w*0.5f), (int)(h*0.8f));
				showHint();
			}
		}
		
		// A summed latitude and longitude within 0.01 of zero is treated as no coordinates, and
		// the radar is hidden.
		if (Math.abs(section.getLatitude() + section.getLongitude()) > 0.01) {
			try {
				double lat = Double.parseDouble(getString(R.string.museum_lat));
				double lon = Double.parseDouble(getString(R.string.museum_lon));
				float results[] = new float[3];

				// results[2] is the final bearing from the museum point to the section, which
				// turns the radar dial.
				Location.distanceBetween(lat, lon, section.getLatitude(), section.getLongitude(),
						results);
				radar.setDegreesOffset(results[2]);
				radar.getCompassPosition(section.getCompass_position());
			} catch (Exception e) {
				radar.setVisibility(View.GONE);
			}
		} else {
			radar.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies detail's layout flags, which may differ from the summary's. It then rebuilds the map
	 * markers and new adapters and sets the item count text. Nothing happens while detail is null.
	 */
	private void initInThisSection() {
		if (detail != null) {
			if (detail.isDo_not_display_map()) {
				map_layout.setVisibility(View.GONE);
				showHideMapButton.setVisibility(View.GONE);
			} else {
				map_layout.setVisibility(View.VISIBLE);
				showHideMapButton.setVisibility(View.VISIBLE);
				map.setImageResource(detail.getMap_image());
			}
			section_closed = !TextUtils.isEmpty(detail.getSection_closed_text());
			if (section_closed) {
				walk_around.setText(detail.getSection_closed_text());
				walk_around.setVisibility(View.VISIBLE);
				in_this_section.setVisibility(View.VISIBLE);
				grid.setVisibility(View.GONE);
				pager.setVisibility(View.GONE);
			} else if (detail.isDisplay_3_column_items()) {
				grid.setVisibility(View.VISIBLE);
				pager.setVisibility(View.GONE);
			} else {
				grid.setVisibility(View.GONE);
				pager.setVisibility(View.VISIBLE);
			}

			// Markers are cleared first so a repeated response doesn't stack duplicates.
			map.clearPoints();
			if (!section_closed && detail.getItems() != null) {
				for (int i = 0; i < detail.getItems().size(); i++) {
					// Marker labels are 1-based while the id passed to addPoint is the 0-based
					// item index; pointTapped receives that index back. Item 0 is drawn as "1".
					String num = Integer.toString(i + 1);
					ItemEntity item = detail.getItems().get(i);
					if (item.getLocations() != null) {
						for (LocationEntity le : item.getLocations()) {
							// An item can have locations in several sections, and only the ones in
							// this section become markers.
							if (le.getSite_section_id() == this_section) {
								map.addPoint(i, le.getMap_x_dimension(), le.getMap_y_dimension(), num);
							}
						}
					}
				}
			}

			grid.setAdapter(g_adapter = new ImageGridAdapter());
			pager.setAdapter(p_adapter = new ImagePagerAdapter());
			// Fresh adapters reset the pager, so the remembered page is selected again right
			// after.
			pager.setCurrentItem(p_item_pos);

			if (section_closed) {
				num_item_value.setNumber(0);
				num_item_text.setText(WSApp.getParametr("item_plural") + " " + getString(R.string.are_in) + " "
						+ section_text);
			} else {
				int n = detail.getItems() != null ? detail.getItems().size() : 0;
				num_item_value.setNumber(n);
				// Singular wording only for exactly one item; zero and more use the plural
				// parameter.
				if (n  == 1) {
					num_item_text.setText(WSApp.getParametr("item_single") + " " + getString(R.string.is_in) + " "
							+ section_text);
				} else {
					num_item_text.setText(WSApp.getParametr("item_plural") + " " + getString(R.string.are_in) + " "
							+ section_text);
				}
			}
		}
	}

	private void show() {

    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showHideMapButton:
			if (map_layout.getVisibility() == View.VISIBLE) {
				hideMap();
			} else {
				showMap();
			}
			break;
		case R.id.rooms:
			// Switches between the child-section list and the items block: the visible one fades
			// out over 300 ms and the other fades in after a 300 ms delay.
			if (list.getVisibility() == View.VISIBLE) {
				startAlphaAnim(list, 1, 0, 0, 300);
				startAlphaAnim(in_this_section, 0, 1, 300, 300);
				rooms.setText(R.string.rooms);
			} else {
				startAlphaAnim(in_this_section, 1, 0, 0, 300);
				startAlphaAnim(list, 0, 1, 300, 300);
				rooms.setText(R.string.items);
			}
			break;
		case R.id.item_cell:
			if (v.getTag() instanceof ItemEntity) {
				ItemEntity item = (ItemEntity) v.getTag();
				addItemDetailPage(item);
			}
			break;
		case R.id.favorite:
			if (v.getTag() instanceof ItemEntity) {
				ItemEntity item = (ItemEntity) v.getTag();
				// A negative favorite id means not a favorite, so an add is sent with -1;
				// otherwise the stored id is sent so that entry can be removed.
				if (item.getFavorite_id() < 0) {
					(new WSSendFavoriteItem(getActivity(), true, item.getId(), -1, this)).async(getProgress());
				} else {
					(new WSSendFavoriteItem(getActivity(), false, item.getId(), item.getFavorite_id(), this))
							.async(getProgress());
				}
			}
			break;
		}
	}

	private void showMap() {
		map_layout.setVisibility(View.VISIBLE);
		showHideMapButton.setImageResource(R.drawable.arruphidemap);
		// A closed section keeps both grid and carousel hidden whatever the map state.
		if (!section_closed) {
			if (detail != null && detail.isDisplay_3_column_items()) {
				grid.setVisibility(View.VISIBLE);
				pager.setVisibility(View.GONE);
			} else {
				grid.setVisibility(View.GONE);
				pager.setVisibility(View.VISIBLE);
			}
		}
	}

	private void hideMap() {
		map_layout.setVisibility(View.GONE);
		showHideMapButton.setImageResource(R.drawable.arruphidemap2);
		// With the map hidden the grid is always used, whatever the three-column flag, since the
		// grid fits the freed space.
		if (!section_closed) {
			grid.setVisibility(View.VISIBLE);
			pager.setVisibility(View.GONE);
		}
	}

	/**
	 * Zooms to the nearest beacon-measured item when a beacon zoom above 1 is set and MainActivity
	 * supplies distances. Otherwise it falls back to the configured initial zoom point, and only
	 * if that zoom is above 1.
	 */
	private void zoomMap() {
		if (!made_zoom) {
			made_zoom = true;

			if (detail.getBeacon_map_zoom() > 1. && getActivity() != null && getActivity() instanceof MainActivity) {
				Map<Long, Double> distList = ((MainActivity) getActivity()).getItemDistance();
				if (detail.getItems() != null) {
					ItemEntity min = null;
					// Start value for the nearest search; an item needs a distance under 100000 to
					// count. For distances 4.2 and 1.7 the item at 1.7 wins.
					double min_dist = 100000.;
					for (ItemEntity i : detail.getItems()) {
						if (distList.containsKey(i.getId()) && min_dist > distList.get(i.getId())) {
							min = i;
							min_dist = distList.get(i.getId());
						}
					}
					if (min != null) {
						map.zoomToPosition(min.getMap_x_dimension(), min.getMap_y_dimension(),
								detail.getBeacon_map_zoom());
						return;
					}
				}
			}
			if (detail.getInitial_map_zoom() > 1.) {
				map.zoomToPosition(detail.getMap_zoom_x(), detail.getMap_zoom_y(), detail.getInitial_map_zoom());
			}
		}
	}

	private void startAlphaAnim(View v, float from, float to, int offset, int durations) {
		AlphaAnimation a = new AlphaAnimation(from, to);
		a.setDuration(durations);
		a.setStartOffset(offset);
		v.startAnimation(a);
		// Visibility is set at the start of the animation, so a fade-out leaves the view GONE from
		// then on and keeps it from taking clicks.
		v.setVisibility(to <= 0.001 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows of the list are detail's child sections; a tap opens a new instance of this screen
		// for that child.
		if (position >= 0 && position < detail.getChildren().size()) {
			addPage(MapModeFragment.newInstance(detail.getChildren().get(position)));
		}
	}

	@Override
	public void pointTapped(int pos) {
		// pos is the item index given to addPoint in initInThisSection.
		if (pos >= 0 && pos < detail.getItems().size()) {
			ItemEntity item = detail.getItems().get(pos);
			addItemDetailPage(item);
		}
	}

	@Override
	public void favoriteResult(boolean success, final long id, final long favoriteitem_id, String message) {
		if (success && getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int position = -1;
					for (int i = 0; i < detail.getItems().size(); i++) {
						if (detail.getItems().get(i).getId() == id) {
							position = i;
							detail.getItems().get(i).setFavorite_id(favoriteitem_id);
							break;
						}
					}
					if (position >= 0) {
						// The pager updates only its live page, while the grid is invalidated as a
						// whole because its cells are recycled.
						if (p_adapter != null) {
							p_adapter.refresh(position);
						}
						if (g_adapter != null) {
							g_adapter.notifyDataSetInvalidated();
						}
					}
				}

			});
		}
	}

	@Override
	public void singleSectionResponse(SectionDetailEntity entity) {
		detail = entity;

		// Marker filtering in initInThisSection uses detail's id from here on.
		this_section = detail.getId();

		if (getActivity() != null) {
			if (detail.getItems() != null) {
				// Favorite ids are loaded per item before the UI post, so the cells draw the right
				// heart from the start.
				for (ItemEntity i : detail.getItems()) {
					i.setFavorite_id(WSSendFavoriteItem.getFavorite(getActivity(), i.getId()));
				}
			}
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setTitle(detail.getName());
					if (!detail.isDo_not_display_map()) {
						map.setImageResource(detail.getMap_image());
						zoomMap();
					}
					list_adapter.refresh(detail.getChildren());
					initInThisSection();
					// rooms
					boolean childs = detail.getChildren() != null && detail.getChildren().size() > 0;
					rooms.setVisibility(childs ? View.VISIBLE : View.GONE);
				}
			});
		}
	}

	/**
	 * Three-column grid of detail's items with number, image, name, favorite heart and AR icon;
	 * clicks go to the fragment's onClick through the view tags.
	 */
	class ImageGridAdapter extends BaseAdapter {
		private int size = 0;
		private int img_size;

		@Override
		public int getCount() {
			return detail != null && detail.getItems() != null ? detail.getItems().size() : 0;
		}

		@Override
		public Object getItem(int i) {
			return detail.getItems().get(i);
		}

		@Override
		public long getItemId(int i) {
			// The row position serves as the id because items are addressed by index everywhere
			// here.
			return i;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			// The cell size is worked out once from the screen width minus two spacings, split in
			// three; for 1080 pixels and 30 spacing a cell is 340 and the image 306, which is 90%.
			if (size <= 0 && parent != null) {
				DisplayMetrics ds = parent.getResources().getDisplayMetrics();
				size = (ds.widthPixels - (grid.getHorizontalSpacing() * 2)) / 3;
				img_size = size * 9 / 10;
			}
			ItemEntity item = detail.getItems().get(position);

			View v = contentView != null ? contentView : getActivity().getLayoutInflater().inflate(
					R.layout.informed_grid_item_cell, grid, false);
			TextView num = (TextView) v.findViewById(R.id.num);
			ResOvalImageView image_item = (ResOvalImageView) v.findViewById(R.id.image_item);
			TypefacedAutofitTextView name = (TypefacedAutofitTextView) v.findViewById(R.id.name);
			ImageButton favorite = (ImageButton) v.findViewById(R.id.favorite);
			ImageView ar_icon = (ImageView) v.findViewById(R.id.ar_icon);

			// Only a freshly inflated cell gets the sizes, since a recycled view keeps the layout
			// params set earlier.
			if (contentView != v) {
				RelativeLayout image = (RelativeLayout) v.findViewById(R.id.item_cell);
				image.getLayoutParams().width = img_size;
				image.getLayoutParams().height = img_size;
				image_item.getLayoutParams().width = img_size;
				image_item.getLayoutParams().height = img_size;
				name.getLayoutParams().width = size;
				name.getLayoutParams().height = size / 2;
			}

			num.setText(Integer.toString(position + 1));
			name.setText(item.getName());
			name.autofit();
			if (item.getImage() != null) {
				image_item.setImageResource(item.getImage().getSquare());
			}
			favorite.setImageResource(detail.getItems().get(position).getFavorite_id() < 0 ? R.drawable.big_heart
					: R.drawable.big_heartfull);
			ar_icon.setVisibility(item.isHas_ar_sdks() ? View.VISIBLE : View.GONE);

			// Tagging the item on the heart and the cell lets onClick know which item was hit.
			favorite.setTag(item);
			favorite.setOnClickListener(MapModeFragment.this);

			v.findViewById(R.id.item_cell).setOnClickListener(MapModeFragment.this);
			v.findViewById(R.id.item_cell).setTag(item);

			return v;
		}
	}

	/**
	 * Scales each page by 1.2 minus its distance from centre, held within 0.4 to 1.0. At offset 0
	 * the result is 1.0, at 0.5 it is 0.7, and at 1 the raw 0.2 is raised to 0.4.
	 */
	private class ImagePageTransformer implements ViewPager.PageTransformer {

		@Override
		public void transformPage(View page, float position) {
			float scaleFactor = 1.2f - Math.abs(position);

			if (scaleFactor > 1.0f) {
				scaleFactor = 1.0f;
			} else if (scaleFactor < 0.4f) {
				scaleFactor = 0.4f;
			}

			page.setScaleX(scaleFactor);
			page.setScaleY(scaleFactor);
		}
	}

	/**
	 * One page per item, with the live page views kept by position so refresh can redraw a single
	 * heart without rebuilding the pager.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		Map<Integer, View> pages = new HashMap<Integer, View>();
		int size = (int) (160 * getResources().getDisplayMetrics().density);

		public ImagePagerAdapter() {
		}

		@Override
		public int getCount() {
			return detail != null && detail.getItems() != null ? detail.getItems().size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup pager, int position) {
			// Pages are built from detail's current items, so the adapter is only set once detail
			// exists.
			ItemEntity item = detail.getItems().get(position);

			View v = getActivity().getLayoutInflater().inflate(R.layout.informed_item_cell, pager, false);
			TextView num = (TextView) v.findViewById(R.id.num);
			ResOvalImageView image_item = (ResOvalImageView) v.findViewById(R.id.image_item);
			TextView name = (TextView) v.findViewById(R.id.name);
			ImageButton favorite = (ImageButton) v.findViewById(R.id.favorite);
			ImageView ar_icon = (ImageView) v.findViewById(R.id.ar_icon);

			num.setText(Integer.toString(position + 1));

			name.setText(item.getName());
			if (item.getImage() != null) {
				image_item.setImageResource(item.getImage().getSquare());
			}
			favorite.setTag(item);
			favorite.setOnClickListener(MapModeFragment.this);
			favorite.setImageResource(detail.getItems().get(position).getFavorite_id() < 0 ? R.drawable.big_heart
					: R.drawable.big_heartfull);
			ar_icon.setVisibility(item.isHas_ar_sdks() ? View.VISIBLE : View.GONE);

			v.findViewById(R.id.item_cell).setOnClickListener(MapModeFragment.this);
			v.findViewById(R.id.item_cell).setTag(item);

			pager.addView(v);
			// A page is tracked while it is attached; destroyItem drops it, and refresh skips
			// positions that aren't live.
			pages.put(Integer.valueOf(position), v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			container.removeView((View) view);
			pages.remove(Integer.valueOf(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity is enough.
			return view == object;
		}

		/**
		 * Redraws the heart of one live page from the item's current favorite id; a page that
		 * isn't live is left alone and gets the right heart when it is built.
		 */
		public void refresh(int position) {
			if (pages.containsKey(Integer.valueOf(position))) {
				View v = pages.get(Integer.valueOf(position));
				long favorite_id = detail.getItems().get(position).getFavorite_id();

				ImageButton favorite = (ImageButton) v.findViewById(R.id.favorite);
				favorite.setImageResource(favorite_id < 0 ? R.drawable.big_heart : R.drawable.big_heartfull);

				v.postInvalidate();
			}
		}
	}


}
