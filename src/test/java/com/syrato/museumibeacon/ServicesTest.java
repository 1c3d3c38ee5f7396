/*
 * Checks the app's background services. A push message reaches AppGcmListenerService and shows as
 * a notification whose tap opens a page. The device token is registered with the server. A
 * geofence transition starts GeofenceTransitionsIntentService, which updates the activity. The
 * export copies the cache database to Downloads and shares it. Messages and transitions are
 * delivered as intents started on the services, and runServices then makes the started services
 * run before the checks.
 */
package com.syrato.museumibeacon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.syrato.museumibeacon.config.AppConst;
import com.syrato.museumibeacon.fragments.infos.OnViewDetailsFragment;
import com.syrato.museumibeacon.gcm_service.AppGcmListenerService;
import com.syrato.museumibeacon.geofence.GeofenceHelper;
import com.syrato.museumibeacon.geofence.GeofenceTransitionsIntentService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

// Push messages and the device token, geofence enter and exit, the database export.
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /** A message as the Play services host delivers it: the listener service started with it. */
    private static void push(AppDriver app, String title, String custom) {
        // The extras carry the sender topic, the title, a body built from the title, and the
        // custom JSON naming the target's id and type.
        Context c = app.activity();
        c.startService(new Intent(c, AppGcmListenerService.class).putExtra("from", "/topics/visitors")
                .putExtra("title", title).putExtra("body", title + " is on view").putExtra("custom", custom));
        app.runServices();
    }

    @Test
    public void theTokenReachesTheServerAndANotificationTapOpensTheLatestMessagesPage() throws Exception {
        AppDriver app = AppDriver.start("push-device").home();
        // Running the services lets the token registration finish. The server's device record must
        // then hold the token the app stored in its preferences.
        app.runServices();
        JSONObject device = AppDriver.server("museum/v1/device/?device_id=push-device");
        assertEquals(PreferenceManager.getDefaultSharedPreferences(app.activity()).getString("gcmToken", null),
                device.getString("registration_id"));

        // a second message before the first is opened replaces it, and its tap opens its own page
        push(app, "Blue Harbor at Dawn", "{\"id\": \"101\", \"type\": \"item\"}");
        push(app, "Harbor Light", "{\"id\": \"1201\", \"type\": \"exhibit\"}");
        NotificationManager manager = (NotificationManager) app.activity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Two messages arrived, yet the manager holds only one notification, and its title is the
        // second message's.
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("Harbor Light", shadowOf(shown).getContentTitle());
        // Sending the content intent acts like tapping the notification. The exhibit named in the
        // second message must open.
        shown.contentIntent.send();
        app.settle();
        assertTrue(app.page() instanceof OnViewDetailsFragment);
        assertTrue(app.texts().toString(), app.texts().contains("Harbor Light"));
    }

    /**
     * The extras use the keys that GeofencingEvent reads from an intent: the transition type and
     * the ids of the fences crossed.
     */
    private static Intent transition(int type) {
        return new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, type)
                .putExtra(GeofencingEvent.EXTRA_IDS, new String[]{AppConst.SignalGeofence});
    }

    @Test
    public void geofenceEnterAndExitReachTheActivity() throws Exception {
        AppDriver app = AppDriver.start("geofence-device").home();
        BaseActivity main = (BaseActivity) app.activity();
        // Fine location is granted before the request is set, because setting it depends on that
        // permission.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.setGeofencingRequest(GeofenceHelper.createGeofence(AppConst.SignalGeofence, 41.52, -70.67, 300, 3600000));
        // FLAG_NO_CREATE returns only a PendingIntent that already exists, so a null here means
        // setGeofencingRequest registered none, and send then throws.
        PendingIntent fence = PendingIntent.getService(main, 0, new Intent(main, GeofenceTransitionsIntentService.class),
                PendingIntent.FLAG_NO_CREATE);
        fence.send(main, 0, transition(Geofence.GEOFENCE_TRANSITION_ENTER));
        app.runServices();
        // Enter must set the activity's geofence flag, and exit must clear it again.
        assertTrue(main.isOnGeofenceArea());
        fence.send(main, 0, transition(Geofence.GEOFENCE_TRANSITION_EXIT));
        app.runServices();
        assertFalse(main.isOnGeofenceArea());
    }

    @Test
    public void theExportWritesACopyOfTheCacheDatabaseAndSharesIt() throws Exception {
        AppDriver app = AppDriver.start("export-device").home();
        // as on a device, the public folders lie in the external storage (Robolectric keeps them apart)
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Pointing external storage at the parent of Downloads lets the export's public folder and
        // the check below refer to the same place.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        // what Android sets for an app that targets API 24 or later (this one targets 28)
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
        app.menuEntry(R.id.l_menu_export);
        // The exported file must match the app's database byte for byte.
        byte[] db = Files.readAllBytes(app.activity().getDatabasePath("museum.db").toPath());
        assertArrayEquals(db, Files.readAllBytes(new File(downloads, "museum.db").toPath()));
        // The last intent started elsewhere is the chooser. The intent it wraps carries the shared
        // file as EXTRA_STREAM.
        Intent chooser = app.startedElsewhere.get(app.startedElsewhere.size() - 1);
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // the copy is shared through the app's FileProvider, which lets the chosen app read it
        assertEquals("content://com.syrato.museumibeacon.fileprovider/download/museum.db", shared.toString());
    }
}
