/*
 * Shared base for the home screens: it wires taps, museum presence and the update prompt into one
 * flow. In onCreate it builds a receiver for the museum-entered and museum-exited broadcasts. That
 * receiver is registered in onResume and unregistered in onPause, and both it and onResume report
 * presence through the abstract changeInOut. Taps pass through onClick, which drops repeats inside
 * 200 ms, then onClickItem, which maps each view id to a page or web view and logs most of them. A
 * once-per-process check offers a store link when the server reports a newer app version.
 */
package com.syrato.museumibeacon.fragments;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.syrato.museumibeacon.MainActivity;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.fragments.events.EventsFragmentNew;
import com.syrato.museumibeacon.fragments.events.TodaysFragment;
import com.syrato.museumibeacon.fragments.explore.ExploreFragment;
import com.syrato.museumibeacon.fragments.infos.AnnouncementsFragment;
import com.syrato.museumibeacon.fragments.infos.AugmentedRealityFragment;
import com.syrato.museumibeacon.fragments.infos.CatalogFragment;
import com.syrato.museumibeacon.fragments.infos.DineGiftsFragment;
import com.syrato.museumibeacon.fragments.infos.InfoFragment;
import com.syrato.museumibeacon.fragments.infos.OnViewFragment;
import com.syrato.museumibeacon.fragments.infos.StaffPickFragment;
import com.syrato.museumibeacon.fragments.infos.favorities.MyFavoritiesFragment;
import com.syrato.museumibeacon.fragments.tours.ToursFragment;
import com.syrato.museumibeacon.menu.MenuHelper;
import com.syrato.museumibeacon.menu.elements.ContextMenuDialogFragment;
import com.syrato.museumibeacon.menu.elements.MenuParams;
import com.syrato.museumibeacon.utils.AppUtils;
import com.syrato.museumibeacon.utils.EventLog;
import com.syrato.museumibeacon.utils.EventLog.HomeSubtype;
import com.syrato.museumibeacon.ws.WSApp;

