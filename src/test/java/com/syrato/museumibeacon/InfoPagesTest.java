/*
 * Opens the information pages from the side menu and checks them three ways: by the texts on
 * screen, by the HTML handed to the page's WebView, and by the intents the app sends to other
 * apps, which AppDriver collects in startedElsewhere. The favourite tests set a favourite with
 * WSSendFavoriteItem beforehand, or tap a heart, and then read the result back with its
 * getFavorite.
 */
package com.syrato.museumibeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.syrato.museumibeacon.fragments.infos.InfoDetailsFragment;
import com.syrato.museumibeacon.fragments.infos.NewDetailsFragment;
import com.syrato.museumibeacon.fragments.infos.StaffProfileFragment;
import com.syrato.museumibeacon.fragments.items.ItemDetailsFragment;
import com.syrato.museumibeacon.ws.WSSendFavoriteItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.List;

// Info pages, About and Getting here, announcements, On view exhibits, staff picks.
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {



    /** The HTML the page's WebView shows: loadData makes a data: address, which ends at a '#'. */
    static String shownHtml(AppDriver app) {
        // A page can fill its WebView either with loadData or with loadDataWithBaseURL, so both
        // recorded calls are checked.
        ShadowWebView web = shadowOf(AppDriver.findView(app.page().getView(), WebView.class));
        // Only the part before the first '#' is kept, so the returned text ends there even when
        // the HTML itself contains a '#'.
        if (web.getLastLoadData() != null) return web.getLastLoadData().data.split("#")[0];
        return web.getLastLoadDataWithBaseURL().data;
    }

    static Intent lastElsewhere(AppDriver app) {
        // Precondition: the tap before must have started an intent outside the app, or this throws
        // IndexOutOfBoundsException on an empty list.
        return app.startedElsewhere.get(app.startedElsewhere.size() - 1);
    }

    @Test
    public void infoPagesOpenWithTheirText() {
        AppDriver app = AppDriver.start().home();
        app.tap("menu");
        app.tap("VISIT");
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Hours and admission", "Accessibility")));
        app.tap("Hours and admission");
        assertTrue(app.page() instanceof InfoDetailsFragment);
        assertTrue(shownHtml(app), shownHtml(app).contains("Admission is free on Wednesdays after 17:00."));
    }

    @Test
    public void aboutCallsMailsOpensLinksAndShowsTheWayHere() {
        AppDriver app = AppDriver.start().home();
        app.tap("menu");
        app.tap("ABOUT");
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Harbor Lane Museum") && texts.contains("1921")
                && texts.contains("A small museum of paintings, sculpture and lanterns by the old harbor."));
        app.tap("555-0100");
        // The phone number's text view dials with a tel: URI made of the number exactly as shown.
        assertEquals("tel:555-0100", lastElsewhere(app).getDataString());
        app.tap("info@harborlane.example");
        // The mail intent arrives wrapped inside the outer intent's EXTRA_INTENT, as it does from
        // a chooser, so the address is read from the inner intent.
        Intent mail = lastElsewhere(app).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@harborlane.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The expected link is built from the museum.ws system property by swapping its /api/
        // segment for the page's path, so the test holds for whatever server address is set.
        String facebook = System.getProperty("museum.ws").replace("/api/", "/web/harborlane-facebook");
        app.tap(facebook);
        assertEquals(Intent.ACTION_VIEW, lastElsewhere(app).getAction());
        assertEquals(facebook, lastElsewhere(app).getDataString());
        // The texts were read before any tap, so this checks that the About page listed the second
        // link alongside the first.
        assertTrue(texts.contains(facebook.replace("facebook", "twitter")));
        app.tap("overview");
        assertTrue(shownHtml(app).contains("<p>A small museum of paintings"));
        // Back returns to the About page, where the get_there button lives.
        app.tap("back");

        app.tap("get_there");
        assertTrue(app.texts().contains("12 Harbor Lane, Nowhere"));
        assertTrue(shownHtml(app).contains("Bus 7 to Harbor Lane"));
        app.tap("find_address");
        // The map intent asks for 0,0 and searches by the address, whose parts the test expects in
        // this order.
        assertEquals("geo:0,0?q=Nowhere, Port Amble, 12 Harbor Lane", lastElsewhere(app).getData().toString());
    }

    @Test
    public void announcementsListTheNewsAndOpenOne() {
        AppDriver app = AppDriver.start().home();
        app.tap("menu");
        app.tap("ANNOUNCEMENTS");
        List<String> texts = app.texts();
        // Compares positions in the list to check the order in which the two announcements appear.
        assertTrue(texts.toString(), texts.indexOf("Lantern Hall reopens") < texts.indexOf("New bench in the Garden Court")
                && texts.contains("Lantern Hall is open again after repairs."));
        app.tap("Lantern Hall reopens");
        assertTrue(app.page() instanceof NewDetailsFragment);
        assertTrue(shownHtml(app).contains("Lantern Hall is open again after repairs."));
    }

    @Test
    public void anExhibitShowsItsItemsWhoseHeartsKeepTheirOwnFavourites() {
        AppDriver app = AppDriver.start("exhibit-hearts").home();
        // the heron is already a favourite of this visitor
        new WSSendFavoriteItem(app.activity(), true, 103, -1, null).async();
        app.settle();
        app.tap("menu");
        app.tap("ON VIEW");
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Harbor Light", "The Clockmaker's Room", "North Gallery")));
        app.tap("Harbor Light");
        assertTrue(shownHtml(app).contains("How the harbor's light changed its artists."));
        app.tap("galleryToggleButton");
        assertTrue(app.texts().toString(), app.texts().contains("Bronze Heron"));
        // The heart button belongs to the painting's row, so it is found from the title's parent
        // and not by a tap on the page.
        View painting = (View) app.find("Blue Harbor at Dawn").getParent();
        painting.findViewById(R.id.heartButton).performClick();
        app.settle();
        // Both checks together show that the tap on item 101 added a favourite and did not clear
        // the one already set for item 103.
        assertTrue(WSSendFavoriteItem.getFavorite(app.activity(), 101) > 0);
        assertTrue(WSSendFavoriteItem.getFavorite(app.activity(), 103) > 0);
        app.tap("Blue Harbor at Dawn");
        assertTrue(app.page() instanceof ItemDetailsFragment);
    }

    @Test
    public void aStaffPickShowsItsItemsAndItsCurator() {
        AppDriver app = AppDriver.start("staff-picks").home();
        app.tap("menu");
        app.tap("STAFF PICKS");
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Morning light", "Ada Penrose", "Heavy bird", "Tom Okafor")));
        app.tap("Heavy bird");
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("COLLECTIONS TECHNICIAN", "It took six of us to move it.")));
        // The heart on a staff pick's page marks the picked item itself, here item 103.
        app.tap("heartButton");
        assertTrue(WSSendFavoriteItem.getFavorite(app.activity(), 103) > 0);
        app.tap("staffPickDetailsCircledImage");
        assertTrue(app.page() instanceof StaffProfileFragment);
        assertTrue(app.texts().contains("Tom moves, mounts and cleans the collection."));
        // Back returns from the curator's profile to the staff pick page, whose item image opens
        // the item.
        app.tap("back");
        app.tap("staff_pick_item_image");
        assertTrue(app.page() instanceof ItemDetailsFragment);
        assertTrue(app.texts().toString(), app.texts().contains("Bronze Heron"));
    }
}
