/*
 * Shows a week strip of days in the museum's time zone, each day with a badge of how many
 * activities fall on it, and below it the chosen day's event occurrences, tours and opening hours.
 * onCreate prepares the date formats and createContentView builds the views, the week pager and
 * the first selection. onViewCreated starts the count and event requests, and their answers are
 * merged into counters and events_map on the UI thread. selectPosition is the hub: it stores the
 * chosen date, recolours the pager, rebuilds the list from events_map and asks for that day's
 * tours. Clicks are told apart by the tag on the clicked view.
 */
package com.syrato.museumibeacon.fragments.events;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.config.BranchConfig;
import com.syrato.museumibeacon.entities.EventTimeEntity;
import com.syrato.museumibeacon.entities.ResourceEntity;
import com.syrato.museumibeacon.entities.TourEntity;
import com.syrato.museumibeacon.entities.TourTimeEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.fragments.tours.TourDetailsFragment;
import com.syrato.museumibeacon.utils.SettingsManager;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.widgets.listlayout.ListLayout;
import com.syrato.museumibeacon.widgets.listlayout.ListLayoutItem;
import com.syrato.museumibeacon.ws.WSApp;
import com.syrato.museumibeacon.ws.WSCountByDate;
import com.syrato.museumibeacon.ws.WSEventTime;
import com.syrato.museumibeacon.ws.WSTourTime;
import com.syrato.museumibeacon.ws.WSTours;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Acts as the click listener for both day cells and list items, and as the callback target of all
 * four web-service requests it starts.
 */
