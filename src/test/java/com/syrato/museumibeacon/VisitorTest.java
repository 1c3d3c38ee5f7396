/*
 * Tests that drive the app through AppDriver from its start over coupons offered by beacons, the
 * feedback form, member login and the step counter's login. Each test reaches screens by tapping
 * views found by text or id and checks both what is shown and, where the server keeps the result,
 * the server's data for the test's device id. The anyWindow helper finds views in windows outside
 * the activity's own, such as the shop's prompt, and the @After method clears the beacon system
 * property.
 */
package com.syrato.museumibeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.syrato.museumibeacon.config.BranchConfig;
import com.syrato.museumibeacon.fragments.FeedbackFragment;
import com.syrato.museumibeacon.fragments.HtmlFragment;
import com.syrato.museumibeacon.fragments.MembershipLoginFragment;
import com.syrato.museumibeacon.fragments.infos.CouponFragment;
import com.syrato.museumibeacon.fragments.stepcounter.SignUpLoginFrag;
import com.syrato.museumibeacon.fragments.stepcounter.StepCounterFrag;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// Coupons, feedback, member login and the step counter's login, from the app's start.
@RunWith(RobolectricTestRunner.class)
public class VisitorTest {
    /**
     * Shared beacon prefix, also used by VisitorAccountTest; tests append the last two fields.
     */
    static final String BEACON = "7b5e0c2a-4f1d-4c3e-9a8b-2d6f1e3c4b5a:1000:";

    @After
    public void noBeacons() {
        System.clearProperty("estimote.beacons");
    }

