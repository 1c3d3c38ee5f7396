/*
 * Shows a congratulations screen with the image of a TreasureHuntFlowDetailEntity passed in the
 * arguments. Tapping its coupon button only sends the "TreasureHuntFlow.ShowCoupon" broadcast; the
 * fragment does not open the coupon page itself, which is left to whoever receives that broadcast.
 */
package com.syrato.museumibeacon.fragments.explore;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.TreasureHuntFlowDetailEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.widgets.ResImageView;

public class TreasureHuntCongratulationFragment extends BaseFragment {
    private TreasureHuntFlowDetailEntity entity;
    private ResImageView image;

    public static TreasureHuntCongratulationFragment newInstance(TreasureHuntFlowDetailEntity entity) {
        Bundle b = new Bundle();
        b.putSerializable("thf_detail_entity", entity);
        TreasureHuntCongratulationFragment f = new TreasureHuntCongratulationFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showHeader = true;
        if (getArguments() != null && getArguments().containsKey("thf_detail_entity")) {
            entity = (TreasureHuntFlowDetailEntity) getArguments().getSerializable("thf_detail_entity");
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.treasure_hunt_congratulations, container, false);
        image = (ResImageView) v.findViewById(R.id.image);
        // Relies on the argument supplied by newInstance; without it entity stays null here.
        image.setImageResource(entity.getImage());
        v.findViewById(R.id.see_your_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TreasureHuntCongratulationFragment.this.getActivity().sendBroadcast(new Intent("com.syrato.museumibeacon.TreasureHuntFlow.ShowCoupon"));
            }
        });
        return v;
    }
}
