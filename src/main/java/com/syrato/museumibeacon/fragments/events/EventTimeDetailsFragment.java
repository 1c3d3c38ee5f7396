/*
 * Shows the details of one event and lets the user add it to the device calendar. Factory methods
 * pack an id or a serialised EventTimeEntity, plus optional start and end times, into the
 * arguments, which onCreate unpacks. Once the view exists, a WSEvents request fetches the
 * EventEntity by id. The result arrives in eventDetailsresponse, which fills the image, title,
 * description and, when eventTime is set, the date and time lines. The add-to-calendar button uses
 * the fetched entity and the argument times.
 */
package com.syrato.museumibeacon.fragments.events;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.config.BranchConfig;
import com.syrato.museumibeacon.effect.ParallaxScrollView;
import com.syrato.museumibeacon.entities.EventEntity;
import com.syrato.museumibeacon.entities.EventTimeEntity;
import com.syrato.museumibeacon.entities.ResourceEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.ws.WSEvents;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EventTimeDetailsFragment extends BaseFragment implements View.OnClickListener, WSEvents.WSEventDetailsResponse {

    /**
     * Argument keys for the start and end times in milliseconds, handed to the calendar insert
     * intent.
     */
    public static final String BUNDLE_START_TIME = "eventStartTime";
    public static final String BUNDLE_END_TIME = "eventEndTime";

    private EventTimeEntity eventTime;
    private EventEntity entity;
    /**
     * Id sent to WSEvents, taken from the serialised entity or the id argument.
     */
    private long id;
    private long eventStartTime;
    private long eventEndTime;

    private ImageView imageLayer;
    private TypefacedTextView eventDescription;
    private ParallaxScrollView parallaxScrollView;
    private TypefacedTextView eventTitle;
    private TypefacedTextView eventDates;
    private TypefacedTextView eventTimes;

    /**
     * Id only: eventTime stays null, so the dates are hidden and the calendar times default to 0.
     */
    public static EventTimeDetailsFragment newInstance(long id) {

        Bundle bundle = new Bundle();
        bundle.putLong("eventTimeEntityIdKey", id);

        EventTimeDetailsFragment eventTimeDetailsFragment = new EventTimeDetailsFragment();
        eventTimeDetailsFragment.setArguments(bundle);
        return eventTimeDetailsFragment;
    }

    /**
     * The dates are still hidden here because eventTime is null, but add-to-calendar gets these
     * times.
     */
    public static EventTimeDetailsFragment newInstance(long id, long eventStartTime, long eventEndTime) {
        Bundle bundle = new Bundle();
        bundle.putLong("eventTimeEntityIdKey", id);
        bundle.putLong(BUNDLE_START_TIME, eventStartTime);
        bundle.putLong(BUNDLE_END_TIME, eventEndTime);

        EventTimeDetailsFragment eventTimeDetailsFragment = new EventTimeDetailsFragment();
        eventTimeDetailsFragment.setArguments(bundle);
        return eventTimeDetailsFragment;
    }

    /**
     * The only factory that sets eventTime, and so the only path that shows the date and time
     * lines.
     */
    public static EventTimeDetailsFragment newInstance(EventTimeEntity eventTimeEntity, long eventStartTime, long eventEndTime) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("eventTimeEntityKey", eventTimeEntity);
        bundle.putLong(BUNDLE_START_TIME, eventStartTime);
        bundle.putLong(BUNDLE_END_TIME, eventEndTime);

        EventTimeDetailsFragment eventTimeDetailsFragment = new EventTimeDetailsFragment();
        eventTimeDetailsFragment.setArguments(bundle);
        return eventTimeDetailsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // A serialised entity takes precedence over a bare id key.
            if (bundle.containsKey("eventTimeEntityKey")) {
                eventTime = (EventTimeEntity) bundle.getSerializable("eventTimeEntityKey");
                id = eventTime.getId();
            } else if (bundle.containsKey("eventTimeEntityIdKey")) {
                id = bundle.getLong("eventTimeEntityIdKey");
            }

            // Missing times read as 0.
            eventStartTime = bundle.getLong(BUNDLE_START_TIME, 0);
            eventEndTime = bundle.getLong(BUNDLE_END_TIME, 0);
        }

        setTitle(R.string.event);

    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_event_time_details, container, false);

        imageLayer = (ImageView) v.findViewById(R.id.eventImageViewLayer);
        eventDescription = (TypefacedTextView) v.findViewById(R.id.eventDescription);
        parallaxScrollView = (ParallaxScrollView) v.findViewById(R.id.parallexViewEventDetails);
        eventTitle = (TypefacedTextView) v.findViewById(R.id.eventTitle);
        eventDates = (TypefacedTextView) v.findViewById(R.id.eventDates);
        eventTimes = (TypefacedTextView) v.findViewById(R.id.eventTimes);
        // The title's alpha and the header image's offset follow the scroll position.
        parallaxScrollView.setAlphaChangingLayer(eventTitle);
        parallaxScrollView.setImageViewToParallax(imageLayer);

        v.findViewById(R.id.add_to_calendar).setOnClickListener(this);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Starts the fetch each time the view is created; the result comes back through
        // eventDetailsresponse.
        new WSEvents(getActivity(), id, this).async(getProgress());
    }

    @Override
    public void eventDetailsresponse(final EventEntity entity) {
        this.entity = entity;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!ResourceEntity.isEmpty(entity.getDefault_image())) {
                        Picasso.with(getActivity())
                                .load(entity
                                        .getDefault_image()
                                        .getUrl())
                                .into(EventTimeDetailsFragment.this
                                        .imageLayer, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        // Recomputes the parallax bounds once the image is in
                                        // place, so they reflect its real size.
                                        parallaxScrollView
                                                .refreshBounds();
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                    } else {
                        // without an image the header area is halved
                        if (imageLayer.getLayoutParams() != null) {
                            imageLayer.getLayoutParams().height /= 2;
                        }
                    }
                    // The description carries HTML markup, rendered through Html.fromHtml.
                    eventDescription.setText(Html.fromHtml(entity
                            .getDescription()));
                    eventTitle.setText(entity.getName());

                    // eventTime is non-null only when the fragment was built from a serialised
                    // EventTimeEntity.
                    if (eventTime!=null) {

                        SimpleDateFormat format_date = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
                        // Both formats use BranchConfig.muzeum_zone, so times show in that zone
                        // whatever the device's zone is.
                        format_date.setTimeZone(BranchConfig.muzeum_zone);

                        SimpleDateFormat format_time = new SimpleDateFormat("hh:mm aa", Locale.US);
                        format_time.setTimeZone(BranchConfig.muzeum_zone);

                        eventDates.setText(format_date.format(new Date(eventTime.getStart_date())) + " - " +
                                format_date.format(new Date(eventTime.getEnd_date())));

                        // DateFormat.format(Object) treats a Number as milliseconds, so these
                        // longs format like the Date objects above.
                        String start = format_time.format(eventTime.getStart_date());
                        String end = format_time.format(eventTime.getEnd_date());

                        // For example "09:30 AM" becomes "09:30 <sup><small>AM</small></sup>",
                        // which fromHtml renders as a small superscript marker.
                        start = start.replace("AM", "<sup><small>AM</small></sup>").replace("PM", "<sup><small>PM</small></sup>");
                        end = end.replace("AM", "<sup><small>AM</small></sup>").replace("PM", "<sup><small>PM</small></sup>");
                        // Start and end are joined by a single space.
                        eventTimes.setText(Html.fromHtml(start + " " + end));
                    } else {
                        eventDates.setVisibility(View.GONE);
                        eventTimes.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_to_calendar: {
                addToCalendar();
                break;
            }

            default:
                break;
        }
    }

    private void addToCalendar() {
        // entity stays null until the details response arrives, so a click before then does
        // nothing.
        if (entity == null) {
            return;
        }

        Calendar mCalendar = Calendar.getInstance();
        TimeZone mTimeZone = mCalendar.getTimeZone();
        int mGMTOffset = mTimeZone.getRawOffset();

        // Diagnostic logging only; none of these zone values goes into the intent.
        Log.i("GMT", "" + TimeZone.getTimeZone("GMT").getID());
        Log.i("getID", "" + TimeZone.getDefault().getID());
        Log.i("getRawOffset", "" + TimeZone.getDefault().getRawOffset());
        Log.i("getDSTSavings", "" + TimeZone.getDefault().getDSTSavings());
        Log.i("mGMTOffset", "" + mGMTOffset);

        // ACTION_INSERT on the events URI opens a calendar app's event editor prefilled with these
        // extras.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, getString(R.string.museum_name));
        // Times come from the arguments and are 0 when the id-only factory was used.
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, eventStartTime);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, eventEndTime);
        // fromHtml(...).toString() turns the HTML name and description into plain text for the
        // calendar fields.
        intent.putExtra(CalendarContract.Events.TITLE, Html.fromHtml(entity.getName()).toString());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, Html.fromHtml(entity.getDescription()).toString());
        startActivity(intent);

    }

    @Override
    public void onPause() {
        super.onPause();
        // The description is hidden while paused and shown again in onResume.
        eventDescription.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        eventDescription.setVisibility(View.VISIBLE);
    }
}
