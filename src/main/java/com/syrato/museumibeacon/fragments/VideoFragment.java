/*
 * Shows a list of videos in a ListView animated by a swing-in adapter, and tapping a row calls
 * playVideo with the item id. The list either comes from the arguments, wrapped in a Serializable
 * holder, or, when none was given, is fetched asynchronously with WSAppVideo for catalog_id.
 * appVideoResponse stores the result and refreshes the adapter on the UI thread. Scroll and
 * animation state are saved in onPause and restored in onResume and when the view is rebuilt, so
 * returning to the list keeps its position.
 */
package com.syrato.museumibeacon.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.AppVideoEntity;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.ws.WSAppVideo;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("all")
public class VideoFragment extends BaseFragment implements WSAppVideo.WSAppVideoResponse {
	public static final String BUNDLE_TITLE = "title";
	public static final String BUNDLE_INTRO = "intro";
	public static final String BUNDLE_VIDEO_LIST = "video_list";
	/**
	 * The catalog id uses the literal key "CategoryId" instead of a constant, both here and in
	 * onCreate.
	 */
	public static final String BUNDLE_ITEM_ID = "item_id";

	private View no_videos;

	ListView listView;
	private SwingBottomInAnimationAdapter animAdapter;
	private VideoListAdapter adapter;
	private List<AppVideoEntity> data;
	private boolean intro = false;
	private String title = null;
	/**
	 * -1 means no related item; the value is passed to playVideo unchanged.
	 */
	private long item_id = -1;
	/**
	 * 0 is the default catalog sent to WSAppVideo when the arguments give none.
	 */
	private long catalog_id = 0;
	private Parcelable saveList;
	private Parcelable saveAdapter;
	private long last_updated = 0;

	public static VideoFragment newInstance() {
		return new VideoFragment();
	}

	/**
	 * Passes no video list, so onViewCreated fetches one for this catalog.
	 */
	public static VideoFragment newInstance(long catalog_id, String title) {
		Bundle b = new Bundle();
		b.putLong("CategoryId", catalog_id);
		if (title != null) b.putString(BUNDLE_TITLE, title);
		VideoFragment f = new VideoFragment();
		f.setArguments(b);
		return f;
	}

	public static VideoFragment newInstance(List<AppVideoEntity> videos) {
		return newInstance(videos, -1, false);
	}

	public static VideoFragment newInstance(List<AppVideoEntity> videos, long item_id) {
		return newInstance(videos, item_id, false);
	}

	public static VideoFragment newInstance(List<AppVideoEntity> videos, boolean intro) {
		return newInstance(videos, -1, intro);
	}

	/**
	 * The shorter overloads delegate here with item_id -1 and intro false.
	 */
	public static VideoFragment newInstance(List<AppVideoEntity> videos, long item_id, boolean intro) {
		Bundle b = new Bundle();
		// The List interface is not Serializable itself, so it is wrapped in a Serializable
		// holder; its elements must serialize for the Bundle to be saved.
		b.putSerializable(BUNDLE_VIDEO_LIST, new VideoListHolder(videos));
		b.putBoolean(BUNDLE_INTRO, intro);
		b.putLong(BUNDLE_ITEM_ID, item_id);
		VideoFragment f = new VideoFragment();
		f.setArguments(b);
		return f;
	}

