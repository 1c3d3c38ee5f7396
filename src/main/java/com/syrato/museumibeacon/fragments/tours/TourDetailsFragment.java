/*
 * Shows one tour's details screen and lets the user start the tour or mark it as a favorite.
 * newInstance puts the tour in the argument bundle, and onCreate reads it back into entity, which
 * must be set before createContentView builds the title, image, item count, description,
 * meeting-place map and cost from it. onViewCreated reads the stored favorite id and adds a heart
 * button; its click sends an add or remove request that answers through favoriteResult, which
 * stores the new id and redraws the heart. onClick opens and closes the map overlay and starts the
 * tour, opening TourNearbyFragment for nearby tours and TourFragmentNew for the others.
 */
package com.syrato.museumibeacon.fragments.tours;

import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.syrato.museumibeacon.MainActivity;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.effect.ParallaxScrollView;
import com.syrato.museumibeacon.entities.TourEntity;
import com.syrato.museumibeacon.fragments.BasePurchaseFregment;
import com.syrato.museumibeacon.utils.EventLog;
import com.syrato.museumibeacon.widgets.AnimatedNumber;
import com.syrato.museumibeacon.widgets.BoxMessage;
import com.syrato.museumibeacon.widgets.ImageMapView;
import com.syrato.museumibeacon.widgets.TypefacedButton;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.ws.WSApp;
import com.syrato.museumibeacon.ws.WSSendFavoriteTour;
import com.squareup.picasso.Picasso;

public class TourDetailsFragment extends BasePurchaseFregment implements View.OnClickListener, WSSendFavoriteTour.WSFavoriteResponse {

    private TourEntity entity;
    private View map_layout;
    private View close_map;
    private ImageMapView map_container;
    private ImageButton favorite_button;
    /**
     * Saved favorite record id for this tour; a value above zero means the tour is a favorite and
     * selects the filled heart, and any other value selects the empty one.
     */
    private long favorite_id;
    private TypefacedTextView tourDetailsDescription;
    /**
     * Set while the not-at-museum message is showing, so repeated taps on the start button do
     * nothing; every callback of that message clears it again.
     */
    private boolean block_start = false;

    public TourDetailsFragment() {
    }

