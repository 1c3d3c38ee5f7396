/*
 * Base fragment that builds a banner ad view, keeps it hidden until an ad actually loads, and
 * passes the fragment's resume and pause on to it. A subclass must assign add_content before
 * calling addBanner(), because the view is added there. onResume and onPause act only once
 * addBanner() has created mAdView.
 */
package com.syrato.museumibeacon.fragments;

import android.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.syrato.museumibeacon.utils.AppLog;
import com.garrotor.advert.AdError;
import com.garrotor.advert.AdListener;
import com.garrotor.advert.AdRequest;
import com.garrotor.advert.AdResponse;
import com.garrotor.advert.AdSize;
import com.garrotor.advert.AdView;
import com.garrotor.advert.Category;

/*
To show an ad, a subclass sets add_content to a LinearLayout and calls addBanner().
 */

public abstract class AdFragment extends Fragment {

	protected AdView mAdView = null;

	protected LinearLayout add_content;

	protected void addBanner(){
		mAdView = new AdView(getActivity());

		mAdView.setAdKeyword("sdmuseumart");

		mAdView.setAdSize(AdSize.BANNER);
		// The banner starts hidden so an empty ad takes no space. Only onAdLoaded makes it
		// visible, and the error and no-ad callbacks hide it again.
		mAdView.setVisibility(View.GONE);

		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded(AdResponse adResponse) {

				AppLog.d("AdFragment", "AdView loaded");

				mAdView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdError(AdError adError) {
				AppLog.e("AdFragment", "AdView error:" + adError);

				mAdView.setVisibility(View.GONE);
			}

			@Override
			public void onNoAdReturned(AdResponse adResponse) {
				AppLog.d("AdFragment", "AdView no ad");

				mAdView.setVisibility(View.GONE);
			}

			@Override
			public void onAdPageFinished() {
				AppLog.d("AdFragment", "AdView page finished loading");
			}
		});

		add_content.addView(mAdView);

		AdRequest adRequest = new AdRequest();
		adRequest.setCategory(Category.NEWS_AND_INFORMATION);
		mAdView.requestAd(adRequest);
	}

	@Override
	public void onResume() {
		super.onResume();
		// mAdView stays null until addBanner() runs, so subclasses that never show a banner skip
		// this.
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mAdView != null) {
			mAdView.pause();
		}
	}
}