	@SuppressWarnings("all")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			if (getArguments().containsKey("CategoryId"))
				catalog_id = getArguments().getLong("CategoryId");
			if (getArguments().containsKey(BUNDLE_TITLE))
				title = getArguments().getString(BUNDLE_TITLE);
			if (getArguments().containsKey(BUNDLE_VIDEO_LIST))
				data = ((VideoListHolder) getArguments().getSerializable(BUNDLE_VIDEO_LIST)).getList();
			if (getArguments().containsKey(BUNDLE_INTRO))
				intro = getArguments().getBoolean(BUNDLE_INTRO);
			if (getArguments().containsKey(BUNDLE_ITEM_ID))
				item_id = getArguments().getLong(BUNDLE_ITEM_ID, -1);
		}

		setTitle(title != null ? title : getString(R.string.video));
	}

	@Nullable
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_video, container, false);

		no_videos = v.findViewById(R.id.no_videos);

		listView = (ListView) v.findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the fragment's data, which matches what the adapter shows once
				// appVideoResponse has refreshed it.
				AppVideoEntity v = data.get(position);
				playVideo(v, item_id);
			}
		});

		// The adapter may start with null data, and getCount then reports 0 rows.
		adapter = new VideoListAdapter(getActivity(), data);

		animAdapter = new SwingBottomInAnimationAdapter(adapter);
		animAdapter.setAbsListView(listView);
		listView.setAdapter(animAdapter);

		// Reapplies the state saved in onPause when the view is rebuilt, e.g. after coming back
		// from the back stack.
		if (saveList != null) listView.onRestoreInstanceState(saveList);
		if (saveAdapter != null) animAdapter.onRestoreInstanceState(saveAdapter);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Fetches only when no list exists, so a rebuilt view with data already loaded does not
		// refetch.
		if (data == null) {
			new WSAppVideo(getActivity(), catalog_id, 0, 0, this).async(getProgress());
		}
	}

	@Override
	public void appVideoResponse(List<AppVideoEntity> entities) {
		data = entities;
		last_updated = System.currentTimeMillis();
		// The callback may run off the UI thread, hence runOnUiThread; if the fragment has no
		// activity, the data is stored but the view is not updated.
		if (getActivity() != null)
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.refresh(data);
					if (saveList != null) listView.onRestoreInstanceState(saveList);
					// Reapplied once the rows exist, then cleared so later refreshes do not jump
					// back to the old position.
					saveList = null;
					// The empty placeholder shows for a null or empty result.
					no_videos.setVisibility(data == null || data.size() < 1 ? View.VISIBLE : View.GONE);
				}
			});
	}

	@Override
	public void onPause() {
		super.onPause();
		saveList = listView.onSaveInstanceState();
		saveAdapter = animAdapter.onSaveInstanceState();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (saveList != null) listView.onRestoreInstanceState(saveList);
		if (saveAdapter != null) animAdapter.onRestoreInstanceState(saveAdapter);
	}

	@Override
	public void error() {
	}

	public class VideoListAdapter extends BaseAdapter {

		private Context context;
		private List<AppVideoEntity> data;

		public VideoListAdapter(Context context, List<AppVideoEntity> data) {
			this.context = context;
			this.data = data;

			// The stroke color and width are read once per adapter and reused for every row.
			strokeColor = context.getResources().getColor(R.color.stroke_color);
			strokeWidth = context.getResources().getDimension(R.dimen.stroke_size);
		}

		public void refresh(List<AppVideoEntity> data) {
			// Same size means the rows are updated in place with notifyDataSetChanged; a size
			// change or null list invalidates them, e.g. going from 10 to 12 videos.
			boolean refresh = data != null && this.data != null && this.data.size() == data.size();
			this.data = data;

			if (refresh) this.notifyDataSetChanged();
			else this.notifyDataSetInvalidated();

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
			// Positions serve as ids, so ids are not stable across refreshes.
			return position;
		}

		private int strokeColor;
		private float strokeWidth;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			RowHolder viewHolder;

			// reuse views
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.video_cell, parent, false);

				// configure view holder
				viewHolder = new RowHolder();
				viewHolder.imageView = (ResOvalImageView) rowView.findViewById(R.id.image);
				viewHolder.name = (TextView) rowView.findViewById(R.id.name);
				rowView.setTag(viewHolder);
			}

			// fill data
			viewHolder = (RowHolder) rowView.getTag();
			viewHolder.name.setText(data.get(position).getName());
			viewHolder.imageView.setImageResource(data.get(position).getImage());
			// The stroke is redrawn on every bind, because recycled rows come back from other
			// positions.
			viewHolder.imageView.drawStroke(strokeColor, strokeWidth);
			return rowView;
		}

		private class RowHolder {
			private ResOvalImageView imageView;
			private TextView name;
		}
	}

	public static class VideoListHolder implements Serializable {
		private List<AppVideoEntity> list;

		protected VideoListHolder(List<AppVideoEntity> list) {
			this.list = list;
		}

		List<AppVideoEntity> getList() {
			return list;
		}
	}
}
