/*
 * Tests that drive the app through AppDriver over a beacon-triggered survey, the settings that
 * recreate the activity, sharing an item's picture or a picked or taken photo, and the step
 * counter's sign-up. Global state the tests change is restored after each one by the two @After
 * methods: the beacon system property and the JVM's default time zone. The sharing test fakes a
 * camera and a mail app with install, feeds the activity results through Robolectric shadows, and
 * reads what was sent with shared.
 */
package com.syrato.museumibeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Spinner;

import com.syrato.museumibeacon.config.BranchConfig;
import com.syrato.museumibeacon.fragments.HtmlFragment;
import com.syrato.museumibeacon.fragments.SettingsFragment;
import com.syrato.museumibeacon.fragments.ShareFragment;
import com.syrato.museumibeacon.fragments.stepcounter.SignUpLoginFrag;
import com.syrato.museumibeacon.fragments.stepcounter.StepCounterFrag;
import com.syrato.museumibeacon.fragments.survey.SurveyFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

// Surveys, settings, sharing a photo and the step counter's sign-up.
@RunWith(RobolectricTestRunner.class)
public class VisitorAccountTest {
    /**
     * Read when JUnit builds the instance for a test, so it holds the zone from before that test,
     * which machineTime puts back.
     */
    private final TimeZone machineZone = TimeZone.getDefault();

    @After
    public void noBeacons() {
        // Clears the beacon the survey test sets, since system properties outlive a single test.
        System.clearProperty("estimote.beacons");
    }

    @After
    public void machineTime() {
        // The settings test switches the JVM default zone; without this reset later tests would
        // see the museum's zone.
        TimeZone.setDefault(machineZone);
    }

    /** Taps an answer's row, which takes its own clicks (its list has no item listener). */
    static void choose(AppDriver app, String answer) {
        ((View) app.find(answer).getParent()).performClick();
        // Settle lets the row's click take effect before the next choice; if no view shows the
        // answer, find gives null and the getParent call above throws a NullPointerException.
        app.settle();
    }

    @Test
    public void aBeaconsSurveyIsAnsweredInTurnAndGivesPoints() throws Exception {
        // The device id is the same one the server is asked about for points below.
        AppDriver app = AppDriver.start("survey-visitor").home();
        // The same beacon that VisitorTest's coupon test uses for item 101.
        System.setProperty("estimote.beacons", VisitorTest.BEACON + "1:-50");
        app.settle();
        assertTrue(app.texts().toString(), app.texts().contains("There is a survey for you here. Would you like to take it?"));
        // This first Show answers the prompt.
        app.tap("Show");
        // the one survey opens at once and offers its intro
        app.tap("Show");
        assertTrue(app.texts().toString(), app.texts().contains("Three short questions."));
        app.tap("start_survey");
        // The first question takes one answer, so Online replaces From a friend; the second takes
        // many, so both rooms stay.
        choose(app, "From a friend");
        choose(app, "Online");
        app.tap("Next question");
        choose(app, "North Gallery");
        choose(app, "Garden Court");
        app.tap("Next question");
        // a one-answer question keeps only the last choice, a many-answer one every choice
        JSONArray kept = new JSONObject(RuntimeEnvironment.getApplication().getSharedPreferences("SurvayTests",
                Context.MODE_PRIVATE).getString("test601", "{}")).getJSONArray("all_answers");
        // Only one id is kept for the first question, from the later of its two taps, while the
        // second keeps both ids in tap order.
        assertEquals("[6112]", kept.getJSONObject(0).getJSONArray("answers").toString());
        assertEquals("[6121,6122]", kept.getJSONObject(1).getJSONArray("answers").toString());
        app.type("comment", "Lovely lanterns");
        app.tap("Finish");
        // Points and the text around them are one view with a line break.
        assertTrue(app.texts().toString(), app.texts().contains("You got\n20 points!"));
        // The server's record for this device shows the same 20 points, so the result was sent and
        // not only shown.
        assertEquals(20, AppDriver.server("museum/v1/userapp/?device_id=survey-visitor").getInt("points"));
        // the coupon and full-version offers of entering the museum and its first-visit hint are
        // closed; the result leads back to the survey list
        app.tap("Close");
        app.tap("Skip");
        app.tap("back");
        // The points view leads to the survey list rather than back home.
        app.tap("points");
        assertTrue(app.page() instanceof SurveyFragment);
        assertTrue(app.texts().contains("Visitor survey"));
    }

