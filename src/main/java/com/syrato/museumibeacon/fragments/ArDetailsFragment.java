/*
 * Shows the AR instruction screen and, when the start button is tapped, asks the host ARActivity
 * to load AR. The instruction media is chosen when the view is created, from whichever optional
 * resources exist: a raw ar_full animation first, else a raw ar_instruction video looped in a
 * VideoView, else an ar_image drawable. The video is paused and restarted along with the fragment.
 * Arguments stored by newInstance are read back in onCreate under the same keys.
 */
package com.syrato.museumibeacon.fragments;

import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.syrato.museumibeacon.ARActivity;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.AREntity;
import com.syrato.museumibeacon.widgets.PlayGifView;

public class ArDetailsFragment extends BasePurchaseFregment implements View.OnClickListener {

	private AREntity entity;
	private long item_id;
	private String item_name;
	private ImageView imageView;
	private PlayGifView image_full;
	private VideoView videoView;

	public static ArDetailsFragment newInstance() {
		return new ArDetailsFragment();
	}

	/**
	 * Stores the values under the keys onCreate reads. item_id is unboxed by putLong, so a null
	 * Long throws here.
	 */
	public static ArDetailsFragment newInstance(AREntity entity, String item_name, Long item_id) {
		Bundle b = new Bundle();
		b.putSerializable("ar_entity", entity);
		b.putLong("item_id", item_id);
		b.putString("item_name", item_name);
		ArDetailsFragment f = new ArDetailsFragment();
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			Bundle arg = getArguments();
			entity = (AREntity) arg.getSerializable("ar_entity");

			// When these keys are absent, item_id stays 0 and item_name stays null.
			if (arg.containsKey("item_id")) {
				item_id = arg.getLong("item_id");
			}

			if (arg.containsKey("item_name")) {
				item_name = arg.getString("item_name");
			}
		}

		setTitle(R.string.ar_instructions);
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_ar_details, container, false);
		TextView ar_title = (TextView) rootView.findViewById(R.id.ar_title);
		// The switched value is a fixed literal, so only the "bnc" case runs and the title always
		// reads aim_your_phone_at_the_display.
		switch ("bnc") {
			case "sdma":
				ar_title.setText(R.string.aim_your_phone_at_the_art);
				break;
			case "bnc":
				ar_title.setText(R.string.aim_your_phone_at_the_display);
				break;
			default:
				break;
		}

		String packageName = inflater.getContext().getPackageName();
		// getIdentifier returns 0 when no resource of that name and type exists, so the > 0 checks
		// below pick the first media that is bundled.
		int ar_full = inflater.getContext().getResources().getIdentifier("ar_full", "raw", packageName);
		int ar_instruction = inflater.getContext().getResources().getIdentifier("ar_instruction", "raw", packageName);

		if (ar_full > 0) {
			image_full = (PlayGifView) rootView.findViewById(R.id.image_full);
			image_full.setImageResource(ar_full);
			image_full.setVisibility(View.VISIBLE);
		} else if (ar_instruction > 0) {
			Uri uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/"
					+ ar_instruction);

			videoView = (VideoView) rootView.findViewById(R.id.video_view);
			videoView.setVisibility(View.VISIBLE);
			videoView.setVideoURI(uri);

			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Looping is set once the player is prepared, so the video repeats for as long
					// as the screen is open.
					mp.setLooping(true);
				}
			});
			videoView.requestFocus();
			videoView.start();
		} else {
			imageView = (ImageView) rootView.findViewById(R.id.image_view);
			imageView.setVisibility(View.VISIBLE);

			int ar_image = inflater.getContext().getResources().getIdentifier("ar_image", "drawable", packageName);
			if (ar_image > 0) {
				imageView.setImageResource(ar_image);
			}
		}

		// On a device without a camera, the start button is hidden and a message is shown, instead
		// of the click being wired.
		if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			showBarDialogMessage(R.string.app_name, R.string.ar_need_camera, 20, 0, null);
			rootView.findViewById(R.id.startButton).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.startButton).setOnClickListener(this);
		}

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (videoView != null) {
			videoView.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (videoView != null) {
			// Restarts playback only if it has stopped. videoView stays null when an image was
			// shown instead.
			if (!videoView.isPlaying()) {
				videoView.start();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.startButton:

				if (getActivity() != null && getActivity() instanceof ARActivity) {
					((ARActivity) getActivity()).loadAR();
				}

				break;

			default:
				break;
		}
	}
}
