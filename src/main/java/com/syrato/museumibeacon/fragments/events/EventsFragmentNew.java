/*
 * Shows a month calendar above a list of the items scheduled on the selected day, drawn from one
 * of three sources: a list of zoo events passed in, zoo events fetched for one id, or event times
 * and tour times fetched per month. Fetched months are stored in the events and tours maps keyed
 * by year*100+month, and the empty request sent with them calls back with that same key, at which
 * point the stored month is counted. Each count rebuilds viewTypes, a map from day of month to
 * that day's rows, pushes per-day totals into the calendar and then refreshes the list for today's
 * day number. Month arguments in the callbacks are 1-based, while the selected_month field holds
 * the 0-based Calendar value. Tapping a row opens an event details page directly or, for a tour,
 * fetches the tour first and opens its page from the response.
 */
package com.syrato.museumibeacon.fragments.events;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.animations.ResizeAnimation;
import com.syrato.museumibeacon.config.BranchConfig;
import com.syrato.museumibeacon.entities.EventTimeEntity;
import com.syrato.museumibeacon.entities.TourEntity;
import com.syrato.museumibeacon.entities.TourTimeEntity;
import com.syrato.museumibeacon.entities.ZooEventEntity;
import com.syrato.museumibeacon.entities.ZooEventTimeEntity;
import com.syrato.museumibeacon.fragments.BaseAnimationFrag;
import com.syrato.museumibeacon.fragments.tours.TourDetailsFragment;
import com.syrato.museumibeacon.utils.DateHelper;
import com.syrato.museumibeacon.widgets.MonthCalendarView;
import com.syrato.museumibeacon.widgets.ResImageView;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.ws.WSAsync;
import com.syrato.museumibeacon.ws.WSEmpty;
import com.syrato.museumibeacon.ws.WSEventTime;
import com.syrato.museumibeacon.ws.WSTourTime;
import com.syrato.museumibeacon.ws.WSTours;
import com.syrato.museumibeacon.ws.WSZooEvents;

import java.util.ArrayList;
import java.util.Calendar;

