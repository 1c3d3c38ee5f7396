/*
 * Draws a horizontal pager of month grids, one page per month, and turns taps on day cells into a
 * selected date. initData fills a table of year*100+zeroBasedMonth codes that starts six months
 * back. drawPage renders a page from that table, from the per-month event counts stored by
 * setEventConter, and from the press, selection and today state. While drawing, it records the
 * rectangle of each in-month cell in tab_to_click, and the touch callbacks hit-test only those
 * rectangles. Dates are packed as (year*100+month)*100+day with a zero-based month, and listeners
 * receive one-based months.
 */
package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SoundEffectConstants;

import com.syrato.museumibeacon.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MonthCalendarView extends DrawHorizontalPager{
    /**
     * Receives the year and a one-based month each time selectedPage reports a page.
     */
    public interface OnSelectedMonth {
        void selectedMonth(int year, int month);
    }
    /**
     * Receives a tapped date with a one-based month and the day of month.
     */
    public interface OnSelectedDay {
        void selectedDay(int year, int month, int day);
    }
    /**
     * Receives the previous and new content height in pixels, both computed by getCalendarSize as
     * (rows+1)*row_size.
     */
    public interface OnResize {
        void resize(int old_size, int new_size);
    }
    
    private Paint month_name;
    /**
     * dayNumSel is used for days with events, a selection or a press, and dayNumAther for days of
     * the neighbouring months. dayNumber is used for all other days.
     */
    private TextPaint monthName, dayName, dayNumber, dayNumSel, dayNumAther;
    private Paint 
            selectedDay, clickedDay, todayDay;
    private Paint numEvent;
    
    /**
     * Sunday first, matching Calendar's DAY_OF_WEEK numbering 1..7 that drawPage uses to place day
     * 1 in its column.
     */
    String[] day_names = new String[] {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};

    /**
     * Month codes indexed by page id, with a zero-based month; e.g. 202402 is March 2024.
     */
    private int[] tab_dates = null;
    private Calendar calendar = null;
    private int row_size = 0;
    private int col_size = 0;
    /**
     * Page id last reported by selectedPage; getSize measures this page.
     */
    private int current_selection;
    /**
     * Height last sent to the resize listener, passed as old_size on the next page change.
     */
    private int old_size = 0;
    /**
     * Refreshed on every drawPage call, so the today ring follows the clock without rebuilding the
     * view.
     */
    private int today = 0;
    /**
     * Packed date of the cell under a press: -1 after release or click, 0 before any press.
     */
    private int clicked_day = 0;
    /**
     * Packed date of the last committed tap, compared with each drawn cell to fill the selection
     * circle.
     */
    private int selected_day = 0;
    /**
     * Event disc radius, smaller than selectsize, which is used for the selection, press and today
     * circles.
     */
    private float ovalsize;
    private float selectsize;
    
    private OnSelectedMonth month_listener;
    private OnSelectedDay   day_listener;
    private OnResize        resize_listener;
    
    /**
     * Hit areas of in-month cells from the latest draw; beforeDraw empties it and drawPage refills
     * it.
     */
    private ArrayList<ClickRect> tab_to_click = new ArrayList<>();
    
    /**
     * Event counts keyed by month code, then by day of month. The map is concurrent because
     * setEventConter writes it and only posts a redraw, while drawPage reads it.
     */
    private Map<Integer, Map<Integer,Integer>> event_counter = new ConcurrentHashMap<>();
    
    public MonthCalendarView(Context context) {
        super(context);
        init();
    }

    public MonthCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MonthCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public void setOnSelectedMonth(OnSelectedMonth listener) {
       month_listener = listener;
    }
    
    public void setOnSelectedDay(OnSelectedDay listener) {
        day_listener = listener;
     }
    
    public void setOnResize(OnResize listener) {
        resize_listener = listener;
    }

    /**
     * Expects a one-based month: year 2024, month 6 gives key 202405, the code drawPage builds for
     * June. drawPage reads counter[d] as the count for day d, so index 0 is never shown. Zero or
     * negative counts are skipped, and a later call for the same month replaces that month's whole
     * map.
     */
    public void setEventConter(int year, int month, int[] counter) {
        int year_month = year*100+ month-1;
        Log.i("event_counter", "set "+year_month);
        Map<Integer,Integer> local_counter = new HashMap<>();
        
        for (int i = 0;i < counter.length; i++) {
            if (counter[i] > 0 ) {
                local_counter.put(i, counter[i]);
            }
        }
        event_counter.put(year_month, local_counter);
        
        // postInvalidate, unlike invalidate, may be called from a non-UI thread.
        postInvalidate();
    }
    
    /**
     * Height in pixels of the current page, header row included.
     */
    public int getSize() {
        return getCalendarSize(current_selection);
    }
    
    private void init () {
        Typeface f_regular = TypefaceHelper.getTypeface(getContext(), getResources().getString(R.string.font_name_regular));
        Typeface f_thin = TypefaceHelper.getTypeface(getContext(), getResources().getString(R.string.font_name_thin));
        
        float density = getResources().getDisplayMetrics().density;
        float ds = getResources().getDisplayMetrics().scaledDensity;
        // Cell width is a seventh of the screen width and row height is 11/15 of that; on a 1080
        // px screen that gives 154 and 112 px.
        col_size = getResources().getDisplayMetrics().widthPixels/7;
        row_size = col_size*11/15;
        
        month_name = new Paint(Paint.ANTI_ALIAS_FLAG);
        month_name.setColor(getResources().getColor(R.color.calendar_month_name));
        
        selectedDay = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedDay.setColor(getResources().getColor(R.color.calendar_selected));
        
        clickedDay = new Paint(Paint.ANTI_ALIAS_FLAG);
        clickedDay.setColor(getResources().getColor(R.color.calendar_clicked));
        
        todayDay = new Paint(Paint.ANTI_ALIAS_FLAG);
        todayDay.setColor(getResources().getColor(R.color.calendar_selected));
        todayDay.setStyle(Paint.Style.STROKE);
        todayDay.setStrokeWidth(2*ds);
        
        // Text sizes and circle radii use scaledDensity, so they follow the user's font scale.
        float s_small = ds*12;
        float s_norm = ds*15;
        float s_days = ds*20;
        ovalsize = 16*ds;
        selectsize = 18*ds;
        
        numEvent = new Paint(Paint.ANTI_ALIAS_FLAG);
        numEvent.setColor(getResources().getColor(R.color.calendar_bg_with));

        // The header paints take month_name's colour and anti-alias flag through the TextPaint
        // copy constructor.
        monthName =  new TextPaint(month_name);      
        monthName.setTextAlign(Paint.Align.CENTER);
        monthName.setTextSize(s_norm);
        monthName.setTypeface(f_thin);
        
        dayName =  new TextPaint(month_name);      
        dayName.setTextAlign(Paint.Align.CENTER);
        dayName.setTextSize(s_small);
        dayName.setTypeface(Typeface.DEFAULT_BOLD);
        dayName.setTypeface(f_regular);
        
        dayNumber = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        dayNumber.setColor(getResources().getColor(R.color.calendar_without));
        dayNumber.setTextAlign(Paint.Align.CENTER);
        dayNumber.setTextSize(s_days);
        dayNumber.setTypeface(Typeface.DEFAULT_BOLD);
        dayNumber.setTypeface(f_thin);
        
        dayNumSel = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        dayNumSel.setColor(getResources().getColor(R.color.calendar_with_ev));
        dayNumSel.setTextAlign(Paint.Align.CENTER);
        dayNumSel.setTextSize(s_days);
        dayNumSel.setTypeface(f_thin);
        
        dayNumAther = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        dayNumAther.setColor(getResources().getColor(R.color.calendar_ather));
        dayNumAther.setTextAlign(Paint.Align.CENTER);
        dayNumAther.setTextSize(s_days);
        dayNumAther.setTypeface(f_thin);
        
        initData();
    }
    
    private void initData() {
        // 48 pages with the start on page 6 put the current month on the first page shown. E.g. in
        // March 2024, page 0 is 202308 (September 2023) and page 6 is 202402. tab_dates gets one
        // entry more than the page count.
        int month_num = 48;
        int start_back = 6;
        setScreenCount(month_num);
        this.current_selection = start_back;
        setCurrentScreen(start_back, false);
        tab_dates = new int[month_num+1];
        calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -start_back);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // Each entry is one month later, and December (11) rolls over to January of the next year.
        for(int i = 0; i < tab_dates.length; i++) {
            tab_dates[i] = year*100+month;
            
            if (++month > Calendar.DECEMBER) {
                month = Calendar.JANUARY;
                year++;
            }
        }
    }
    
    /**
     * Counts week rows for a Sunday-first grid, where DAY_OF_WEEK of the 1st is 1 for Sunday, so
     * before-1 leading cells precede day 1. A 31-day month starting Saturday (7) gives (31+5)/7+1
     * = 6 rows, and one starting Sunday gives (31-1)/7+1 = 5. One extra row is added for the month
     * name and weekday header. The method overwrites the date in the shared calendar field.
     */
    private int getCalendarSize(int id) {
        calendar.set(tab_dates[id]/100, tab_dates[id]%100, 1,0,0,0 );
        int day_count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int before =  calendar.get(Calendar.DAY_OF_WEEK);
        int row_count = (day_count + (before-2))/7 + 1;
        return (row_count+1)*row_size;
    }
    
    /**
     * Reports the height of page id against the stored old_size, then stores the new height; it
     * reports even when the height is unchanged.
     */
    private void resizeIfNeed(int id) {
        int new_size =  getCalendarSize(id);
        if (resize_listener != null) {
            resize_listener.resize(old_size, new_size);
        }
        old_size = new_size;
    }
    
    @Override
    protected void beforeDraw() {
        // Emptied before each draw, so only rectangles drawn in that pass stay available for
        // hit-testing.
        tab_to_click.clear();
    }
    
    @Override
    protected void drawPage(Canvas canvas, int id, int left, int top, int right, int bottom) {
        // The header band is the first row_size of the page: the month name is centred in it and
        // the weekday labels sit near its bottom.
        float y = row_size/2+top;
        int year = tab_dates[id]/100;
        int month = tab_dates[id]%100;
        calendar = Calendar.getInstance();
        // Packed the same way as each cell's ymd, so the two compare directly.
        today = ( calendar.get(Calendar.YEAR)*100 + calendar.get(Calendar.MONTH))*100+calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(year, month, 1,0,0,0);
        String month_name = calendar.getDisplayName( Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        canvas.drawText(month_name+" "+year, (left+right)/2, y, monthName);
        
        int day_count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Day number of the top-left (Sunday) cell, 2 minus DAY_OF_WEEK of the 1st. A Sunday start
        // gives 1; a Tuesday (3) start gives -1, leaving two cells for the previous month.
        int before =  -calendar.get(Calendar.DAY_OF_WEEK) +2;
        if (before>1) before -= 7;
        // Day -1 rolls back into the previous month because Calendar is lenient by default, so
        // getActualMaximum then gives the previous month's length.
        calendar.set(year, month, -1);
        int last_month =  calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        
        y = top+row_size*9/10;
        for(int i = 0; i < 7; i++) {
            // Column centres sit at odd fourteenths of the page width.
            float x = left + (right-left)*(1 +i*2)/14;
            canvas.drawText(day_names[i], x, y, dayName);
        }
        
        y = top;
        int year_month = year*100+month;
        Map<Integer,Integer> counter = null;
        if (event_counter.containsKey(year_month)) {
            counter = event_counter.get(year_month);
        }
        // Up to six week rows; y advances first, so row 0 starts one row_size below top, under the
        // header.
        for (int j = 0;j < 6; j++) {
            y += row_size;
            float s_y = y;
            float e_y = y + row_size;
            // Stays true only if every cell of the row belongs to a neighbouring month; the loop
            // then stops after that row is drawn.
            boolean is_negativ = true;
            for (int i = 0;i < 7; i++) {
                float s_x = left + (right-left)*i/7;
                float e_x = left + (right-left)*(i+1)/7;
                int day = j*7+before+i;
                // Out-of-month days become negative. With before -1 and a 29-day previous month,
                // the first cell's day -1 becomes -(29-1) = -28. In a 31-day month, day 33 becomes
                // -2, the 2nd of the next month.
                if (day <= 0)day =  -(last_month + day);
                if (day > day_count) day = -(day-day_count);
                // A negative day yields a code whose last two digits are above 31, so it never
                // matches today, the selection or the press.
                int ymd = year_month*100+day;
                if (is_negativ && day>0) is_negativ = false;
                
                int events = 0;
                // Only in-month days look up events.
                if (day > 0 && counter!=null && counter.containsKey(day)) {
                    events = counter.get(day);
                }
                
                drawNum(canvas, ymd == clicked_day, ymd == selected_day, ymd == today, events, day, s_x, s_y, e_x, e_y);
                // Only in-month cells become tappable.
                if (day > 0) tab_to_click.add(new ClickRect(ymd, new RectF(s_x, s_y, e_x, e_y)));
            }
            if (is_negativ) break;
        }
    }
    
    /**
     * Layers one cell in this order: the filled selection circle, the press circle over it, the
     * today ring, the smaller event disc and then the number. The event disc's opacity grows with
     * the count, capped at 3: alpha (n+3)*255/8 gives 127, 159 and 191 for 1, 2 and 3 events. id
     * is the signed day from drawPage; a negative id is printed as its absolute value in the
     * neighbouring-month colour.
     */
    private void drawNum(Canvas canvas, boolean clicked, boolean selected, boolean is_today, int events, int id, float left, float top, float right, float bottom) {
        boolean event = false;
        float x = (left + right)/2.0f;
        float y = (top + bottom)/2.0f;
        if (selected) {
            RectF r = new RectF(x,y,x,y);
            r.inset(-selectsize, -selectsize);
            canvas.drawOval(r, selectedDay);
        }
        
        if (clicked) {
            RectF r = new RectF(x,y,x,y);
            r.inset(-selectsize, -selectsize);
            canvas.drawOval(r, clickedDay);
        }
        
        if (is_today) {
            RectF r = new RectF(x,y,x,y);
            r.inset(-selectsize, -selectsize);
            canvas.drawOval(r, todayDay);
        }
        
        if (events>0) {
            RectF r = new RectF(x,y,x,y);
            r.inset(-ovalsize, -ovalsize);
            if (events < 0) events = 0;else if (events > 3) events = 3;
            numEvent.setAlpha((events+3)*255/8);
            canvas.drawOval(r, numEvent);
            event = true;
        }
        
        // Moving the baseline down a third of the text size roughly centres the digits on y.
        canvas.drawText( Integer.toString(Math.abs(id)), x, y+dayNumAther.getTextSize()/3.0f, 
                (id < 0)?dayNumAther : ((event||selected||clicked)?dayNumSel:dayNumber));
    }
    
    /**
     * Takes the first rectangle from the last draw that contains the point as the pressed day and
     * redraws it highlighted. The edges are exclusive, so a point exactly on a cell border matches
     * nothing.
     */
    @Override
    protected void presed(float x, float y) {
        if (tab_to_click!=null)
            for (ClickRect i:tab_to_click) {
                if (i.isClick(x, y)) {
                    clicked_day = i.getDay();
                    invalidate();
                    return;
                }
            }
    }

    /**
     * Commits the pressed day as the selection. Values above 100000 are real dates: 20240515
     * decodes to year 2024, month 5+1 = 6, day 15. A value of -1 or 0 means no cell was pressed;
     * the listener is then skipped and the selection is cleared.
     */
    @Override
    protected void clicked(float x, float y) {
        playSoundEffect(SoundEffectConstants.CLICK);
        if (clicked_day > 100000 && day_listener!=null){ 
            day_listener.selectedDay(clicked_day/10000, (clicked_day/100)%100 + 1, clicked_day%100);
        }
        selected_day = clicked_day;
        clicked_day = -1;
        invalidate();
    }
    
    @Override
    protected void relesed(float x, float y) {
        // Drops the press highlight and leaves the selection unchanged.
        clicked_day = -1;
        invalidate();
    }
    
    @Override
    protected void selectedPage(int id) {
        // Records the page for getSize, reports the height change, then passes the month to the
        // listener as a one-based number.
        current_selection = id;
        resizeIfNeed(id);
        
        if (month_listener!=null) month_listener.selectedMonth(tab_dates[id]/100, tab_dates[id]%100 + 1);
    }
    
    /**
     * Pairs a packed date with the rectangle its cell was drawn in.
     */
    private class ClickRect {
        private int day;
        private RectF tap_area;
        public ClickRect(int day, RectF tap_area) {
            this.day = day;
            this.tap_area = tap_area;
        }
        
        public boolean isClick(float x, float y) {
            return tap_area.left < x && tap_area.right > x && tap_area.top < y && tap_area.bottom > y;
        }
        
        public int getDay() {
            return day;
        }
    }
}