    public static TourDetailsFragment newInstance(TourEntity entity) {
        final Bundle args = new Bundle();
        // The key must match the one onCreate reads back, and TourEntity travels through the
        // bundle as a Serializable.
        args.putSerializable("Tour_entity", entity);
        final TourDetailsFragment fragment = new TourDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            entity = (TourEntity) getArguments().getSerializable("Tour_entity");
        }
        setTitle(R.string.tour);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_tour_details, container, false);

        map_layout = rootView.findViewById(R.id.map_layout);
        close_map = map_layout.findViewById(R.id.close_map);
        map_container = (ImageMapView) map_layout.findViewById(R.id.map_container);
        ParallaxScrollView parallaxScrollView = (ParallaxScrollView) rootView.findViewById(R.id.parallexTourDetails);
        TypefacedTextView tourDetailsTitle = (TypefacedTextView) rootView.findViewById(R.id.tour_title);
        if (tourDetailsTitle != null) tourDetailsTitle.setText(entity.getName());

        final ImageView tourDetailsImage = (ImageView) rootView.findViewById(R.id.tourImage);
        if (tourDetailsImage != null) {
            // Only the first image's URL is used, and Picasso fills the view once loading
            // finishes.
            if (entity.getImages() != null && entity.getImages().size() > 0 && entity.getImages().get(0).getUrl() != null) {
                Picasso.with(getActivity()).load(entity.getImages().get(0).getUrl()).into(tourDetailsImage);
            } else if (tourDetailsImage.getLayoutParams() != null) {
                // With no usable image the header is given half its laid-out height, e.g. 400 px
                // becomes 200 px.
                tourDetailsImage.getLayoutParams().height = tourDetailsImage.getLayoutParams().height / 2;
            }
        }
        TypefacedButton startTourButton = (TypefacedButton) rootView.findViewById(R.id.startTourButton);
        startTourButton.setOnClickListener(this);

        // A tour with no items gets no start button, so the start hint is only set up when there
        // is something to start.
        if (entity.getTourItemEntities().size() == 0) {
            startTourButton.setVisibility(View.GONE);
        } else {
            cleanHintEntry();
            DisplayMetrics mMetrics = getResources().getDisplayMetrics();
            // Hint positions are fractions of the screen; on a 1080x1920 screen the target is at
            // (540, 1824) and the hint text at (540, 1536).
            int mH = mMetrics.heightPixels, mW = mMetrics.widthPixels;
            if (!isHintShowed("tour_start")) {
                setHintEntry("tour_start", (int) (0.5f * mW), (int) (0.95f * mH), getString(R.string.hint_click_here_to_begin), (int) (0.5f * mW), (int) (0.8f * mH));
            }
            showHint();
        }

        // The count comes from getTour_items_count rather than the size of the item list.
        int itemCount = entity.getTour_items_count();
        AnimatedNumber num_item_value = (AnimatedNumber) rootView.findViewById(R.id.num_item_value);
        TypefacedTextView num_item_text = (TypefacedTextView) rootView.findViewById(R.id.num_item_text);
        num_item_value.setNumber(itemCount);
        String itemText;
        // Exactly one item picks the item_single label, while 0, 2 or more pick item_plural; a
        // local string resource is passed alongside each key.
        if (itemCount == 1) {
            itemText = WSApp.getParametr("item_single", getString(R.string.item)) + " " + getString(R.string.on_tour);
        } else {
            itemText = WSApp.getParametr("item_plural", getString(R.string.items)) + " " + getString(R.string.on_tour);
        }
        num_item_text.setText(itemText);

        tourDetailsDescription = (TypefacedTextView) rootView.findViewById(R.id.tourDetails);
        if (tourDetailsDescription != null) {
            // The description is rendered as HTML, and the duration is added as its own paragraph
            // only when it is non-empty.
            tourDetailsDescription.setText(Html.fromHtml(entity.getDescription() + (entity.getDuration().length() > 0 ? "<p>" + entity.getDuration() + "</p>" : "")));
            tourDetailsDescription.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // nudge the scroll position by one pixel and back
                        int temp_ScrollY = tourDetailsDescription.getScrollY();
                        tourDetailsDescription.scrollTo(tourDetailsDescription.getScrollX(), tourDetailsDescription.getScrollY() + 1);
                        tourDetailsDescription.scrollTo(tourDetailsDescription.getScrollX(), temp_ScrollY);
                    }
                    // Returning true consumes every touch, so the text view's own touch handling
                    // never runs.
                    return true;
                }
            });
        }
        // The meeting place and its map are set up only when a location text and a site section
        // both exist; otherwise close_map gets no listener here.
        if (entity.getLocation().length() > 0 && entity.getSiteSectionEntity() != null) {
            String location_str = getString(R.string.where_to_meet) + " " + entity.getLocation();
            TypefacedTextView location_text = (TypefacedTextView) rootView.findViewById(R.id.location_text);
            location_text.setText(location_str);
            location_text.setVisibility(View.VISIBLE);
            location_text.setOnClickListener(this);

            close_map.setOnClickListener(this);
            // Clearing first leaves the tour's starting point as the only marker on the site
            // section's map.
            map_container.clear();
            map_container.setImageResource(entity.getSiteSectionEntity().getMap_image());
            map_container.addItemPosition(entity.getStarting_x_point(), entity.getStarting_y_point());
        }
        if (entity.getCost().length() > 0) {
            String cost_str = getString(R.string.cost) + " " + entity.getCost();
            TypefacedTextView cost_text = (TypefacedTextView) rootView.findViewById(R.id.cost_text);
            cost_text.setText(cost_str);
            cost_text.setVisibility(View.VISIBLE);
        }

        // The header image scrolls with a parallax effect and the title changes its alpha as the
        // page scrolls.
        parallaxScrollView.setImageViewToParallax(tourDetailsImage);
        parallaxScrollView.setAlphaChangingLayer(tourDetailsTitle);
        parallaxScrollView.addViewToParallax(rootView.findViewById(R.id.parallaxView));
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The favorite state is looked up locally by tour id each time the view is created.
        favorite_id = WSSendFavoriteTour.getFavorite(getActivity(), entity.getId());
        favorite_button = addImgButton(favorite_id > 0 ? R.drawable.big_heartfull : R.drawable.big_heart, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (favorite_id > 0) {
                    // A remove request passes the current record id, while an add request passes
                    // -1 because no record exists yet; both report back to favoriteResult.
                    new WSSendFavoriteTour(getActivity(), false, entity.getId(), favorite_id, TourDetailsFragment.this).async(getProgress());
                } else {
                    new WSSendFavoriteTour(getActivity(), true, entity.getId(), -1, TourDetailsFragment.this).async(getProgress());
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        tourDetailsDescription.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        tourDetailsDescription.setVisibility(View.VISIBLE);
    }

    private boolean atMuseum() {
        // False when the fragment is detached or the host is not a MainActivity; otherwise the
        // host's onMuseum answer is used.
        return getActivity() != null && getActivity() instanceof MainActivity && ((MainActivity) getActivity()).onMuseum();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.location_text:
                map_layout.bringToFront();
                showByAlpha(map_layout);
                break;
            case R.id.startTourButton:
                // Nothing starts when showPurchaseDialog(true) returns true or while the
                // not-at-museum message is open.
                if (!showPurchaseDialog(true) && !block_start) {
                    if (entity.isNearby_tour()) {
                        if (atMuseum()) {
                            // A nearby tour opens only with at least one section and one item;
                            // otherwise the tap does nothing and shows no message.
                            if (entity.getTour_sections() != null && entity.getTourItemEntities() != null && entity.getTour_sections().size() > 0 && entity.getTourItemEntities().size() > 0) {
                                addPage(TourNearbyFragment.newInstance(entity));
                                EventLog.sendLog(getActivity(), EventLog.LogEventType.TourOpen, EventLog.LogParamName.TourId, entity.getId());
                            }
                        } else {
                            // The flag is set before the message appears, so a second tap cannot
                            // open another one.
                            block_start = true;
                            showBarDialogMessage(0, R.string.tours_not_at_museum, 25, R.string.ok, new BoxMessage.BarDialogMessageListener() {
                                @Override
                                public void pushYes() {
                                    block_start = false;
                                }

                                @Override
                                public void pushNo() {
                                    block_start = false;
                                }

                                @Override
                                public void dismiss() {
                                    block_start = false;
                                }

                                @Override
                                public void canceled() {
                                    block_start = false;
                                }
                            });
                        }
                    } else {
                        // Tours that are not nearby open without the at-museum check; both opening
                        // paths log a TourOpen event with the tour id.
                        addPage(TourFragmentNew.newInstance(entity));
                        EventLog.sendLog(getActivity(), EventLog.LogEventType.TourOpen, EventLog.LogParamName.TourId, entity.getId());
                    }
                }
                break;
            case R.id.close_map:
                hideByAlpha(map_layout);
                break;
        }
    }

    @Override
    public void favoriteResult(boolean success, long id, final long favoriteitem_id, String message) {
        // A result that arrives after the fragment is detached is dropped; success and message are
        // not read.
        if (getActivity() != null) {
            // An id above zero is saved as this tour's favorite record. Zero or a negative one
            // clears the saved record and resets favorite_id to -1.
            if (favoriteitem_id > 0) {
                WSSendFavoriteTour.setFavorite(getActivity(), id, favoriteitem_id);
                favorite_id = favoriteitem_id;
            } else {
                WSSendFavoriteTour.resetFavorite(getActivity(), id);
                favorite_id = -1;
            }
            // The icon change is posted with runOnUiThread, so it runs on the main thread
            // whichever thread delivers the result.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (favorite_button != null)
                        favorite_button.setImageResource(favorite_id > 0 ? R.drawable.big_heartfull : R.drawable.big_heart);
                }
            });
        }
    }
}
