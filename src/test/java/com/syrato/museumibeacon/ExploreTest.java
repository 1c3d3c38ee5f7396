package com.syrato.museumibeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.garrotor.advert.AdView;
import com.ralvitix.augmentedreality.MainActivity1;
import com.ralvitix.augmentedreality.MainContentPage;
import com.ralvitix.augmentedreality.MainExplorePage;
import com.ralvitix.augmentedreality.UnityPlayerActivity;
import com.syrato.museumibeacon.fragments.HomeFragment;
import com.syrato.museumibeacon.fragments.explore.ExploreFragment;
import com.syrato.museumibeacon.fragments.explore.MapModeFragment;
import com.syrato.museumibeacon.fragments.explore.SectionsFragment;
import com.syrato.museumibeacon.fragments.explore.WhatsNeabyFragment;
import com.syrato.museumibeacon.fragments.explore.WhatsNeabyItemsFragment;
import com.syrato.museumibeacon.fragments.items.ItemDetailsFragment;
import com.syrato.museumibeacon.fragments.tours.ToursFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

// The explore page, the beacon-driven sections and items, map mode and AR launch.
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    static final String BEACON = "7b5e0c2a-4f1d-4c3e-9a8b-2d6f1e3c4b5a:1000:";

    @After
    public void outsideAndUnpaidAgain() {
        System.clearProperty("estimote.beacons");
        MuseumApp.setMembershipActive(false);
    }


    /** Opens the explore page from the side menu. */
    static AppDriver explore(String device) {
        AppDriver app = AppDriver.start(device).home();
        app.tap("menu");
        app.tap("EXPLORE");
        return app;
    }

    /** Lets the beacon stand-in report these "minor:rssi" until the text shows; closes the offers of entering. */
    static void near(AppDriver app, String text, String... sightings) {
        StringBuilder beacons = new StringBuilder();
        for (String minorAndRssi : sightings) {
            beacons.append(beacons.length() > 0 ? "," : "").append(BEACON).append(minorAndRssi);
        }
        System.setProperty("estimote.beacons", beacons.toString());
        app.waitFor(text);
        for (String offer : new String[] {"Skip", "Close"}) {
            if (app.find(offer) != null) {
                app.tap(offer);
            }
        }
    }


    static boolean heartFull(AppDriver app) {
        return shadowOf(((ImageButton) app.find("favorite")).getDrawable()).getCreatedFromResId() == R.drawable.big_heartfull;
    }

    @Test
    public void theExplorePageShowsTheServersCardsAndNoAd() {
        AppDriver app = explore("explorer");
        assertTrue(app.page() instanceof ExploreFragment);
        List<String> texts = app.texts();
        // the server's show_treasure_hunt and scavenger_hunt flags add their cards
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Tours", "Near me", "Map", "Treasure Hunt", "Lantern Hunt", "Scan & Search")));
        // the ad stand-in serves no ad: the banner stays hidden and the page shows
        ViewGroup ads = app.page().getView().findViewById(R.id.inside_content);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, ads.getChildAt(0).getVisibility());
        // the page's first frame places its hints and lets go of its draw listener once the frame
        // is over: removed during the frame, it throws on the manifest's target (logged here)
        app.page().getView().getViewTreeObserver().dispatchOnDraw();
        app.settle();
        assertEquals(0, ShadowLog.getLogsForTag("ViewTreeObserver").size());
        app.tap("Tours");
        assertTrue(app.page() instanceof ToursFragment);
    }

    @Test
    public void nearbySectionsComeFirstAndShowTheItemsNearTheVisitor() {
        AppDriver app = explore("nearby-visitor");
        app.tap("Near me");
        assertTrue(app.texts().toString(), app.texts().contains(app.activity().getString(R.string.section_not_in_museum)));
        // beacon 1000/5 stands by the clockmaker's portrait in the North Gallery
        near(app, "North Gallery", "5:-60");
        assertTrue(app.page() instanceof SectionsFragment);
        assertFalse(app.texts().contains("Garden Court"));
        app.tap("North Gallery");
        assertTrue(app.page() instanceof WhatsNeabyFragment);
        assertTrue(app.texts().toString(), app.texts().contains("Portrait of a Clockmaker"));
        assertFalse(app.texts().contains("Blue Harbor at Dawn"));
        // the heart of the pager's only page (the section's second item) fills
        assertFalse(heartFull(app));
        app.tap("favorite");
        assertTrue(heartFull(app));
        // drawn, the map places its points; the one at 220,120 (600-wide base, through the image matrix) opens it
        View map = app.find("map");
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        ImageView image = (ImageView) ((ViewGroup) map).getChildAt(0);
        float[] m = new float[9];
        image.getImageMatrix().getValues(m);
        float scale = image.getDrawable().getIntrinsicWidth() / 600f, x = m[0] * 220 * scale + m[2], y = m[4] * 120 * scale + m[5];
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        app.settle();
        assertTrue(app.page() instanceof ItemDetailsFragment);
        assertTrue(app.texts().toString(), app.texts().contains("Portrait of a Clockmaker"));
        app.backTo(WhatsNeabyFragment.class);
        // walking on, nearer to the Garden Court's beacon, offers that section
        near(app, "Yes", "5:-66", "2:-60");
        app.tap("Yes");
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Garden Court", "Bronze Heron")));
        app.backTo(SectionsFragment.class);
        app.tap("Show all");
        assertTrue(app.page() instanceof WhatsNeabyItemsFragment);
        assertEquals(2, ((RecyclerView) app.find("recyclerView")).getAdapter().getItemCount());
        // the map mode's list puts the nearby sections first
        app.backTo(ExploreFragment.class);
        app.tap("Map");
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.indexOf("Garden Court") < texts.indexOf("All Sections")
                && texts.indexOf("North Gallery") < texts.indexOf("All Sections") && texts.indexOf("Lantern Hall") > texts.indexOf("All Sections"));
    }

    @Test
    public void mapModeShowsAllItemsAndAPaidSectionStaysBehindTheGateUntilAMemberCode() {
        AppDriver app = explore("map-visitor");
        app.tap("Map");
        app.tap("North Gallery");
        assertTrue(app.page() instanceof MapModeFragment);
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Blue Harbor at Dawn", "Portrait of a Clockmaker")));
        app.backTo(SectionsFragment.class);
        app.tap("Lantern Hall");
        assertTrue(app.texts().toString(), app.texts().contains("Buy now for $2.99"));
        // the store answers unpaid
        app.tap("buy");
        assertTrue(app.texts().contains("Buy now for $2.99"));
        app.backTo(HomeFragment.class);
        ToursTest.member(app);
        app.tap("menu");
        app.tap("EXPLORE");
        app.tap("Map");
        app.tap("Lantern Hall");
        assertTrue(app.page() instanceof MapModeFragment);
        assertFalse(app.texts().toString(), app.texts().contains("Buy now for $2.99"));
    }

    @Test
    public void scanAndTheArPagesStartOnTheUnityStandIn() {
        AppDriver app = explore("ar-visitor");
        MainActivity main = (MainActivity) app.activity();
        // the AR test entry calls loadAR, which asks for the camera and storage first
        app.menuEntry(R.id.l_menu_ar_test);
        assertFalse(app.activity() instanceof UnityPlayerActivity);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(8264, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        app.settle();
        assertTrue(app.activity() instanceof UnityPlayerActivity);
        // Unity's scripts open an item, and go back, which closes the player
        MainActivity1.GoToItemPage(app.activity(), "101");
        app.settle();
        assertTrue(app.activity() instanceof ItemViewActivity);
        app.activity().finish();
        app.settle();
        MainActivity1.GoBack(app.activity());
        app.settle();
        assertTrue(app.activity() instanceof MainActivity);
        // the AR pages that the system starts show their content
        for (Class<? extends android.app.Activity> type : Arrays.asList(MainContentPage.class, MainExplorePage.class)) {
            ViewGroup content = Robolectric.buildActivity(type).setup().get().findViewById(android.R.id.content);
            assertEquals(1, content.getChildCount());
        }
    }
}