    @Test
    public void settingsRecreateTheAppInTheChosenLanguageAndFontSizeAndSetTheTimeFormat() {
        // the server's today is the museum's, whatever the machine's hour
        TimeZone.setDefault(BranchConfig.muzeum_zone);
        AppDriver app = AppDriver.start().home();
        app.tap("menu");
        app.tap("SETTINGS");
        assertTrue(app.page() instanceof SettingsFragment);
        ((Spinner) app.find("language")).setSelection(2);
        ((Spinner) app.find("font_size")).setSelection(2);
        app.tap("short_time_format");
        // Kept so the test can prove that Save replaced the activity; followRecreated then moves
        // the driver onto the new one.
        Activity before = app.activity();
        app.tap("Save");
        app.followRecreated();
        assertNotSame(before, app.activity());
        // Language entry 2 gives Spanish as the default locale.
        assertEquals("es", Locale.getDefault().getLanguage());
        // Font size entry 2 gives a font scale of 1.23, compared within 0.001.
        assertEquals(1.23f, app.activity().getResources().getConfiguration().fontScale, 0.001f);
        assertTrue(app.texts().toString(), app.texts().contains("Español") && app.texts().contains("Large"));
        // today's hours (the server's week, Monday first) and activities show in 24-hour form
        String[] week = {"09:00 - 17:00", "09:00 - 17:00", "09:00 - 17:00", "09:00 - 20:00", "09:00 - 17:00", "10:00 - 18:00", "10:00 - 16:00"};
        // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, and the week above starts on Monday:
        // Monday 2 gives (2+5)%7 = 0, Saturday 7 gives 5 and Sunday 1 gives 6.
        String hours = week[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7];
        app.tap("Back");
        app.tap("menu");
        app.tap("TODAY");
        // The activity times show in 24-hour form because of the short_time_format tap before
        // Save.
        assertTrue(app.texts().toString(), app.texts().contains(hours) && app.texts().contains("11:00 11:45"));
        app.tap("Back");
        app.tap("menu");
        app.tap("SETTINGS");
        app.tap("privacy_policy");
        assertTrue(app.page() instanceof HtmlFragment);
    }

    /** The share intent that the chooser last offered, with the app that it names. */
    static Intent shared(AppDriver app) {
        Intent chooser = app.startedElsewhere.get(app.startedElsewhere.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent it wraps in EXTRA_INTENT; the package check makes
        // sure it names the mail app that install registered.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.example.mail", send.getPackage());
        return send;
    }

    @Test
    public void aPhotoPickedOrTakenOfAnItemIsSharedWithAComment() throws Exception {
        AppDriver app = AppDriver.start().home();
        // Taps that reach the item's page and its share button, in order.
        for (String tap : new String[] {"Collection", "Paintings", "Seascapes", "Blue Harbor at Dawn", "itemshareButton"}) {
            app.tap(tap);
        }
        assertTrue(app.page() instanceof ShareFragment);
        // the visitor has let the app use the camera and the photos; a camera and a mail app are installed
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The camera filter has no data type because an image capture intent carries none.
        install(app, "org.example.camera", MediaStore.ACTION_IMAGE_CAPTURE, null);
        install(app, "org.example.mail", Intent.ACTION_SEND, "image/jpeg");
        // the item's own picture, shared as a device does it for this app: no file:// address
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
        app.tap("shareEmailButton");
        assertTrue(shared(app).getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://com.syrato.museumibeacon.fileprovider/pictures/"));
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        // a photo from the gallery
        app.tap("take_different_photo");
        app.tap("Pick a photo");
        // A real PNG is written so the picked file can be decoded like a gallery image.
        File picked = new File(app.activity().getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick request the app started; answering it through the shadow stands in for the
        // gallery returning the file's Uri.
        ShadowActivity.IntentForResult pick = shadowOf(app.activity()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(app.activity()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        app.settle();
        app.type("description_container", "Dawn over the harbor");
        app.tap("shareEmailButton");
        Intent send = shared(app);
        assertEquals(Uri.fromFile(picked), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The shared text may start with other words, so only its end must be the typed comment.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().endsWith("Dawn over the harbor"));
        // a photo taken with the camera, which writes it where the app's file provider points
        app.tap("take_different_photo");
        app.tap("Take a photo");
        ShadowActivity.IntentForResult take = shadowOf(app.activity()).getNextStartedActivityForResult();
        // EXTRA_OUTPUT is where the camera is told to write; the test writes a JPEG to the file
        // that Uri points at under the app's files folder.
        Uri output = take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.syrato.museumibeacon.fileprovider/images/default_image.jpg", output.toString());
        try (FileOutputStream out = new FileOutputStream(new File(app.activity().getFilesDir(), "images/default_image.jpg"))) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, as from a camera given EXTRA_OUTPUT, so the app has to read
        // the written file.
        shadowOf(app.activity()).receiveResult(take.intent, Activity.RESULT_OK, null);
        app.settle();
        app.tap("shareEmailButton");
        assertEquals(output, shared(app).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Registers a fake app's activity with one intent filter, so intents the app starts for this
     * action resolve to it.
     */
    static void install(AppDriver app, String pkg, String action, String type) throws Exception {
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents passed to startActivity are resolved with CATEGORY_DEFAULT, so a filter
        // without it would not match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) {
            filter.addDataType(type);
        }
        shadowOf(app.activity().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.activity().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void aVisitorSignsUpToTheStepCounterAndFindsThemselvesOnTheLeaderboard() {
        AppDriver app = AppDriver.start().home();
        // The step counter entry is reached by its menu id rather than by text.
        app.menuEntry(R.id.l_menu_step_counter);
        assertTrue(app.page() instanceof SignUpLoginFrag);
        app.type("first_name", "Grace");
        app.type("last_name", "Hale");
        app.type("sign_in_email", "grace@harborlane.example");
        app.type("sign_in_password", "gull");
        app.tap("sign_up");
        assertTrue(app.page() instanceof StepCounterFrag);
        app.tap("leaderboard");
        List<String> texts = app.texts();
        // The leaderboard shows the last name as an initial, and the new user sits third.
        assertTrue(texts.toString(), texts.contains("Grace H.") && texts.contains("#3"));
    }
}
