/*
 * Hosts a treasure-hunt flow as a container that swaps child pages inside its own layout: an image
 * or video intro, the game, a congratulation page, a coupon page or the coupon list. The detail
 * entity comes in through the arguments. Each time the view is built, the fragment checks which
 * items have been found to choose between the game and the congratulation page once the intro has
 * been seen. Child pages move the flow on by sending broadcasts with the Signal action strings. A
 * receiver built in onViewCreated is registered in onResume and unregistered in onPause, so
 * signals only take effect while the fragment is resumed.
 */
package com.syrato.museumibeacon.fragments.explore;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.AppVideoEntity;
import com.syrato.museumibeacon.entities.TreasureHuntFlowDetailEntity;
import com.syrato.museumibeacon.entities.TreasureHuntItemEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.fragments.infos.CouponFragment;
import com.syrato.museumibeacon.utils.PointsHelper;

public class TreasureHuntFlowFragment extends BaseFragment {

    private TreasureHuntFlowDetailEntity entity;
    private BroadcastReceiver mReceiver;
    /**
     * Held on the instance and not in saved state, so it lasts through a view rebuild on the same
     * object; once SkipIntro sets it, a rebuilt view goes straight to the game or congratulation
     * page.
     */
    private boolean introWasShowed = false;

    /**
     * Recomputed on every view creation and also read by the SkipIntro handler.
     */
    boolean isCompleted = false;
    public static final String SignalSkipIntro = "com.syrato.museumibeacon.TreasureHuntFlow.SkipIntro";
    public static final String SignalHideHint = "com.syrato.museumibeacon.TreasureHuntFlow.HideHint";
    public static final String SignalFindOnHint = "com.syrato.museumibeacon.TreasureHuntFlow.FindOnHint";
    public static final String SignalShowHint = "com.syrato.museumibeacon.TreasureHuntFlow.ShowHint";
    public static final String SignalShowCong = "com.syrato.museumibeacon.TreasureHuntFlow.ShowCong";
    public static final String SignalShowCoupon = "com.syrato.museumibeacon.TreasureHuntFlow.ShowCoupon";
    public static final String SignalShowCoupons = "com.syrato.museumibeacon.TreasureHuntFlow.ShowCoupons";
    public static final String SignalBackPage = "com.syrato.museumibeacon.TreasureHuntFlow.BackPage";

    public static TreasureHuntFlowFragment newInstance(TreasureHuntFlowDetailEntity entity){
        Bundle b = new Bundle();
        // The key must match the one onCreate reads back.
        b.putSerializable("thf_detail_entity", entity);
        TreasureHuntFlowFragment f = new TreasureHuntFlowFragment();
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments()!= null && getArguments().containsKey("thf_detail_entity")){
            this.entity = (TreasureHuntFlowDetailEntity) getArguments().getSerializable("thf_detail_entity");
        }
        // Turns off the BaseFragment header for this container.
        showHeader = false;
    }

    @Override
    @Nullable
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_treasure_hunt_flow, container, false);

        // Completed only when the first (up to six) items have all been found
        isCompleted = true;
        // Starts true, so a null or empty list counts as complete; e.g. with three items whose
        // first two ids are found and third is not, the loop ends with false.
        if (entity.getItems() != null){
            for (int i = 0; i < 6 && i < entity.getItems().size(); i++){
                long item_id = entity.getItems().get(i).getItem_id();
                isCompleted = isCompleted && PointsHelper.foundedTreasureHuntFlowItem(item_id);
            }
        }

        if (!introWasShowed)
        {
            // An empty app video picks the image intro; otherwise the video intro plays the
            // entity's video.
            if (AppVideoEntity.isEmpty(entity.getApp_video()))
                setChildPage(TreasureHuntImageIntro.newInstance(entity));
            else
                setChildPage(TreasureHuntFlowIntro.newInstance(entity.getApp_video()));
        }
        else {
            if (!isCompleted)
                setChildPage(TreasureHuntFlowGame.newInstance(entity));
            else
                setChildPage(TreasureHuntCongratulationFragment.newInstance(entity));
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each check is separate, but an intent carries a single action, so at most one
                // branch runs.
                if (intent.getAction().contentEquals(SignalSkipIntro)){
                    introWasShowed = true;
                    if (!isCompleted)
                        setChildPage(TreasureHuntFlowGame.newInstance(entity));
                    else
                        setChildPage(TreasureHuntCongratulationFragment.newInstance(entity));
                }

                if (intent.getAction().contentEquals(SignalShowHint)){
                    // The -1 default plus the bounds check mean a missing or out-of-range position
                    // shows nothing; the dialog uses the parent fragment manager, so it sits
                    // outside the page container.
                    int pos = intent.getIntExtra("position", -1);
                    if (pos >= 0 && entity.getItems() != null && pos < entity.getItems().size())
                        TreasureHuntFlowHint.newInstance(entity.getItems().get(pos))
                                .show(getFragmentManager().beginTransaction(), "dialog");
                }

                if (intent.getAction().contentEquals(SignalShowCong)){
                    setChildPage(TreasureHuntCongratulationFragment.newInstance(entity));
                }

                if (intent.getAction().contentEquals(SignalShowCoupon)){
                    // Without an award coupon, BaseFragment's back() is called instead of showing
                    // a coupon page.
                    if (entity.getAward_coupon()!= null)
                        setChildPage(TreasureHuntFlowCoupon.newInstance(entity.getAward_coupon(), entity.getAward_name()));
                    else
                        back();
                }

                if (intent.getAction().contentEquals(SignalShowCoupons)){
                    setChildPage(CouponFragment.newInstance());
                }

                if (intent.getAction().contentEquals(SignalBackPage)){
                    // Only transactions made by addChildPage are on the child back stack, so pages
                    // set through setChildPage are not undone here.
                    backChildPage();
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // mReceiver already exists here because onViewCreated runs before onResume.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SignalSkipIntro);
        intentFilter.addAction(SignalShowHint);

        intentFilter.addAction(SignalShowCong);
        intentFilter.addAction(SignalShowCoupon);
        intentFilter.addAction(SignalShowCoupons);

        intentFilter.addAction(SignalBackPage);

        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; no signal reaches the receiver while paused.
        getActivity().unregisterReceiver(mReceiver);
    }

    private void setChildPage(Fragment fragment){
        if (fragment != null){
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction ts = fragmentManager.beginTransaction();
            // Order is enter, exit, pop-enter, pop-exit, so going back slides the opposite way.
            ts.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_to_left, R.animator.slide_in_from_left, R.animator.slide_out_to_right);
            // Replaces without recording a back-stack entry; commitAllowingStateLoss lets a late
            // broadcast still switch pages after state is saved, though that change is lost if the
            // activity is restored.
            ts.replace(R.id.content, fragment)
                    .commitAllowingStateLoss();
        }
    }

    private void addChildPage(Fragment fragment){
        if (fragment != null){
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction ts = fragmentManager.beginTransaction();
            // The entry is named after the page's class, one entry per added page.
            ts.addToBackStack(fragment.getClass().getName());
            ts.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_to_left, R.animator.slide_in_from_left, R.animator.slide_out_to_right);
            ts.add(R.id.fragment_content, fragment)
                    .commitAllowingStateLoss();
        }
    }

    private void backChildPage(){
        // Pops the newest child entry at once; with an empty back stack nothing changes.
        getChildFragmentManager().popBackStackImmediate();
    }


}
