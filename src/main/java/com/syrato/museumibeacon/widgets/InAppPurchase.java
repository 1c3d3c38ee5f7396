/*
 * Shows a five-page carousel that moves on by itself every two seconds while visible. init
 * inflates the layout, finds the pager and attaches an adapter that builds each page's title and
 * image from its position. A Timer ticks on its own thread and posts each page change through the
 * handler, so the pager is changed on the thread that built the view. Attaching, detaching and
 * setVisibility start or stop the timer.
 */
package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syrato.museumibeacon.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class InAppPurchase extends FrameLayout {

	private NonSwipeableViewPager pager;
	private ItemPagerAdapter adapter;
	Timer timer;
	
	/**
	 * Counts ticks for the log only.
	 */
	private int tick = 0;
	
	private Handler handler = new Handler();
	
	public InAppPurchase(Context context) {
		super(context);
		init();
	}

	public InAppPurchase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public static View addToContent(Context c, FrameLayout parent)
	{
		InAppPurchase v = new InAppPurchase(c);
		parent.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return v;
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pager = (NonSwipeableViewPager) inflater.inflate(R.layout.inapp_purchase_screen, this, true).findViewById(R.id.pager);
		pager.setAdapter(adapter = new ItemPagerAdapter(inflater));
		if (getVisibility()==View.VISIBLE)
		{
			startTimer();
		}
	}

	private void startTimer()
	{
		// Cancelling the previous timer means repeated starts leave at most one timer running.
		if (timer!=null)
		{
			timer.cancel();
		}
		timer = new Timer();
		// The first tick comes after 2000 ms, then one every 2000 ms.
		timer.schedule(new TimerTask() 
		{
			@Override
			public void run() {
				
				Log.i("TimerTask", ""+(++tick));
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (pager!=null && adapter!=null)
						{
							int pos = pager.getCurrentItem() + 1;
							// Wraps from the last page to the first: on page 4, pos 5 is not below
							// 5, so it becomes 0.
							if (pos>=adapter.getCount())pos = 0;
							pager.setCurrentItem(pos, true);
						}
						
					}
				});
			}
		}, 2000, 2000);
	}
	
	private void stopTimer()
	{
		if (timer!=null)
		{
			timer.cancel();
		}
		timer = null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (getVisibility()==View.VISIBLE)
		{
			startTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The timer stops before the view leaves the window, so later ticks no longer post page
		// changes.
		stopTimer();
		super.onDetachedFromWindow();
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (getVisibility()==View.VISIBLE)
		{
			startTimer();
		}else
		{
			stopTimer();
		}
	}
	
	private class ItemPagerAdapter extends PagerAdapter 
	{
		/**
		 * Maps each position to its inflated page; filled in instantiateItem and emptied in
		 * destroyItem.
		 */
		Map<Integer, View>pages = new HashMap<Integer, View>();
		LayoutInflater inflater;
		int strokeColor;
		int strokeWidth;
		public ItemPagerAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
			strokeColor = inflater.getContext().getResources().getColor(R.color.inapp_purchase_line);
			strokeWidth = (int) (2*inflater.getContext().getResources().getDisplayMetrics().density);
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
			
			switch (position)
			{
				// default covers position 0 and any position not listed below.
				default:{
					name.setText(R.string.inapp_purchase_audio);
					image.setImageResource(R.drawable.audiotour);
					break;
				}
				case 1:
				{
					name.setText(R.string.inapp_purchase_description);
					image.setImageResource(R.drawable.description);
					break;
				}
				case 2:
				{
					name.setText(R.string.inapp_purchase_photos);
					image.setImageResource(R.drawable.photos);
					break;
				}
				case 3:
				{
					name.setText(R.string.inapp_purchase_similar);
					image.setImageResource(R.drawable.similar);
					break;
				}
				case 4:
				{
					name.setText(R.string.inapp_purchase_video);
					image.setImageResource(R.drawable.videos);
					break;
				}
			}
			
			container.addView(v);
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
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return view==object;
		}
		
	}
	
}
