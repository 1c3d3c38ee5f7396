/*
 * Tests that drive the app through AppDriver over the tours screens: the tour list and details
 * with their purchase gate and favourite, the audio-guided step-by-step tour, and the nearby tour
 * that follows beacon changes. Each test starts under its own device id and reaches the screens by
 * tapping views found by text or id. The closeHint helper dismisses the first-use hint each page
 * may show, and the member helper unlocks the full version, which the second and third tests need
 * before Start opens a tour. A test sets the estimote.beacons system property to place the
 * visitor, and the @After method clears it.
 */
package com.syrato.museumibeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syrato.museumibeacon.fragments.ShareFragment;
import com.syrato.museumibeacon.fragments.items.ItemDetailsFragment;
import com.syrato.museumibeacon.fragments.tours.TourDetailsFragment;
import com.syrato.museumibeacon.fragments.tours.TourFragmentNew;
import com.syrato.museumibeacon.fragments.tours.TourNearbyFragment;
import com.syrato.museumibeacon.fragments.tours.ToursFragment;
import com.syrato.museumibeacon.ws.WSSendFavoriteItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Tours list, tour details and favourite, the step-by-step tour, the nearby tour.
@RunWith(RobolectricTestRunner.class)
public class ToursTest {
    /**
     * Shared prefix of the entries put in estimote.beacons; each test appends the last two
     * colon-separated fields, so the entries ending 3:-60 and 2:-60 below are different beacons.
     */
    private static final String BEACON = "7b5e0c2a-4f1d-4c3e-9a8b-2d6f1e3c4b5a:1000:";

    /**
     * System properties belong to the whole JVM, so a beacon left set by one test would still be
     * in place when the next test starts.
     */
    @After
    public void noBeacons() {
        System.clearProperty("estimote.beacons");
    }


    /** Lets the screen show the first-use hint over the page (it fades in for 0.4 s), then closes it with back. */
    static void closeHint(AppDriver app) throws InterruptedException {
        // find gives null when no hint is shown, so callers may call closeHint on any page; it
        // then does nothing.
        View hint = app.find("hint");
        if (hint != null) {
            // The bitmap matches the hint's size, and Bitmap.createBitmap throws for a zero width
            // or height, so the hint must already be laid out.
            Canvas screen = new Canvas(Bitmap.createBitmap(hint.getWidth(), hint.getHeight(), Bitmap.Config.ARGB_8888));
            hint.draw(screen);
            // The two draws, one before and one after a 450 ms wait that outlasts the 0.4 s fade,
            // give the hint's animation a frame at its start and one past its end.
            Thread.sleep(450);
            hint.draw(screen);
            app.tap("back");
        }
    }

    /** Unlocks the full version as a member would, with a code the server holds. */
    static void member(AppDriver app) {
        app.tap("menu");
        app.tap("MEMBER LOGIN");
        app.type("first_name", "Ada");
        app.type("last_name", "Byron");
        app.type("email", "ada@harborlane.org");
        // A code the server accepts; VisitorTest shows that GULL-0000 is refused.
        app.type("code", "GULL-7731");
        app.tap("login");
        assertTrue(MuseumApp.isFullVersion());
    }

    @Test
    public void theToursListAndATourDetailsWithMapFavouriteAndThePurchaseGate() throws Exception {
        AppDriver app = AppDriver.start("tour-visitor").home();
        app.tap("Tours");
        // The duration and object count are one text with a line break, so they are matched as one
        // string.
        assertTrue(app.texts().toString(), app.texts().contains("Lantern Walk") && app.texts().contains("45 min\n2 Objects"));
        app.tap("Harbor Highlights");
        closeHint(app);
        assertTrue(app.texts().toString(), app.texts().contains("Where to meet: Main entrance") && app.texts().contains("Cost: Free"));
        app.tap("location_text");
        app.tap("close_map");
        // Once the map is closed its button is gone, so find gives null.
        assertNull(app.find("close_map"));
        ((ViewGroup) app.find("right_buttons")).getChildAt(0).performClick();
        // The first child of right_buttons, clicked above, is what puts this tour under Favorite
        // Tours, as the end of this test checks; settle lets that click finish before Start.
        app.settle();
        // the server marks the app in-app purchase and the store answers unpaid: Start asks for it
        app.tap("startTourButton");
        assertTrue(app.texts().contains("Buy now for $2.99"));
        // The gate keeps the details page open instead of starting the tour.
        assertTrue(app.page() instanceof TourDetailsFragment);
        app.backTo(com.syrato.museumibeacon.fragments.HomeFragment.class);
        app.tap("menu");
        app.tap("MY FAVORITES");
        app.tap("Favorite Tours");
        assertTrue(app.texts().toString(), app.texts().contains("Harbor Highlights"));
    }

