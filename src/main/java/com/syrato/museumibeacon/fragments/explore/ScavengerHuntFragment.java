/*
 * Runs a beacon-based scavenger hunt: the item list comes in through WSScavenger's callback,
 * keeping only items that have at least one hint, and a click switch moves the user between five
 * overlaid screens (intro, item hint, found, not found, result) with cross-fades. Two maps keyed
 * by item id hold the progress: the hint index each item reached, and the points earned for each
 * found item. Presence in the points map is what marks an item as found, and the hunt walks the
 * list skipping found items. Both maps are handed to PointsHelper on pause and resume, and the
 * totals are recounted from them.
 */
package com.syrato.museumibeacon.fragments.explore;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrato.museumibeacon.MainActivity;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.BeaconsEntity;
import com.syrato.museumibeacon.entities.HintEntity;
import com.syrato.museumibeacon.entities.ScavengerEntity;
import com.syrato.museumibeacon.utils.PointsHelper;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.widgets.TypefacedButton;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.ws.WSApp;
import com.syrato.museumibeacon.ws.WSScavenger;

import java.util.ArrayList;
import java.util.HashMap;

public class ScavengerHuntFragment extends BaseExploreFrag implements View.OnClickListener, WSScavenger.ScavengerResponse {

    /**
     * Items from the last web service response, filtered to those with hints; stays null until
     * that response arrives, and the counting and navigation loops treat null as zero items.
     */
    private ArrayList<ScavengerEntity> scavenger;

    public static ScavengerHuntFragment newInstance() {
        ScavengerHuntFragment f = new ScavengerHuntFragment();
        return f;
    }