public class TodaysFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener,
        WSCountByDate.WSCountByDateResponse, WSEventTime.WSEventTimeResponse, WSTourTime.WSTourTimeResponse, WSTours.WSTourDetailsResponse {

    private ViewPager days_list;
    private ListLayout list;
    private TypefacedTextView month_label;
    private TypefacedTextView hours_label;
    /**
     * Activity count per day, keyed "yyyy-MM-dd". Counts from the count-by-date answer and from
     * expanded event occurrences are summed here. It stays null until the first answer is merged,
     * which is what onViewCreated checks before fetching.
     */
    private Map<String, Integer> counters;
    /**
     * Event occurrences per day key. Each eventTimeResponse replaces the whole map rather than
     * merging into it.
     */
    private Map<String, ArrayList<EventTimeEntity>> events_map;
    private TypefacedTextView day_label;
    /**
     * Fields of the selected day in the museum zone, kept alongside selected_ms by selectPosition.
     * A selected_ms of zero means nothing has been selected yet.
     */
    private int selected_month;
    private int selected_day;
    private int selected_year;
    private long selected_ms;
    private SimpleDateFormat format_my;
    private SimpleDateFormat format_date;
    private SimpleDateFormat format_time;
    private SimpleDateFormat format_WS_data;
    private DayListPagerAdapter days_adapter;
    /**
     * Sequence number of the latest tour request. Each callback captures its own number, and an
     * answer is applied only when it still matches.
     */
    private int tour_request;

    private static final long day_in_ms = 24 * 60 * 60 * 1000;
    private View not_today_activities;
    /**
     * Pager page of the shown week. Page 0 starts eight weeks before the current week, so 8 is the
     * current week. It survives view recreation because it lives on the fragment.
     */
    private int last_selected = 8;

    public static TodaysFragment newInstance() {
        return new TodaysFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleFromParams("today_activities", R.string.todays_activities);

        // Produces the same "yyyy-MM-dd" day keys that selectPosition and setDay build by hand, in
        // the museum zone.
        format_WS_data = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format_WS_data.setTimeZone(BranchConfig.muzeum_zone);

        format_my = new SimpleDateFormat("MMM yyyy", Locale.US);
        format_my.setTimeZone(BranchConfig.muzeum_zone);

        format_date = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        format_date.setTimeZone(BranchConfig.muzeum_zone);

        // Twelve-hour format with an AM/PM marker, used for event start and end times in
        // ToursItem.
        format_time = new SimpleDateFormat("hh:mm aa", Locale.US);
        format_time.setTimeZone(BranchConfig.muzeum_zone);
    }

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_todays, container, false);
        not_today_activities = v.findViewById(R.id.not_today_activities);
        day_label = (TypefacedTextView) v.findViewById(R.id.day_label);
        month_label = (TypefacedTextView) v.findViewById(R.id.month_label);
        hours_label = (TypefacedTextView) v.findViewById(R.id.hours_label);
        days_list = (ViewPager) v.findViewById(R.id.days_list);
        list = (ListLayout) v.findViewById(R.id.list); //wrap scroll to parallax view
        list.addObserver((ScrollView) v.findViewById(R.id.scroll));

        Calendar today = Calendar.getInstance();
        today.setTimeZone(BranchConfig.muzeum_zone);
        // When the view is recreated, the earlier selection is kept. Otherwise the selection
        // starts at today's midnight in the museum zone.
        if (selected_ms > 0) {
            today.setTimeInMillis(selected_ms);
        } else {
            today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 0, 0);
            selected_ms = today.getTimeInMillis();
        }
        days_adapter = new DayListPagerAdapter();
        days_list.setAdapter(days_adapter);
        Log.i("selected_page", "get : " + last_selected);
        // Sets the page before the listener is added, so this first positioning does not change
        // last_selected.
        days_list.setCurrentItem(last_selected);

        days_list.addOnPageChangeListener(this);
        // Must run after days_adapter and all labels are assigned, because selectPosition uses
        // them.
        selectPosition(today);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addImgButton(R.drawable.l_menu_cal, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calendar button opens the events screen as a new page.
                addPage(EventsFragmentNew.newInstance());
            }
        });
        // Fetches only when no counts have arrived yet. A view rebuilt from the back stack keeps
        // its counters and skips the requests.
        if (counters == null) {
            new WSCountByDate(getActivity(), this).async(getProgress());
            new WSEventTime(getActivity(), this).async(getProgress());
        }
    }

    @Override
    public void onClick(View v) {
        // Day cells carry a Calendar tag set in setDay. List items carry the TourTimeEntity or
        // EventTimeEntity they show.
        if (v.getTag() != null && v.getTag() instanceof Calendar) {
            selectPosition(((Calendar) v.getTag()));
        }
        if (v.getTag() != null && v.getTag() instanceof TourTimeEntity) {
            TourTimeEntity t = (TourTimeEntity) v.getTag();
            // Loads the full tour. tourDetailsResponse then opens its details page.
            new WSTours(getActivity(), t.getTour_id(), this).async(getProgress());
        }
        if (v.getTag() != null && v.getTag() instanceof EventTimeEntity) {
            EventTimeEntity e = (EventTimeEntity) v.getTag();

            // Keeps the time of day of the event's start and end but moves both onto the selected
            // date. For example, an occurrence running from 10:00 on one day to 17:00 three days
            // later, opened from its second day, gets 10:00 and 17:00 on that second day.
            Calendar c = Calendar.getInstance();
            c.setTimeZone(BranchConfig.muzeum_zone);
            c.setTimeInMillis(e.getStart_date());
            c.set(selected_year, selected_month, selected_day);
            long start = c.getTimeInMillis();
            c.setTimeInMillis(e.getEnd_date());
            c.set(selected_year, selected_month, selected_day);
            long end = c.getTimeInMillis();
            addPage(EventTimeDetailsFragment.newInstance(e, start, end));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Remembered so a recreated view opens on the same week.
        last_selected = position;
        Log.i("selected_page", "set : " + last_selected);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void countByDateResponse(final Map<String, Integer> entities) {
        // A response may arrive after the fragment is detached, when there is no activity. Views
        // and the maps they read are touched only on the UI thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Counts are added, not replaced, so a day with 2 from this answer and 1 from
                    // event occurrences shows 3.
                    mergeCounts(entities);
                    days_adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Adds the given per-day counts to counters, creating it when absent. Runs on the UI thread.
     */
    private void mergeCounts(Map<String, Integer> add) {
        if (counters == null) {
            counters = new HashMap<>();
        }
        for (Map.Entry<String, Integer> en : add.entrySet()) {
            Integer old = counters.get(en.getKey());
            // Sums with any existing value. For example, an existing 2 plus 3 gives 5.
            counters.put(en.getKey(), old == null ? en.getValue() : old + en.getValue());
        }
    }

    /**
     * Expands each occurrence into every museum-zone day it touches and counts it once per day.
     * These counts are merged into counters, the map replaces events_map, and the current day is
     * then reselected so the list shows the new events.
     */
    @Override
    public void eventTimeResponse(final int year, final int month, final ArrayList<EventTimeEntity> r) {
        // Occurrences are collected into local maps here and published on the UI thread.
        final Map<String, Integer> event_counts = new HashMap<>();
        final Map<String, ArrayList<EventTimeEntity>> event_days = new HashMap<>();
        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();

        for (EventTimeEntity e : r) {
            from.setTimeInMillis(e.getStart_date());
            // Uses one millisecond before the end, so an occurrence ending exactly at midnight is
            // not counted on the following day.
            to.setTimeInMillis(e.getEnd_date() - 1);
            String last = format_WS_data.format(to.getTime());
            // The start-before-end check skips occurrences of zero or negative length. The string
            // comparison works because "yyyy-MM-dd" text sorts in date order. For example, a start
            // at 10:00 on day 2 and an end at 12:00 on day 4 give keys for days 2, 3 and 4.
            while (e.getStart_date() < e.getEnd_date()
                    && format_WS_data.format(from.getTime()).compareTo(last) <= 0) {
                String key = format_WS_data.format(from.getTime());
                if (!event_counts.containsKey(key)) {
                    event_counts.put(key, 1);
                } else {
                    event_counts.put(key, event_counts.get(key) + 1);
                }
                if (!event_days.containsKey(key)) {
                    event_days.put(key, new ArrayList<>());
                }
                event_days.get(key).add(e);
                from.add(Calendar.DATE, 1);
            }
        }

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mergeCounts(event_counts);
                    events_map = event_days;
                    days_adapter.notifyDataSetChanged();
                    Calendar today = Calendar.getInstance();
                    today.setTimeZone(BranchConfig.muzeum_zone);
                    if (selected_ms > 0) {
                        today.setTimeInMillis(selected_ms);
                    }
                    // Rebuilds the list for the kept selection, or for now if nothing has been
                    // selected yet.
                    selectPosition(today);
                }
            });
        }
    }

    @Override
    public void tourTimeResponse(final int year, final int month, final ArrayList<TourTimeEntity> r) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            for (TourTimeEntity i : r) {
                                ToursItem v = new ToursItem(getActivity(), i);
                                v.setOnClickListener(TodaysFragment.this);
                                v.setTag(i);
                                list.addItem(v);
                            }
                            not_today_activities.setVisibility(list.getChildCount() > 0 ? View.GONE : View.VISIBLE);
                        }
                    }
            );
        }

    }

    /**
     * Stores the date, recolours the visible weeks, refills the list with that day's events,
     * requests its tours and fills in the day, month and opening-hours labels. Calendar.MONTH
     * starts at zero, so a MONTH value of 0 becomes "01" in the key.
     */
    private void selectPosition(Calendar current) {
        selected_ms = current.getTimeInMillis();
        selected_year = current.get(Calendar.YEAR);
        selected_month = current.get(Calendar.MONTH);
        selected_day = current.get(Calendar.DATE);
        String key = String.format(Locale.US, "%04d-%02d-%02d", selected_year, selected_month + 1, selected_day);

        days_adapter.refresh();
        days_list.invalidate();
        list.removeAllViews();
        int count = 0;
        if (events_map != null && events_map.containsKey(key)) {
            for (EventTimeEntity i : events_map.get(key)) {
                ToursItem v = new ToursItem(getActivity(), i);
                v.setOnClickListener(TodaysFragment.this);
                v.setTag(i);
                list.addItem(v);
                count++;
            }
        }
        // Tours are requested on every selection, without a progress indicator. Only the answer to
        // the latest request is shown.
        final int request = ++tour_request;
        // No progress is passed. A callback for a superseded request does nothing once it reaches
        // the UI thread.
        new WSTourTime(getActivity(), key, new WSTourTime.WSTourTimeResponse() {
            @Override
            public void tourTimeResponse(final int year, final int month, final ArrayList<TourTimeEntity> r) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (request == tour_request) {
                                TodaysFragment.this.tourTimeResponse(year, month, r);
                            }
                        }
                    });
                }
            }

            @Override
            public void error() {
                // Errors are passed on without the request-number check.
                TodaysFragment.this.error();
            }
        }).async();
        // The weekday name uses the device locale, while the month label uses the US-locale
        // format_my.
        day_label.setText(current.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()).toUpperCase());
        month_label.setText(format_my.format(current.getTime()).toUpperCase());

        //hours
        WSApp.OpenParametr open = WSApp.getOpenParametr(current);
        // The labels are parsed as HTML because getTimeStr may wrap AM or PM in sup and small
        // tags.
        if (open.isClosed()) {
            hours_label.setText(R.string.closed);
        } else {
            hours_label.setText(Html.fromHtml(getTimeStr(open.getStartTime()) + " - " + getTimeStr(open.getEndTime())));
        }

        // Reflects events only. A later tour answer recalculates this visibility from the list's
        // children.
        not_today_activities.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void tourDetailsResponse(final TourEntity entity) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread because the answer may arrive on another thread.
                    addPage(TourDetailsFragment.newInstance(entity));
                }
            });
        }
    }

    /**
     * Turns a colon-separated service time into display text. With the short-time setting it keeps
     * the hour and minute as given. Otherwise it converts to twelve-hour text: "13:05:00" gives
     * "1:05" with a PM marker, "00:30" gives "12:30" AM and "12:00" gives "12:00" PM. Minutes
     * below ten get a leading zero. Input with no colon, or that fails to parse, is returned
     * unchanged.
     */
    String getTimeStr(String ws_time) {
        String[] tab = ws_time.split(":");
        int length = tab.length;
        try {
            if (length > 1) {
                if (SettingsManager.getShortTimeFormat()) {
                    ws_time = tab[0] + ":" + tab[1];
                } else {
                    int h = Integer.parseInt(tab[0]);
                    int m = Integer.parseInt(tab[1]);
                    String postfix = "AM";
                    if (h > 12) {
                        postfix = "PM";
                        h -= 12;
                    } else if (h == 12) {
                        postfix = "PM";
                    } else if (h == 0) {
                        h = 12;
                    }

                    ws_time = Integer.toString(h) + ":" + (m / 10 == 0 ? "0" : "") + Integer.toString(m) + "<sup><small>" + postfix + "</small></sup>";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ws_time;
    }


    /**
     * Pages the weeks. Each page is one row of seven day cells, and pages holds the live views by
     * position so they can be rebound when data or the selection changes. Destroyed page views go
     * to removed and are reused before any new inflation.
     */
    private class DayListPagerAdapter extends PagerAdapter {
        Map<Integer, View> pages = new HashMap<>();
        List<View> removed = new ArrayList<>();
        /**
         * Colours are read when the adapter is built in createContentView, while the fragment has
         * its resources.
         */
        int normal_num = getResources().getColor(R.color.today_normal_num);
        int normal_text = getResources().getColor(R.color.today_normal_text);
        int select_color = getResources().getColor(R.color.today_selected_text);
        Calendar init = Calendar.getInstance();

        public DayListPagerAdapter() {
            //start list 8 weeks before the current week
            init.setTimeZone(BranchConfig.muzeum_zone);
            // Moves to the first day of the current week under the calendar's locale, goes back
            // eight weeks, then clears the hour, minute and second.
            init.set(Calendar.DAY_OF_WEEK, init.getFirstDayOfWeek());
            init.add(Calendar.WEEK_OF_YEAR, -8);
            init.set(init.get(Calendar.YEAR), init.get(Calendar.MONTH), init.get(Calendar.DATE), 0, 0, 0);
            Log.i("selected_page", init.getTime().toGMTString());
        }

        @Override
        public int getCount() {
            // A fixed run of 200 weeks: eight before the current week, the current week at page 8,
            // and the rest after it.
            return 200;
        }

        Calendar getFirstDayOfWeek(int position) {
            // Clones init so it is never changed. Position 8 gives the first day of the current
            // week.
            Calendar c = (Calendar) init.clone();
            c.add(Calendar.WEEK_OF_YEAR, position);
            return c;
        }

        @Override
        public void notifyDataSetChanged() {
            // The base notify alone does not rebind views that stay on screen, so each live page
            // is filled again to pick up new counts.
            super.notifyDataSetChanged();
            for (Integer key : pages.keySet()) {
                init(pages.get(key), key);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.i("TodaysFragment", "instantiateItem " + position);
            View v = null;
            // A recycled page view is reused first and is fully rebound by init.
            if (removed.size() > 0) {
                v = removed.get(0);
                removed.remove(0);
            }
            if (v == null) {
                v = getActivity().getLayoutInflater().inflate(R.layout.todays_list_week_row, container, false);
            }
            init(v, position);

            container.addView(v);
            pages.put(position, v);
            return v;
        }

        /**
         * Fills the seven cells with consecutive days from the page's week start, advancing one
         * shared Calendar between cells.
         */
        private void init(View v, int position) {
            Calendar first = getFirstDayOfWeek(position);

            setDay(v.findViewById(R.id.day1), first);
            first.add(Calendar.DAY_OF_YEAR, 1);
            setDay(v.findViewById(R.id.day2), first);
            first.add(Calendar.DAY_OF_YEAR, 1);
            setDay(v.findViewById(R.id.day3), first);
            first.add(Calendar.DAY_OF_YEAR, 1);
            setDay(v.findViewById(R.id.day4), first);
            first.add(Calendar.DAY_OF_YEAR, 1);
            setDay(v.findViewById(R.id.day5), first);
            first.add(Calendar.DAY_OF_YEAR, 1);
            setDay(v.findViewById(R.id.day6), first);
            first.add(Calendar.DAY_OF_YEAR, 1);
            setDay(v.findViewById(R.id.day7), first);
            first.add(Calendar.DAY_OF_YEAR, 1);
        }

        /**
         * Shows the date number and short US weekday and highlights the cell when it matches the
         * selected year, month and day. The count badge is empty when counters is null, has no key
         * for the day or holds zero or less.
         */
        private void setDay(View v, Calendar current) {
            TypefacedTextView num = (TypefacedTextView) v.findViewById(R.id.num);
            TypefacedTextView name = (TypefacedTextView) v.findViewById(R.id.name);
            TypefacedTextView count = (TypefacedTextView) v.findViewById(R.id.count);

            num.setText(String.valueOf(current.get(Calendar.DATE)));
            name.setText(current.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US));
            int c_year = current.get(Calendar.YEAR);
            int c_month = current.get(Calendar.MONTH);
            int c_day = current.get(Calendar.DATE);
            if (selected_year == c_year && selected_month == c_month && selected_day == c_day) {
                num.setTextColor(select_color);
                name.setTextColor(select_color);
            } else {
                num.setTextColor(normal_num);
                name.setTextColor(normal_text);
            }
            String key = String.format(Locale.US, "%04d-%02d-%02d", c_year, c_month + 1, c_day);

            if (counters != null && counters.containsKey(key)) {
                int c = counters.get(key);
                if (c > 0) {
                    count.setText(String.valueOf(c));
                } else {
                    count.setText("");
                }
            } else {
                count.setText("");
            }

            // Tags a clone because init keeps advancing the same Calendar. Without the clone,
            // every cell would hold the day after the week.
            v.setTag(current.clone());
            v.setOnClickListener(TodaysFragment.this);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // The view is kept in removed for reuse by instantiateItem.
            container.removeView((View) view);
            pages.remove(position);
            removed.add((View) view);
            Log.i("TodaysFragment", "destroyItem " + position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Page views themselves serve as the adapter's keys.
            return view == object;
        }


        /**
         * Rebinds live pages without notifying the pager. selectPosition uses it to move the
         * highlight.
         */
        public void refresh() {
            for (int pos : pages.keySet()) {
                init(pages.get(pos), pos);
            }
        }
    }

    /**
     * A list cell for either a tour time or an event occurrence, both built from the same layout.
     * The date label always shows the selected day, so cells must be built after selectPosition
     * has set selected_ms.
     */
    public class ToursItem extends ListLayoutItem {
        View content;
        ImageView image;
        TypefacedTextView title;
        View descLayout;
        TypefacedTextView guide, date, time;

        public ToursItem(Context context, TourTimeEntity m) {
            super(context);
            content = LayoutInflater.from(context).inflate(R.layout.today_item_cell, this, false);
            image = (ImageView) content.findViewById(R.id.image);
            title = (TypefacedTextView) content.findViewById(R.id.titleLabel);
            descLayout = content.findViewById(R.id.descLayout);
            guide = (TypefacedTextView) content.findViewById(R.id.guideLabel);
            date = (TypefacedTextView) content.findViewById(R.id.dateLabel);
            time = (TypefacedTextView) content.findViewById(R.id.timeLabel);

            // The image is loaded only when the tour has a non-empty image resource.
            if (!ResourceEntity.isEmpty(m.getTour_image()))
                Picasso.with(getActivity())
                        .load(m.getTour_image().getUrl())
                        .into(image);

            title.setText(m.getTour_name());

            date.setText(format_date.format(new Date(selected_ms)));
            // Start and end are each formatted by getTimeStr and joined with a space.
            time.setText(Html.fromHtml(getTimeStr(m.getStart_time()) + " " + getTimeStr(m.getEnd_time())));
            addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        public ToursItem(Context context, EventTimeEntity m) {
            super(context);
            content = LayoutInflater.from(context).inflate(R.layout.today_item_cell, this, false);
            image = (ImageView) content.findViewById(R.id.image);
            title = (TypefacedTextView) content.findViewById(R.id.titleLabel);
            descLayout = content.findViewById(R.id.descLayout);
            guide = (TypefacedTextView) content.findViewById(R.id.guideLabel);
            date = (TypefacedTextView) content.findViewById(R.id.dateLabel);
            time = (TypefacedTextView) content.findViewById(R.id.timeLabel);
            if (!ResourceEntity.isEmpty(m.getImage())) {
                try {
                    Picasso.with(getActivity())
                            .load(m.getImage().getUrl())
                            .into(image);
                } catch (Exception e) {

                }
            }

            title.setText(m.getName());

            date.setText(format_date.format(new Date(selected_ms)));
            // Formatted in the museum zone, then any AM or PM marker is wrapped in sup and small
            // tags. For example, "02:30 PM" becomes "02:30 " followed by a tagged PM.
            String start = format_time.format(m.getStart_date());
            String end = format_time.format(m.getEnd_date());
            start = start.replace("AM", "<sup><small>AM</small></sup>").replace("PM", "<sup><small>PM</small></sup>");
            end = end.replace("AM", "<sup><small>AM</small></sup>").replace("PM", "<sup><small>PM</small></sup>");
            time.setText(Html.fromHtml(start + " " + end));
            addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public void resizeItem(int min_size, int actual_size) {
            title.getLayoutParams().height = min_size;
            if (min_size >= actual_size) {
                descLayout.setAlpha(0.0f);
            } else {
                float w = (1.0f * actual_size) / min_size;
                float a = 1.0f;
                if (w < 2.0f) {
                    a = w - 1.0f;
                }
                descLayout.setAlpha(a);
            }
        }
    }
}