public class EventsFragmentNew extends BaseAnimationFrag
        implements
        View.OnClickListener,
        WSEventTime.WSEventTimeResponse,
        WSZooEvents.WSZooEventsListResponse,
        WSTourTime.WSTourTimeResponse,
        WSEmpty.WSEmptyListener,
        WSTours.WSTourDetailsResponse,
        MonthCalendarView.OnSelectedDay,
        MonthCalendarView.OnSelectedMonth,
        MonthCalendarView.OnResize {

    private static final String TAG = "EventsFragment";
    private MonthCalendarView calendar;

    private View not_events;
    private EventsAdapter mAdapter;

    private int[] counter = new int[32];

    private SparseArray<int[]> counters = new SparseArray<int[]>();
    /**
     * Rows of the month being shown, keyed by day of month. Each countEvents rebuilds it from
     * scratch, and selectedDay reads it to fill the list.
     */
    private SparseArray<ArrayList<ViewType>> viewTypes = new SparseArray<ArrayList<ViewType>>();

    /**
     * Event times and tour times per fetched month, keyed by year*100+month, so month 11 of year y
     * sits under y*100+11. selectedMonth treats a key in events as proof that the month was
     * already fetched.
     */
    private SparseArray<ArrayList<TourTimeEntity>> tours = new SparseArray<ArrayList<TourTimeEntity>>();
    private SparseArray<ArrayList<EventTimeEntity>> events = new SparseArray<ArrayList<EventTimeEntity>>();
    private SparseArray<SparseArray<ArrayList<ViewType>>> viewTypesCasch = new SparseArray<SparseArray<ArrayList<ViewType>>>();

    /**
     * When set, counting uses these zoo events for every month shown, instead of fetching event
     * and tour times.
     */
    private ArrayList<ZooEventEntity> zoo_events;
    /**
     * Id used to fetch zoo events when no list was passed. 0, the value when the argument is
     * absent, means no such fetch.
     */
    private long zoo_indyvidual;

    /**
     * The day picked in the calendar. selected_month is 0-based like Calendar.MONTH. selected_ms
     * is that day at the current clock time and serves as the date text on event and zoo rows.
     */
    private int selected_day;
    private int selected_month;
    private int selected_year;
    private long selected_ms;
    /**
     * Today's day of month, set once in onViewCreated. Every count reselects this day number in
     * whichever month is shown.
     */
    private int this_day;
    private int month;
    private int year;

    private View anim_content;

    public static EventsFragmentNew newInstance() {
        EventsFragmentNew fragment = new EventsFragmentNew();

        return fragment;
    }

    /**
     * onCreate reads the id back, and it makes onViewCreated fetch zoo events for that id.
     */
    public static EventsFragmentNew newInstanceForAnimal(long id) {
        Bundle b = new Bundle();
        b.putLong("zoo_indyvidual", id);
        EventsFragmentNew fragment = new EventsFragmentNew();
        fragment.setArguments(b);

        return fragment;
    }

    /**
     * The list travels as a Serializable argument, so the fragment counts it directly without any
     * request.
     */
    public static EventsFragmentNew newInstance(ArrayList<ZooEventEntity> events) {

        Bundle b = new Bundle();
        b.putSerializable("zoo_events", events);
        EventsFragmentNew fragment = new EventsFragmentNew();
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys are optional. With neither, the fragment fetches event and tour times month by
        // month.
        if (getArguments() != null && getArguments().containsKey("zoo_events")) {
            zoo_events = (ArrayList<ZooEventEntity>) getArguments().getSerializable("zoo_events");
        }
        if (getArguments() != null && getArguments().containsKey("zoo_indyvidual")) {
            zoo_indyvidual = getArguments().getLong("zoo_indyvidual");
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup c, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_events_new, c, false);
        calendar = (MonthCalendarView) v.findViewById(R.id.calendar);
        not_events = v.findViewById(R.id.not_events);
        anim_content = v.findViewById(R.id.anim_content);
        calendar.setOnSelectedDay(this);
        calendar.setOnSelectedMonth(this);
        calendar.setOnResize(this);


        RecyclerView mList = (RecyclerView) v.findViewById(R.id.recycler_view);
        mList.setLayoutManager(new LinearLayoutManager(mList.getContext()));
        mList.setAdapter(mAdapter = new EventsAdapter(this));

        // The calendar's size is only known after the first layout, so the initial resize runs
        // then. The listener removes itself so later layouts do not animate again.
        ViewTreeObserver vto = calendar.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                EventsFragmentNew.this.resize(0, calendar.getSize());
                calendar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Both the selection and today's day start at the current date.
        Calendar c = Calendar.getInstance();
        this_day = selected_day = c.get(Calendar.DAY_OF_MONTH);
        selected_month = c.get(Calendar.MONTH);
        selected_year = c.get(Calendar.YEAR);
        selected_ms = c.getTimeInMillis();

        if (zoo_events != null) {
            // Months are passed 1-based from here on, hence MONTH + 1.
            countEvents(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, zoo_events);
        } else if (zoo_indyvidual > 0) {
            new WSZooEvents(getActivity(), 1, zoo_indyvidual, this).async(getProgress());
        } else {
            // The third request carries the year*100+month key. Its callback, emptyResponse,
            // counts the month from the maps the first two requests fill.
            new WSAsync(
                    getProgress(),
                    new WSEventTime(getActivity(), c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, this),
                    new WSTourTime(getActivity(), c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, this),
                    new WSEmpty(getActivity(), c.get(Calendar.YEAR) * 100 + c.get(Calendar.MONTH) + 1, this))
                    .execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.events);
    }

    @Override
    public void selectedMonth(int year, int month) {
        // Year y and month 3 give y*100+3, the same key the fetch callbacks store under. A
        // negative indexOfKey means this month has not been fetched yet.
        int year_month = year * 100 + month;
        if (zoo_events != null) {
            countEvents(year, month, zoo_events);
        } else if (0 > events.indexOfKey(year_month)) {
            new WSAsync(
                    getProgress(),
                    new WSEventTime(getActivity(), year, month, this),
                    new WSTourTime(getActivity(), year, month, this),
                    new WSEmpty(getActivity(), year * 100 + month, this)
            ).execute();
        } else {
            // The month is already cached, so it is counted from the stored lists without a new
            // request.
            countEvents(year, month, events.get(year_month), tours.get(year_month));
            selectedDay(year, month, this_day);
        }
    }

    @Override
    public void selectedDay(int year, int month, int day) {
        // viewTypes.get returns null for a day without rows, and the adapter shows that as an
        // empty list.
        mAdapter.refresh(viewTypes.get(day));
        Calendar c = Calendar.getInstance();
        selected_year = year;
        selected_month = month - 1;
        selected_day = day;
        // Calendar.set keeps the current clock time, so selected_ms is the chosen day at the
        // present time of day, in the default time zone.
        c.set(year, month - 1, day);
        selected_ms = c.getTimeInMillis();

    }

    @Override
    public void resize(int olsSize, int newSize) {

        // Animates anim_content from its current layout height to the calendar height minus
        // newSize. olsSize is not read.
        ResizeAnimation a = new ResizeAnimation(anim_content, (View) anim_content.getParent());
        a.setParams(anim_content.getLayoutParams().height, calendar.getHeight() - newSize, -1, -1);
        a.setDuration(500);
        anim_content.startAnimation(a);
    }

    @Override
    public void eventTimeResponse(int year, int month, ArrayList<EventTimeEntity> r) {
        // Only stores the fetched list. Counting waits for emptyResponse, which reads this map.
        events.put(
                year * 100 + month,
                r);

    }

    @Override
    public void tourTimeResponse(int year, int month, ArrayList<TourTimeEntity> r) {
        tours.put(
                year * 100 + month,
                r);
    }

    @Override
    public void emptyResponse(int pos) {
        // pos splits back into year and month: y*100+11 gives pos/100 = y and pos%100 = 11. Both
        // maps are read here, so this relies on the event and tour lists for pos having been
        // stored already.
        countEvents(pos / 100, pos % 100, events.get(pos), tours.get(pos));
    }

    @Override
    public void tourDetailsResponse(TourEntity tour) {
        addPage(TourDetailsFragment.newInstance(tour));
    }

    @Override
    public void zooEventsListResponse(ArrayList<ZooEventEntity> events) {
        // The fetched list replaces zoo_events, so later month switches count it locally instead
        // of fetching again.
        zoo_events = events;
        Calendar c = Calendar.getInstance();
        countEvents(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, zoo_events);
    }

    /**
     * One list row. Each constructor sets a single source: a tour time, an event time, or a zoo
     * event paired with one of its times. The other fields stay null, and bind and onClick choose
     * their behaviour from whichever field is set.
     */
    class ViewType {
        TourTimeEntity t = null;
        EventTimeEntity e = null;
        ZooEventEntity ze = null;
        ZooEventTimeEntity zet = null;

        public ViewType(TourTimeEntity t) {
            this.t = t;
        }

        public ViewType(EventTimeEntity e) {
            this.e = e;
        }

        public ViewType(ZooEventEntity e, ZooEventTimeEntity et) {
            this.ze = e;
            this.zet = et;
        }


    }

    /**
     * Places each event time on every day of the month it touches and each tour on its dated day,
     * working in the museum time zone, then passes per-day counts to the calendar. month is
     * 1-based. first is the month's first midnight and end is the next month's first midnight; for
     * month 12, end rolls into January of the following year because Calendar.set is lenient by
     * default.
     */
    public void countEvents(final int year, final int month, ArrayList<EventTimeEntity> entities, ArrayList<TourTimeEntity> tours_tab) {
        viewTypes.clear();

        final Calendar from = Calendar.getInstance();
        final Calendar to = Calendar.getInstance();
        final Calendar first = Calendar.getInstance();
        final Calendar end = Calendar.getInstance();

        from.setTimeZone(BranchConfig.muzeum_zone);
        to.setTimeZone(BranchConfig.muzeum_zone);
        first.setTimeZone(BranchConfig.muzeum_zone);
        end.setTimeZone(BranchConfig.muzeum_zone);

        first.set(year, month - 1, 1, 0, 0, 0);
        end.set(year, month, 1, 0, 0, 0);
        end.set(Calendar.MILLISECOND, 0);

        if (entities.size() != 0)
            for (EventTimeEntity e : entities) {
                from.setTimeInMillis(e.getStart_date());
                to.setTimeInMillis(e.getEnd_date());
                if (from.before(first)) // skip to the first day of the month
                    from.set(year, month - 1, 1);
                // Each step starts at midnight, so every day the event touches is counted, also a
                // last day that ends earlier in the day than the event started.
                if (e.getStart_date() < e.getEnd_date())
                    from.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                // Worked case: an event from day 3 at 10:00 to day 5 at 09:00 starts stepping at
                // day 3 00:00 and adds rows for days 3, 4 and 5, then stops at day 6 00:00. A time
                // whose start is not before its end adds nothing, and the loop also halts at end,
                // so later months never get rows.
                while (from.before(to) && from.before(end)) {
                    try {
                        int d = from.get(Calendar.DAY_OF_MONTH);
                        if (viewTypes.indexOfKey(d) < 0)
                            viewTypes.put(d, new ArrayList<EventsFragmentNew.ViewType>());
                        viewTypes.get(d).add(new ViewType(e));
                    } catch (Exception ex) {
                    }
                    from.add(Calendar.DAY_OF_MONTH, 1);
                }
            }

        // tour_date is read as year-month-day separated by dashes, with the month 1-based like the
        // month argument. Tours from other months, and dates that fail to split or parse, add no
        // row.
        if (tours_tab != null && tours_tab.size() != 0)
            for (TourTimeEntity e : tours_tab) {
                try {
                    final String tours_date[] = e.getTour_date().split("-");
                    final int yy = Integer.parseInt(tours_date[0]);
                    final int mm = Integer.parseInt(tours_date[1]);
                    final int dd = Integer.parseInt(tours_date[2]);
                    if (year == yy && month == mm) {
                        if (viewTypes.indexOfKey(dd) < 0)
                            viewTypes.put(dd, new ArrayList<EventsFragmentNew.ViewType>());
                        viewTypes.get(dd).add(new ViewType(e));
                    }
                } catch (Exception ex) {
                }
            }

        // The index is the day of month, so slot 0 stays 0 and only slots 1 to 31 get filled. Keys
        // outside the array are ignored.
        final int counter[] = new int[32];
        for (int i = 0; i < counter.length; i++) {
            counter[i] = 0;
        }

        for (int i = 0; i < viewTypes.size(); i++) {
            final int key = viewTypes.keyAt(i);
            if (key >= 0 && key < counter.length)
                counter[key] = viewTypes.get(key).size();
        }


        // The list refresh is posted to the UI thread so the adapter is updated there wherever
        // countEvents was called from. It only runs while attached to an activity, and it
        // reselects today's day number in this month.
        calendar.setEventConter(year, month, counter);
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventsFragmentNew.this.selectedDay(year, month, EventsFragmentNew.this.this_day);
                }
            });
    }

    /**
     * Lays out rows by day like the other overload, but for each time of each zoo event, and in
     * the default time zone rather than the museum zone. Events whose time list is null contribute
     * no rows.
     */
    public void countEvents(final int year, final int month, ArrayList<ZooEventEntity> zoo_events) {
        viewTypes.clear();

        final Calendar from = Calendar.getInstance();
        final Calendar to = Calendar.getInstance();
        final Calendar first = Calendar.getInstance();
        final Calendar end = Calendar.getInstance();


        first.set(year, month - 1, 1, 0, 0, 0);
        end.set(year, month, 1, 0, 0, 0);
        end.set(Calendar.MILLISECOND, 0);

        if (zoo_events.size() != 0)
            for (ZooEventEntity e : zoo_events) {
                if (e.getEvent_times() != null)
                    for (ZooEventTimeEntity et : e.getEvent_times()) {
                        from.setTimeInMillis(et.getStart_date());
                        to.setTimeInMillis(et.getEnd_date());

                        if (from.before(first)) {// skip to the first day of the month
                            from.set(year, month - 1, 1, from.get(Calendar.HOUR_OF_DAY), from.get(Calendar.MINUTE));
                        }
                        // Steps from midnight, so every day the time touches is counted.
                        if (et.getStart_date() < et.getEnd_date())
                            from.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                        // Each day from the start's midnight up to the end time, or up to the
                        // month's end, gets one row pairing the event with this time.
                        while (from.before(to) && from.before(end)) {
                            int d = from.get(Calendar.DAY_OF_MONTH);
                            if (viewTypes.indexOfKey(d) < 0)
                                viewTypes.put(d, new ArrayList<EventsFragmentNew.ViewType>());
                            viewTypes.get(d).add(new ViewType(e, et));
                            from.add(Calendar.DAY_OF_MONTH, 1);
                        }
                    }
            }

        final int counter[] = new int[32];
        for (int i = 0; i < counter.length; i++) {
            counter[i] = 0;
        }

        for (int i = 0; i < viewTypes.size(); i++) {
            final int key = viewTypes.keyAt(i);
            if (key >= 0 && key < counter.length)
                counter[key] = viewTypes.get(key).size();
        }


        calendar.setEventConter(year, month, counter);
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventsFragmentNew.this.selectedDay(year, month, EventsFragmentNew.this.this_day);
                }
            });
    }

    @Override
    public void onClick(View v) {

        // Rows carry their ViewType as the tag. Event times open details at once and zoo times are
        // converted first. Tours are fetched, so that tourDetailsResponse can open their page.
        switch (v.getId()) {
            case R.id.event_row:
                if (v.getTag() instanceof ViewType) {
                    ViewType t = (ViewType) v.getTag();
                    if (t.e != null) {
                        openEventTimeDetailsFragment(t.e, t.e.getStart_date(), t.e.getEnd_date());
                    } else if (t.ze != null && t.zet != null) {
                        openEventTimeDetailsFragment(t.ze.getId(), t.zet, t.zet.getStart_date(), t.zet.getEnd_date());
                    } else if (t.t != null) {
                        new WSAsync(getProgress(),
                                new WSTours(getActivity(), t.t.getTour_id(), this))
                                .execute();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the clock times of start and end in the museum zone but moves both onto the selected
     * day. A multi-day event opened from day 4 therefore shows day 4 with its own start and end
     * hours.
     */
    private void openEventTimeDetailsFragment(EventTimeEntity e, long start, long end) {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(BranchConfig.muzeum_zone);

        c.setTimeInMillis(start);
        c.set(selected_year, selected_month, selected_day);
        start = c.getTimeInMillis();

        c.setTimeInMillis(end);
        c.set(selected_year, selected_month, selected_day);
        end = c.getTimeInMillis();

        addPage(EventTimeDetailsFragment.newInstance(e, start, end));
    }

    /**
     * Wraps the zoo time in an EventTimeEntity that carries the zoo event id and the time's
     * original dates. The start and end passed on are moved to the selected day, as in the
     * overload above.
     */
    private void openEventTimeDetailsFragment(long id, ZooEventTimeEntity ze, long start, long end) {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(BranchConfig.muzeum_zone);

        c.setTimeInMillis(start);
        c.set(selected_year, selected_month, selected_day);
        start = c.getTimeInMillis();

        c.setTimeInMillis(end);
        c.set(selected_year, selected_month, selected_day);
        end = c.getTimeInMillis();

        EventTimeEntity e = new EventTimeEntity();
        e.setId(id);
        e.setStart_date(ze.getStart_date());
        e.setEnd_date(ze.getEnd_date());

        addPage(EventTimeDetailsFragment.newInstance(e, start, end));
    }

    /**
     * Shows the rows of one day. The list is held as the reference it was given, and null counts
     * as empty.
     */
    class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.ViewHolder> {
        private View.OnClickListener onClick;
        private ArrayList<ViewType> tab;

        public EventsAdapter(View.OnClickListener onClick) {
            this.onClick = onClick;
        }

        private void refresh(ArrayList<ViewType> tab) {
            this.tab = tab;
            notifyDataSetChanged();
        }

        @Override
        public EventsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inf = LayoutInflater.from(parent.getContext());
            return new EventsAdapter.ViewHolder(inf.inflate(R.layout.event_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(EventsAdapter.ViewHolder holder, int position) {
            holder.bind(tab.get(position));
        }


        @Override
        public int getItemCount() {
            return tab != null ? tab.size() : 0;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ResImageView image;
            TextView museum_closed;
            TextView eventDate;
            TextView title;
            TypefacedTextView startDate;
            TypefacedTextView endDate;

            ViewHolder(View view) {
                super(view);
                image = (ResImageView) view.findViewById(R.id.image);
                museum_closed = (TextView) view.findViewById(R.id.museum_closed);
                eventDate = (TextView) view.findViewById(R.id.eventDate);
                title = (TextView) view.findViewById(R.id.eventName);
                startDate = (TypefacedTextView) view.findViewById(R.id.eventStartTime);
                endDate = (TypefacedTextView) view.findViewById(R.id.eventEndTime);
            }

            /**
             * Fills the row from whichever source the ViewType carries. Event and zoo rows show
             * the selected day through selected_ms, while tour rows show the tour's own date text.
             * Every branch sets the listener and the tag, so a tap reaches onClick with this row.
             */
            void bind(ViewType type) {
                if (type.e != null) {
                    image.setImageResource(type.e.getImage());
                    museum_closed.setVisibility(type.e.isMuseumClosedDuringEvent() ? View.VISIBLE : View.GONE);
                    String date = DateHelper.getMidDate(selected_ms);
                    eventDate.setText(date);
                    itemView.setOnClickListener(onClick);
                    itemView.setTag(type);
                    title.setText(type.e.getName());

                    startDate.setText(Html.fromHtml(DateHelper.getHtmlTimeStr(type.e.getStart_date())));
                    endDate.setText(Html.fromHtml(DateHelper.getHtmlTimeStr(type.e.getEnd_date())));
                }
                if (type.t != null) {
                    image.setImageResource(type.t.getTour_image());
                    museum_closed.setVisibility(View.GONE);
                    eventDate.setText(type.t.getTour_date());
                    itemView.setOnClickListener(onClick);
                    itemView.setTag(type);
                    title.setText(type.t.getTour_name());
                    startDate.setText(Html.fromHtml(DateHelper.formatToHtmlFromShortIfNeed(type.t.getStart_time())));
                    endDate.setText(Html.fromHtml(DateHelper.formatToHtmlFromShortIfNeed(type.t.getEnd_time())));
                }
                // ze is only set by the constructor that also sets zet, so zet is read here
                // without its own check.
                if (type.ze != null) {
                    image.setImageResource(type.ze.getDefault_image());
                    museum_closed.setVisibility(View.GONE);
                    String date = DateHelper.getMidDate(selected_ms);
                    eventDate.setText(date);
                    itemView.setOnClickListener(onClick);
                    itemView.setTag(type);
                    title.setText(type.ze.getName());

                    startDate.setText(Html.fromHtml(DateHelper.getHtmlTimeStr(type.zet.getStart_date())));
                    endDate.setText(Html.fromHtml(DateHelper.getHtmlTimeStr(type.zet.getEnd_date())));
                }

            }
        }

    }


}
