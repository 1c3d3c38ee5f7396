package com.syrato.museumibeacon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

// The start from the splash against the stand-in server.
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void noBeacons() {
        System.clearProperty("estimote.beacons");
    }

    @Test
    public void startShowsTheHomePagesWithTheirNoticesAndBackClosesTheApp() {
        AppDriver app = AppDriver.start();
        assertTrue(app.activity() instanceof MainActivity);
        assertTrue(MuseumApp.isWsAppLoaded());
        List<String> texts = app.texts();
        // the first-run permissions dialog, and today's special event from the server's data
        assertTrue(texts.toString(), texts.contains("Location") && texts.contains("Next"));
        assertTrue(texts.contains(new SimpleDateFormat("dd-MM-yyyy").format(new Date())));
        texts = app.home().texts();
        assertTrue(texts.toString(), texts.contains("On View") && texts.contains("You are not at the museum"));
        // the server's version is this app's own, so no update prompt
        assertFalse(texts.contains("Update"));

        System.setProperty("estimote.beacons", "7b5e0c2a-4f1d-4c3e-9a8b-2d6f1e3c4b5a:1000:1:-60");
        app.settle();
        assertTrue(app.texts().toString(), app.texts().contains("You are at the museum"));

        // entering the museum offers the full version (the store answers unpaid)
        assertTrue(app.texts().contains("Buy now for $2.99"));
        app.tap("Skip");
        // back closes the museum's offers and the home's first-visit hint, then the app
        for (int i = 0; i < 4 && !app.activity().isFinishing(); i++) {
            app.tap("back");
        }
        assertTrue(app.activity().isFinishing());
    }
}
