/*
 * Shows the details of one exhibit: a header with its image, name, action buttons and a map
 * toggle, and a sliding panel whose expandable list holds describing text, related items, puzzles
 * and trivia. An item id in the arguments starts item-details and video web-service requests, and
 * their callbacks store results in fields and call init, which fills the views and may request
 * item info for the list. The audio guide uses a MediaPlayer prepared on a background thread and
 * handed back through a Handler, plus a Timer that refreshes the seek bar and remaining time.
 * Proximity-sensor and headset events switch audio routing between earpiece and speaker, and the
 * lifecycle methods pause, resume and release the player, wake lock, sensor listener and headset
 * receiver.
 */
package com.syrato.museumibeacon.fragments.items;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.adapters.ItemDetailsDescribingListAdapter;
import com.syrato.museumibeacon.entities.AppVideoEntity;
import com.syrato.museumibeacon.entities.CategoryEntity;
import com.syrato.museumibeacon.entities.ItemDetailEntity;
import com.syrato.museumibeacon.entities.ItemEntity;
import com.syrato.museumibeacon.entities.ItemInfoEntity;
import com.syrato.museumibeacon.entities.ItemMapLocationEntity;
import com.syrato.museumibeacon.entities.LocationEntity;
import com.syrato.museumibeacon.entities.PhotoEntity;
import com.syrato.museumibeacon.entities.PuzzleEntity;
import com.syrato.museumibeacon.entities.TriviaDetailEntity;
import com.syrato.museumibeacon.fragments.ArDetailsFragment;
import com.syrato.museumibeacon.fragments.BasePurchaseFregment;
import com.syrato.museumibeacon.fragments.ShareFragment;
import com.syrato.museumibeacon.fragments.VideoFragment;
import com.syrato.museumibeacon.fragments.games.GameDetailFragment;
import com.syrato.museumibeacon.fragments.games.PuzzleGameFragment;
import com.syrato.museumibeacon.utils.CouponHelper;
import com.syrato.museumibeacon.utils.EventLog;
import com.syrato.museumibeacon.widgets.ImageMapView;
import com.syrato.museumibeacon.widgets.ResImageView;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.ws.WSAppVideo;
import com.syrato.museumibeacon.ws.WSItemInfo;
import com.syrato.museumibeacon.ws.WSItems;
import com.syrato.museumibeacon.ws.WSPuzzle;
import com.syrato.museumibeacon.ws.WSSendFavoriteItem;
import com.syrato.museumibeacon.ws.WSTriviaSet;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Ekran wyświetlający informacje na temat eksponatów.
 */
