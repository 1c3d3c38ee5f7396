/*
 * Drives the events calendar, the web calendar that replaces it when a calendar address is set,
 * the TODAY page's week strip, and the video pages. It asserts on shown texts, on the page
 * fragment, and on intents sent to other apps. The default time zone is set to the museum's zone
 * before each test and restored after. This keeps the app's "today" and the expected event times
 * in the same zone. The day() helper builds the expected dates, and dayCell() finds the strip's
 * cell for a date by the Calendar kept in its tag.
 */
package com.syrato.museumibeacon;

import static com.syrato.museumibeacon.MyPagesTest.webAddress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrato.museumibeacon.config.BranchConfig;
import com.syrato.museumibeacon.entities.AppVideoEntity;
import com.syrato.museumibeacon.fragments.HomeFragment;
import com.syrato.museumibeacon.fragments.VideoFragment;
import com.syrato.museumibeacon.fragments.VideoListFragment;
import com.syrato.museumibeacon.fragments.events.EventTimeDetailsFragment;
import com.syrato.museumibeacon.fragments.events.EventsFragmentNew;
import com.syrato.museumibeacon.fragments.events.TodaysFragment;
import com.syrato.museumibeacon.fragments.tours.TourDetailsFragment;
import com.syrato.museumibeacon.widgets.SearchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

// The events calendar and the web calendar, today's activities, videos.
@RunWith(RobolectricTestRunner.class)
public class EventsVideosTest {
    private final TimeZone machineZone = TimeZone.getDefault();

    // The device (and the server's clock) in the museum's time zone, so that "today" is one day.
    @Before
    public void atTheMuseumsTime() {
        TimeZone.setDefault(BranchConfig.muzeum_zone);
    }

    @After
    public void machineTime() {
        TimeZone.setDefault(machineZone);
    }

