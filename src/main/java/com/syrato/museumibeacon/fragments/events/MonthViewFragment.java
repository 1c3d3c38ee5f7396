/*
 * Shows one month as up to six week rows, each paired with a scrollable list of that week's
 * events, and lets the user expand one row's list at a time. onCreateView lays out the rows from
 * the month's calendar and asks WSEventTime for the month's events. eventTimeResponse later passes
 * per-day event counts to each week row and fills each list with the events that overlap that
 * week. Tapping a week row starts a 400 ms Handler-driven animation that uses the layout params
 * captured in onViewCreated, so move only works after the view exists; tapping an event opens its
 * details page through MainActivity.
 */
package com.syrato.museumibeacon.fragments.events;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrato.museumibeacon.MainActivity;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.EventTimeEntity;
import com.syrato.museumibeacon.utils.DateHelper;
import com.syrato.museumibeacon.widgets.ResImageView;
import com.syrato.museumibeacon.widgets.TypefaceHelper;
import com.syrato.museumibeacon.widgets.TypefacedAutofitTextView;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.ws.WSEventTime;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MonthViewFragment extends Fragment implements View.OnClickListener, WSEventTime.WSEventTimeResponse {

    /**
     * Packed as year*100 plus a zero-based Calendar month, so 201601 means February 2016; replaced
     * by the "year_month" argument when one is given.
     */
    private int year_month = 201601;
    /**
     * The week, scroll and layout arrays are index-aligned: entry i of each belongs to the same
     * calendar row.
     */
    private CalendarWeekView[] week;
    private ScrollView[] scroll;
    private LinearLayout[] layout;
    private Handler handler;
    /**
     * Wall-clock time in ms when the current expand animation began; the handler measures progress
     * from it.
     */
    private long start_anim;
    /**
     * Height in pixels of one event row, 100 dp scaled by the screen density.
     */
    private int event_list_row_size;
    /**
     * Day of month, often zero or negative, of the Sunday that opens the first row; negative
     * values roll back into the previous month when passed to a Calendar.
     */
    private int init_day;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null && getArguments().containsKey("year_month"))
            year_month = getArguments().getInt("year_month");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calendar_month,container,false);
        TextView month_name = (TextView)v.findViewById(R.id.month_name);

        week = new CalendarWeekView[] {
        (CalendarWeekView)v.findViewById(R.id.week_1),
        (CalendarWeekView)v.findViewById(R.id.week_2),
        (CalendarWeekView)v.findViewById(R.id.week_3),
        (CalendarWeekView)v.findViewById(R.id.week_4),
        (CalendarWeekView)v.findViewById(R.id.week_5),
        (CalendarWeekView)v.findViewById(R.id.week_6)
        };

        scroll = new ScrollView[] {
        (ScrollView)v.findViewById(R.id.week_scroll_1),
        (ScrollView)v.findViewById(R.id.week_scroll_2),
        (ScrollView)v.findViewById(R.id.week_scroll_3),
        (ScrollView)v.findViewById(R.id.week_scroll_4),
        (ScrollView)v.findViewById(R.id.week_scroll_5),
        (ScrollView)v.findViewById(R.id.week_scroll_6)
        };

        layout = new LinearLayout[] {
                (LinearLayout)v.findViewById(R.id.week_layout_1),
                (LinearLayout)v.findViewById(R.id.week_layout_2),
                (LinearLayout)v.findViewById(R.id.week_layout_3),
                (LinearLayout)v.findViewById(R.id.week_layout_4),
                (LinearLayout)v.findViewById(R.id.week_layout_5),
                (LinearLayout)v.findViewById(R.id.week_layout_6)
        };

        event_list_row_size = (int)(getResources().getDisplayMetrics().density *100);

        int year = year_month/100;
        int month = year_month%100;
        // The service is given a one-based month, hence month+1; the reply arrives in
        // eventTimeResponse.
        new WSEventTime(getActivity(),year,month+1,this).async();


        String mn = DateFormatSymbols.getInstance(Locale.US).getMonths()[month] + " " + year;
        month_name.setText(mn);
        Calendar calendar = Calendar.getInstance();
        calendar.set(year,month,1,0,0,0);
        int day_count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so 2 minus it is the date of the Sunday on
        // or before the 1st. For February 2016 the 1st is a Monday (2), giving 0, that is January
        // 31.
        int first_day  = - calendar.get(Calendar.DAY_OF_WEEK) +2 ;
        if(first_day > 1)
            first_day -= 7;
        init_day = first_day;

        // Rows start on days first_day, first_day+7 and so on. In the February 2016 case they
        // start on 0, 7, 14, 21, 28 and 35; with 29 days only the row starting on 35 is hidden.
        for(int i=0; i< 6; i++) {
            // A row is shown only if its Sunday is on or before day_count. Otherwise it is hidden
            // together with its scroll area.
            if (first_day <= day_count) {
                week[i].setOnClickListener(this);
                week[i].setFirstDay(year, month, first_day);
            } else {
                week[i].setVisibility(View.GONE);
                scroll[i].setVisibility(View.GONE);
            }
            first_day += 7;
        }

        final MonthViewFragment frag = this;
        // Created on the UI thread, so each message runs there. Each message shrinks every row
        // with a recorded start height linearly to zero over 400 ms, then re-posts itself every 10
        // ms until the time is up.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                float pos = (System.currentTimeMillis()-start_anim)/400.f;
                if(pos < 1) {
                    for(int i=0; i<6; i++)
                        if(height[i]>0)
                            lp[i].height = (int)(height[i]*(1-pos));
                    frag.handler.sendEmptyMessageDelayed(1,10);
                }else {
                    for(int i=0; i<6; i++)
                        if(height[i]>0)
                            lp[i].height = 0;
                }

                // Asks for layout only when none is pending, so the new heights take effect
                // without stacking requests.
                if(getView() != null && ! getView().isLayoutRequested()) {
                    getView().requestLayout();
                }
            }
        };

        return v;
    }

    /**
     * Live layout params of each scroll area; changing their height and weight and then calling
     * requestLayout resizes the rows.
     */
    private LinearLayout.LayoutParams[] lp;
    /**
     * Height each scroll area had when move began, or 0 for rows that should not be shrunk.
     */
    private float[] height;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lp = new LinearLayout.LayoutParams[6];
        height = new float[6];
        for(int i= 0; i<6; i++) {
            // Kept as references, so later edits through lp change the views' own params.
            lp[i] = ((LinearLayout.LayoutParams)scroll[i].getLayoutParams());
        }

    }

    @Override
    public void eventTimeResponse(final int year, final int month, final ArrayList<EventTimeEntity> entities) {
        // The reply may arrive off the UI thread or after the fragment has left its activity; in
        // that case it is dropped.
        if(getActivity() != null)
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Indexed by day of month 1..31, summed over all events, and shared by every week
                // row.
                int [] counts = new int[33];
                // Number of events placed in each row's list, used to decide which rows get the
                // empty message.
                int [] content = new int[6];

                counts[0] = 0;
                counts[1] = 0;
                counts[2] = 0;
                counts[3] = 0;
                counts[4] = 0;
                counts[5] = 0;
                counts[6] = 0;
                counts[7] = 0;
                counts[8] = 0;
                counts[9] = 0;
                counts[10] = 0;
                counts[11] = 0;
                counts[12] = 0;
                counts[13] = 0;
                counts[14] = 0;
                counts[15] = 0;
                counts[16] = 0;
                counts[17] = 0;
                counts[18] = 0;
                counts[19] = 0;
                counts[20] = 0;
                counts[21] = 0;
                counts[22] = 0;
                counts[23] = 0;
                counts[24] = 0;
                counts[25] = 0;
                counts[26] = 0;
                counts[27] = 0;
                counts[28] = 0;
                counts[29] = 0;
                counts[30] = 0;
                counts[31] = 0;
                counts[32] = 0;

                content[0] = 0;
                content[1] = 0;
                content[2] = 0;
                content[3] = 0;
                content[4] = 0;
                content[5] = 0;

                Calendar from = Calendar.getInstance();
                Calendar to = Calendar.getInstance();

                Calendar first = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                Calendar c_week = Calendar.getInstance();
                // The reply's month is one-based, so month-1 gives the Calendar month. first is
                // midnight on the 1st and end is midnight on the 1st of the next month.
                first.set(year,month-1,1,0,0,0);
                end.set(year,month,1,0,0,0);
                end.set(Calendar.MILLISECOND,0);

                int i;
                for(i=0; i<6; i++) {
                    // Clears earlier results so a repeated reply does not duplicate entries.
                    layout[i].removeAllViews();
                }

                if(entities.size()!=0) {
                    for (EventTimeEntity e : entities) {
                        from.setTimeInMillis(e.getStart_date());
                        to.setTimeInMillis(e.getEnd_date());
                        String date =  DateHelper.getDateYMD(e.getStart_date()) + " - "+ DateHelper.getDateYMD(e.getEnd_date());
                        String time = DateHelper.getHtmlTimeStr(e.getStart_date()) + " - " + DateHelper.getHtmlTimeStr(e.getEnd_date());

                        // Reset for each event to the Sunday opening the first row; the row loop
                        // below advances it by weeks.
                        c_week.set(year,month-1,init_day,0,0,0);

                        // Events that began before this month are counted from the 1st, keeping
                        // their start hour and minute.
                        if(from.before(first))
                            from.set(year,month-1,1,from.get(Calendar.HOUR_OF_DAY),from.get(Calendar.MINUTE));
                        // Steps from midnight, so every day the event touches is counted.
                        if(e.getStart_date() < e.getEnd_date())
                            from.set(from.get(Calendar.YEAR),from.get(Calendar.MONTH),from.get(Calendar.DAY_OF_MONTH),0,0,0);

                        // Counts one day per step while the event runs, stopping at the 1st
                        // of next month, so d stays within 1..31. An event from 10:00 on the 5th
                        // to 09:00 on the 7th counts the 5th, 6th and 7th.
                        while(from.before(to) && from.before(end)){
                            int d = from.get(Calendar.DAY_OF_MONTH);
                            counts[d]++;
                            from.add(Calendar.DATE,1);
                        }

                        // The first row's window starts at the 1st, not at its Sunday, so days of
                        // the previous month shown in that row do not pick up events.
                        long ts_start = Math.max(c_week.getTimeInMillis(),first.getTimeInMillis());
                        // Walks the rows week by week while the row start is before the next
                        // month. Row i covers [ts_start, ts_end); an event is listed in every row
                        // it overlaps, since both ends are compared against the window. In the
                        // February 2016 case row 0 covers Feb 1 to Feb 7 and row 4 covers Feb 28
                        // to Mar 6.
                        for(i=0; i<6 && c_week.before(end); i++){
                            c_week.add(Calendar.DATE,7);
                            long ts_end = c_week.getTimeInMillis();

                            Log.i("Event test", "event:"+e.getId()+"  " + ts_start + " " + ts_end +  " : " + e.getStart_date() + " " + e.getEnd_date());
                            if(e.getStart_date()< ts_end && e.getEnd_date() > ts_start) {
                                addEventToLayout(e, date,time, layout[i]);
                                content[i]++;
                            }

                            ts_start = ts_end;
                        }
                    }
                }

                for(i=0; i<6; i++) {
                    // Hidden rows get neither counts nor the empty message.
                    if(week[i].getVisibility() == View.VISIBLE) {
                        week[i].setCounts(counts);
                        if(content[i]<1){
                            TypefacedTextView text = new TypefacedTextView(getActivity());
                            text.setTextColor(getResources().getColor(R.color.def_text));
                            text.setTypefaceName(TypefaceHelper.TypefaceName.tf_regular);
                            text.setTextSize(TypedValue.COMPLEX_UNIT_SP,21);
                            text.setText(R.string.not_events_for_week);
                            text.setGravity(Gravity.CENTER);
                            // Padding is a sixth of the screen width on every side.
                            int padding = getResources().getDisplayMetrics().widthPixels/6;
                            text.setPadding(padding,padding,padding,padding);
                            layout[i].addView(text,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds one list entry for an event and appends it to the given week's list with a fixed
     * height. The entity goes into the view's tag so onClick can open its details.
     */
    private void addEventToLayout(EventTimeEntity e, String date, String time, LinearLayout container){
        View v = getActivity().getLayoutInflater().inflate(R.layout.event_list_row, container, false);
        ResImageView image = (ResImageView) v.findViewById(R.id.image);
        TypefacedAutofitTextView name = (TypefacedAutofitTextView) v.findViewById(R.id.name);
        TypefacedTextView dates = (TypefacedTextView) v.findViewById(R.id.dates);
        TypefacedTextView times = (TypefacedTextView) v.findViewById(R.id.times);

        image.setImageResource(e.getImage());
        name.setText(e.getName());
        if(e.isMuseumClosedDuringEvent())
            dates.setText(getString(R.string.museum_closed_during_event)+"\n"+date);
        else
            dates.setText(date);
        // getHtmlTimeStr yields markup, so the text is parsed as HTML rather than set as plain
        // text.
        times.setText(Html.fromHtml(time));

        v.setTag(e);
        v.setOnClickListener(this);
        container.addView(v,LinearLayout.LayoutParams.MATCH_PARENT, event_list_row_size);
    }

    @Override
    public void error() {

    }

    /**
     * Expands row d. Every other visible row switches from weight to a fixed height equal to its
     * current height, and that height is recorded for the handler to shrink. Row d gets weight 1
     * and height 0, so it takes all the space the others give up.
     */
    private void move(int d) {
        for(int i=0; i<6; i++) {
            if(week[i].getVisibility() == View.VISIBLE) {
                if(i!=d) {
                    lp[i].weight = 0;
                    lp[i].height = scroll[i].getHeight();
                    height[i] = lp[i].height;
                } else
                    height[i] = 0;
            }
        }
        lp[d].weight = 1;
        lp[d].height = 0;

        start_anim = System.currentTimeMillis();
        // Starts the animation loop in the handler; it stops by itself after 400 ms.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.week_1: move(0); break;
            case R.id.week_2: move(1); break;
            case R.id.week_3: move(2); break;
            case R.id.week_4: move(3); break;
            case R.id.week_5: move(4); break;
            case R.id.week_6: move(5); break;
            case R.id.event_list_row: {
                // Only views carrying an EventTimeEntity tag, as set in addEventToLayout, open a
                // details page.
                if (v.getTag() == null || !(v.getTag() instanceof EventTimeEntity) )
                    break;

                EventTimeEntity item = (EventTimeEntity) v.getTag();
                // The details page is pushed only when the host is a MainActivity.
                if(getActivity() != null && getActivity() instanceof MainActivity) {
                    EventTimeDetailsFragment details = EventTimeDetailsFragment.newInstance(item.getId(), item.getStart_date(), item.getEnd_date());
                    ((MainActivity) getActivity()).addPage(details);
                }
                break;
            }
        }
    }
}
