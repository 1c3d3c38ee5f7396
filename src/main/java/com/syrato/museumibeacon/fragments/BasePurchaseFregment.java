/*
 * Base fragment that overlays an in-app purchase screen on fragment_content and hides it when a
 * PRODUCT_BOUGHT broadcast arrives. showPurchaseDialog shows the overlay only when in-app purchase
 * is enabled, the product is in-app and the app is not the full version. It inflates the overlay
 * on first use and wires the buy button to MainActivity. The receiver is registered in onResume
 * and unregistered in onPause, so those two must stay paired. A repeating timer is started on
 * resume while the overlay is marked visible, and cancelled on pause or purchase; it posts a pager
 * step to the UI thread.
 */
package com.syrato.museumibeacon.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrato.museumibeacon.MainActivity;
import com.syrato.museumibeacon.MuseumApp;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.widgets.NonSwipeableViewPager;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.widgets.TypefacedButton;
import com.syrato.museumibeacon.widgets.TypefacedTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BasePurchaseFregment extends BaseFragment {

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Only the purchase action is handled: the overlay is hidden and the timer stopped.
			if (intent.getAction().contentEquals("com.syrato.museumibeacon.PRODUCT_BOUGHT")) {
				hidePurchedScreen();
				stopTimer();
			}
		}
	};

	private ItemPagerAdapter adapter;
	private NonSwipeableViewPager pager;
	private boolean purchaseDialogVisibled;
	Timer t;
	private int tick = 0;

	@Override
	public void onPause() {
		stopTimer();

		getActivity().unregisterReceiver(mReceiver);

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// purchaseDialogVisibled survives a pause, so the timer cancelled in onPause is restarted
		// only if the overlay was showing.
		if (purchaseDialogVisibled) {
			startTimer();
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.syrato.museumibeacon.PRODUCT_BOUGHT");
		getActivity().registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public void onDestroyView() {

		// hidePurchedScreen catches exceptions, so this call does no harm when getView() is
		// already null.
		hidePurchedScreen();

		super.onDestroyView();
	}

	protected boolean showPurchaseDialog(boolean show) {

		Log.e("BillingFragment",
				"showPurchaseDialog " + show + "  in_app_purchase : " + MuseumApp.isInAppPurchase()
						+ "  in_app_product : " + MuseumApp.isInAppProduct() + "  product_bought : "
						+ MuseumApp.isProductBought());

		// Returns true only when the overlay ends up shown. With show false, it returns false
		// without hiding an overlay that is already visible.
		if (show && MuseumApp.isInAppPurchase() && MuseumApp.isInAppProduct()

				&& getView() != null) {

			View v = getView().findViewById(R.id.inapp_purchase);

			// show is already true here, so this only tests the full version. A full-version app
			// hides any visible overlay and returns false.
			if (show && !MuseumApp.isFullVersion()) {
				if (v == null) {
					v = initPurchedScreen();
				}

				if (v != null) {
					v.setVisibility(View.VISIBLE);
				}

				purchaseDialogVisibled = true;

				v.findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (getActivity() != null
								&& getActivity() instanceof MainActivity) {
							((MainActivity) getActivity()).purchasingAnItem();
						}
					}
				});

				return true;
			} else {
				if (v != null) {
					if (v.getVisibility() == View.VISIBLE) {
						v.setVisibility(View.GONE);
					}
				}

				purchaseDialogVisibled = false;

				return false;
			}
		}

		return false;
	}

	protected void hidePurchedScreen() {
		try {
			View v = getView().findViewById(R.id.inapp_purchase);
			if (v != null) {
				v.setVisibility(View.GONE);
			}

			purchaseDialogVisibled = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View initPurchedScreen() {
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// With attachToRoot true, inflate returns fragment_content itself, which now holds the
		// inapp_purchase view, so the buy button and later lookups by id are found through it.
		View v = inflater.inflate(R.layout.inapp_purchase_screen, fragment_content, true);

		TypefacedButton btn = (TypefacedButton) v.findViewById(R.id.buy);

		// The button reads "buy now for" plus the price when a non-empty price is known, and plain
		// buy_now otherwise.
		btn.setText(MuseumApp.getInAppProductPrice() != null
				&& MuseumApp.getInAppProductPrice().length() > 0 ? getString(R.string.buy_now_for) + " "
				+ MuseumApp.getInAppProductPrice()
				: getString(R.string.buy_now));

		return v;
	}

	private void startTimer() {
		if (t != null) {
			t.cancel();
		}

		t = new Timer();
		// The task first runs after 4000 ms and then every 4000 ms. Any earlier timer was
		// cancelled above, so only one runs.
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs off the UI thread, so the pager change is posted to the UI
				// thread. The timer cancels itself once the fragment is detached.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (pager != null && adapter != null) {
								int pos = pager.getCurrentItem();
								pos++;
								// The position wraps after the last page: with 5 pages, position 4
								// goes back to 0.
								if (pos >= adapter.getCount()) {
									pos = 0;
								}
								pager.setCurrentItem(pos, true);
							}
						}
					});
				} else {
					stopTimer();
				}
			}
		}, 4000, 4000);
	}

	private void stopTimer() {
		if (t != null) {
			t.cancel();
		}
		t = null;
	}

	/**
	 * Provides five fixed pages, each an outlined oval image with a caption. Positions 1 to 4 map
	 * to description, photos, similar and video, and position 0 falls to the audio-tour default.
	 */
	private class ItemPagerAdapter extends PagerAdapter {

		Map<Integer, View> pages = new HashMap<>();

		LayoutInflater inflater;
		int strokeColor;
		int strokeWidth;

		public ItemPagerAdapter(LayoutInflater inflater) {
			super();
			this.inflater = inflater;

			strokeColor = inflater.getContext().getResources().getColor(R.color.inapp_purchase_line);
			// The stroke is 2 dp converted to pixels; at density 3.0 that gives 6 px.
			strokeWidth = (int) (2 * inflater.getContext().getResources().getDisplayMetrics().density);
		}

		@Override
		public int getCount() {
			return 5;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = inflater.inflate(R.layout.inapp_purchase_cell, container, false);

			TypefacedTextView name = (TypefacedTextView) v.findViewById(R.id.name);

			ResOvalImageView image = (ResOvalImageView) v.findViewById(R.id.image);
			image.drawStroke(strokeColor, strokeWidth);

			switch (position) {
				case 1:
					name.setText(R.string.inapp_purchase_description);
					image.setImageResource(R.drawable.description);
					break;

				case 2:
					name.setText(R.string.inapp_purchase_photos);
					image.setImageResource(R.drawable.photos);
					break;

				case 3:
					name.setText(R.string.inapp_purchase_similar);
					image.setImageResource(R.drawable.similar);
					break;

				case 4:
					name.setText(R.string.inapp_purchase_video);
					image.setImageResource(R.drawable.videos);
					break;

				default:
					name.setText(R.string.inapp_purchase_audio);
					image.setImageResource(R.drawable.audiotour);
					break;
			}

			container.addView(v);

			// pages keeps the live view for each position, and destroyItem removes the entry.
			pages.put(position, v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			container.removeView((View) view);
			pages.remove(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