public abstract class HomeBaseFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Static, so the version check runs once per process across every home fragment instance, not
	 * once per screen.
	 */
	private static boolean checkVersion = true;
	public final static int FRAGMENT_TAG=1;
	private DialogFragment mMenuDialogFragment;

	private BroadcastReceiver mReceiver;
	 
	
	public HomeBaseFragment() {
		super();
		mFragmentTag = FRAGMENT_TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is only created here; it listens only between onResume and onPause, so
		// presence changes that arrive while paused are caught up in onResume.
		mReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().contentEquals("com.syrato.museumibeacon.MUSEUM_ENTERED"))
					changeInOut(true);
				else if (intent.getAction().contentEquals("com.syrato.museumibeacon.MUSEUM_EXITED"))
					changeInOut(false);				
			}
		};
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (checkVersion )
		{
			// Cleared before the check, so a failed or not-newer comparison is also never retried
			// in this process.
			checkVersion = false;

			// The default "0" covers a missing server parameter.
			String version = WSApp.getParametr("android_version","0");
			// The prompt appears only when the server version is strictly newer, part by part; an
			// equal version shows nothing.
			if (AppUtils.isNewerVersion(version, "2.1.5"))
			{
				AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(getActivity());
				dlgAlert.setMessage(R.string.there_is_a_new_version);
				dlgAlert.setTitle(R.string.update_available);
				dlgAlert.setPositiveButton(R.string.update, new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						// Builds a store details link from this app's own package name, so the
						// same code works for any build.
						i.setData(Uri.parse("https://play.google.com/store/apps/details?id="+getActivity().getPackageName()));
						startActivity(i);					
					}
				});
				dlgAlert.setCancelable(true);
				dlgAlert.create().show();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Syncs the layout with the current presence first, because broadcasts sent while paused
		// were not received.
		if (getActivity() != null && getActivity() instanceof MainActivity)
			changeInOut(((MainActivity)getActivity()).isOnMuseum());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.syrato.museumibeacon.MUSEUM_ENTERED");
        intentFilter.addAction("com.syrato.museumibeacon.MUSEUM_EXITED");
        getActivity().registerReceiver(mReceiver,intentFilter);
	}	
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; unregistering a receiver that was never
		// registered throws, so the two must stay in step.
		getActivity().unregisterReceiver(mReceiver);		
	}
	
	protected abstract void changeInOut(boolean in_out);
	
	/**
	 * Time of the last accepted tap; it is only updated when a tap passes the guard.
	 */
	private long last_tap =0;
	@Override
	public void onClick(View v) {
		// Debounce, for example: taps at 1000 ms and 1150 ms are 150 ms apart, so the second is
		// dropped; a tap at 1200 ms would pass.
		if (System .currentTimeMillis()-last_tap>=200)
		{
			last_tap = System .currentTimeMillis();
			onClickItem(v.getId());
		}
	}
	
	/**
	 * Each home id opens its page or URL, and all but the menu and video entries log a home event;
	 * ids not listed do nothing.
	 */
	protected void onClickItem(int id)
	{
		switch (id)
		{
		case R.id.menu_announce:
			addPage(AnnouncementsFragment.newInstance());
			EventLog.sendHomeType(getActivity(), HomeSubtype.HomeNews);
			break;
		case R.id.menu_catalog:
			addPage(new CatalogFragment());
			EventLog.sendHomeType(getActivity(), HomeSubtype.HomeCatalog);
			break;
		case R.id.menu_dine_gifts:
			addPage(new DineGiftsFragment());
			EventLog.sendHomeType(getActivity(), HomeSubtype.HomeDineGift);
			break;
		case R.id.menu_events:
			eventsPage(EventsFragmentNew.class);
			EventLog.sendHomeType(getActivity(), HomeSubtype.HomeCalendar);
			break;
		case R.id.menu_exchibits:
			addPage(new OnViewFragment());
			EventLog.sendHomeType(getActivity(), HomeSubtype.HomeExhibits);
			break;
		case R.id.menu_explore:
			addPage(new ExploreFragment());
			EventLog.sendHomeType(getActivity(), HomeSubtype.HomeExplore);
			break;
		case R.id.menu_gallery:
			addPage(new MyFavoritiesFragment());
			EventLog.sendHomeType(getActivity(), HomeSubtype.HomeFavorites);
			break;
		case R.id.menu_info:
			addPage(new InfoFragment());
			EventLog.sendHomeType(getActivity(), HomeSubtype.HomeInfo);
			break;
		case R.id.menu_staff_pick:
			addPage(new StaffPickFragment());
			EventLog.sendHomeType(getActivity(), HomeSubtype.HomeStaffPick);
			break;
		case R.id.menu_ticket:
			showWebView(WSApp.getParametr("buy_tickets_url"));
			EventLog.sendHomeType(getActivity(), HomeSubtype.HomeTickets);
			break;
		case R.id.menu_todays:
			eventsPage(TodaysFragment.class);
			EventLog.sendHomeType(getActivity(), HomeSubtype.HomeTodays);
			break;
		case R.id.menu_tours:
			addPage(new ToursFragment());
			EventLog.sendHomeType(getActivity(), HomeSubtype.HomeTours);
			break;
		case R.id.menu:
			showMenu();
			break;
		case R.id.menu_video:
			addPage(VideoListFragment.newInstance());
			break;
		case R.id.menu_augmented_reality:
			addPage(AugmentedRealityFragment.newInstance());
			EventLog.sendHomeType(getActivity(), HomeSubtype.HomeAR);
			break;

		}
	}
	
	/**
	 * A non-empty calendar_url replaces the native events screen with a web view. Otherwise the
	 * given class is built by reflection, so it needs a public no-argument constructor. A failure
	 * is only printed, and no page is added.
	 */
	protected void eventsPage(Class c)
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



	protected void showMenu() {
		// Builds the menu only when an activity is attached and no fragment with the menu tag is in
		// the fragment manager the menu is shown in.
		if (getActivity() != null && getFragmentManager().findFragmentByTag(ContextMenuDialogFragment.TAG) == null ) {
			MenuParams menuParams = new MenuParams();
			// The dimension resource is in pixels and is cast down to an int for the menu's bar
			// size.
			menuParams.setActionBarSize((int) getResources().getDimension(R.dimen.menu_item_size));
			menuParams.setMenuObjects(MenuHelper.getMenuObjects(getActivity()));
			// The menu can't be dismissed by tapping outside it.
			menuParams.setClosableOutside(false);
			mMenuDialogFragment = ContextMenuDialogFragment.newInstance(menuParams);
			mMenuDialogFragment.show(getFragmentManager(), ContextMenuDialogFragment.TAG);
		}
	}	
}