    /**
     * The five screen containers are found once in createContentView; last_visible tracks
     * whichever one screenAnimation last revealed, so the next transition knows what to fade out.
     */
    private View v_intro, v_item, v_true, v_false, v_result, last_visible;

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_scavenger_hunt, container, false);
        setTitle(R.string.scavenger_hunt);

        v_intro = v.findViewById(R.id.scavenger_hunt_intro);
        v_item = v.findViewById(R.id.scavenger_hunt_item);
        v_true = v.findViewById(R.id.scavenger_hunt_true);
        v_false = v.findViewById(R.id.scavenger_hunt_false);
        v_result = v.findViewById(R.id.scavenger_hunt_result);

        // The intro screen is the one the layout starts with, so it is the first view a transition
        // hides.
        last_visible = v_intro;

        // Every button on every screen goes to this fragment's onClick, which dispatches on the
        // view id.
        v_intro.findViewById(R.id.start_hunt).setOnClickListener(this);
        v_item.findViewById(R.id.check_item).setOnClickListener(this);
        v_item.findViewById(R.id.skip_item).setOnClickListener(this);
        v_true.findViewById(R.id.go_to_next_item).setOnClickListener(this);
        v_false.findViewById(R.id.go_to_next_hint).setOnClickListener(this);
        v_result.findViewById(R.id.reset_and_start).setOnClickListener(this);

        ((TypefacedTextView)v_item.findViewById(R.id.tab_on_chest_text)).setText(replace_item(getString(R.string.tab_on_chest_text)));
        ((TypefacedTextView)v_false.findViewById(R.id.sorry_hunt_text)).setText(replace_item(getString(R.string.sorry_hunt_text)));
        ((TypefacedButton)v_item.findViewById(R.id.skip_item)).setText(replace_item(getString(R.string.skip_item)));

        initIntroScreen(v_intro);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the item list request after the view exists, because the response callback
        // refreshes views through getView().
        new WSScavenger(getActivity(), this).async(getProgress());
    }

    @Override
    public void onResume() {
        super.onResume();

        // PointsHelper is called with both maps before the recount, so the totals and chest icons
        // reflect whatever the maps hold after that call.
        PointsHelper.getScavengerHuntFragment(hints_pos, points_map);
        calkulatePoints();
        initIntroScreen(getView());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hands the current hint positions and found items to PointsHelper when leaving, the
        // counterpart of the call in onResume.
        PointsHelper.setScavengerHuntFragment(hints_pos, points_map);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_hunt:
                startHant();
                break;

            case R.id.check_item:
                checkItem();
                break;

            // Skip and continue-after-find both advance to the next unfound item; skipping leaves
            // the current item unrecorded, so a later start comes back to it.
            case R.id.skip_item:
                nextItem();
                break;

            case R.id.go_to_next_item:
                nextItem();
                break;

            case R.id.go_to_next_hint:
                nextHint();
                break;

            case R.id.reset_and_start:
                resetAndStart();
                break;
        }
    }

    private void checkItem() {
        // An item counts as found when any one of its beacons is reported near by the hosting
        // MainActivity; without that activity the check always fails.
        final ScavengerEntity s = scavenger.get(s_position);

        boolean inRange = false;

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            if (s != null && s.getBeacons() != null) {
                for (BeaconsEntity b : s.getBeacons()) {
                    if (((MainActivity) getActivity()).isBeaconNearMe(b.getId())) {
                        inRange = true;
                    }
                }
            }
        }

        if (inRange) {
            // The found screen shows the points of the hint the user is currently on, so finding
            // an item after fewer hints records that hint's value.
            HintEntity h = (s.getHints() != null && s.getHints().size() > h_position) ? s.getHints().get(h_position) : null;

            ((TextView)v_true.findViewById(R.id.item_name)).setText(s.getName());
            // Only a find after the first hint gets the hint count text; index 1 shows as hint 2.
            if (h_position > 0) {
                ((TextView)v_true.findViewById(R.id.hint_num)).setText(getString(R.string.after_hints, h_position + 1));
            }
            else {
                ((TextView)v_true.findViewById(R.id.hint_num)).setText("");
            }
            ((TextView)v_true.findViewById(R.id.points_num)).setText(getString(R.string._points, h.getPoints()));
            ((ResOvalImageView)v_true.findViewById(R.id.image)).setImageResource(s.getImage().getSquare());

            screenAnimation(last_visible, v_true, null, new Runnable() {
                @Override
                public void run() {
                    animationIfFindItem();
                }
            });

            // Recording the item's points is what marks it found for startHant, nextItem, the
            // chest icons and the totals.
            points_map.put(s.getId(), h.getPoints());
        }
        else {
            // The not-found screen offers the next hint but never past the last one. Example:
            // three hints and h_position 2 gives next_h 3, clamped to 2, so it shows hint 3 of 3.
            int next_h = h_position + 1;

            if (next_h >= s.getHints().size()) {
                next_h = s.getHints().size() - 1;
            }

            HintEntity h = s.getHints().get(next_h);

            ((TextView)v_false.findViewById(R.id.go_to_hint)).setText(getString(R.string.go_to_hint, next_h + 1));
            ((TextView)v_false.findViewById(R.id.out_of_size)).setText(getString(R.string.out_of_, s.getHints().size()));
            ((TextView)v_false.findViewById(R.id.points_num)).setText(getString(R.string._points, h.getPoints()));

            // Only the screen is shown here; h_position moves when the user taps go_to_next_hint,
            // which calls nextHint.
            screenAnimation(last_visible, v_false, null, null);
        }
    }

    /**
     * Clears all progress, including remembered hint positions, so every item starts again at its
     * first hint.
     */
    private void resetAndStart() {
        h_position = 0;
        s_position = 0;
        points_map.clear();
        hints_pos.clear();

        startHant();
    }

    /**
     * Scans from the first item for the first one not yet found. Example: items A, B, C with A and
     * C found stops at index 1 (B); if all are found the result screen opens instead.
     */
    private void startHant() {
        int n = 0;

        if (scavenger != null) {
            n = scavenger.size();
        }

        s_position = 0;

        while(s_position < n && points_map.containsKey(scavenger.get(s_position).getId())) {
            s_position++;
        }

        if (s_position >= n) {
            showResult();
        }
        else {
            ScavengerEntity s = scavenger.get(s_position);

            // Resumes at the hint index remembered for this item, or at the first hint if none is
            // stored.
            h_position = hints_pos.containsKey(s.getId()) ? hints_pos.get(s.getId()) : 0;

            itemHunt();
        }
    }

    /**
     * Same scan as startHant but begins one past the current item, so items before it are not
     * revisited until the hunt is started again.
     */
    private void nextItem() {
        int n = 0;

        if (scavenger != null) {
            n = scavenger.size();
        }

        s_position++;

        while(s_position < n && points_map.containsKey(scavenger.get(s_position).getId())) {
            s_position++;
        }

        if (s_position >= n) {
            showResult();
        }
        else {
            ScavengerEntity s = scavenger.get(s_position);

            h_position = hints_pos.containsKey(s.getId()) ? hints_pos.get(s.getId()) : 0;

            itemHunt();
        }
    }

    /**
     * Totals shown on the intro and result screens; recomputed from scavenger and points_map by
     * calkulatePoints and showResult.
     */
    int points = 0, max_points = 0, items = 0, max_items = 0;

    /**
     * Recounts the totals while rebuilding one chest icon per item, lit for found items, then
     * fills the result texts and fades the result screen in.
     */
    private void showResult() {

        max_items = 0;
        items = 0;
        max_points = 0;
        points = 0;

        LinearLayout chests = (LinearLayout) v_result.findViewById(R.id.chests);

        chests.removeAllViews();

        // Two density-independent pixels of padding around each chest; at density 2.0 this is 4
        // pixels.
        int pad = (int)(2 * getResources().getDisplayMetrics().density);

        if (scavenger != null) {
            for (ScavengerEntity s : scavenger) {
                max_items++;

                if (s.getHints() != null && s.getHints().size() > 0) {
                    // The maximum adds each item's first hint points, so the percentage is
                    // measured against finding every item on its first hint.
                    max_points += s.getHints().get(0).getPoints();
                }


                ImageView img = new ImageView(chests.getContext());

                if (points_map.containsKey(s.getId())) {
                    img.setImageResource(R.drawable.count_chest_on);
                    items++;
                    points += (int)points_map.get(s.getId());
                }
                else {
                    img.setImageResource(R.drawable.count_chest_off);
                }

                img.setPadding(pad, pad, pad, pad);
                chests.addView(img, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                if (s.getHints() != null && s.getHints().size() > 0 && points_map.containsKey(s.getId())) {
                }
            }
        }

        // A total of exactly 1 uses a separate singular string instead of the count format.
        if (points == 1) {
            ((TextView)v_result.findViewById(R.id.total_points)).setText(getString(R.string.one_point));
        } else {
            ((TextView)v_result.findViewById(R.id.total_points)).setText(getString(R.string._points, points));
        }
        ((TextView)v_result.findViewById(R.id.percentage_points)).setText(getString(R.string._percent_of_all, max_points > 0 ? (100.0f * points / max_points) : 0));

        if (items == 1) {
            ((TextView)v_result.findViewById(R.id.discovered_item)).setText(getString(R.string.one_item));
        } else {
            ((TextView)v_result.findViewById(R.id.discovered_item)).setText(getString(R.string._items, items));
        }
        ((TextView)v_result.findViewById(R.id.percentage_items)).setText(getString(R.string._percent_of_all, max_items > 0 ? (100.0f * items / max_items) : 0));

        ((TextView)v_result.findViewById(R.id.description)).setText(Html.fromHtml(WSApp.getParametr("scavenger_hunt_congrats")));

        screenAnimation(last_visible, v_result, null, null);
    }

    /**
     * Moves to the next hint but stays on the last one, then stores the index so this item resumes
     * there later. Example: three hints and h_position 2 becomes 3, then back to 2.
     */
    private void nextHint() {
        ScavengerEntity s = scavenger.get(s_position);

        h_position++;
        if (h_position >= s.getHints().size()) {
            h_position--;
        }

        hints_pos.put(s.getId(), h_position);

        itemHunt();
    }

    /**
     * The hint texts are filled in the callback run when the fade-out ends, so they change while
     * the item screen is hidden or fading, not before.
     */
    private void itemHunt() {
        screenAnimation(last_visible, v_item, new Runnable() {
            @Override
            public void run() {
                // Reads the item and hint index at the time the fade-out ends, so any change to
                // them before then is what gets shown.
                ScavengerEntity s = scavenger.get(s_position);

                int n = (s.getHints() != null) ? s.getHints().size() : 0;

                if (n > 0) {
                    HintEntity h = (s.getHints() != null && s.getHints().size() > h_position) ? s.getHints().get(h_position) : null;

                    ((TextView) v_item.findViewById(R.id.hint_num)).setText(replace_item(getString(R.string.hint_item_, h_position + 1, s_position + 1)));
                    ((TextView) v_item.findViewById(R.id.hint_size)).setText(getString(R.string.out_of_, n));
                    if (h != null) {
                        ((TextView) v_item.findViewById(R.id.description)).setText(Html.fromHtml(h.getDescription()));
                        ((TextView) v_item.findViewById(R.id.hint_points)).setText(getString(R.string._points, h.getPoints()));
                    }
                }
                else {
                    ((TextView) v_item.findViewById(R.id.hint_num)).setText(getString(R.string.hint_, 0));
                    ((TextView) v_item.findViewById(R.id.hint_size)).setText(getString(R.string.out_of_, 0));
                    ((TextView) v_item.findViewById(R.id.description)).setText("");
                    ((TextView) v_item.findViewById(R.id.hint_points)).setText(getString(R.string._points, 0));
                }
            }
        }, null);
    }

    /**
     * Cross-fades between two screens: the hidden view fades out over 300 ms while the shown view
     * fades in over the next 300 ms through its start offset. Each optional Runnable is posted to
     * the UI thread when its animation ends, and only while the fragment is attached.
     */
    private void screenAnimation(View hide, View show, Runnable end_first_animation, final Runnable end_second_animation) {
        AlphaAnimation animHide = new AlphaAnimation(1.0f, 0.0f);
        animHide.setDuration(300);
        if (end_first_animation != null) {
            animHide.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(end_first_animation);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }

        AlphaAnimation animShow = new AlphaAnimation(0.0f, 1.0f);
        animShow.setDuration(300);
        animShow.setStartOffset(300);

        if (end_second_animation != null) {
            animShow.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(end_second_animation);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }

        // When the same screen is shown again, as when hint navigation returns to the item screen,
        // a single view plays the fade-out followed by the delayed fade-in as one set.
        if (hide != show) {
            hide.setVisibility(View.GONE);
            show.setVisibility(View.VISIBLE);
            hide.startAnimation(animHide);
            show.startAnimation(animShow);
        }
        else {
            AnimationSet set = new AnimationSet(false);
            set.addAnimation(animHide);
            set.addAnimation(animShow);
            show.startAnimation(set);
        }

        // Recorded even when hide and show are the same view, so last_visible always names the
        // screen just shown.
        last_visible = show;
    }

    /**
     * Plays the found animation after the found screen is shown: the opened chest fades in over
     * 900 ms, the closed chest fades out from 400 ms to 900 ms, and the item image grows from zero
     * while rising into place.
     */
    private void animationIfFindItem() {
        View image = v_true.findViewById(R.id.image);
        View chest_open = v_true.findViewById(R.id.chest_open);
        View chest_opened = v_true.findViewById(R.id.chest_opened);

        AlphaAnimation animChest = new AlphaAnimation(0.0f, 1.0f);
        animChest.setDuration(900);
        chest_opened.startAnimation(animChest);
        chest_opened.setVisibility(View.VISIBLE);

        AlphaAnimation animChestOpen = new AlphaAnimation(1.0f, 0.0f);
        animChestOpen.setDuration(500);
        animChestOpen.setStartOffset(400);
        chest_open.startAnimation(animChestOpen);
        chest_open.setVisibility(View.INVISIBLE);

        // The image starts 200 density-independent pixels below its final position, for example
        // 400 pixels at density 2.0.
        float size = 200 * getResources().getDisplayMetrics().density;

        AnimationSet set = new AnimationSet(true);

        TranslateAnimation t = new TranslateAnimation(0, 0, size, 0);
        set.addAnimation(t);

        // Scaling pivots on the image's bottom centre, so it grows upward from the chest.
        ScaleAnimation s = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
        set.addAnimation(s);

        set.setDuration(900);
        set.setStartOffset(300);

        image.startAnimation(set);
        image.setVisibility(View.VISIBLE);

    }

    /**
     * Fills the intro screen from the current totals and rebuilds its chest row; it reads the
     * stored fields and does not recount them, so callers run calkulatePoints first.
     */
    private void initIntroScreen(View v) {
        if (points == 1) {
            ((TextView)v.findViewById(R.id.total_points)).setText(getString(R.string.one_point));
        } else {
            ((TextView)v.findViewById(R.id.total_points)).setText(getString(R.string._points, points));
        }
        ((TextView)v.findViewById(R.id.out_of_points)).setText(getString(R.string.out_of_points, max_points));

        if (items == 1) {
            ((TextView)v.findViewById(R.id.discovered_item)).setText(getString(R.string.one_item));
        } else {
            ((TextView)v.findViewById(R.id.discovered_item)).setText(getString(R.string._items, items));
        }
        ((TextView)v.findViewById(R.id.out_of_items)).setText(getString(R.string.out_of_items, max_items));

        ((TextView)v.findViewById(R.id.instruction)).setText(Html.fromHtml(WSApp.getParametr("scavenger_hunt_intro")));

        LinearLayout chests = (LinearLayout) v.findViewById(R.id.chests);

        chests.removeAllViews();

        int pad = (int)(2 * getResources().getDisplayMetrics().density);

        if (scavenger != null) {
            for (ScavengerEntity s : scavenger) {
                ImageView img = new ImageView(chests.getContext());

                if (points_map.containsKey(s.getId())) {
                    img.setImageResource(R.drawable.count_chest_on);
                }
                else {
                    img.setImageResource(R.drawable.count_chest_off);
                }

                img.setPadding(pad, pad, pad, pad);
                chests.addView(img, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

    }

    /**
     * Sums totals over all items: each item adds its first hint's points to the maximum, and found
     * items add their recorded points. Reading hint 0 relies on the response filter dropping items
     * with no hints.
     */
    private void calkulatePoints() {
        max_items = 0;
        items = 0;
        max_points = 0;
        points = 0;

        if (scavenger != null) {
            for (ScavengerEntity s : scavenger) {
                max_items++;

                max_points += s.getHints().get(0).getPoints();

                if (points_map.containsKey(s.getId())) {
                    items++;
                    points += (int)points_map.get(s.getId());
                }
            }
        }
    }

    /**
     * hints_pos maps item id to the hint index reached; points_map maps item id to the points
     * earned, and an entry exists only for found items.
     */
    private HashMap<Long, Integer> hints_pos = new HashMap<>(), points_map = new HashMap<>();

    @Override
    public void scavengerListResponse(ArrayList<ScavengerEntity> entities) {
        // Replaces the list on each response and drops items without hints, which the hint and
        // point code relies on.
        scavenger = new ArrayList<ScavengerEntity>();
        for (ScavengerEntity s : entities) {
            if (s.getHints() != null && s.getHints().size() > 0) {
                scavenger.add(s);
            }
        }
        calkulatePoints();

        if (getActivity() != null) {
            // The intro refresh is posted to the UI thread, and skipped once the fragment has no
            // activity or view.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        initIntroScreen(getView());
                    }
                }
            });
        }
    }

    /**
     * Index of the current item in scavenger and of the current hint in that item's hint list;
     * both are set by startHant or nextItem before a hint is shown.
     */
    int s_position = 0, h_position = 1;
}
