/*
 * Draws one calendar week as seven equal cells in a row, each showing a day-of-month number.
 * In-month days that have events also get a filled circle behind the number. setFirstDay walks a
 * lenient Calendar seven days to fill days and type, and setCounts then maps per-day event counts
 * onto those cells and requests a redraw. onLayout derives the cell centres and circle radius that
 * onDraw reads. setCounts reads days and type, so setFirstDay must run before it.
 */
package com.syrato.museumibeacon.fragments.events;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.widgets.TypefaceHelper;

import java.util.Calendar;

public class CalendarWeekView extends View {

    private int year;
    private int month;
    private int firstDay;

    /**
     * Circle radius, vertical centre and text baseline, all recomputed in onLayout from the view's
     * current size.
     */
    private float psize;
    private float py;
    private float ty;
    private RectF temp = new RectF();

    /**
     * Day-of-month number for each of the seven cells, filled by setFirstDay.
     */
    private int[] days = {0, 0, 0, 0, 0, 0, 0};
    // -1 marks a day outside the current month, 0 a day inside it
    private int[] type = {0, 0, 0, 0, 0, 0, 0};
    /**
     * Event count per cell; setCounts forces it to 0 for out-of-month days.
     */
    private int[] counts = {0, 0, 0, 0, 0, 0, 0};
    /**
     * Horizontal centre of each cell, set in onLayout.
     */
    private float[] px = {0f, 0f, 0f, 0f, 0f, 0f, 0f};

    private Paint numEvent;
    private Paint dayNumAther;
    private Paint dayEmptyNumber;
    private Paint dayNumber;

    public CalendarWeekView(Context context) {
        this(context, null);
    }

    public CalendarWeekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final float s_days = 22 * getResources().getDisplayMetrics().scaledDensity;
        Typeface f_thin = TypefaceHelper.getTypeface(getContext(), getResources().getString(R.string.font_name_thin));

        numEvent = new Paint(Paint.ANTI_ALIAS_FLAG);
        dayNumAther = new Paint(Paint.ANTI_ALIAS_FLAG);
        dayEmptyNumber = new Paint(Paint.ANTI_ALIAS_FLAG);
        dayNumber = new Paint(Paint.ANTI_ALIAS_FLAG);

        numEvent.setColor(getResources().getColor(R.color.calendar_bg_with));
        dayNumAther.setColor(getResources().getColor(R.color.calendar_ather));
        dayNumber.setColor(getResources().getColor(R.color.calendar_with_ev));
        dayEmptyNumber.setColor(getResources().getColor(R.color.calendar_without));

        dayNumber.setTextAlign(Paint.Align.CENTER);
        dayNumber.setTextSize(s_days);
        dayNumber.setTypeface(f_thin);

        dayNumAther.setTextAlign(Paint.Align.CENTER);
        dayNumAther.setTextSize(s_days);
        dayNumAther.setTypeface(f_thin);

        dayEmptyNumber.setTextAlign(Paint.Align.CENTER);
        dayEmptyNumber.setTextSize(s_days);
        dayEmptyNumber.setTypeface(f_thin);

        // Month is 0-based, so this is February 2016 with day -1; the lenient Calendar rolls back
        // to January 30, giving days 30, 31, 1, 2, 3, 4, 5 with the first two typed -1.
        setFirstDay(2016, 1, -1);
    }

    /**
     * first_day may be zero, negative or past the month's end, and Calendar leniency normalises
     * it. Only state changes here, with no invalidate, so a following setCounts call is what
     * triggers the redraw.
     */
    public void setFirstDay(int year, int month, int first_day) {
        this.year = year;
        this.month = month;
        this.firstDay = first_day;
        Calendar c = Calendar.getInstance();
        c.set(year, month, first_day, 0, 0, 0);
        for (int i = 0; i < 7; i++) {
            // Compares against the normalised month, so rolled-over days from the neighbouring
            // month get -1.
            type[i] = month != c.get(Calendar.MONTH) ? -1 : 0;
            days[i] = c.get(Calendar.DAY_OF_MONTH);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * month_counts is indexed directly by day of month, so index 0 is unused and day 31 needs
     * length 32; days past the array's end get 0.
     */
    public void setCounts(int[] month_counts) {
        for (int i = 0; i < 7; i++) {
            if (type[i] != 0 || days[i] >= month_counts.length) {
                counts[i] = 0;
            } else {
                counts[i] = month_counts[days[i]];
            }
        }
        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Integer division: a cell is width/7 wide, so width/14 is half a cell; width 700 and
        // height 80 give psize 40.
        psize = Math.min(getHeight() / 2, getWidth() / 14);
        for (int i = 0; i < 7; i++) {
            // The centre of cell i sits at (2i+1)/14 of the width: for 700 px that is 50, 150,
            // ..., 650.
            px[i] = (getWidth() * (1.0f + 2.0f * i)) / 14.0f;
        }
        py = (getHeight() / 2f);
        // Moving the baseline down a third of the text size roughly centres the digits on py.
        ty = (py + dayNumber.getTextSize() / 3f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < 7; i++) {
            if (type[i] == 0 && counts[i] > 0) {
                // The alpha below works out to 170 for one event, 212 for two and 255 for three or
                // more; numEvent is shared, so it is set again on each pass.
                temp.set(px[i] - psize, py - psize, px[i] + psize, py + psize);
                // more events give a more opaque circle, capped at three
                numEvent.setAlpha(255 * (3 + Math.min(3, counts[i])) / 6);
                canvas.drawOval(temp, numEvent);
            }
            // Out-of-month days use dayNumAther whatever their count; in-month days use dayNumber
            // with events and dayEmptyNumber without.
            canvas.drawText(Integer.toString(days[i]), px[i], ty,
                    (type[i] != 0) ? dayNumAther : ((counts[i] > 0) ? dayNumber : dayEmptyNumber));
        }

    }

}