    /** Today plus days, at the given hour, in the museum's zone. */
    private static Calendar day(int days, int hour) {
        Calendar c = Calendar.getInstance(BranchConfig.muzeum_zone);
        // Adding days to the date lets Calendar carry over month and year ends.
        c.add(Calendar.DATE, days);
        // The date is set again with the given hour and zeroed minutes and seconds. For example,
        // day(2, 0) on the 10th gives the 12th at 00:00:00.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), hour, 0, 0);
        // The six-field set() leaves milliseconds as they were, so they are cleared here to make
        // the time exact.
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** The week strip's cell of that day. */
    private static View dayCell(View view, Calendar day) {
        // Only year and day of year are compared, so day(0, 0) matches today's cell whatever hour
        // its tag holds.
        if (view.getTag() instanceof Calendar && ((Calendar) view.getTag()).get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && ((Calendar) view.getTag()).get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
            return view;
        }
        // The search is depth first, and the first match in child order wins. It returns null when
        // no cell carries that day.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = dayCell(((ViewGroup) view).getChildAt(i), day);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theCalendarShowsTodaysEventsAndToursAndAddsAnEventToTheDeviceCalendar() {
        AppDriver app = AppDriver.start().home();
        app.tap("Events");
        assertTrue(app.page() instanceof EventsFragmentNew);
        // Today's calendar holds both an event and a tour time.
        assertTrue(app.texts().toString(), app.texts().contains("Lantern Night") && app.texts().contains("Harbor Highlights"));
        app.tap("Lantern Night");
        assertTrue(app.page() instanceof EventTimeDetailsFragment);
        assertTrue(app.texts().contains("Every lantern lit, with music in the Garden Court."));
        app.tap("add_to_calendar");
        // The add-to-calendar tap sends an intent to another app, and the driver keeps the newest
        // one last.
        Intent insert = app.startedElsewhere.get(app.startedElsewhere.size() - 1);
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals("Lantern Night", insert.getStringExtra(CalendarContract.Events.TITLE));
        // Lantern Night is expected to run from 18:00 to 21:00 today in the museum's zone.
        assertEquals(day(0, 18).getTimeInMillis(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(day(0, 21).getTimeInMillis(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        app.backTo(EventsFragmentNew.class);
        app.tap("Harbor Highlights");
        assertTrue(app.page() instanceof TourDetailsFragment);
    }

    @Test
    public void aCalendarAddressFromTheServerOpensTheWebCalendarInstead() {
        AppDriver app = AppDriver.start().home();
        // This is the server's base address with its /api/ part replaced by /web/calendar.
        String calendar = System.getProperty("museum.ws").replace("/api/", "/web/calendar");
        // the app's parameters as WSApp stores them from the server's calendar_url
        app.activity().getSharedPreferences("App_Prefs", 0).edit().putString("calendar_url", calendar).commit();
        app.tap("Events");
        // With a calendar address set, "Events" opens that web address instead of the native
        // calendar.
        assertEquals(calendar, webAddress(app));
        app.tap("back");
        app.tap("menu");
        // The menu's TODAY entry is hidden when the web calendar is used.
        assertFalse(app.texts().contains("TODAY"));
        app.tap("CALENDAR");
        assertEquals(calendar, webAddress(app));
    }

    @Test
    public void todayShowsTheWeekStripAndTheChosenDaysActivities() {
        AppDriver app = AppDriver.start().home();
        app.tap("menu");
        app.tap("TODAY");
        View page = app.page().getView();
        // today: one event and one tour time
        assertEquals("2", ((TextView) dayCell(page, day(0, 0)).findViewById(R.id.count)).getText().toString());
        assertTrue(app.texts().contains("Lantern Night") && app.texts().contains("Harbor Highlights"));
        // The cell is clicked directly because it was found by tag, not by text or id name. The
        // settle call that follows is needed because performClick does not run the looper the way
        // tap() does.
        dayCell(page, day(2, 0)).performClick();
        app.settle();
        List<String> texts = app.texts();
        // Choosing a day replaces the list with that day's activities only.
        assertTrue(texts.toString(), texts.contains("Family Sketching Morning") && !texts.contains("Lantern Night"));
        app.tap("Family Sketching Morning");
        assertTrue(app.page() instanceof EventTimeDetailsFragment);
        assertTrue(app.texts().contains("Pencils and paper provided."));
        app.backTo(TodaysFragment.class);
        // Going back to today's cell makes the tour time appear again, so it can be tapped.
        dayCell(app.page().getView(), day(0, 0)).performClick();
        app.settle();
        app.tap("Harbor Highlights");
        assertTrue(app.page() instanceof TourDetailsFragment);
    }

    @Test
    public void videosByCategoryAndSectionWithSearchPlayOnYouTube() {
        AppDriver app = AppDriver.start().home();
        app.tap("Videos");
        // the video categories, not the collection's
        assertTrue(app.texts().toString(), app.texts().contains("Sound and Film") && !app.texts().contains("Paintings"));
        app.tap("Sound and Film");
        assertTrue(app.texts().contains("Welcome to Harbor Lane"));
        app.tap("Interviews");
        app.tap("Lighting the Lanterns");
        Intent youtube = app.startedElsewhere.get(app.startedElsewhere.size() - 1);
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        // The video's YouTube id must appear in the intent's data, which AppDriver records because
        // the intent leaves the app.
        assertTrue(youtube.getDataString().contains("hLmLantern03"));
        app.backTo(HomeFragment.class);

        app.tap("Videos");
        app.tap("North Gallery");
        // pulling to refresh a section keeps to that section
        ((SwipeRefreshLayout.OnRefreshListener) app.page()).onRefresh();
        app.settle();
        // Refreshing keeps "Lantern Hall", a video outside the North Gallery section, off the
        // list.
        assertTrue(app.texts().toString(), app.texts().contains("At the Clockmaker's Bench") && !app.texts().contains("Lantern Hall"));
        app.tap("back");
        assertTrue(app.page() instanceof VideoListFragment);
        ((SearchView) app.find("searchView")).setQuery("Clock");
        app.settle();
        List<String> texts = app.texts();
        // Search results replace the section rows, so "North Gallery" no longer shows.
        assertTrue(texts.toString(), texts.contains("The Clock Restored") && !texts.contains("North Gallery"));
    }

    @Test
    public void anItemsVideosListAndOnePlaysInTheAppsPlayer() {
        AppDriver app = AppDriver.start().home();
        app.tap("Collection");
        app.tap("Paintings");
        app.tap("Portraits");
        app.tap("Portrait of a Clockmaker");
        app.tap("itemvideoButton");
        assertTrue(app.page() instanceof VideoFragment);
        assertTrue(app.texts().contains("At the Clockmaker's Bench"));
        app.tap("The Clock Restored");
        assertTrue(app.activity() instanceof VideoActivity);
        assertTrue(((AppVideoEntity) app.activity().getIntent().getSerializableExtra("entity"))
                .getVideo().endsWith("/media/clock-restored.mp4"));
        // The player gets the id of the item whose video list it was opened from.
        assertEquals(102, app.activity().getIntent().getLongExtra("item_id", 0));
    }
}
