/*
 * newInstanceWithSound stores the image url and the sound asset name in the arguments bundle.
 * createContentView then loads the url into the image view with Picasso, skipping a null or empty
 * url. The sound player lives only between onResume and onPause: each resume builds a new looping
 * MediaPlayer from the asset. Each pause, and any failure while starting, releases the player
 * through stopSound and clears the field.
 */
package com.syrato.museumibeacon.fragments.infos.panorama;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.fragments.BaseFragment;

/**
 * Shows one panorama image, wider than the screen, panned sideways. A given sound (a file in the
 * assets) plays while the page is in front and stops when it is paused.
 */
public class PanoramaDetailFragment extends BaseFragment {
    private static final String TAG = "PanoramaDetail";
    private static final String BUNDLE_URL = "panorama_url";
    private static final String BUNDLE_SOUND = "panorama_sound";

    private MediaPlayer player;

    /**
     * The sound may be null, as PanoramaListFragment passes it, which leaves the page silent
     * because onResume returns early.
     */
    public static PanoramaDetailFragment newInstanceWithSound(String url, String sound) {
        Bundle b = new Bundle();
        b.putString(BUNDLE_URL, url);
        b.putString(BUNDLE_SOUND, sound);
        PanoramaDetailFragment f = new PanoramaDetailFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.virtual_reality);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_panorama_detail, container, false);
        String url = getArguments().getString(BUNDLE_URL);
        if (url != null && url.length() > 0) {
            Picasso.with(getActivity()).load(url).into((ImageView) v.findViewById(R.id.image));
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        String sound = getArguments().getString(BUNDLE_SOUND);
        if (sound == null || sound.length() == 0) return;
        // Any exception from opening, reading, preparing or starting lands in the catch below,
        // which logs it and releases whatever player was already made.
        try {
            AssetFileDescriptor fd = getActivity().getAssets().openFd(sound);
            player = new MediaPlayer();
            // The offset and length select this asset's bytes within the file the descriptor
            // points into.
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            player.setLooping(true);
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.e(TAG, "sound " + sound + ": " + e);
            stopSound();
        }
    }

    @Override
    public void onPause() {
        // Released before super.onPause, so no sound keeps playing once the page leaves the front.
        stopSound();
        super.onPause();
    }

    /**
     * Nulling the field makes a second call do nothing, so a pause that follows a failed start is
     * harmless.
     */
    private void stopSound() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
