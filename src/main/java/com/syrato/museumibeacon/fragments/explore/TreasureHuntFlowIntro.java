/*
 * Shows the treasure hunt introduction: an HTML-formatted intro text and a round, outlined
 * thumbnail of an explanatory video. The video entity travels through the fragment arguments and
 * is read back in onCreate. It must be present when the view is built, because its image is set
 * without a check. Tapping the thumbnail plays the video. Tapping skip sends the SkipIntro
 * broadcast and leaves navigation to whoever listens for it.
 */
package com.syrato.museumibeacon.fragments.explore;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.AppVideoEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.ws.WSApp;

/**
 * Treasure Hunt Intro Fragment
 */
@SuppressWarnings("ALL")
public class TreasureHuntFlowIntro extends BaseFragment implements View.OnClickListener {

    /**
     * Video read from the arguments in onCreate; stays null if the key was absent.
     */
    private AppVideoEntity entity;

    /**
     * Creates a new instance of the Treasure Hunt Intro fragment
     *
     * @param appVideoEntity The video used to explain the Treasure Hunt
     * @return the {@link com.syrato.museumibeacon.fragments.explore.TreasureHuntFlowIntro}
     */
    public static TreasureHuntFlowIntro newInstance(AppVideoEntity appVideoEntity) {
        // Stored as a Serializable argument so the entity comes back with the fragment when
        // Android recreates it.
        Bundle args = new Bundle();
        args.putSerializable("app_video_entity", appVideoEntity);
        TreasureHuntFlowIntro f = new TreasureHuntFlowIntro();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("app_video_entity")) {
            entity = (AppVideoEntity) getArguments().getSerializable("app_video_entity");
        }
        setTitle(R.string.treasure_hunt);
    }

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_treasure_hunt_flow_intro, container, false);
        // The intro text is looked up by the treasure_hunt_intro key, with the bundled string
        // passed as the default. It is then parsed as HTML so that markup renders as styling.
        String text = WSApp.getParametr("treasure_hunt_intro", getString(R.string.treasure_hunt_intro_text));
        TextView intro_text = (TextView) v.findViewById(R.id.intro_text);
        intro_text.setText(Html.fromHtml(text));
        ResOvalImageView video_image = (ResOvalImageView) v.findViewById(R.id.video_image);
        // Stroke width is 3 density-independent pixels converted to pixels, e.g. 6 pixels on a
        // screen with density 2.
        video_image.drawStroke(0xff909090, 3 * getResources().getDisplayMetrics().density);
        video_image.setImageResource(entity.getImage());
        video_image.setOnClickListener(this);
        v.findViewById(R.id.skip).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // The thumbnail and the skip button share this listener, so the view id chooses the
        // action.
        switch (v.getId()) {
            case R.id.video_image:
                playVideo(entity);
                break;
            case R.id.skip:
                getActivity().sendBroadcast(new Intent("com.syrato.museumibeacon.TreasureHuntFlow.SkipIntro"));
                break;
        }
    }
}
