/*
 * Checks the personal pages reached from the home page and the side menu: favourites, points,
 * panoramas and the pages shown in the app's web view. Favourites and survey answers are posted
 * through the app's own web-service calls, then read back through the screens. webAddress lets
 * each web-page check assert on the address the WebView loaded, after first asserting that an
 * HtmlFragment is showing.
 */
package com.syrato.museumibeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.syrato.museumibeacon.fragments.HtmlFragment;
import com.syrato.museumibeacon.fragments.infos.favorities.MyFavoritiesFragment;
import com.syrato.museumibeacon.fragments.infos.panorama.PanoramaDetailFragment;
import com.syrato.museumibeacon.fragments.items.ItemDetailsFragment;
import com.syrato.museumibeacon.fragments.tours.TourDetailsFragment;
import com.syrato.museumibeacon.ws.WSSendFavoriteItem;
import com.syrato.museumibeacon.ws.WSSendFavoriteTour;
import com.syrato.museumibeacon.ws.WSSurveySet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

// My favourites, my points, panoramas, web pages.
@RunWith(RobolectricTestRunner.class)
public class MyPagesTest {

    /** The address that the web page on screen loaded. */
    static String webAddress(AppDriver app) {
        assertTrue(app.page() instanceof HtmlFragment);
        // The page's WebView is looked up under its view, so the address is the one the view
        // actually loaded.
        return AppDriver.findView(app.page().getView(), WebView.class).getUrl();
    }

    @Test
    public void myFavouritesListThisDevicesItemsAndToursAndOpenThem() {
        AppDriver app = AppDriver.start("favourites-device").home();
        // what the hearts on an item's and a tour's page send
        new WSSendFavoriteItem(app.activity(), true, 103, 0, null).async();
        new WSSendFavoriteTour(app.activity(), true, 302, 0, null).async();
        // settle lets both asynchronous posts finish before My Favorites loads its lists.
        app.settle();
        app.tap("My Favorites");
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Bronze Heron") && texts.contains("Lantern Walk"));
        // Items and tours that this device never liked must not appear.
        assertFalse(texts.contains("Blue Harbor at Dawn") || texts.contains("Harbor Highlights"));
        app.tap("Bronze Heron");
        assertTrue(app.page() instanceof ItemDetailsFragment);
        app.backTo(MyFavoritiesFragment.class);
        // Tours are listed under a separate tab of the favourites page.
        app.tap("Favorite Tours");
        app.tap("Lantern Walk");
        assertTrue(app.page() instanceof TourDetailsFragment);
        assertTrue(app.texts().contains("Lantern Walk"));
    }

    @Test
    public void pointsEarnedOnTheServerShowInMyPoints() throws Exception {
        AppDriver app = AppDriver.start("points-device").home();
        app.tap("menu");
        // Before any points are earned, the menu has no MY POINTS entry.
        assertFalse(app.texts().contains("MY POINTS"));
        // the survey's answers as the survey page posts them; the survey's questions give 20 points
        new WSSurveySet(app.activity(), new JSONObject().put("survey_set_id", 601)).async();
        app.settle();
        // The app is started again under the same device name so the menu is rebuilt with the
        // points the server now holds.
        app = AppDriver.start("points-device").home();
        app.tap("menu");
        app.tap("MY POINTS");
        assertTrue(app.texts().toString(), app.texts().contains("20"));
    }

    @Test
    public void panoramasListAndOpenOne() {
        AppDriver app = AppDriver.start().home();
        app.tap("menu");
        app.tap("VIRTUAL REALITY");
        assertTrue(app.texts().toString(), app.texts().contains("Garden Court at noon"));
        app.tap("Lantern Hall at dusk");
        assertTrue(app.page() instanceof PanoramaDetailFragment);
        // The panorama's address reaches the detail page as its panorama_url argument.
        assertTrue(app.page().getArguments().getString("panorama_url").endsWith("/media/pano-lanterns.png"));
    }

    @Test
    public void webPagesOpenInTheAppsBrowser() {
        AppDriver app = AppDriver.start().home();
        // Ticket and donation pages share a base derived from the museum.ws property, with "/web/"
        // in place of "/api/".
        String web = System.getProperty("museum.ws").replace("/api/", "/web/");
        app.tap("menu");
        app.tap("BUY TICKETS");
        assertEquals(web + "tickets", webAddress(app));
        app.tap("back");
        app.tap("menu");
        app.tap("DONATE");
        assertEquals(web + "donate", webAddress(app));
        app.tap("back");
        app.tap("menu");
        app.tap("MUSEUM STORE");
        // The store's address comes from a string resource, not from the server.
        assertEquals(app.activity().getString(R.string.store_link), webAddress(app));
        assertTrue(app.texts().contains("Museum Store"));
        app.tap("back");
        app.tap("menu");
        app.tap("SETTINGS");
        app.tap("privacy_policy");
        // Privacy and terms are bundled asset pages. Back from the privacy page returns to
        // settings, so the terms entry is tapped without reopening the menu.
        assertEquals("file:///android_asset/privacy.html", webAddress(app));
        app.tap("back");
        app.tap("terms_of_use");
        assertEquals("file:///android_asset/tc.html", webAddress(app));
    }
}