    @Test
    public void aMemberTakesTheStepByStepTourWithItsAudioGuide() throws Exception {
        AppDriver app = AppDriver.start("tour-member").home();
        member(app);
        app.tap("menu");
        app.tap("TOURS");
        app.tap("Harbor Highlights");
        closeHint(app);
        app.tap("startTourButton");
        assertTrue(app.page() instanceof TourFragmentNew);
        // the page sits in the app's frame, with its title and Back
        assertTrue(app.texts().toString(), app.texts().contains("Tour") && app.texts().contains("Back") && app.texts().contains("1 OF 2"));
        closeHint(app);
        app.tap("intro_header");
        closeHint(app);
        // out of the museum the audio guide plays at once
        assertNotNull(app.find("pause"));
        app.tap("pause");
        // The time text is read while paused; after play, a moved progress bar and a changed text
        // show that playback went on.
        String left = ((TextView) app.find("audio_time")).getText().toString();
        app.tap("play");
        assertTrue(((SeekBar) app.find("progress")).getProgress() > 0);
        assertTrue(!left.equals(((TextView) app.find("audio_time")).getText().toString()));
        // a like offers the item's coupon and saves the favourite
        app.tap("like");
        assertTrue(app.texts().toString(), app.texts().contains("Free coffee"));
        app.tap("Close");
        // 101 is the first object's id; a positive result means the favourite was stored.
        assertTrue(WSSendFavoriteItem.getFavorite(app.activity(), 101) > 0);
        app.tap("Photos");
        assertNull(app.find("photos"));
        app.tap("next");
        assertTrue(app.texts().contains("2 OF 2"));
        // back on the first object's page, the heart shows it as a favourite
        app.tap("prev");
        // The heart's drawable is checked by the resource it was created from, which the
        // Robolectric shadow records.
        assertEquals(R.drawable.big_heartfull2, shadowOf(((ImageView) app.find("like")).getDrawable()).getCreatedFromResId());
        app.tap("next");
        app.tap("next");
        app.tap("share");
        assertTrue(app.page() instanceof ShareFragment);
        app.tap("back");
        app.tap("done");
        // Done leaves the tour for the tours list, not the details page.
        assertTrue(app.page() instanceof ToursFragment);
    }

    @Test
    public void theNearbyTourFollowsTheVisitorSectionBySection() throws Exception {
        AppDriver app = AppDriver.start("nearby-member").home();
        member(app);
        app.tap("menu");
        app.tap("TOURS");
        app.tap("Lantern Walk");
        closeHint(app);
        app.tap("startTourButton");
        // With no beacon set, Start refuses and explains why.
        assertTrue(app.texts().contains("Tours can be started only at the museum."));
        app.tap("OK");
        // This beacon places the visitor at the museum, so the same Start tap now opens the nearby
        // tour.
        System.setProperty("estimote.beacons", BEACON + "3:-60");
        app.settle();
        app.tap("startTourButton");
        assertTrue(app.page() instanceof TourNearbyFragment);
        assertTrue(app.texts().toString(), app.texts().contains("Paper Lantern Wall") && app.texts().contains("Object is nearby"));
        // walking into the Garden Court offers its section
        System.setProperty("estimote.beacons", BEACON + "2:-60");
        // The section offer can need more than one settle; the loop stops after four so the test
        // cannot hang.
        for (int i = 0; i < 4 && app.find("Yes") == null; i++) {
            app.settle();
        }
        app.tap("Yes");
        assertTrue(app.texts().toString(), app.texts().contains("Bronze Heron"));
        assertNotNull(app.find("prev_section"));
        app.tap("favorite");
        // 103 is the Garden Court object's id.
        assertTrue(WSSendFavoriteItem.getFavorite(app.activity(), 103) > 0);
        app.tap("item_cell");
        assertTrue(app.page() instanceof ItemDetailsFragment);
        assertTrue(app.texts().contains("Bronze Heron"));
    }
}
