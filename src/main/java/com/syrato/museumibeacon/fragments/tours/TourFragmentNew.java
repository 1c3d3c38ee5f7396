/*
 * Walks a visitor through the items of a tour. Each item gets two pages: an even page shows the
 * intro (picture, map and counter) and an odd page shows the content (audio, photo grid and
 * collapsible description). A single page counter drives everything. openNext and openPrev move
 * it, rebuild the matching layout with a slide animation, and then pageSelected refreshes the
 * navigation, like, share and AR controls. An AppPlayer reports its state back through
 * appPlayerState, while a Timer polls it to move the seek bar and countdown. Favorite toggling
 * goes through WSSendFavoriteItem, whose favoriteResult callback stores the new id and redraws the
 * heart.
 */
package com.syrato.museumibeacon.fragments.tours;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.AudioEntity;
import com.syrato.museumibeacon.entities.PhotoEntity;
import com.syrato.museumibeacon.entities.TourEntity;
import com.syrato.museumibeacon.entities.TourItemEntity;
import com.syrato.museumibeacon.fragments.ArDetailsFragment;
import com.syrato.museumibeacon.fragments.BaseAnimationFrag;
import com.syrato.museumibeacon.fragments.ShareFragment;
import com.syrato.museumibeacon.fragments.items.GalleryPhotoPresentingViewPager;
import com.syrato.museumibeacon.utils.AppPlayer;
import com.syrato.museumibeacon.utils.CouponHelper;
import com.syrato.museumibeacon.widgets.ImageMapView;
import com.syrato.museumibeacon.widgets.ResImageView;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.widgets.TypefacedAutofitTextView;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.ws.WSSendFavoriteItem;

import java.util.Timer;
import java.util.TimerTask;

public class TourFragmentNew extends BaseAnimationFrag implements View.OnClickListener, AppPlayer.AppPlayerState, AudioManager.OnAudioFocusChangeListener, WSSendFavoriteItem.WSFavoriteResponse{

    /**
     * The tour being shown, read from the fragment arguments in onCreate.
     */
    private TourEntity entity;
    /**
     * The current tour item. It is reassigned by createIntroPageContent, createPageContent and
     * pageSelected, and is null until the first page is built, which is why onClick checks it.
     */
    private TourItemEntity item;
    private LinearLayout introLayout, scrollLayout, extraLayout;
    private ImageMapView intro_map;
    private ScrollView scrollView;
    /**
     * Zero-based page index: item page/2, intro when even and content when odd. For example, page
     * 5 is the content page of item 2.
     */
    private int page = 0;
    private View prev, next, done;

    private ResOvalImageView prev_image, next_image;
    private View loading, play, pause;
    private AppPlayer player;

    private ImageView  like;
    private View share, ar_button;
    /**
     * A value above zero means the current item is a favorite and is the id used to remove it;
     * zero or less means it is not a favorite.
     */
    private long favorite_id;
    /**
     * Index of the final page. For 3 items it is 5 (pages 0 to 5), and it is -1 when there is no
     * tour, so openNext never advances.
     */
    private int lastPageIndex;

    /**
     * Stores the tour as a Serializable under "Tour_entity", so it comes back through getArguments
     * when the fragment is re-created.
     */
    public static TourFragmentNew newInstance(TourEntity entity){
        Bundle b = new Bundle();
        TourFragmentNew tourFragment = new TourFragmentNew();
        b.putSerializable("Tour_entity", entity);
        tourFragment.setArguments(b);
        return tourFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the entity stays null and lastPageIndex becomes -1.
        if(getArguments() != null){
            entity = (TourEntity) getArguments().getSerializable("Tour_entity");
        }

        // each tour item has an intro page and a content page
        lastPageIndex = entity != null && entity.getTourItemEntities() != null ? (entity.getTourItemEntities().size() * 2 - 1) : -1;

        setTitle(getString(R.string.tour));
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null because onCreateView builds the content itself, inflating into the
        // inherited content container.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the outer frame first. The tour layout is then added to its
        // content container, and it is the frame that gets returned.
        View frame = super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_tour_new, content, false);
        content.addView(rootView);
        ar_button = rootView.findViewById(R.id.ar_button);
        introLayout = (LinearLayout) rootView.findViewById(R.id.introLayout);
        intro_map = (ImageMapView) introLayout.findViewById(R.id.intro_map);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        scrollLayout = (LinearLayout) scrollView.findViewById(R.id.scrollLayout);
        extraLayout = (LinearLayout) scrollLayout.findViewById(R.id.extraLayout);

