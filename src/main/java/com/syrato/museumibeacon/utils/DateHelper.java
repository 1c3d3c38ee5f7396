/*
 * Formats timestamps into the display and web-service date and time strings the app uses, and
 * answers a few calendar questions. All formatters are built once in the static block with US
 * locale, and most take the app's time zone from MuseumApp. The time methods check SettingsManager
 * on each call to choose 24-hour or 12-hour output. The 12-hour form can be wrapped in HTML so
 * that AM/PM renders as a small superscript.
 */
package com.syrato.museumibeacon.utils;

import com.syrato.museumibeacon.MuseumApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateHelper {

    private static final SimpleDateFormat format_ymd;      // 2015-02-09
    private static final SimpleDateFormat format_day;     // Feb 9, 15
    private static final SimpleDateFormat format_mid_day; // Feb 9, 2015
    private static final SimpleDateFormat format_time_long;  // 10:10 AM
    private static final SimpleDateFormat format_time_short;  // 10:10
    private static final SimpleDateFormat event_row_day;  // 9 Feb
    private static final SimpleDateFormat format_event_WS_day;  // 2014-06-01
    private static final SimpleDateFormat format_WS_data;  // 2014-06-01
    private static final SimpleDateFormat format_month;
    private static final SimpleDateFormat week_day_long_format;     // Mon, Feb 9, 2015

    static {
        // Applied to the display formatters so shown dates follow the app's zone rather than the
        // device's.
        TimeZone ts = MuseumApp.getDefaultTimeZone();
        format_ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format_ymd.setTimeZone(ts);

        format_day = new SimpleDateFormat("MMM d, yy", Locale.US);
        format_day.setTimeZone(ts);

        format_mid_day = new SimpleDateFormat("MMM d, yyyy", Locale.US);
        format_mid_day.setTimeZone(ts);

        format_time_long = new SimpleDateFormat("hh:mm a", Locale.US);
        format_time_long.setTimeZone(ts);

        format_time_short = new SimpleDateFormat("HH:mm", Locale.US);
        format_time_short.setTimeZone(ts);

        event_row_day = new SimpleDateFormat("d MMM", Locale.US);
        event_row_day.setTimeZone(ts);

        // Digits are not pattern letters, so '01' is printed literally and any date yields its
        // month's first day, e.g. 2015-02-09 gives 2015-02-01. This formatter and format_WS_data
        // get no setTimeZone, so they use the device default zone.
        format_event_WS_day = new SimpleDateFormat("yyyy-MM-01", Locale.US); // show event from first day of month

        format_WS_data = new SimpleDateFormat("yyyy-MM-dd", Locale.US); // data format to WS

        format_month = new SimpleDateFormat("MMM", Locale.US);
        format_month.setTimeZone(ts);

        week_day_long_format = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.US);
        week_day_long_format.setTimeZone(ts);
    }

    public static String getWeekDateFormat(long d){
        return week_day_long_format.format(new Date(d));
    }

    public static String getDayStr(long d){
        return format_day.format(new Date(d));
    }

    public static String getDayStr(Date d){
        return format_day.format(d);
    }

    public static String getTimeStr(long d){
        return getTimeStr(new Date(d));
    }
    /**
     * The long is passed to format as a Number, which DateFormat treats as epoch milliseconds. In
     * 12-hour mode the single space is replaced by the opening tags, e.g. '10:10 AM' becomes
     * '10:10<sup><small>AM</small></sup>'.
     */
    public static String getHtmlTimeStr(long d){
        String t;
        if(SettingsManager.getShortTimeFormat()){
            t = format_time_short.format(d);
        } else {
            t = format_time_long.format(d);
            t = t.replace(" ", "<sup><small>") + "</small></sup>";
        }
        return t;
    }

    /**
     * When the 24-hour setting is off, converts an 'HH:mm' string such as '14:30' into
     * '02:30<sup><small>PM</small></sup>'. Input that fails to parse is returned unchanged because
     * the exception is swallowed. Parsing and formatting share the app zone, so the clock time
     * comes back the same.
     */
    public static String formatToHtmlFromShortIfNeed(String d){
        if(!SettingsManager.getShortTimeFormat()){
            try{
                long md = format_time_short.parse(d).getTime();

                String t = format_time_long.format(md);
                t = t.replace(" ", "<sup><small>") + "</small></sup>";
                d = t;
            }catch(Exception ex){}
        }
        return d;
    }
    public static String getTimeStr(Date d) {
        return SettingsManager.getShortTimeFormat() ? format_time_short.format(d) : format_time_long.format(d);
    }

    public static String getDateYMD(long d){
        return getDateYMD(new Date(d));
    }

    public static String getDateYMD(Date d){
        return format_ymd.format(d);
    }

    public static String getDate(long d){
        return getDate(new Date(d));
    }

    /**
     * Uses the same pattern as getDayStr, e.g. 'Feb 9, 15'.
     */
    public static String getDate(Date d){
        return format_day.format(d);
    }

    public static String getMidDate(long d){
        return getMidDate(new Date(d));
    }

    public static String getMidDate(Date d){
        return format_mid_day.format(d);
    }

    public static String getEventWSDay(long d) {
        return format_event_WS_day.format(new Date(d));
    }

    public static String getWSData(long d){
        return getWSData(new Date(d));
    }
    public static String getWSData(Date d){
        return format_WS_data.format(d);
    }

    /**
     * Gives a day-first row label, e.g. '9 Feb'.
     */
    public static String get(long time){
        return event_row_day.format(new Date(time));
    }


    /**
     * The Calendar helpers below follow the device default zone and locale rather than the app
     * zone used by the formatters. This one returns the month's length, e.g. 29 for February 2016.
     */
    public static int getNumberOfDaysInParticularMonth(long time) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getIndexDayOfMonth(long time){
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static int getNumberOfMonth(long time){
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar.MONTH is zero-based, so February returns 1.
        return calendar.get(Calendar.MONTH);
    }

    /**
     * The argument is treated as epoch milliseconds; the month abbreviation is uppercased, e.g.
     * 'FEB'.
     */
    public static String getMonthInString(long index){
        Calendar cal = Calendar.getInstance();

        cal.setTimeInMillis(index);
        SimpleDateFormat month_date = new SimpleDateFormat("MMM", Locale.US);
        String month_name = month_date.format(cal.getTime());
        return month_name.toUpperCase();
    }

    // Get interval between two dates in day
    public static long getIntervalInDays(long start, long end){
        // TimeUnit conversion truncates toward zero, so 36 hours gives 1 and an end before start
        // gives a negative count, e.g. -1 for -36 hours.
        return TimeUnit.DAYS.convert((end - start), TimeUnit.MILLISECONDS);
    }
}
