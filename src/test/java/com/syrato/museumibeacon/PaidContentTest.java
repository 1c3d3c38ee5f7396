/*
 * Checks what a visitor sees on priced pages and museum-only items, and what unlocks them. Three
 * paths are covered: buying (which leaves the app locked), entering the museum with a membership
 * code, and a purchase the store already holds at launch. The beacon property, the membership and
 * purchase flags, and the store's owned flag are all static, so the @After method resets them
 * after every test. PRICE is the text that marks a locked page.
 */
package com.syrato.museumibeacon;

import static com.syrato.museumibeacon.ItemsTest.openFromCollection;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.StoreBilling;
import com.syrato.museumibeacon.fragments.HomeFragment;
import com.syrato.museumibeacon.fragments.explore.SectionsFragment;
import com.syrato.museumibeacon.fragments.infos.CatalogFragment;
import com.syrato.museumibeacon.fragments.items.ItemDetailsFragment;
import com.syrato.museumibeacon.fragments.items.ItemInfoGridFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

// Paid content behind the store's purchase (which answers unpaid) and membership; the
// museum-only items that the collection opens.
@RunWith(RobolectricTestRunner.class)
public class PaidContentTest {

    private static final String PRICE = "Buy now for $2.99";

    @After
    public void outsideAndUnpaidAgain() throws Exception {
        // These settings outlive a single test, so leaving them set would unlock or place the next
        // test inside the museum.
        System.clearProperty("estimote.beacons");
        MuseumApp.setMembershipActive(false);
        MuseumApp.setProductBought(false);
        owned(false);
    }

    /** The one test-only way to a paid store: its private owned flag. */
    private static void owned(boolean paid) throws Exception {
        // The field is static, so setBoolean takes null as its target.
        Field owned = StoreBilling.class.getDeclaredField("owned");
        owned.setAccessible(true);
        owned.setBoolean(null, paid);
    }

    @Test
    public void paidPagesShowThePriceAndBuyingNeverUnlocksNorDoMuseumOnlyItemsOpenOutside() {
        AppDriver app = AppDriver.start("paid-visitor").home();
        openFromCollection(app, "Galleries", "North Gallery");
        // The North Gallery section shows no price, while Lantern Hall does.
        assertFalse(app.texts().contains(PRICE));
        app.backTo(SectionsFragment.class);
        app.tap("Lantern Hall");
        assertTrue(app.texts().toString(), app.texts().contains(PRICE));
        app.tap("buy");
        assertTrue(app.texts().contains(PRICE));
        // After buy, the price is still shown and the full version stays off.
        assertFalse(MuseumApp.isFullVersion());

        app.backTo(CatalogFragment.class);
        app.tap("Sculpture");
        app.tap("Paper Lantern Wall");
        assertTrue(app.page() instanceof ItemDetailsFragment);
        assertTrue(app.texts().toString(), app.texts().contains(PRICE));
        app.tap("buy");
        // On an item page, buy opens the purchase view, which the last test expects to be absent
        // once the app is unlocked.
        assertNotNull(app.find("inapp_purchase"));
        app.backTo(ItemInfoGridFragment.class);
        app.tap("Harbor Bell");
        // Tapping a museum-only item outside the museum leaves the grid in place and shows the
        // notice there.
        assertTrue(app.page() instanceof ItemInfoGridFragment);
        assertTrue(app.texts().contains("This content is available only at the museum."));
    }

    @Test
    public void enteringTheMuseumOffersMembershipAndAHeldCodeUnlocksPaidAndMuseumOnlyItems() {
        AppDriver app = AppDriver.start("paid-member").home();
        // The property, in the form uuid:major:minor:rssi, makes the app see a beacon. settle lets
        // it react before the screen is read.
        System.setProperty("estimote.beacons", "7b5e0c2a-4f1d-4c3e-9a8b-2d6f1e3c4b5a:1000:2:-60");
        app.settle();
        assertTrue(app.texts().toString(), app.texts().contains(PRICE) && app.texts().contains("Member Login"));
        app.tap("buy");
        assertFalse(MuseumApp.isFullVersion());
        // A wrong code brings up the wrong_code view and leaves the app locked; the right code
        // below unlocks it.
        app.type("code_number", "GULL-0000");
        app.tap("submit");
        assertNotNull(app.find("wrong_code"));
        app.type("code_number", "GULL-7731");
        app.tap("submit");
        assertTrue(MuseumApp.isFullVersion());
        // After the code is accepted, the member form asks for name and email. Once it is sent,
        // the member login offer is gone.
        app.type("first_name", "Ann");
        app.type("last_name", "Lee");
        app.type("email", "ann@harborlane.example");
        app.tap("next");
        assertFalse(app.texts().contains("Member Login"));

        app.backTo(HomeFragment.class);
        openFromCollection(app, "Sculpture", "Paper Lantern Wall");
        // The paid item now opens without its price.
        assertTrue(app.texts().toString(), app.texts().contains("Paper Lantern Wall") && !app.texts().contains(PRICE));
        app.backTo(ItemInfoGridFragment.class);
        app.tap("Harbor Bell");
        // Inside the museum and unlocked, the museum-only item opens its details page and no
        // longer shows the notice.
        assertTrue(app.page() instanceof ItemDetailsFragment);
        assertTrue(app.texts().contains("Harbor Bell"));
    }

    @Test
    public void aPurchaseTheStoreAlreadyHoldsUnlocksAtStart() throws Exception {
        // The flag is set before start, because the app checks the store at launch.
        owned(true);
        AppDriver app = AppDriver.start("paid-owner").home();
        assertTrue(MuseumApp.isFullVersion());
        openFromCollection(app, "Sculpture", "Paper Lantern Wall");
        assertTrue(app.texts().contains("Paper Lantern Wall"));
        assertNull(app.find("inapp_purchase"));
    }
}