public class ItemDetailsFragment extends BasePurchaseFregment implements
        View.OnClickListener,
        WSSendFavoriteItem.WSFavoriteResponse,
        WSItems.WSItemDetailsResponse,
        WSItemInfo.WSItemInfoListResponse,
        WSAppVideo.WSAppVideoResponse,
        SeekBar.OnSeekBarChangeListener, AudioManager.OnAudioFocusChangeListener, WSPuzzle.WSPuzzleListResponse, WSTriviaSet.WSTriviaSetListener, SensorEventListener {

    /**
     * Optional argument key. A stored true turns showPurchaseDialog off, so no purchase dialog
     * appears once the details arrive. If the key is absent, the dialog is shown.
     */
    public static final String BUNDLE_NO_PURCHASE_KEY = "no_purchase_entity_key";

	/* Layout Items */

    private View mMainContent;
    /**
     * Sliding panel holding the describing list. The text_more view expands it, and a tap on its
     * faded area collapses it.
     */
    private SlidingUpPanelLayout mLayout;
    private View mHeader;
    private ResImageView imageContainer;
    private TypefacedTextView item_name;
    private ImageButton heartButton;
    private ImageButton shareButton;
    private ImageButton galleryButton;
    private ImageButton videoButton;
    private ImageButton audioButton;
    private View ar_button;
    private ImageMapView itemMapContainer;
    private ImageButton mapButton;
    private RelativeLayout imageSize;
    /**
     * Assigned only when the view found under the list id really is a
     * FloatingGroupExpandableListView.
     */
    private FloatingGroupExpandableListView listView;
    private ItemDetailsDescribingListAdapter adapter;
    private View mContent;
    private View mainContainer;
    private View mapContainer;
    private View mHeaderHeader;
    private View mHeaderBackground;
    private View mTextMore;
    private View audioPanel;
    private TypefacedTextView audio_time;
    private ImageButton play;
    private ImageButton pause;
    private SeekBar progress;
    /**
     * Shown while the audio panel is open, in place of the item name.
     */
    private View phone_to_ear_instructions;


    /**
     * Set in configureAudioView and set again on the audio preparation thread. audioMode and the
     * lifecycle methods check it for null before use.
     */
    private AudioManager mAudioManager;

	/* Local Vars */

    private MediaPlayer mMediaPlayer;

    private PowerManager powerManager;
    /**
     * Created unheld in createContentView. It is acquired only in onSensorChanged, while the
     * sensor reads near and audio is playing. It is released when the sensor reads far, in onPause
     * when nothing is playing, and in onDestroy.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Mirrors the audio panel's visibility, so configureAudioView can restore the panel when the
     * view is rebuilt.
     */
    private boolean audioPanelVisibled = false;

    /**
     * At most one timer is kept. startAudioTimer cancels any earlier one before scheduling a new
     * one.
     */
    private Timer audioTimer;
    /**
     * Set by onPause only when onPause itself paused playback. onResume then restarts playback and
     * clears the flag.
     */
    private boolean resumeAudioOnResume = false;

    private int mHeaderScroll;
    private boolean isListViewEmpty;
    /**
     * Extra scroll listener that the list's own listener forwards to. While it is null, scroll
     * events go nowhere.
     */
    private AbsListView.OnScrollListener mOnScrollListener;

    /**
     * A value above zero means the item is a favourite, and it is the id passed back to
     * WSSendFavoriteItem to remove it. Zero or less shows the empty heart.
     */
    private long favorite_id;
    /**
     * Null until itemDetailsResponse arrives. Because it outlives the view, a rebuilt view goes
     * straight to init without a new request.
     */
    private ItemDetailEntity itemEntity;
    /**
     * Read from the "map_locations" argument. When present, it takes precedence in init over the
     * item's own site-section map.
     */
    private ItemMapLocationEntity map_locations;
    private boolean showPurchaseDialog = true;

    /**
     * Set by the proximity sensor. While true, onPause leaves playback running, and unplugging a
     * headset keeps the in-call routing.
     */
    private boolean mNearEar = false;
    /**
     * Updated by the headset broadcast and by isWiredHeadsetOn on the preparation thread. While
     * true, audioMode(false) leaves the routing untouched.
     */
    private boolean headset_on = false;
    // wake lock level that turns the screen off while the proximity sensor is covered
    private int field = 0x00000020;
    private Sensor mProximity;
    private SensorManager mSensorManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Tworzenie nowej instancji fragmentu ze szczegółami eksponatu.
     */
    public static ItemDetailsFragment newInstance(long id_item) {
        // The id is stored under "Id_item_entity_key", which onViewCreated reads to start the
        // web-service requests.
        Bundle b = new Bundle();
        b.putLong("Id_item_entity_key", id_item);
        ItemDetailsFragment f = new ItemDetailsFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        mMainContent = inflater.inflate(R.layout.fragment_item_details,
                container, false);
        // Both arguments are optional. Without them the defaults stay in place: no map override,
        // and the purchase dialog is shown.
        if (getArguments() != null
                && getArguments().containsKey("map_locations")) {
            map_locations = (ItemMapLocationEntity)getArguments().getSerializable("map_locations");
        }

        if (getArguments() != null
                && getArguments().containsKey(BUNDLE_NO_PURCHASE_KEY)) {
            // The stored value is inverted. For example, a stored true gives showPurchaseDialog =
            // false.
            showPurchaseDialog   = !getArguments().getBoolean(BUNDLE_NO_PURCHASE_KEY);
        }

        imageContainer = (ResImageView) mMainContent
                .findViewById(R.id.itemDetailsImage);
        if (imageContainer != null)
            imageContainer.setOnClickListener(this);

        mLayout = (SlidingUpPanelLayout) mMainContent.findViewById(R.id.sliding_layout);

        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        mHeader = mMainContent.findViewById(R.id.header);
        ar_button = mHeader.findViewById(R.id.ar_button);
        // Hidden at first. init shows it only when the item lists AR SDKs and arAvailable() holds.
        ar_button.setVisibility(View.GONE);
        if (ar_button != null)
            ar_button.setOnClickListener(this);
        item_name = (TypefacedTextView) mHeader.findViewById(R.id.item_name);
        imageSize = (RelativeLayout) mHeader
                .findViewById(R.id.functionsContainer);

        shareButton = (ImageButton) mHeader.findViewById(R.id.itemshareButton);
        if (shareButton != null)
            shareButton.setOnClickListener(this);

        heartButton = (ImageButton) mHeader.findViewById(R.id.itemheartButton);
        if (heartButton != null)
            heartButton.setOnClickListener(this);

        // On the first creation favorite_id is still zero, so the empty heart appears. On a
        // rebuilt view it keeps the earlier state until init looks the favourite up again.
        heartButton.setImageResource(favorite_id > 0 ? R.drawable.heartsmallon : R.drawable.heartsmall);

        galleryButton = (ImageButton) mHeader
                .findViewById(R.id.itemgalleryButton);
        if (galleryButton != null)
            galleryButton.setOnClickListener(this);

        videoButton = (ImageButton) mHeader.findViewById(R.id.itemvideoButton);
        if (videoButton != null)
            videoButton.setOnClickListener(this);

        audioButton = (ImageButton) mHeader.findViewById(R.id.itemaudioButton);
        if (audioButton != null)
            audioButton.setOnClickListener(this);

        itemMapContainer = (ImageMapView) mHeader
                .findViewById(R.id.itemMapContainer);
        mapButton = (ImageButton) mHeader.findViewById(R.id.map_item_button);
        if (mapButton != null)
            mapButton.setOnClickListener(this);

        mainContainer = mHeader.findViewById(R.id.main_background);
        mapContainer = mHeader.findViewById(R.id.mapContainer);

        mHeaderHeader = mHeader.findViewById(android.R.id.title);
        mHeaderBackground = mHeader.findViewById(android.R.id.background);
        mTextMore = mHeader.findViewById(R.id.text_more);
        if (mTextMore != null)
            mTextMore.setOnClickListener(this);

        mContent = mMainContent.findViewById(R.id.dragView);
        audioPanel = mMainContent.findViewById(R.id.audio_panel);
        phone_to_ear_instructions = mMainContent.findViewById(R.id.phone_to_ear_instructions);

        field = 0x00000020;

        powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // Uses the level held in field, tagged with the activity's local class name. Creating the
        // lock does not acquire it.
        wakeLock = powerManager.newWakeLock(field, getActivity()
                .getLocalClassName());

        // Runs before onViewCreated, so the adapter and the audio views exist when init or the
        // web-service callbacks use them.
        configureContentView();
        configureAudioView();

        return mMainContent;
    }

    private void configureContentView() {

        if (mContent
                .findViewById(R.id.activity_stickylistheaders_listview) instanceof FloatingGroupExpandableListView) {
            isListViewEmpty = true;
            listView = (FloatingGroupExpandableListView) mContent
                    .findViewById(R.id.activity_stickylistheaders_listview);
        }
        adapter = new ItemDetailsDescribingListAdapter(getActivity());
        // The floating-group list is given the adapter wrapped in WrapperExpandableListAdapter.
        // Later refresh calls go to the inner adapter field.
        listView.setAdapter(new WrapperExpandableListAdapter(adapter));

        // Opens a page based on the type of the tapped row's tag. Each type check is a separate
        // if, not an else-if.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, final View view, int groupPosition, int childPosition, long id) {
                // Untagged rows are ignored, and in that case audio keeps playing. Any tagged row
                // pauses audio first.
                if (view.getTag() != null) {
                    pauseAudio();

                    if (view.getTag() instanceof CategoryEntity) {
                        CategoryEntity c = (CategoryEntity) view.getTag();
                        addPage(ItemsForCategoryFragment.newInstance(c.getId()));
                    }

                    if (view.getTag() instanceof ItemEntity) {
                        ItemEntity c = (ItemEntity) view.getTag();
                        addItemDetailPage(c);
                    }

                    if (view.getTag() instanceof ItemInfoEntity) {
                        ItemInfoEntity c = (ItemInfoEntity) view.getTag();
                        addItemDetailPage(c);
                    }

                    if (view.getTag() instanceof TriviaDetailEntity) {
                        TriviaDetailEntity c = (TriviaDetailEntity) view.getTag();
                        addPage(GameDetailFragment.newInstanceForTrivia(c.getId()));
                    }

                    if (view.getTag() instanceof PuzzleEntity) {
                        PuzzleEntity c = (PuzzleEntity) view.getTag();
                        addPage(PuzzleGameFragment.newInstance(c));
                    }
                }
                // Returning false reports the click as unhandled, so the list still applies its
                // default handling.
                return false;
            }
        });

        listView.setOnScrollListener((new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(absListView,
                            scrollState);
                }
            }

            public void onScroll(AbsListView absListView, int firstVisibleItems,
                                 int visibleItemCount, int totalItemCount) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(absListView, firstVisibleItems,
                            visibleItemCount, totalItemCount);
                }
            }
        }));
    }

    /**
     * Rebuilds the audio panel from the current state. If a player survived a view rebuild, the
     * pause button and timer come back. Otherwise the display shows 00:00 and zero progress.
     */
    private void configureAudioView() {
        audioPanel.setVisibility(this.audioPanelVisibled ? View.VISIBLE : View.GONE);
        play = (ImageButton) audioPanel.findViewById(R.id.play);
        pause = (ImageButton) audioPanel.findViewById(R.id.pause);
        // The pause button is visible only while a player exists. INVISIBLE keeps its space in the
        // layout.
        pause.setVisibility(mMediaPlayer != null ? View.VISIBLE : View.INVISIBLE);
        progress = (SeekBar) audioPanel.findViewById(R.id.progress);
        progress.setOnSeekBarChangeListener(this);
        audio_time = (TypefacedTextView) audioPanel.findViewById(R.id.audio_time);
        if (mMediaPlayer != null) {
            startAudioTimer();
        } else {
            audio_time.setText("00:00");
            progress.setProgress(0);
        }

        play.setOnClickListener(this);
        pause.setOnClickListener(this);

        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Requests music-stream focus each time the view is built. Later focus changes arrive in
        // onAudioFocusChange.
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On first creation, the item details and the videos are requested for the same id. Their
        // callbacks fill itemEntity and video, and itemDetailsResponse then calls init on the UI
        // thread.
        if (itemEntity == null && getArguments() != null
                && getArguments().containsKey("Id_item_entity_key")) {
            long id = getArguments().getLong("Id_item_entity_key");
            new WSItems(getActivity(),
                    id,
                    this).async(getProgress());
            // The video response updates the video button and schedules the hints.
            new WSAppVideo(getActivity(), 0, 0, id, this).async(getProgress());
        } else {
            // itemEntity is already known, so init refills the rebuilt views without a request.
            init();
        }

        // Looked up here and registered in onResume, which runs after onViewCreated, so the
        // manager is set by then.
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    /**
     * Clears pending hint entries, queues one entry for each unseen key whose anchor view is
     * visible, and then calls showHint. The guard matters because the method runs from a delayed
     * post, when the fragment may no longer be on screen.
     */
    private void showHints() {

        cleanHintEntry();
        if (isResumed() && isVisible() && !isRemoving() && !isDetached()) {

            // Hint text positions are fractions of the screen size. On a 1080x1920 screen the
            // gallery hint goes to (864, 403).
            DisplayMetrics d = getResources().getDisplayMetrics();
            int w = d.widthPixels;
            int h = d.heightPixels;

            if (!isHintShowed("det_pics"))
                addHintIfVisible("det_pics", galleryButton, R.string.hint_see_pics, .8f * w, .21f * h, false);

            if (!isHintShowed("det_vid"))
                addHintIfVisible("det_vid", videoButton, R.string.hint_match_related_videos, .25f * w, .21f * h, false);

            if (!isHintShowed("det_audio"))
                addHintIfVisible("det_audio", audioButton, R.string.hint_audio_overview, .5f * w, .31f * h, false);

            if (!isHintShowed("det_fav"))
                addHintIfVisible("det_fav", heartButton, R.string.hint_favourite_for_later, .75f * w, .44f * h, false);

            if (!isHintShowed("det_share"))
                addHintIfVisible("det_share", shareButton, R.string.hint_share, .20f * w, .44f * h, false);

            // Uses integer arithmetic. On 1080x1920: 5*1080/10 = 540, and 84*1920/100 = 161280/100
            // = 1612.
            if (!isHintShowed("det_bonus"))
                addHintIfVisible("det_bonus", mTextMore, R.string.hint_tap_for_bonus_material, 5 * w / 10, 84 * h / 100, false);

            showHint();
        }
    }

    /**
     * Anchors the hint at the horizontal centre of the view, on its top edge, or on its bottom
     * edge when rev is true. For a view at (100, 200) of size 80x40, the anchor is (140, 200), or
     * (140, 240) with rev. Views that are INVISIBLE or GONE get no hint.
     */
    private void addHintIfVisible(String key, View v, int hint, float pos_x, float pos_y, boolean rev) {
        if (v.getVisibility() == View.VISIBLE) {
            int[] location = new int[]{0, 0};
            v.getLocationInWindow(location);
            setHintEntry(key, location[0] + v.getWidth() / 2, location[1] + (rev ? v.getHeight() : 0), getString(hint), (int) pos_x, (int) pos_y);
        }
    }

    private void init() {
        // Needs itemEntity to be set. The favourite id comes from WSSendFavoriteItem.getFavorite
        // for the item's id.
        favorite_id = WSSendFavoriteItem.getFavorite(getActivity(),itemEntity.getId());
        if (heartButton != null) {
            heartButton.setImageResource(favorite_id > 0 ? R.drawable.heartsmallon : R.drawable.heartsmall);
        }

        if (itemEntity.getImage() != null) {
            imageContainer.setImageResource(itemEntity.getImage().getFull());
        }
        item_name.setText(itemEntity.getName());

        if (itemEntity.getAr_sdks() != null
                && itemEntity.getAr_sdks().size() > 0 && arAvailable()) {
            ar_button.setVisibility(View.VISIBLE);
        } else {
            ar_button.setVisibility(View.GONE);
        }

        // video may still be null if the video response has not arrived yet. appVideoResponse sets
        // this button again when it does.
        videoButton.setVisibility(video != null && video.size() > 0 ? View.VISIBLE : View.GONE);

        audioButton.setVisibility(itemEntity.getAudioEntity() == null ? View.GONE : View.VISIBLE);

        // Puzzle and trivia results may arrive before this view was built. Applying them again
        // here fills a freshly created adapter.
        if (puzzleData != null) {
            adapter.refreshPuzzle((puzzleData));
        }
        if (triviaData != null) {
            adapter.refreshTrivia(triviaData);
        }

        if (listView != null) {
            // Item info is requested only when the item has exactly one category. With none or
            // several categories, an empty list goes straight to itemInfoListResponse, so the
            // adapter is still refreshed with the item itself.
            if (itemEntity.getCategories() != null && itemEntity.getCategories().size() == 1) {
                new WSItemInfo(getActivity(), itemEntity.returnNumbersOfCategoriesAsString(), this).async();
            } else {
                itemInfoListResponse(new ArrayList<ItemInfoEntity>());
            }
        }

        setTitle(itemEntity != null && itemEntity.getShort_header() != null ? itemEntity.getShort_header() : replace_item(getString(R.string.item)));

        // Map precedence: the argument's map with one marker per location, then the site-section
        // map with the item's single position, and otherwise the map button is hidden.
        if (map_locations != null) {
            itemMapContainer.clear();
            itemMapContainer.setImageResource(map_locations.getMap());
            if (map_locations.getLocations() != null) {
                for (LocationEntity l : map_locations.getLocations()) {
                    itemMapContainer.addItemPosition(l.getMap_x_dimension(),
                            l.getMap_y_dimension());
                }
            }
            mapButton.setVisibility(View.VISIBLE);
        } else if (itemEntity != null && itemEntity.getSiteSectionEntity() != null && itemEntity.getSiteSectionEntity().getMap_image() != null) {
            itemMapContainer.clear();
            itemMapContainer.setImageResource(itemEntity.getSiteSectionEntity().getMap_image());
            itemMapContainer.addItemPosition(itemEntity.getMap_x_dimension(), itemEntity.getMap_y_dimension());
            mapButton.setVisibility(View.VISIBLE);
        } else {
            mapButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Zero while the item is not loaded. It is used only for event logging.
        final long id = itemEntity != null ? itemEntity.getId() : 0;
        switch (v.getId()) {
            case R.id.play:
                if (itemEntity != null && itemEntity.getAudioEntity() != null) {
                    playAudio();
                }
                break;
            case R.id.pause:
                pauseOrPlayAudio();
                break;
            // The conditions are checked again because the button's visibility may be out of date.
            case R.id.ar_button:
                if (itemEntity != null && itemEntity.getAr_sdks() != null && itemEntity.getAr_sdks().size() > 0 && arAvailable()) {
                    cleanHintEntry();
                    // Only the first AR SDK in the list is used.
                    addPage(ArDetailsFragment.newInstance(
                            itemEntity.getAr_sdks().get(0),
                            itemEntity.getName(),
                            itemEntity.getId()));
                    EventLog.sendLog(getActivity(), EventLog.LogEventType.ItemAR, EventLog.LogParamName.ItemId, id);
                }
                break;
            case R.id.itemvideoButton:
                pauseAudio();
                cleanHintEntry();
                if (video != null) {
                    // Exactly one video is played directly, and more than one opens a list page.
                    // While video is null, nothing happens.
                    if (video.size() == 1) {
                        playVideo(video.get(0), id);
                    } else {
                        addPage(VideoFragment.newInstance(video, id));
                    }
                }
                break;
            case R.id.itemaudioButton:
                if (itemEntity != null && itemEntity.getAudioEntity() != null) {
                    // Toggles the panel based on its current visibility. Closing pauses rather
                    // than stops, so reopening resumes from the same position.
                    if (audioPanel.getVisibility() == View.VISIBLE) {
                        pauseAudio();
                        audioPanelVisibled = false;
                        audioPanel.setVisibility(View.GONE);

                        // The panel slides upward by its own layout height while it closes. The
                        // opening branch runs the reverse, from minus that height to zero.
                        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -audioPanel.getLayoutParams().height);
                        anim.setDuration(400);
                        audioPanel.startAnimation(anim);

                        showByAlpha(item_name);
                        hideByAlpha(phone_to_ear_instructions);
                        if (itemEntity.getAr_sdks() != null && itemEntity.getAr_sdks().size() > 0) {
                            showByAlpha(ar_button);
                        }
                    } else {
                        audioPanelVisibled = true;
                        audioPanel.setVisibility(View.VISIBLE);

                        TranslateAnimation anim = new TranslateAnimation(0, 0, -audioPanel.getLayoutParams().height, 0);
                        anim.setDuration(400);
                        audioPanel.startAnimation(anim);

                        // Opening starts audio when nothing is playing. With a paused player,
                        // playAudio resumes it; with no player, it starts preparation.
                        if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
                            playAudio();
                        }

                        hideByAlpha(item_name);
                        showByAlpha(phone_to_ear_instructions);
                        if (ar_button.getVisibility() == View.VISIBLE) {
                            hideByAlpha(ar_button);
                        }
                    }
                }
                break;
            case R.id.itemgalleryButton:
                cleanHintEntry();
                // The item's photos come first and the main image is added last. The gallery still
                // opens, with an empty list, when the item is not loaded.
                ArrayList<PhotoEntity> photos = new ArrayList<PhotoEntity>();
                if (itemEntity != null) {
                    if (itemEntity.getPhotos() != null) {
                        photos.addAll(itemEntity.getPhotos());
                    }
                    if (itemEntity.getImage() != null) {
                        photos.add(new PhotoEntity(itemEntity.getImage(), itemEntity.getName(), ""));
                    }
                }
                addPage(PhotosGreedoGalleryFragment.newInstance(photos));
                break;
            case R.id.itemshareButton:
                pauseAudio();
                cleanHintEntry();
                if (itemEntity != null)
                    addPage(ShareFragment.newInstance(itemEntity.getId(), itemEntity.getName(), itemEntity.getImage() != null ? itemEntity.getImage().getFull() : null));
                break;
            case R.id.map_item_button:
                cleanHintEntry();
                // Shows the map in place of the image and name, or shows them again. The icon
                // switches between the two modes.
                if (mapContainer.getVisibility() == View.VISIBLE) {
                    setVisibilityWithAnimation(mapContainer, false);
                    setVisibilityWithAnimation(mainContainer, true);
                    setVisibilityWithAnimation(item_name, true);
                    mapButton.setImageDrawable(getResources().getDrawable(R.drawable.mapsmall));
                    return;
                } else {
                    setVisibilityWithAnimation(mapContainer, true);
                    setVisibilityWithAnimation(mainContainer, false);
                    setVisibilityWithAnimation(item_name, false);
                    mapButton.setImageDrawable(getResources().getDrawable(R.drawable.item_i));
                }
                break;
            case R.id.itemheartButton:
                if (itemEntity != null) {
                    // An existing favourite is removed using its stored id. Otherwise a coupon
                    // check runs and the favourite is added with -1 as the id. Either result
                    // arrives in favoriteResult.
                    if (favorite_id > 0) {
                        new WSSendFavoriteItem(getActivity(), false, itemEntity.getId(), favorite_id, this).async(getProgress());
                    } else {
                        CouponHelper.showCouponByItemId(getActivity(), itemEntity.getId());
                        new WSSendFavoriteItem(getActivity(), true, itemEntity.getId(), -1, this).async(getProgress());
                    }
                }
                break;
            case R.id.text_more:
                // Expands the panel only from the collapsed or hidden state. The event is logged
                // only when it really expands.
                if (mLayout != null && (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED || mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN)) {
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    EventLog.sendLog(getActivity(), EventLog.LogEventType.ItemText, EventLog.LogParamName.ItemId, id);
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer is cancelled so no UI updates run while paused. onResume starts a new one.
        if (audioTimer != null) {
            audioTimer.cancel();
            audioTimer = null;
        }

        // With the phone at the ear, playback is left running. Otherwise it is paused and marked
        // for onResume.
        if (mMediaPlayer != null && !mNearEar && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            resumeAudioOnResume = true;
        }

        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        // The wake lock and in-call mode are kept only while audio is still playing, which is the
        // near-ear case above.
        if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (mAudioManager != null) {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }
        // Registered in onResume, so the receiver is registered only while the fragment is
        // resumed.
        getActivity().unregisterReceiver(mHeadsetReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the progress timer, and restarts playback only if onPause was what paused it.
        if (mMediaPlayer != null) {
            startAudioTimer();
            if (resumeAudioOnResume && !mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
            }
        }
        // Cleared in every case, so a later resume does not restart audio that the user paused.
        resumeAudioOnResume = false;
        if (mSensorManager != null) {
            // Proximity readings arrive in onSensorChanged only between onResume and onPause.
            mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        getActivity().registerReceiver(mHeadsetReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // The player is released and cleared so that late timer ticks see it gone.
        if (mMediaPlayer != null) {
            // Logs how far playback got before the player is stopped and released.
            sendStopEvents();
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (audioTimer != null) {
            audioTimer.cancel();
            audioTimer = null;
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(this);
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
        super.onDestroy();
    }

    /**
     * Reacts to wired headset plugs. The "state" extra is 0 for unplugged and 1 for plugged; a
     * missing extra gives -1 and falls to default. Plugging in forces in-call routing, and
     * unplugging falls back to the routing for the current proximity state.
     */
    BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().contentEquals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        headset_on = false;
                        audioMode(mNearEar);
                        Log.d("JackPlugReceiver", "Headset is unplugged");
                        break;
                    case 1:
                        headset_on = true;
                        audioMode(true);
                        Log.d("JackPlugReceiver", "Headset is plugged");
                        break;
                    default:
                        headset_on = false;
                        audioMode(mNearEar);
                        Log.d("JackPlugReceiver", "I have no idea what the headset state is");
                }
            }
        }
    };

    /**
     * Focus losses have values of zero or below, for example AUDIOFOCUS_LOSS_TRANSIENT, and pause
     * the player. A gain resumes an existing paused player but never creates one.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange <= 0) {
            if (mMediaPlayer != null)
                pauseAudio();
        } else {
            if (mMediaPlayer != null && !mMediaPlayer.isPlaying())
                playAudio();
        }
    }

    /**
     * Handles three states. With no player it starts preparation; while playing it stops and
     * releases, so the play button also acts as stop; while paused it resumes.
     */
    private void playAudio() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                stopAudio();
            } else {
                mMediaPlayer.start();
                play.setImageResource(R.drawable.stop);
                pause.setVisibility(View.VISIBLE);
            }
        } else {
            startPlayAudio();
        }
    }

    /**
     * Callers must make sure a player exists. Only while playing, it logs the percentage reached
     * and stops the player. For example, position 30000 ms of 120000 ms logs 25.0.
     */
    private void sendStopEvents() {
        if (mMediaPlayer.isPlaying()) {
            float p = 100 * (float) mMediaPlayer.getCurrentPosition() / (float) mMediaPlayer.getDuration();
            long item_id = 0;
            long audio_id = 0;
            if (itemEntity != null) {
                item_id = itemEntity.getId();
                if (itemEntity.getAudioEntity() != null) {
                }
            }
            EventLog.sendItemAudioDuration(getActivity(), item_id, p, audio_id);
            mMediaPlayer.stop();
        }
    }

    /**
     * Prepares the player off the UI thread, because prepare() on a URL blocks. The Handler is
     * created on the calling UI thread, so handleMessage runs there.
     */
    private void startPlayAudio() {
        try {
            final MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false makes MediaPlayer call the completion listener after an
                    // error, so stopAudio resets the panel.
                    Log.e("playAudio", String.format("Error(%s%s)", what, extra));
                    return false;
                }
            };

            final MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion the UI is reset and the player released, so the next play
                    // prepares a new one.
                    stopAudio();
                }
            };

            final Handler onPreparedHandle = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Preparation can finish after the fragment has detached, or after an earlier
                    // preparation has already set the player. The new player is then released
                    // here without touching the views. A failed preparation only hides the
                    // progress indicator.
                    MediaPlayer prepared = (MediaPlayer) msg.obj;
                    if (getActivity() == null || mMediaPlayer != null) {
                        if (prepared != null)
                            prepared.release();
                        return;
                    }
                    getProgress().setVisibility(View.GONE);
                    if (prepared == null)
                        return;
                    mMediaPlayer = prepared;
                    mMediaPlayer.setOnErrorListener(onErrorListener);
                    mMediaPlayer.setOnCompletionListener(onCompletionListener);
                    play.setImageResource(R.drawable.stop);
                    pause.setVisibility(View.VISIBLE);
                    mMediaPlayer.start();
                    // Unless the phone is at the ear or a headset is plugged in, audio goes to the
                    // speakerphone.
                    if (!mNearEar && !headset_on) {
                        mAudioManager.setMode(AudioManager.MODE_NORMAL);
                        mAudioManager.setSpeakerphoneOn(true);
                    }
                    startAudioTimer();
                }
            };

            // Callers reach this path only after checking that the item has an audio entity.
            final String url = itemEntity.getAudioEntity().getAudio();

            // Hidden again by the Handler, whether preparation succeeded or failed.
            getProgress().setVisibility(View.VISIBLE);

            new Thread() {
                @Override
                public void run() {
                    // Before preparing, routing is reset to normal mode with the speakerphone off,
                    // and the volume keys are bound to the voice-call stream the player uses.
                    mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                    headset_on = mAudioManager.isWiredHeadsetOn();
                    getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                    mAudioManager.setMode(AudioManager.MODE_NORMAL);
                    mAudioManager.setSpeakerphoneOn(false);
                    MediaPlayer player = new MediaPlayer();
                    player.setAudioSessionId(AudioManager.AUDIO_SESSION_ID_GENERATE);
                    try {
                        player.setDataSource(getActivity(), Uri.parse(url));
                        player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                        // prepare() blocks until the source is ready. Any failure releases the
                        // player and sends null instead.
                        player.prepare();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        player.release();
                        player = null;
                    }
                    // The message carries the prepared player, or null after a failure.
                    onPreparedHandle.sendMessage(onPreparedHandle.obtainMessage(0, player));
                }
            }.start();
        } catch (Exception e) {
            // Exceptions thrown while building the listeners, reading the URL or starting the
            // thread are only logged.
            Log.e("playAudio", e.toString());
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            boolean playing = mMediaPlayer != null && mMediaPlayer.isPlaying();
            // A reading below 90% of the sensor's maximum range counts as near. For a 5 cm range,
            // 0 reads as near and 5 as far, since 5 < 4.5 is false.
            if (Math.abs(event.values[0]) < event.sensor.getMaximumRange() * .9) {
                mNearEar = true;
                audioMode(true);
                // The wake lock is taken only while audio plays and it is not already held.
                if (wakeLock != null && playing && !wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
            } else {
                mNearEar = false;
                audioMode(false);
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * true selects in-call mode with the speakerphone off and Bluetooth SCO on. false restores
     * normal mode with the speakerphone on, but only when no wired headset is plugged in.
     */
    private void audioMode(boolean speaker_on) {
        if (speaker_on) {
            if (mAudioManager != null) {
                mAudioManager.setMode(AudioManager.MODE_IN_CALL);
                mAudioManager.setSpeakerphoneOn(false);
                mAudioManager.setBluetoothScoOn(true);
            }
        } else {
            if (mAudioManager != null && !headset_on) {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                mAudioManager.setSpeakerphoneOn(true);
                mAudioManager.setBluetoothScoOn(false);
            }
        }
    }

    /**
     * Logs the listening progress, cancels the timer, resets the panel, then releases the player
     * and sets it to null, so the next play prepares a new one.
     */
    private void stopAudio() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                sendStopEvents();
            }
            if (audioTimer != null) {
                audioTimer.cancel();
                audioTimer = null;
            }
            progress.setProgress(0);
            audio_time.setText("00:00");
            play.setImageResource(R.drawable.play);
            pause.setVisibility(View.INVISIBLE);
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Unlike playAudio, this never releases the player. It only switches between paused and
     * playing.
     */
    private void pauseOrPlayAudio() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                play.setImageResource(R.drawable.play);
            } else {
                mMediaPlayer.start();
                play.setImageResource(R.drawable.stop);
                pause.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Keeps the player so a later start continues from the same position. The pause button's
     * visibility is unchanged.
     */
    private void pauseAudio() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            play.setImageResource(R.drawable.play);
        }
    }

    /**
     * The first tick comes after 100 ms, then every 250 ms on the Timer's thread. View updates are
     * posted to the UI thread, where the player is checked again because it may have been released
     * in between.
     */
    private void startAudioTimer() {
        if (audioTimer != null) {
            audioTimer.cancel();
            audioTimer = null;
        }
        audioTimer = new Timer();
        audioTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null && mMediaPlayer != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                                progress.setMax(mMediaPlayer.getDuration());
                                int pos = mMediaPlayer.getCurrentPosition();
                                progress.setProgress(pos);
                                // Remaining whole seconds. For example, a duration of 125000 ms at
                                // position 20500 gives 104 s, shown as "01:44".
                                int t = (mMediaPlayer.getDuration() - pos) / 1000;
                                audio_time.setText(String.format("%02d:%02d", t / 60, t % 60));
                            }
                        }
                    });
                }
            }
        }, 100, 250);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. The timer's own setProgress calls report fromUser as false, so
        // they do not seek.
        if (fromUser && mMediaPlayer != null) {
            mMediaPlayer.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The visibility is set at once, then an alpha animation runs over 500 ms, from 0 to 1 when
     * showing and from 1 to 0 when hiding.
     */
    private void setVisibilityWithAnimation(final View v, boolean visible) {
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
        AlphaAnimation anim = new AlphaAnimation((float) (visible ? 0 : 1), (float) (visible ? 1 : 0));
        anim.setDuration(500);
        v.startAnimation(anim);
    }

    /* WEBSERVICES METHODS */

    @Override
    public void favoriteResult(boolean success, long id, long favoriteitem_id, String message) {
        // A failed request leaves the state unchanged. On success the new id is stored and the
        // heart icon is updated on the UI thread.
        if (success && getActivity() != null) {
            favorite_id = favoriteitem_id;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (heartButton != null) {
                        ((ImageView) heartButton.findViewById(R.id.itemheartButton)).setImageResource(favorite_id > 0 ? R.drawable.heartsmallon : R.drawable.heartsmall);
                    }
                }
            });
        }
    }

    private void setViewTranslationY(View view, float translationY) {
        if (view != null) {
            view.setTranslationY(translationY);
        }
    }

    @Override
    public void itemDetailsResponse(final ItemDetailEntity entity) {
        // The entity is stored before the UI work. Puzzles and trivia are requested only when the
        // item reports related games.
        itemEntity = entity;
        if (entity.isHas_any_related_games()) {
            new WSPuzzle(getActivity(), 0, itemEntity.getId(), this).async();
            new WSTriviaSet(getActivity(), 0, itemEntity.getId(), this).async();
        }
        // Without an activity, no UI work runs, but itemEntity is kept, so a later onViewCreated
        // calls init directly.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (showPurchaseDialog)
                        showPurchaseDialog(itemEntity.isIn_app_purchase());
                    getArguments().putSerializable("Item_entity_key", itemEntity);
                    init();
                }
            });
        }
    }

    private ArrayList<PuzzleEntity> puzzleData;
    private ArrayList<TriviaDetailEntity> triviaData;

    @Override
    public void puzzleListResponse(ArrayList<PuzzleEntity> entities) {
        // Kept so that init can apply it again to a rebuilt adapter. It is also pushed to the
        // current adapter at once.
        puzzleData = entities;
        adapter.refreshPuzzle((puzzleData));
    }

    @Override
    public void triviaListResponse(ArrayList<TriviaDetailEntity> entities) {
        // Kept for init, like puzzleData, and passed straight to the current adapter.
        triviaData = entities;
        adapter.refreshTrivia(entities);
    }

    @Override
    public void triviaDetailResponse(TriviaDetailEntity detail) {
    }

    /**
     * Also called directly from init with an empty list. In both cases the adapter gets the item
     * together with the info entries on the UI thread.
     */
    @Override
    public void itemInfoListResponse(final ArrayList<ItemInfoEntity> entities) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.refresh(itemEntity, entities);
                }
            });
        }
    }

    /**
     * Null until appVideoResponse arrives. init and the video button read it.
     */
    private List<AppVideoEntity> video;

    @Override
    public void appVideoResponse(List<AppVideoEntity> entities) {
        // Hints are scheduled 400 ms after the video button's visibility is known, so the video
        // hint appears only when there are videos.
        video = entities;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoButton.setVisibility(video != null && video.size() > 0 ? View.VISIBLE : View.GONE);
                    if (getView() != null)
                        getView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showHints();
                            }
                        }, 400);
                }
            });
        }
    }

}