        next_image = (ResOvalImageView)rootView.findViewById(R.id.next_image);
        prev_image = (ResOvalImageView)rootView.findViewById(R.id.prev_image);
        // Item count, 0 without a tour. It is used only to decide whether next starts out visible.
        int num = entity != null && entity.getTourItemEntities()!= null ? entity.getTourItemEntities().size() : 0;

        prev = rootView.findViewById(R.id.prev);
        prev.setOnClickListener(this);
        next = rootView.findViewById(R.id.next);
        next.setOnClickListener(this);
        done = rootView.findViewById(R.id.done);
        done.setOnClickListener(this);

        like = (ImageView)rootView.findViewById(R.id.like);
        like.setOnClickListener(this);
        share = rootView.findViewById(R.id.share);
        share.setOnClickListener(this);
        rootView.findViewById(R.id.intro_header).setOnClickListener(this);
        ar_button.setOnClickListener(this);

        // Starting visibility only; pageSelected in onViewCreated sets the real state with alpha
        // animations.
        prev.setVisibility(View.INVISIBLE);
        next.setVisibility(num > 1 ? View.VISIBLE : View.INVISIBLE);
        done.setVisibility(View.INVISIBLE);

        // A new player is made for each view, told whether the visitor is in the museum and set to
        // autoplay when a headset is in or outside the museum.
        player = new AppPlayer(getActivity());
        player.setInMuseum(onMuseum());
        player.setAppPlayerState(this);
        player.setAutoplayHeadsetOn(true);
        player.setAutoplayOutMuseum(true);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The page field survives view re-creation, so this restores the last page shown, without
        // a slide animation.
        pageSelected(page);
        if(page % 2 == 0) {
            createIntroPageContent(page/2);
            scrollView.setVisibility(View.GONE);
            introLayout.setVisibility(View.VISIBLE);
        } else {
            createPageContent(page/2);
            scrollView.setVisibility(View.VISIBLE);
            introLayout.setVisibility(View.GONE);
        }
        // The intro hints appear only on the very first page.
        if(page == 0){
            showHintsForIntro();
        }
    }

    @Override
    public void appPlayerState(final int state) {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        case 0:
                            play.setVisibility(View.GONE);
                            pause.setVisibility(View.GONE);
                            loading.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            play.setVisibility(View.VISIBLE);
                            pause.setVisibility(View.GONE);
                            loading.setVisibility(View.GONE);
                            break;
                        case 2:
                            play.setVisibility(View.GONE);
                            pause.setVisibility(View.VISIBLE);
                            loading.setVisibility(View.GONE);
                            break;
                        case 3:
                            play.setVisibility(View.VISIBLE);
                            pause.setVisibility(View.GONE);
                            loading.setVisibility(View.GONE);
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.play:
                player.play();
                break;
            case R.id.pause:
                player.pause();
                break;
            // Photo tiles from createImage share this id, and their Integer tag is the index into
            // item.getPhotos(), so the gallery opens on the tapped photo. The gallery is added
            // over R.id.content with a back-stack entry.
            case R.id.image_item:
                if(item != null){
                    if(v.getTag() instanceof Integer){
                        int position = (Integer)v.getTag();
                        FragmentManager fragmentManager = getActivity().getFragmentManager();
                        FragmentTransaction ts = fragmentManager.beginTransaction();
                        ts.addToBackStack(GalleryPhotoPresentingViewPager.class.getName());
                        ts.setCustomAnimations(R.animator.slide_in_from_bottom, R.animator.slide_out_to_bottom,
                                R.animator.slide_in_from_bottom, R.animator.slide_out_to_bottom);
                        ts.add(R.id.content, GalleryPhotoPresentingViewPager.newInstanceWithPhotoEntites(item.getPhotos(), position)).commit();
                    }
                }
                break;
            case R.id.ar_button:
                // Only the first AR SDK entry is opened, and only when arAvailable() also allows
                // it.
                if(item != null && item.getAr_sdks() != null && item.getAr_sdks().size() > 0 && arAvailable()){
                    addPage(ArDetailsFragment.newInstance(item.getAr_sdks().get(0), item.getName(), item.getId()));
                }
                break;
            // Tapping the intro header does the same as next, moving from an intro page to that
            // item's content page.
            case R.id.next:
            case R.id.intro_header:
                openNext();
                break;
            case R.id.prev:
                openPrev();
                break;
            case R.id.done:
                back();
                back();
                break;
            case R.id.share:
                if(item != null)
                    addPage(ShareFragment.newInstance(item.getId(), item.getName(), item.getImage().getFull()));
                break;
            // Acts as a toggle. A stored favorite id removes the favorite; otherwise the item's
            // coupon is shown and an add request is sent with -1. Either result arrives in
            // favoriteResult.
            case R.id.like:
                if(item != null) {
                    if(favorite_id > 0){
                        new WSSendFavoriteItem(getActivity(), false, item.getId(), favorite_id, this).async(getProgress());
                    } else {
                        CouponHelper.showCouponByItemId(getActivity(), item.getId()); // show coupon when user likes an item
                        new WSSendFavoriteItem(getActivity(), true, item.getId(), -1L, this).async(getProgress());

                    }
                }
                break;
        }
    }

    /**
     * Hint anchors and text positions are fractions of the screen size, and keys already shown are
     * skipped. For example, on a 1080x1920 screen tour_next points at (939, 1747) with its text at
     * (702, 1536).
     */
    private void showHintsForIntro(){
        cleanHintEntry();
        DisplayMetrics d = getResources().getDisplayMetrics();
        int w = d.widthPixels, h = d.heightPixels;
        if(!isHintShowed("tour_painting"))
            setHintEntry("tour_painting", (int)(w * 0.5f), (int)(h * 0.1f), getString(R.string.hint_this_painting), (int)(w * 0.5f), (int)(h * 0.2f));
        if(!isHintShowed("tour_follow"))
            setHintEntry("tour_follow", (int)(w * 0.5f), (int)(h * 0.65f), getString(R.string.hint_follow_the_arrows), (int)(w * 0.5f), (int)(h * 0.5f));
        if(!isHintShowed("tour_next"))
            setHintEntry("tour_next", (int)(w * 0.87f), (int)(h * 0.91f), getString(R.string.hint_when_you_are_in_front), (int)(w * 0.65f), (int)(h * 0.8f));
        showHint();
    }

    /**
     * Item-page hints point at the bottom bar (y at 0.91 of the height): share at x 0.38, like at
     * 0.62 and next step at 0.87.
     */
    private void showHintsForItem(){
        cleanHintEntry();
        DisplayMetrics d = getResources().getDisplayMetrics();
        int w = d.widthPixels, h = d.heightPixels;
        if(!isHintShowed("tour_like"))
            setHintEntry("tour_like", (int)(w * 0.62f), (int)(h * 0.91f), getString(R.string.hint_save_to_favorites), (int)(w * 0.6f), (int)(h * 0.5f));
        if(!isHintShowed("tour_step"))
            setHintEntry("tour_step", (int)(w * 0.87f), (int)(h * 0.91f), getString(R.string.hint_next_step), (int)(w * 0.8f), (int)(h * 0.62f));
        if(!isHintShowed("tour_share"))
            setHintEntry("tour_share", (int)(w * 0.38f), (int)(h * 0.91f), getString(R.string.hint_click_to_share), (int)(w * 0.3f), (int)(h * 0.62f));
        showHint();
    }

    /**
     * Adds a hint only for a visible view. It anchors at the view's horizontal center, using its
     * parent-relative left, and at its window y, moved to the bottom edge when rev is true.
     */
    private void addHintIfVisible(String key, View v, int hint, float pos_x, float pos_y, boolean rev){
        if(v.getVisibility() == View.VISIBLE){
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            setHintEntry(key, v.getLeft() + v.getWidth() / 2, location[1] + (rev ? v.getHeight() : 0), getString(hint), (int)pos_x, (int)pos_y);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // AudioManager focus losses are negative and gains positive, so any loss pauses and any
        // gain resumes.
        if(focusChange <= 0){
            player.pause();
        } else {
            player.play();
        }
    }

    /**
     * Does nothing on page 0. Otherwise it stops audio, steps back and rebuilds the target layout,
     * which slides in from the left while the other slides out to the right.
     */
    private void openPrev(){
        if(page > 0){
            player.stop();
            page--;
            if(page % 2 == 0) {
                createIntroPageContent(page/2);
                showFromLeft(introLayout);
                hideToRight(scrollView);
                pageSelected(page);
            } else {
                createPageContent(page/2);
                showFromLeft(scrollView);
                hideToRight(introLayout);
                pageSelected(page);
            }
        }
    }

    private void openNext(){
        // Bounded by lastPageIndex. The new page enters from the right and the old one leaves to
        // the left, the mirror of openPrev.
        if(page < lastPageIndex){
            player.stop();
            page++;
            if(page % 2 == 0) {
                createIntroPageContent(page/2);
                showFromRight(introLayout);
                hideToLeft(scrollView);
                pageSelected(page);
            } else {
                createPageContent(page/2);
                showFromRight(scrollView);
                hideToLeft(introLayout);
                pageSelected(page);
            }
        }
    }

    /**
     * Fills the intro layout for the item at position, which is page/2, including an "N OF M"
     * counter counted from 1.
     */
    private void createIntroPageContent(int position){
        item = entity.getTourItemEntities().get(position);
        ResImageView image = (ResImageView) introLayout.findViewById(R.id.image);
        image.setImageResource(item.getImage().getSquare());
        ((TypefacedAutofitTextView)introLayout.findViewById(R.id.intro_title)).setText(item.getName());
        ((TypefacedTextView)introLayout.findViewById(R.id.num_page)).setText(String.format("%d OF %d", position + 1, entity.getTourItemEntities().size()));

        // The map is cleared and unzoomed first so the previous item's image, overlay or zoom does
        // not carry over.
        intro_map.clear();
        intro_map.clearZoom();

        // A non-empty tour map is preferred, with its overlay when that is non-empty too.
        // Otherwise the site section map is used, and if neither exists the map stays cleared.
        if(item.getTour_map() != null && item.getTour_map().getUrl().length() > 0){
            intro_map.setImageResource(item.getTour_map());
            if(item.getTour_overlay() != null && item.getTour_overlay().getUrl().length() > 0)
                intro_map.setImageMap(item.getTour_overlay());
        } else if(item.getSiteSectionEntity() != null && item.getSiteSectionEntity().getMap_image() != null){
            intro_map.setImageResource(item.getSiteSectionEntity().getMap_image());
        }

        // Intro pages have no audio, so the panel is hidden and playback stopped.
        introLayout.findViewById(R.id.tour_audio_panel).setVisibility(View.GONE);
        player.stop();
    }

    /**
     * Fills the scrolling content page for the item at position. It starts its audio, resets the
     * scroll and rebuilds the extra rows.
     */
    private void createPageContent(int position){
        item = entity.getTourItemEntities().get(position);
        ResImageView image = (ResImageView) scrollLayout.findViewById(R.id.image);
        image.setImageResource(item.getImage().getSquare());
        ((TypefacedTextView)scrollLayout.findViewById(R.id.title)).setText(item.getName());
        startAudio(scrollLayout.findViewById(R.id.tour_audio_panel), item.getAudio());
        scrollView.scrollTo(0, 0);
        // Clearing is needed because the same extraLayout is reused for every item; without it the
        // rows would pile up page after page.
        extraLayout.removeAllViews();

        if (item.getPhotos() != null && item.getPhotos().size() > 0) {
            View v = getActivity().getLayoutInflater().inflate(R.layout.tour_photo_row, extraLayout, false);
            TypefacedTextView header = (TypefacedTextView) v.findViewById(R.id.header_text);
            LinearLayout photos = (LinearLayout) v.findViewById(R.id.photos);
            header.setOnClickListener(new OnHeaderTap(photos));
            extraLayout.addView(v, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout l;
            // Each tile is a square of half the screen width, and each row is w tall.
            int w = getResources().getDisplayMetrics().widthPixels/2;
            // two photos per row
            for(int i = 0; i < item.getPhotos().size(); i += 2){
                l = new LinearLayout(getActivity());
                l.setOrientation(LinearLayout.HORIZONTAL);
                photos.addView(l, LinearLayout.LayoutParams.MATCH_PARENT, w);
                l.addView(createImage(item.getPhotos().get(i), i), new LinearLayout.LayoutParams(w, w, 1f));
                if((i + 1) < item.getPhotos().size()){
                    l.addView(createImage(item.getPhotos().get(i + 1), (i + 1)), new LinearLayout.LayoutParams(w, w, 1f));
                } else {
                    l.addView(new View(getActivity()), new LinearLayout.LayoutParams(w, w, 1f));
                }
            }
        }

        // The description is parsed as HTML and goes in a collapsible row placed after the photos.
        addResizableButton(extraLayout, getString(R.string.introduction), item.getDescription());
    }

    /**
     * The shared id R.id.image_item routes every tile to one onClick case, and the tag carries the
     * photo's index.
     */
    private View createImage(PhotoEntity photo, Integer tag){
        ResImageView image = new ResImageView(getActivity());
        image.setId(R.id.image_item);
        image.setImageResource(photo.getImage().getSquare());
        image.setPadding(1, 1, 1, 1);
        image.setTag(tag);
        image.setOnClickListener(this);
        return image;
    }

    /**
     * Inflates a header plus text row. Tapping the header toggles the text through OnHeaderTap.
     */
    private void addResizableButton(LinearLayout layout, String title, String content){
        View v = getActivity().getLayoutInflater().inflate(R.layout.tour_desc_row, layout, false);
        TypefacedTextView header = (TypefacedTextView)v.findViewById(R.id.header_text);
        TypefacedTextView description = (TypefacedTextView)v.findViewById(R.id.description_text);
        header.setText(title);
        description.setText(Html.fromHtml(content));
        header.setOnClickListener(new OnHeaderTap(description));
        layout.addView(v, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Callers pass the current page. Note that the hint check reads the field page while
     * everything else uses position.
     */
    private void pageSelected(int position){
        // Item hints appear only on page 1, the first content page.
        if(page == 1) showHintsForItem();
        int item_pos = position/2;
        if(position > 0) showByAlpha(prev);
        else hideByAlpha(prev);

        if(position < lastPageIndex) {
            showByAlpha(next);
            hideByAlpha(done);
        } else {
            hideByAlpha(next);
            showByAlpha(done);
        }

        // The favorite state is looked up again on every page change, so the heart matches the
        // stored favorite for this item.
        item = entity.getTourItemEntities().get(item_pos);
        favorite_id = WSSendFavoriteItem.getFavorite(getActivity(), item.getId());

        // Like and share are shown only on content (odd) pages.
        if(position % 2 > 0) {
            like.setImageResource(favorite_id > 0 ? R.drawable.big_heartfull2 : R.drawable.big_heart2);
            showByAlpha(share);
            showByAlpha(like);
        } else {
            hideByAlpha(share);
            hideByAlpha(like);
        }

        // The AR button needs a content page, at least one AR SDK and arAvailable().
        if(position % 2 > 0 && item.getAr_sdks() != null && item.getAr_sdks().size() > 0 && arAvailable())
            showByAlpha(ar_button);
        else
            hideByAlpha(ar_button);

        // (position+1)/2 is this item's index from an intro page and the next item's index from a
        // content page. For example, position 3 gives item 2 for next_image and (3-1)/2 = item 1
        // for prev_image.
        if((position + 1)/2 < entity.getTourItemEntities().size())
            next_image.setImageResource(entity.getTourItemEntities().get((position + 1)/2).getImage().getSquare());
        if(position > 0)
            prev_image.setImageResource(entity.getTourItemEntities().get((position - 1)/2).getImage().getSquare());
    }

    @Override
    public void favoriteResult(boolean success, long id, long favoriteitem_id, String message) {
        favorite_id = favoriteitem_id;
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    like.setImageResource(favorite_id > 0 ? R.drawable.big_heartfull2 : R.drawable.big_heart2);
                }
            });
        }
    }

    /**
     * These audio views are rebound by startAudio to the panel of the content page being shown.
     */
    private View audio_panel;
    private SeekBar progress;
    private TypefacedTextView audio_time;
    private Timer audioTimer;

    /**
     * Binds the panel's controls and seek handling, stops any playing track and then either loads
     * the new audio or hides the panel. After init, loading stays visible until appPlayerState
     * reports a new code.
     */
    private void startAudio(View content, AudioEntity audio){
        audio_panel = content;
        play = audio_panel.findViewById(R.id.play);
        pause = audio_panel.findViewById(R.id.pause);
        loading = audio_panel.findViewById(R.id.loading);
        progress = (SeekBar)audio_panel.findViewById(R.id.progress);
        audio_time = (TypefacedTextView)audio_panel.findViewById(R.id.audio_time);
        play.setOnClickListener(this);
        pause.setOnClickListener(this);
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Polling is paused while dragging so timer ticks do not move the thumb under the
                // finger.
                TourFragmentNew.this.stopAudioTimer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(player != null && player.isPlaying()){
                    // The seek bar runs 0 to 100, so the target is a percentage of the duration.
                    // For example, 40 on a 200000 ms track seeks to 80000 ms. Seeking happens only
                    // while playing.
                    int pos = seekBar.getProgress() * player.getDuration() / 100;
                    Log.i("seekTo", seekBar.getProgress() + "  " + player.getDuration() + "  " + pos);
                    player.seekTo(pos);
                }
                TourFragmentNew.this.stopAndstartAudioTimer();
            }
        });

        // Resets the controls to play when a previous track was still running.
        if(player.isPlaying()) {
            player.stop();
            play.setVisibility(View.VISIBLE);
            pause.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
        }
        // A null audio or an empty URL hides the panel instead.
        if(audio != null && audio.getAudio() != null && audio.getAudio().length() > 0){
            audio_panel.setVisibility(View.VISIBLE);
            play.setVisibility(View.GONE);
            pause.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            player.init(audio.getAudio());
            startAudioTimer();
        } else {
            content.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // Stops polling, and pauses playback unless player.isNearPhone() is true, before passing
        // onPause to the player.
        super.onPause();
        stopAudioTimer();
        if(player != null){
            if(player.isPlaying() && !player.isNearPhone()) {
                player.pause();
            }
            player.onPause();
        }
    }

    /**
     * Resumes a paused player and restarts polling. startAudioTimer does nothing if a timer is
     * already running.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(player != null){
            player.onResume();
            if(player.isPaused()){
                player.play();
            }
            startAudioTimer();
        }
    }

    @Override
    public void onDestroy() {
        // Stops playback and polling before the base class tears down.
        if(player != null){
            player.stop();
        }
        stopAudioTimer();
        super.onDestroy();
    }

    /**
     * Nulling the field is what lets startAudioTimer create a fresh Timer, since it only starts
     * one when the field is null.
     */
    private void stopAudioTimer(){
        if(audioTimer != null){
            audioTimer.cancel();
            audioTimer = null;
        }
    }

    private void stopAndstartAudioTimer(){
        stopAudioTimer();
        startAudioTimer();
    }

    /**
     * Keeps at most one timer. It first fires after 100 ms and then every 250 ms, and runs on the
     * Timer thread, so the view updates are posted to the UI thread.
     */
    private void startAudioTimer(){
        if(audioTimer == null){
            audioTimer = new Timer();
            audioTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(TourFragmentNew.this.getActivity() != null && TourFragmentNew.this.player != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (TourFragmentNew.this.player != null && TourFragmentNew.this.player.isPlaying()) {
                                    try {
                                        progress.setMax(100);
                                        int pos = player.getCurrentPosition();
                                        if(player.getDuration() > 0){
                                            // Progress is a percentage and the label shows the
                                            // time left as mm:ss. For example, position 65000 of
                                            // 185000 ms gives progress 35 and 120 s left, shown as
                                            // "02:00". The duration check avoids dividing by zero.
                                            progress.setProgress(pos * 100 / player.getDuration());
                                            int t = (player.getDuration() - pos) / 1000;
                                            audio_time.setText(String.format("%02d:%02d", t / 60, t % 60));
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
                    }
                }
            }, 100, 250);
        }
    }

    /**
     * Toggles the view it wraps and swaps the tapped header's end arrow: up when collapsing and
     * down when expanding. The tapped view must be a TextView because of the cast.
     */
    static class OnHeaderTap implements View.OnClickListener{
        private View description;
        public OnHeaderTap(View description){
            this.description = description;
        }

        @Override
        public void onClick(View v) {
            if(description.getVisibility() == View.VISIBLE){
                ((TextView)v).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.arrup2, 0);
                ExpandCollapseHelper.animateCollapsing(description);
            } else {
                ((TextView)v).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.arrdown2, 0);
                ExpandCollapseHelper.animateExpanding(description);
            }
        }
    }
}
