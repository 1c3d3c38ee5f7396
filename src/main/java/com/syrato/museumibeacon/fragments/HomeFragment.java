/*
 * Concrete home screen that switches between two layouts on museum presence. Inside the museum,
 * changeInOut fills the scroll area with one large explore panel. Outside, it fills it with six
 * buttons laid out two per row. onViewCreated starts the item and video requests. Their responses
 * set flags and recompute the bottom buttons, which onResume also recomputes. A special-events
 * dialog appears once per process when its server parameter holds more than three characters.
 */
package com.syrato.museumibeacon.fragments;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrato.museumibeacon.MainActivity;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.dialogs.TodaysSpecialEventsDialog;
import com.syrato.museumibeacon.entities.AppVideoEntity;
import com.syrato.museumibeacon.entities.ItemInfoEntity;
import com.syrato.museumibeacon.entities.PanoramaPhotoEntity;
import com.syrato.museumibeacon.utils.SettingsManager;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.ws.WSApp;
import com.syrato.museumibeacon.ws.WSAppVideo;
import com.syrato.museumibeacon.ws.WSItemShort;
import com.syrato.museumibeacon.ws.WSPanoramaPhotos;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends HomeBaseFragment implements View.OnClickListener, WSAppVideo.WSAppVideoResponse, WSPanoramaPhotos.WSPanoramaPhotosResponse, WSItemShort.WSItemShortListResponse {

	public HomeFragment() {
		super();
	}
	
	private LinearLayout scroll_content;
	private ImageView home_logo;
	private int icon_size;
	private int margin;
	/**
	 * Cell width and height for the outside-menu grid, computed in createContentView.
	 */
	private int w;
	private int h;
	private View menu_at_muzeum;
	private View menu_not_at_muzeum;
	private View menu_announce;
    private View menu_video;
	private View menu_augmented_reality;
	private long last_tap = 0;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set before delegating, so the flag is in place when the base class builds the view.
		showHeader = false;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
     	View v = inflater.inflate(R.layout.home_content, container, false);
		v.findViewById(R.id.menu).setOnClickListener(this);
		scroll_content = (LinearLayout)v.findViewById(R.id.scroll_content);
		home_logo = (ImageView)v.findViewById(R.id.home_logo);
		menu_at_muzeum = v.findViewById(R.id.menu_at_muzeum);
		menu_not_at_muzeum = v.findViewById(R.id.menu_not_at_muzeum);
		menu_announce = v.findViewById(R.id.menu_announce);
		menu_augmented_reality = v.findViewById(R.id.menu_augmented_reality);
        menu_video = v.findViewById(R.id.menu_video);
		menu_at_muzeum.setOnClickListener(this);
		menu_not_at_muzeum.setOnClickListener(this);
        menu_video.setOnClickListener(this);
		menu_announce.setOnClickListener(this);
		menu_augmented_reality.setOnClickListener(this);

		DisplayMetrics ds = inflater.getContext().getResources().getDisplayMetrics();
		// Example: a 1080 px wide screen at density 3 gives cells 540 px wide and 330 px high (110
		// dp), so two cells fill one row.
		w = ds.widthPixels/2;
		h = (int) (110f * ds.density);
		icon_size = (int) (100f * ds.density);
		margin = (int) getResources().getDimension(R.dimen.home_button_margin);
		return v;
	}

    /**
     * Static, so the dialog is offered once per process even if the home screen is recreated.
     */
    private static boolean showSpecialEventsDialog = true;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		new WSItemShort(getActivity(), true, this).async(getProgress());
        new WSAppVideo(getActivity(), 1, this).async(getProgress());
        // Flipped off before the length test, so a short or missing value also ends further
        // attempts.
        if( showSpecialEventsDialog )
        {
            showSpecialEventsDialog = false;
            String todays_special_events = WSApp.getParametr("todays_special_events");
            if( todays_special_events!=null && todays_special_events.length()>3 )
                new TodaysSpecialEventsDialog(getActivity(), todays_special_events).show();
        }
		bottomButtons();
	}

	@Override
	public void onResume() {
		super.onResume();
		bottomButtons();
	}

	@Override
	protected void changeInOut(boolean in_out) {
		if (in_out)
			initBigExplore();
		else
			initMenu();
		
		menu_at_muzeum.setVisibility(in_out?View.VISIBLE:View.GONE);
		menu_not_at_muzeum.setVisibility(in_out?View.GONE:View.VISIBLE);
	}

    private boolean video_list = false;
    private boolean ar_list = false;

	private void bottomButtons()
	{
		// The visibility work is posted to the UI thread whatever thread the caller is on, and
		// skipped when no activity is attached.
		if (getActivity() != null)
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
                    // Counts how many of the augmented-reality and video buttons are shown.
                    int count = 0;
                    // The augmented-reality button needs a non-empty list, no server hide flag,
                    // and arAvailable() all at once.
                    boolean show_ar = ar_list && !WSApp.getBooleanParametr("hide_augmented_reality") && arAvailable();
					if (show_ar )
						menu_augmented_reality.setVisibility(View.VISIBLE);
					else
						menu_augmented_reality.setVisibility(View.GONE);
                    if( show_ar )
                        ++count;
                    // The video button is driven by the stored setting, which defaults to 0
                    // (hidden).
                    int show_video_on_menu = SettingsManager.getIntParametr("show_video_on_menu", 0);
                    if( show_video_on_menu > 0 )
                    {
                        menu_video.setVisibility(View.VISIBLE);
                        ++count;
                    }
                    else
                        menu_video.setVisibility(View.GONE);
					if( count < 2) {
                        // The switch value is fixed, so the "bnc" case always runs, and
                        // announcements stays hidden in both branches of the count test.
                        switch ("bnc") {
                            case "bnc":
                                menu_announce.setVisibility(View.GONE);
                                break;
                            case "polarplay":
                                menu_announce.setVisibility(View.VISIBLE);
                                break;
                            default:
                                if (((MainActivity) getActivity()).isOnMuseum())
                                    menu_announce.setVisibility(View.GONE);
                                else
                                    menu_announce.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                    else
                        menu_announce.setVisibility(View.GONE);
				}
			});
	}
	
	/**
	 * Replaces whatever is in the scroll area, so repeated presence changes don't stack panels.
	 */
	private void initBigExplore() {

		bottomButtons();
		scroll_content.removeAllViews();
		View v = getActivity().getLayoutInflater().inflate(R.layout.home_big_explore, scroll_content, false);
		v.findViewById(R.id.menu_explore).setOnClickListener(this);
		v.findViewById(R.id.menu_gallery).setOnClickListener(this);
		v.findViewById(R.id.menu_staff_pick).setOnClickListener(this); 
		String sp = WSApp.getParametr("staff_pick_name","");
		// A non-empty staff_pick_name from the server overrides the layout's label.
		if( sp!=null && sp.length()>0 )
			((TypefacedTextView) v.findViewById(R.id.menu_staff_pick_text)).setText(sp);
		// Height 0 with weight 1 makes the panel take all the vertical space left in the scroll
		// area.
		scroll_content.addView(v,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // These local w and h hide the grid-cell fields and hold the full screen size in pixels.
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
        // The hint shows at most once per key, and only while the fragment is on screen. This
        // avoids drawing it during a presence broadcast that arrives while the fragment is
        // leaving.
        if (isResumed() && isVisible() && !isRemoving() && !isDetached() && !isHintShowed("home_exp"))
        {   
        	cleanHintEntry();
    		// On a 1080x1920 screen the hint is anchored at (669, 864) with a 648x576 area: 62%
    		// and 45% of the screen, then 6/10 and 3/10 of it.
    		setHintEntry("home_exp", (int)(w*0.62f), (int)(h*0.45f),getString(R.string.hint_click_start_exploring_to_begin), w*6/10, h*3/10);        	        	
    		showHint();
        }			
	}
	
	private void initMenu() {
		
		bottomButtons();
		
		MenuItem menu[] = new MenuItem[6];
		
		TypedArray ar = getResources().obtainTypedArray(R.array.menu_outside);
		int len = ar.length();
		// The resource list is used only if it holds exactly six entries; any other length falls
		// back to the fixed six below.
		if( len==6 )
		{
			// An entry that isn't a resource reads as 0, which falls to the default case of
			// getMenuOptions.
			for (int i = 0; i < len; i++)
				menu[i] = getMenuOptions(ar.getResourceId(i, 0));
		}
		else
		{
			menu[0] = getMenuOptions(R.id.menu_exchibits);
			menu[1] = getMenuOptions(R.id.menu_events);
			menu[2] = getMenuOptions(R.id.menu_catalog);
			menu[3] = getMenuOptions(R.id.menu_tours);
			menu[4] = getMenuOptions(R.id.menu_gallery);
			menu[5] = getMenuOptions(R.id.menu_info);
		}
		// Released once read, since a TypedArray must be recycled after use.
		ar.recycle();
		
		
		scroll_content.removeAllViews();
		createMenu(menu);
	}
	
	class MenuItem
	{
		public MenuItem(int id, int image, String name)
		{
			this.id=id;
			this.name=name;
			this.image=image;
		}
		int id;
		int image;
		String name;	
	};

	/**
	 * Maps a view id to an icon and label, keeping the id so a tap routes through onClickItem.
	 * Tours and info names come from server parameters, with string resources as the fallback.
	 */
	private MenuItem getMenuOptions(int id)
	{
		switch (id) {
		case R.id.menu_ticket:
			return new MenuItem(R.id.menu_ticket, R.drawable.menu_tickets, getString(R.string.buy_tickets));

		case R.id.menu_events:
			return new MenuItem(R.id.menu_events, R.drawable.menu_events, getString(R.string.events));

		case R.id.menu_catalog:
			return new MenuItem(R.id.menu_catalog, R.drawable.menu_cata, getString(R.string.collection));

		case R.id.menu_tours:
			return new MenuItem(R.id.menu_tours, R.drawable.menu_travel,WSApp.getParametr("tours_name", getString(R.string.tours)));

		case R.id.menu_gallery:
			return new MenuItem(R.id.menu_gallery, R.drawable.menu_gall, getString(R.string.my_favorites));

		case R.id.menu_info:
			return new MenuItem(R.id.menu_info, R.drawable.menu_info, WSApp.getParametr("info_name", getString(R.string.info)));

		case R.id.menu_exchibits:
		default:
			// When exhibit_exist is 0 (it defaults to 1), the slot becomes Explore with the
			// explore id, so its tap opens the explore page instead.
			if( SettingsManager.getIntParametr("exhibit_exist", 1)>0 )
				return new MenuItem(R.id.menu_exchibits, R.drawable.menu_exh, getString(R.string.on_view));
			else
				return new MenuItem(R.id.menu_explore, R.drawable.menu_explore, getString(R.string.explore));
		}

	}

	
	private void createMenu(MenuItem menu_tab[])
	{
		if( menu_tab != null )
		{
			LinearLayout lr;
			// Items go in pairs, one horizontal row per pair; six items give three rows.
			for (int i=0; i<menu_tab.length;i+=2)
			{
				lr = new LinearLayout(getActivity());
				lr.setOrientation(LinearLayout.HORIZONTAL);
				lr.setGravity(Gravity.CENTER);
				View v1 = getMenuItem(menu_tab[i],lr);
				// An odd last item gets an empty placeholder beside it, so it keeps half the width
				// instead of stretching.
				View v2 = (i+1<menu_tab.length)?getMenuItem(menu_tab[i+1],lr):new View(getActivity());
				lr.addView(v1,w,h);
				lr.addView(v2,w,h);
				// Height 0 with weight 1 on each row splits the scroll area's height equally among
				// the rows.
				scroll_content.addView(lr,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			}
		}
	}
	
	private View getMenuItem(MenuItem item, LinearLayout parent)
	{
		View v = getActivity().getLayoutInflater().inflate(R.layout.home_small_button, parent, false);
		((ImageView)v.findViewById(R.id.image)).setImageResource(item.image);
		((TextView)v.findViewById(R.id.text)).setText(item.name);
		// The button takes the item's id, so onClick passes it straight to onClickItem.
		v.setId(item.id);
		v.setOnClickListener(this);
		return v;
	}
	
	@Override
	public void eventsPage(Class c)
	{
		String url = WSApp.getParametr("calendar_url");
		if (url.length() > 0 )
			showWebView(url);
		else
			try {
				addPage((BaseFragment) c.newInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

    @Override
    public void appVideoResponse(List<AppVideoEntity> r) {
        // Records whether any video came back, then recomputes the bottom buttons.
        video_list = r.size()>0;
        bottomButtons();
    }

    @Override
    public void panoramaPhotosResponse(ArrayList<PanoramaPhotoEntity> entities) {
        // At least one panorama photo counts as augmented-reality content for the bottom buttons.
        ar_list = entities.size()>0;
        bottomButtons();
    }

    @Override
    public void itemListResponse(List<ItemInfoEntity> entity) {
        ar_list = entity.size()>0;
        bottomButtons();
    }
}
