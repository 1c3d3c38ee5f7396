package com.syrato.museumibeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syrato.museumibeacon.fragments.HomeFragment;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

// The app's events reach the server's event log.
@RunWith(RobolectricTestRunner.class)
public class EventLogTest {

    @After
    public void noBeacons() {
        System.clearProperty("estimote.beacons");
    }

    /** The types of the events that reached the server from this device, in order. */
    private static List<String> logged(String device) throws Exception {
        // The server lists the events under "objects", filtered by the device_id query parameter.
        JSONArray events = AppDriver.server("museum/v1/eventlog/?device_id=" + device).getJSONArray("objects");
        List<String> types = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) types.add(events.getJSONObject(i).getString("type"));
        return types;
    }

    private static void tap(AppDriver app, String... taps) {
        for (String tap : taps) app.tap(tap);
    }


    private static void close(AppDriver app) {
        // It allows up to three backs, because a first back may only close a bar or a notice. The
        // assert fails if the activity is still open after that.
        for (int i = 0; i < 3 && !app.activity().isFinishing(); i++) app.tap("back");
        assertTrue(app.activity().isFinishing());
    }

    @Test
    public void aVisitsEventsReachTheServerWhenTheAppCloses() throws Exception {
        AppDriver app = AppDriver.start("log-visitor").home();
        tap(app, "Collection", "Paintings", "Seascapes", "Blue Harbor at Dawn");
        app.backTo(HomeFragment.class);
        tap(app, "menu", "GAMES", "Harbor Trivia");
        app.backTo(HomeFragment.class);
        System.setProperty("estimote.beacons", "7b5e0c2a-4f1d-4c3e-9a8b-2d6f1e3c4b5a:1000:1:-60");
        app.settle();
        // the tour is paid: a member's code unlocks it
        app.type("code_number", "GULL-7731");
        // "Skip" and "Close" dismiss what the code entry shows before the tour is opened from the
        // menu.
        tap(app, "submit", "Skip", "Close", "menu", "TOURS", "Harbor Highlights", "startTourButton");
        app.backTo(HomeFragment.class);
        close(app);
        List<String> types = logged("log-visitor");
        assertTrue(types.toString(), types.containsAll(java.util.Arrays.asList("App Open", "Home Screen Action Choice",
                "Item Open", "Trivia Set Open", "Inside", "Beacon Detected", "Tour Open")));
        // Only the last event's position is checked. The others just need to be present, in any
        // order.
        assertEquals("App Closed", types.get(types.size() - 1));
    }

    @Test
    public void eventsKeptOfflineAreSentOnceAtTheNextStart() throws Exception {
        AppDriver app = AppDriver.start("log-offline").home();
        ConnectivityManager net = (ConnectivityManager) app.activity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline, so closing keeps the
        // events instead of sending them.
        shadowOf(net).setActiveNetworkInfo(null);
        close(app);
        assertTrue(logged("log-offline").isEmpty());

        shadowOf(net).setActiveNetworkInfo(online);
        // This is a new start on the same device id while online. Only the previous session's
        // events, kept from the offline close, are expected here.
        AppDriver.start("log-offline");
        // Exactly these two events appear, so the kept events were sent once and nothing else was
        // logged during the start.
        assertEquals("[App Open, App Closed]", logged("log-offline").toString());
        // sent, so its backup is gone: a later cold start does not send it again
        assertFalse(app.activity().getSharedPreferences("EventLogBeckup", Context.MODE_PRIVATE).contains("tab"));
    }

    @Test
    public void eventsKeptOfflineSurviveAnOfflineStart() throws Exception {
        AppDriver app = AppDriver.start("log-offline-twice").home();
        ConnectivityManager net = (ConnectivityManager) app.activity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        close(app);

        // still offline at the next start; the network comes back before it closes
        app = AppDriver.start("log-offline-twice").home();
        shadowOf(net).setActiveNetworkInfo(online);
        close(app);
        String types = logged("log-offline-twice").toString();
        // Events from both sessions reach the server once the network is back, with the first
        // session's pair ahead of the second's. Only the end of the log is checked.
        assertTrue(types, types.endsWith("App Open, App Closed, App Open, App Closed]"));
    }
}
