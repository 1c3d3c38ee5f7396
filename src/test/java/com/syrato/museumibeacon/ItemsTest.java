/*
 * Drives the app from its home page through AppDriver and checks what reaches the screen, the
 * audio service and the server. openFromCollection opens the collection through the side menu and
 * taps rows in order; PaidContentTest reuses it. icon reads back the resource behind an ImageView.
 * Each test starts the app under its own device name and asserts on the shown fragment, the
 * on-screen texts, and records fetched with AppDriver.server. The long first test runs as one
 * chain, so each later step relies on the page the step before it left.
 */
package com.syrato.museumibeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvitix.augmentedreality.MainActivity1;
import com.syrato.museumibeacon.entities.ItemDetailEntity;
import com.syrato.museumibeacon.entities.ItemEntity;
import com.syrato.museumibeacon.fragments.HomeFragment;
import com.syrato.museumibeacon.fragments.VideoFragment;
import com.syrato.museumibeacon.fragments.infos.panorama.PanoramaDetailFragment;
import com.syrato.museumibeacon.fragments.items.GalleryPhotoFragment;
import com.syrato.museumibeacon.fragments.items.GalleryPhotoPresentingViewPager;
import com.syrato.museumibeacon.fragments.items.ItemDetailsFragment;
import com.syrato.museumibeacon.fragments.items.ItemGridFragment;
import com.syrato.museumibeacon.fragments.items.ItemInfoGridFragment;
import com.syrato.museumibeacon.fragments.items.ItemsForCategoryFragment;
import com.syrato.museumibeacon.fragments.items.PhotosGreedoGalleryFragment;
import com.syrato.museumibeacon.utils.EventLog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

// Item details, favourites, the collection, the photo viewers, ItemViewActivity.
@RunWith(RobolectricTestRunner.class)
public class ItemsTest {

    /**
     * With no rows this stops on the collection page. Otherwise each name is tapped in turn, so
     * every row must be shown on the page the tap before it opened.
     */
    static void openFromCollection(AppDriver app, String... rows) {
        app.tap("menu");
        app.tap("COLLECTION");
        for (String row : rows) {
            app.tap(row);
        }
    }

