/*
 * Checks the dine and shop pages, the sponsors and find my car by driving the app through
 * AppDriver. For find my car, the test first sets up the Robolectric host: it grants the location
 * permissions, gives GPS a last known fix where the car is, and registers an orientation sensor.
 * It then saves the car, moves the fix, sends a compass reading and checks the distance and the
 * arrow.
 */
package com.syrato.museumibeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrato.museumibeacon.fragments.HtmlFragment;
import com.syrato.museumibeacon.fragments.infos.DineGiftDetailsFragment;
import com.syrato.museumibeacon.fragments.infos.SponsorsFragment;
import com.syrato.museumibeacon.fragments.items.GalleryPhotoPresentingViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;

// Dine & shop, sponsors, find my car.
@RunWith(RobolectricTestRunner.class)
public class InfoPlacesTest {

    @Test
    public void dineAndShopOpensAPlaceWithItsHoursAndPhotos() {
        AppDriver app = AppDriver.start().home();
        app.tap("menu");
        app.tap("DINE & SHOP");
        assertTrue(app.texts().toString(), app.texts().contains("Harbor Cafe") && app.texts().contains("Museum Shop"));
        app.tap("Museum Shop");
        assertTrue(app.page() instanceof DineGiftDetailsFragment);
        assertTrue(app.texts().toString(), app.texts().contains("Postcards, prints and paper lanterns.") && app.texts().contains("10:00 - 17:00"));
        GridView photos = (GridView) app.find("items_gridview");
        // The shop's data holds a single photo, so the grid has exactly one cell; clicking that
        // cell opens the photo pager.
        assertEquals(1, photos.getCount());
        photos.getChildAt(0).performClick();
        app.settle();
        assertTrue(app.page() instanceof GalleryPhotoPresentingViewPager);
    }

    @Test
    public void sponsorsOpenTheirPages() {
        AppDriver app = AppDriver.start().home();
        // this build's menu leaves the sponsors out; MainActivity still opens them
        app.menuEntry(R.id.l_menu_sponsors);
        assertTrue(app.page() instanceof SponsorsFragment);
        ListView list = (ListView) app.find("list_view");
        assertEquals(2, list.getCount());
        // Clicks position 1 with id 1, the second sponsor, whose page the HtmlFragment should
        // load.
        list.performItemClick(list.getChildAt(1), 1, 1);
        app.settle();
        assertTrue(app.page() instanceof HtmlFragment);
        // The address is derived from the museum.ws property, as on the About page, so it follows
        // the configured server.
        assertEquals(System.getProperty("museum.ws").replace("/api/", "/web/sponsor-bakery"),
                shadowOf(AppDriver.findView(app.page().getView(), WebView.class)).getLastLoadedUrl());
    }

    /**
     * Each fix is stamped with the current time so that it counts as a fresh fix.
     */
    static Location at(double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void findMyCarSavesThePlaceShowsDistanceAndDirectionAndResets() {
        AppDriver app = AppDriver.start("car-driver").home();
        Context context = RuntimeEnvironment.getApplication();
        // the host: location granted, a fix where the car is parked, a compass sensor
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(40.7080, -74.0100));
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // An orientation sensor reports its heading in values[0], in degrees, with 90 facing east.
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(compass);

        app.tap("menu");
        app.tap("FIND MY CAR");
        app.tap("save_on_marker_position");
        assertTrue(app.texts().contains("There is no pin on the map yet. Tap the map to place one."));
        app.tap("Yes");
        app.tap("save_on_my_position");
        String saved = ((TextView) app.find("date_time")).getText().toString();
        // Expects the saved time as month/day/four-digit year, a comma, then a 12-hour time with
        // AM or PM.
        assertTrue(saved, saved.matches("\\d+/\\d+/\\d{4}, \\d+:\\d\\d [AP]M"));

        // walking 222 m north, facing east: the car is behind to the right
        gps.simulateLocation(at(40.7100, -74.0100));
        // The move north is 0.002 degrees of latitude, about 222 m at any longitude, which the
        // distance check below expects.
        app.tap("small_compass");
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass)
                .setValues(new float[] {90f, 0f, 0f}).setTimestamp(1L).build());
        assertEquals("242 yds (222 m)", ((TextView) app.find("distance")).getText().toString());
        // Any rotation is brought into 0..360 before the comparison, so -270 and 450 both count as
        // 90, within a tolerance of 1 degree.
        assertEquals(90f, (app.find("big_compass").getRotation() + 360f) % 360f, 1f);

        // the car stays saved when the page opens again, until reset
        app.tap("back");
        app.tap("menu");
        app.tap("FIND MY CAR");
        // The same timestamp after reopening shows that the saved place was read back and not
        // saved again.
        assertEquals(saved, ((TextView) app.find("date_time")).getText().toString());
        app.tap("reset");
        // Reset must remove the car_location key from the find_my_car preferences, and the car's
        // details must then be gone from the page.
        assertFalse(context.getSharedPreferences("find_my_car", Context.MODE_PRIVATE).contains("car_location"));
        assertTrue(app.find("car_location_layout") == null);
    }
}
