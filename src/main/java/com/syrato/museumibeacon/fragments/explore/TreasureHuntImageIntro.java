/*
 * Shows the intro screen that comes before the image-based treasure hunt flow: HTML intro text
 * plus the flow's image in an outlined oval. The flow detail arrives through the fragment
 * arguments, is unpacked in onCreate and supplies the image when the view is built. Pressing start
 * sends the same SkipIntro broadcast as the video intro, so both intros end through the same
 * action.
 */
package com.syrato.museumibeacon.fragments.explore;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.TreasureHuntFlowDetailEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.ws.WSApp;

/**
 * Treasure Hunt Image Intro. It is shown just before the Treasure Hunt Image Flow starts.
 * The user can press on the "Start" button to skip the intro.
 */
@SuppressWarnings("ALL")
public class TreasureHuntImageIntro extends BaseFragment implements View.OnClickListener {

    /**
     * Flow detail read from the arguments; it is only set when an activity is attached and the key
     * is present.
     */
    private TreasureHuntFlowDetailEntity mTreasureHuntFlowDetailsEntity;

    /**
     * Creates a new instance of the Treasure Hunt Intro fragment
     *
     * @param entity The flow Details
     * @return the {@link com.syrato.museumibeacon.fragments.explore.TreasureHuntImageIntro}
     */
    public static TreasureHuntImageIntro newInstance(TreasureHuntFlowDetailEntity entity) {
        Bundle args = new Bundle();
        args.putSerializable("thf_detail_entity", entity);
        TreasureHuntImageIntro f = new TreasureHuntImageIntro();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null && getArguments().containsKey("thf_detail_entity")) {
            mTreasureHuntFlowDetailsEntity = (TreasureHuntFlowDetailEntity) getArguments().getSerializable("thf_detail_entity");
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_treasure_hunt_image_intro, container, false);
        // Uses the same treasure_hunt_intro parameter and default as the video intro, so both
        // screens show the same text.
        String text = WSApp.getParametr("treasure_hunt_intro", getString(R.string.treasure_hunt_intro_text));
        TextView intro_text = (TextView) rootView.findViewById(R.id.intro_text);
        intro_text.setText(Html.fromHtml(text));
        ResOvalImageView image = (ResOvalImageView) rootView.findViewById(R.id.image);
        image.setImageResource(mTreasureHuntFlowDetailsEntity.getImage());
        // The outline is a fully opaque ARGB colour, 3dp wide after scaling by screen density.
        image.drawStroke(0xff909090, 3 * getResources().getDisplayMetrics().density);
        rootView.findViewById(R.id.start).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Only the start button is wired to this listener; any other id falls through with no
        // action.
        switch (v.getId()) {
            case R.id.start:
                getActivity().sendBroadcast(new Intent("com.syrato.museumibeacon.TreasureHuntFlow.SkipIntro"));
                break;
        }
    }
}