    /**
     * A view of any shown window. The shop's prompt is built on the context that its broadcast
     * hands over, which Robolectric gives as the activity's ContextImpl rather than the activity.
     */
    static View anyWindow(int id) {
        // Walks every root view registered with the window manager and returns the view from the
        // first shown one that holds the id, or null when none does.
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            // isShown skips windows already dismissed or hidden, so a closed prompt is not found.
            if (root != null && root.isShown() && root.findViewById(id) != null) {
                return root.findViewById(id);
            }
        }
        return null;
    }

    @Test
    public void couponsAreOfferedSavedShownAndMarkedUsed() throws Exception {
        // the visitor came in half an hour ago and has just started the app again
        long now = System.currentTimeMillis();
        // The stored entry time is 31 × 60000 = 1,860,000 ms before now and the exit time is now.
        RuntimeEnvironment.getApplication().getSharedPreferences("BeaconHelper", Context.MODE_PRIVATE).edit()
                .putLong("enterStoreTime", now - 31 * 60000L).putLong("exitStoreTime", now).commit();
        AppDriver app = AppDriver.start("coupon-visitor").home();
        // near item 101 its coupon is offered; Redeem saves it and opens my coupons
        System.setProperty("estimote.beacons", BEACON + "1:-50");
        // Waits until the coupon's text shows before tapping Redeem.
        app.waitFor("Free coffee");
        app.tap("redeem");
        assertTrue(app.page() instanceof CouponFragment);
        assertTrue(app.texts().toString(), app.texts().contains("Free coffee"));
        // at the shop its beacon offers another coupon, whose link opens the shop's page, and the
        // shop's prompt leads to the saved coupons
        System.setProperty("estimote.beacons", BEACON + "1:-50," + BEACON + "9:-50");
        // Up to 20 settles for the shop's prompt; if it never shows, anyWindow gives null and the
        // next line throws a NullPointerException.
        for (int i = 0; i < 20 && anyWindow(R.id.show) == null; i++) {
            app.settle();
        }
        // The message is read from the same window as the prompt's show button.
        TextView prompt = (TextView) anyWindow(R.id.show).getRootView().findViewById(R.id.message);
        assertEquals(app.activity().getString(R.string.notification_with_coupon), prompt.getText().toString());
        app.waitFor("Postcard pack");
        app.tap("www");
        assertTrue(app.page() instanceof HtmlFragment);
        // The prompt's show button is clicked while the shop's page is open and leads to the saved
        // coupons.
        anyWindow(R.id.show).performClick();
        app.settle();
        assertTrue(app.page() instanceof CouponFragment);
        // The shop's coupon was offered and viewed but never saved, so it is not listed.
        assertFalse(app.texts().contains("Postcard pack"));
        // showing the coupon and marking it used, which the server keeps
        app.tap("Free coffee");
        SimpleDateFormat day = new SimpleDateFormat("MMM d, yy", Locale.US);
        day.setTimeZone(BranchConfig.muzeum_zone);
        // The expiry expected is 30 days on, 30 × 86400000 = 2,592,000,000 ms; that is more than
        // an int holds, hence the long literal, and the date is formatted in the museum's zone.
        String expires = day.format(new Date(now + 30 * 86400000L));
        assertTrue(app.texts().toString(), app.texts().contains("HLM-COFFEE-0501") && app.texts().contains("expires " + expires));
        app.tap("mark");
        assertTrue(app.texts().contains(app.activity().getString(R.string.are_you_sure_mark_as_use)));
        app.tap("Yes");
        JSONArray coupons = AppDriver.server("museum/v1/coupon/?device_id=coupon-visitor").getJSONArray("objects");
        // The first coupon, the redeemed one, is saved and used; the second was only viewed.
        assertTrue(coupons.toString(), coupons.getJSONObject(0).getBoolean("saved") && coupons.getJSONObject(0).getBoolean("used"));
        assertTrue(coupons.getJSONObject(1).getBoolean("viewed") && !coupons.getJSONObject(1).getBoolean("saved"));
        assertTrue(app.texts().contains("Free coffee"));
    }

    @Test
    public void feedbackIsSentAndTripAdvisorOpens() {
        AppDriver app = AppDriver.start().home();
        app.tap("menu");
        app.tap("FEEDBACK");
        assertTrue(app.page() instanceof FeedbackFragment);
        // Sending an empty form shows the error text instead of sending.
        app.tap("send");
        assertTrue(app.texts().toString(), app.texts().contains(app.activity().getString(R.string.send_feedback_error)));
        app.type("message", "The lantern room was wonderful.");
        app.type("email", "visitor@harborlane.example");
        app.tap("send");
        assertTrue(app.texts().contains(app.activity().getString(R.string.send_feedback_successfully)));
        app.tap("tripadvisor");
        assertTrue(app.page() instanceof HtmlFragment);
    }

    @Test
    public void aMemberCodeTheServerHoldsUnlocksTheFullVersionAndAWrongOneIsRefused() {
        AppDriver app = AppDriver.start("member-visitor").home();
        // A new device starts without the full version.
        assertFalse(MuseumApp.isFullVersion());
        app.tap("menu");
        app.tap("MEMBER LOGIN");
        assertTrue(app.page() instanceof MembershipLoginFragment);
        app.type("first_name", "Ada");
        app.type("last_name", "Penrose");
        app.type("email", "ada@harborlane.org");
        app.type("code", "GULL-0000");
        app.tap("login");
        // A code the server does not hold shows Failed and leaves the full version locked.
        assertTrue(app.texts().toString(), app.texts().contains("Failed"));
        assertFalse(MuseumApp.isFullVersion());
        app.type("code", "GULL-7731");
        app.tap("login");
        assertFalse(app.page() instanceof MembershipLoginFragment);
        assertTrue(MuseumApp.isFullVersion());
        // the next start, in a new process that knows no membership yet, checks the stored code
        MuseumApp.setMembershipActive(false);
        app = AppDriver.start("member-visitor").home();
        assertTrue(MuseumApp.isFullVersion());
        app.tap("menu");
        // Once a member, the menu no longer offers member login.
        assertFalse(app.texts().contains("MEMBER LOGIN"));
    }

    @Test
    public void theStepCounterRefusesAWrongPasswordAndShowsTheUsersStepsAndHistory() {
        AppDriver app = AppDriver.start().home();
        app.menuEntry(R.id.l_menu_step_counter);
        assertTrue(app.page() instanceof SignUpLoginFrag);
        app.tap("already_memnber_login");
        app.type("login_email", "ada@harborlane.example");
        app.type("login_password", "heron");
        app.tap("login");
        // A wrong password shows the error and keeps the login page.
        assertTrue(app.texts().toString(), app.texts().contains("Invalid email or password"));
        assertTrue(app.page() instanceof SignUpLoginFrag);
        app.type("login_password", "lantern");
        app.tap("login");
        assertTrue(app.page() instanceof StepCounterFrag);
        // Only the start of the tip is matched, since its text goes on after it.
        assertTrue(app.texts().toString(), app.texts().stream().anyMatch(t -> t.startsWith("Did you know that, a mile is about 2,000 of your steps")));
        app.tap("leaderboard");
        List<String> texts = app.texts();
        // Tom O. is listed before Ada P., and the logged-in user's rank is 2.
        assertTrue(texts.toString(), texts.indexOf("Tom O.") < texts.indexOf("Ada P.") && texts.contains("#2"));
        app.tap("history");
        // Yesterday is now minus 86400000 ms, formatted in the machine's zone with no space after
        // the comma, as the history list shows it.
        String yesterday = new SimpleDateFormat("MMM dd,yyyy", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
        assertTrue(app.texts().toString(), app.texts().contains(yesterday) && app.texts().contains("4200"));
    }
}
