/*
 * Shows a coupon earned in a treasure hunt, naming it by the given award name when one is
 * non-empty and by the coupon's own name otherwise. When the view is created the coupon is marked
 * saved and stored through CouponHelper. The "go to my coupons" button only sends the
 * "TreasureHuntFlow.ShowCoupons" broadcast and leaves navigation to its receiver.
 */
package com.syrato.museumibeacon.fragments.explore;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.CouponEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.utils.CouponHelper;
import com.syrato.museumibeacon.widgets.ResImageView;
import com.syrato.museumibeacon.widgets.TypefacedTextView;

public class TreasureHuntFlowCoupon extends BaseFragment {

    private CouponEntity entity;
    private TypefacedTextView coupon_name;
    private ResImageView coupon_image;
    private String award_name;

    public static TreasureHuntFlowCoupon newInstance(CouponEntity entity, String award_name) {
        Bundle b = new Bundle();
        b.putSerializable("coupon_entity", entity);
        // A null or empty award name is not stored, so createContentView falls back to the coupon
        // name.
        if(award_name != null && award_name.length() > 0)
            b.putString("award_name", award_name);
        TreasureHuntFlowCoupon f = new TreasureHuntFlowCoupon();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("coupon_entity")) {
            entity = (CouponEntity) getArguments().getSerializable("coupon_entity");
            // award_name is read only when a coupon entity was also supplied.
            if (getArguments().containsKey("award_name"))
                award_name = getArguments().getString("award_name");
        }
        setTitle(R.string.treasure_hunt);
    }

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_treasure_hunt_flow_coupon, container, false);
        coupon_name = (TypefacedTextView) v.findViewById(R.id.coupon_name);
        coupon_image = (ResImageView) v.findViewById(R.id.coupon_image);
        if(award_name != null && award_name.length() > 0)
            coupon_name.setText(award_name);
        else
            coupon_name.setText(entity.getName());
        coupon_image.setImageResource(entity.getImage());
        v.findViewById(R.id.go_to_my_coupons).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TreasureHuntFlowCoupon.this.getActivity().sendBroadcast(new Intent("com.syrato.museumibeacon.TreasureHuntFlow.ShowCoupons"));
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every onViewCreated, so the coupon is saved again each time this fragment's view
        // is recreated.
        entity.setSaved(true);
        CouponHelper.saveCoupon(getActivity(), entity, null);
    }
}
