/*
 * Checks the home page's side menu. Its entries depend on what the server offers and on what the
 * device holds: coupons saved and membership. Choosing an entry opens its page and closes the menu
 * dialog.
 */
package com.syrato.museumibeacon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrato.museumibeacon.entities.CouponEntity;
import com.syrato.museumibeacon.fragments.infos.AboutFragment;
import com.syrato.museumibeacon.menu.elements.ContextMenuDialogFragment;
import com.syrato.museumibeacon.utils.CouponHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

// The side menu of the home page.
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void theMenuListsThisBuildsEntriesAndOpensOne() {
        AppDriver app = AppDriver.start().home();
        app.tap("menu");
        List<String> texts = app.texts();
        // the server gives donate and ticket addresses; no coupon is held yet
        assertTrue(texts.toString(), texts.contains("ABOUT") && texts.contains("DONATE") && texts.contains("BUY TICKETS"));
        // COUPONS appears only once a coupon has been saved, and none has been saved on a fresh
        // start.
        assertFalse(texts.contains("COUPONS"));
        app.tap("ABOUT");
        assertTrue(app.page() instanceof AboutFragment);
        // After an entry is chosen, the menu dialog must no longer be attached to the fragment
        // manager.
        assertNull(app.activity().getFragmentManager().findFragmentByTag(ContextMenuDialogFragment.TAG));
    }

    @Test
    public void theMenuFollowsHeldCouponsAndMembership() {
        AppDriver app = AppDriver.start("coupon-holder").home();
        // The coupon for item 101 is marked saved and stored. Membership is switched on before the
        // menu opens, so the menu is built with both in place.
        CouponEntity coupon = CouponHelper.findCouponByItemId(101);
        coupon.setSaved(true);
        CouponHelper.saveCoupon(app.activity(), coupon);
        app.settle();
        MuseumApp.setMembershipActive(true);
        app.tap("menu");
        assertTrue(app.texts().toString(), app.texts().contains("COUPONS"));
        // With membership active, the menu hides MEMBER LOGIN.
        assertFalse(app.texts().contains("MEMBER LOGIN"));
    }
}