    /**
     * Robolectric's shadow keeps the resource id the drawable was loaded from, which the tests
     * compare with R.drawable constants. The view must be an ImageView or the cast throws.
     */
    static int icon(AppDriver app, String id) {
        return shadowOf(((ImageView) app.find(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theCollectionLeadsToAnItemWithItsAudioMapTextRelatedItemsVideoAndGames() throws Exception {
        // The device name given here is the one queried again in the event-log lookup at the end
        // of this test.
        AppDriver app = AppDriver.start("items-details").home();
        openFromCollection(app);
        // Passing the texts list as the message makes a failure print everything on the screen;
        // the other assertions follow the same pattern.
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Paintings", "Sculpture", "On View", "Galleries")));
        // the name search: every word must be in the name
        app.type("searchView", "harbor bell");
        // "Blue Harbor at Dawn" holds "harbor" but not "bell", so it must drop out while "Harbor
        // Bell" stays.
        assertTrue(app.texts().toString(), app.texts().contains("Harbor Bell") && !app.texts().contains("Blue Harbor at Dawn"));
        // Clearing the query brings back the full list before the category is tapped.
        app.type("searchView", "");
        app.tap("Paintings");
        app.tap("Seascapes");
        assertTrue(app.page() instanceof ItemInfoGridFragment);
        app.tap("Blue Harbor at Dawn");
        assertTrue(app.page() instanceof ItemDetailsFragment);
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Blue Harbor at Dawn", "The painter", "The boats")));
        // read back from the cache, the item keeps the server's order
        int order = AppDriver.server("museum/v1/item/101/").getInt("order_num");
        // The value is checked in both the detail and the list entity, because each one is cached
        // separately.
        assertEquals(order, ItemDetailEntity.read(101L).getOrder_num());
        assertEquals(order, ItemEntity.read(101L).getOrder_num());

        // the audio guide plays, pauses and plays on
        app.tap("itemaudioButton");
        assertTrue(app.texts().contains("Hold the phone to your ear to listen"));
        // While the guide plays, the play view shows the stop icon. Each tap on "pause" toggles
        // it: stop, then play, then stop again.
        assertEquals(R.drawable.stop, icon(app, "play"));
        app.tap("pause");
        assertEquals(R.drawable.play, icon(app, "play"));
        app.tap("pause");
        assertEquals(R.drawable.stop, icon(app, "play"));
        // a plugged headset moves the sound to the earpiece route; unplugged, back to the speaker
        AudioManager audio = (AudioManager) app.activity().getSystemService(Context.AUDIO_SERVICE);
        // The state extra of the platform's headset broadcast is 1 for plugged and 0 for
        // unplugged. settle lets the receiver run before the audio mode is read.
        app.activity().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        app.settle();
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
        app.activity().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        app.settle();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
        app.tap("itemaudioButton");

        // the map spot on the section's map
        app.tap("map_item_button");
        assertNotNull(app.find("itemMapContainer"));
        app.tap("map_item_button");
        // the long text, then categories, child items and games
        app.tap("text_more");
        // The related section lists the item's categories. Seascapes opens a category page that
        // must list this same item.
        app.tap("You might also enjoy");
        app.tap("Seascapes");
        assertTrue(app.page() instanceof ItemsForCategoryFragment);
        assertTrue(app.texts().contains("Blue Harbor at Dawn"));
        // backTo returns to the details page, so the related section can be opened again for the
        // games.
        app.backTo(ItemDetailsFragment.class);
        app.tap("You might also enjoy");
        app.tap("Games");
        assertTrue(app.texts().toString(), app.texts().contains("Harbor puzzle"));
        app.tap("Games");
        app.tap("Objects");
        // The child item opened here has the id 102, which the video event has to carry below.
        app.tap("Portrait of a Clockmaker");
        assertTrue(app.texts().contains("Portrait of a Clockmaker"));
        // its videos open as a list; one plays in the YouTube app
        app.tap("itemvideoButton");
        assertTrue(app.page() instanceof VideoFragment);
        app.tap("At the Clockmaker's Bench");
        // The video is opened by another app, so its intent is the last one in startedElsewhere;
        // the check is on the video id inside its data string.
        Intent video = app.startedElsewhere.get(app.startedElsewhere.size() - 1);
        assertTrue(String.valueOf(video), String.valueOf(video.getDataString()).contains("hLmClock0002"));

        // the event log names the item shown, not the button tapped
        EventLog.sendBeforeClose(app.activity());
        app.settle();
        JSONArray events = AppDriver.server("museum/v1/eventlog/?device=items-details").getJSONArray("objects");
        // Each variable keeps the item_id of the last event of its type. It stays 0 when there is
        // none, and the assertions then fail.
        long text = 0, played = 0;
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            if (e.optString("type").equals("Item Text Displayed")) text = e.getLong("item_id");
            if (e.optString("type").equals("Item Video Viewed Duration")) played = e.getLong("item_id");
        }
        // 101 is the item whose long text was opened with text_more, and 102 is the clockmaker
        // portrait whose video played.
        assertEquals(events.toString(), 101, text);
        assertEquals(102, played);
    }

    @Test
    public void aLikedItemOffersItsCouponAndShowsInMyFavourites() {
        AppDriver app = AppDriver.start("items-favourite").home();
        openFromCollection(app, "Paintings", "Seascapes", "Blue Harbor at Dawn");
        // Liking this item brings up its coupon offer, which is closed before the heart icon is
        // checked.
        app.tap("itemheartButton");
        assertTrue(app.texts().toString(), app.texts().contains("Free coffee"));
        app.tap("Close");
        // heartsmallon marks a liked item, and heartsmall marks one that is not liked.
        assertEquals(R.drawable.heartsmallon, icon(app, "itemheartButton"));
        app.backTo(HomeFragment.class);
        // My Favorites is reached from the home page, not from the side menu.
        app.tap("My Favorites");
        assertTrue(app.texts().toString(), app.texts().contains("Blue Harbor at Dawn"));
        // unliking it from there
        app.tap("Blue Harbor at Dawn");
        app.tap("itemheartButton");
        assertEquals(R.drawable.heartsmall, icon(app, "itemheartButton"));
    }

    @Test
    public void theGalleryLaysPhotosInRowsAndOpensThemFullScreen() {
        AppDriver app = AppDriver.start("items-gallery").home();
        openFromCollection(app, "Galleries", "North Gallery");
        assertTrue(app.page() instanceof ItemGridFragment);
        assertTrue(app.texts().toString(), app.texts().contains("Blue Harbor at Dawn") && app.texts().contains("Portrait of a Clockmaker"));
        app.tap("Portrait of a Clockmaker");
        app.tap("itemgalleryButton");
        assertTrue(app.page() instanceof PhotosGreedoGalleryFragment);
        // the photo and the item's own image, side by side in one row
        ViewGroup photos = (ViewGroup) app.find("recycler_view");
        // There are two children: the gallery photo and the item's own image. Equal tops, with the
        // second one starting right of the first, put both in a single row.
        assertEquals(2, photos.getChildCount());
        assertEquals(photos.getChildAt(0).getTop(), photos.getChildAt(1).getTop());
        assertTrue(photos.getChildAt(1).getLeft() > photos.getChildAt(0).getRight());
        // The photo is clicked directly on its view and not with tap, so settle is called to let
        // the new page attach.
        photos.getChildAt(0).performClick();
        app.settle();
        assertTrue(app.page() instanceof GalleryPhotoFragment);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("The hands") && texts.contains("Painted from life."));
        // Once the caption is hidden, its title text must be gone from the screen.
        app.tap("hide_caption");
        assertFalse(app.texts().contains("The hands"));

        // the presenting pager, one SinglePhotoFragment a page, from a place's photos
        app.backTo(HomeFragment.class);
        // A place's photos are reached through DINE & SHOP and then the place, not through the
        // collection.
        app.tap("menu");
        app.tap("DINE & SHOP");
        app.tap("Harbor Cafe");
        ((ViewGroup) app.find("items_gridview")).getChildAt(0).performClick();
        app.settle();
        assertTrue(app.page() instanceof GalleryPhotoPresentingViewPager);
        assertTrue(app.texts().contains("Inside the cafe"));
        // The pager's first child is the page's ImageView; a non-null drawable shows the photo
        // loaded.
        ImageView shown = (ImageView) ((ViewGroup) app.find("pager")).getChildAt(0);
        assertNotNull(shown.getDrawable());
    }

    @Test
    public void itemViewActivityOpensAnItemOrAPanoramaFromItsExtras() {
        AppDriver app = AppDriver.start("items-view").home();
        // GoToItemPage takes the item id as a string and opens ItemViewActivity on top of the main
        // activity.
        MainActivity1.GoToItemPage(app.activity(), "102");
        app.settle();
        assertTrue(app.activity() instanceof ItemViewActivity);
        assertTrue(app.page() instanceof ItemDetailsFragment);
        assertTrue(app.texts().toString(), app.texts().contains("Portrait of a Clockmaker"));
        // The back button ends ItemViewActivity and returns to MainActivity.
        app.tap("back");
        assertTrue(app.activity() instanceof MainActivity);

        // The panorama address is built from the museum.ws system property by swapping "/api/" for
        // a media path. The property must be set, or the replace call throws.
        MainActivity1.GoToPanorama(app.activity(), System.getProperty("museum.ws").replace("/api/", "/media/pano-garden.png"));
        app.settle();
        assertTrue(app.activity() instanceof ItemViewActivity);
        assertTrue(app.page() instanceof PanoramaDetailFragment);
        View image = app.page().getView().findViewById(R.id.image);
        assertNotNull(((ImageView) image).getDrawable());
    }
}
