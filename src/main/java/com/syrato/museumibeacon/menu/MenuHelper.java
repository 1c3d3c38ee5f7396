/*
 * Builds the ordered list of side-menu entries that the menu view shows. getMenuObjects takes one
 * of four id tables as a template and walks it in order. It drops entries whose feature is turned
 * off by server parameters, local settings, coupon or point counts, or the calendar URL. For each
 * entry that remains, setButton sets the icon and the uppercased title, and the same background,
 * divider colour and text style are applied. The resulting MenuObject keeps the layout id, which
 * lets a caller tell which entry was tapped.
 */
package com.syrato.museumibeacon.menu;

import android.content.Context;

import com.syrato.museumibeacon.MuseumApp;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.menu.elements.MenuObject;
import com.syrato.museumibeacon.utils.CouponHelper;
import com.syrato.museumibeacon.utils.PointsHelper;
import com.syrato.museumibeacon.utils.SettingsManager;
import com.syrato.museumibeacon.ws.WSApp;

import java.util.ArrayList;
import java.util.List;

public class MenuHelper {
    /**
     * Default layout; its order is the display order, and entries are only ever removed from it,
     * never added or reordered.
     */
    private static final int[] menu_def = new int[]{
            R.id.l_menu_close,
            R.id.l_menu_about,
            R.id.l_menu_explore,
            R.id.l_menu_catalog,
            R.id.l_menu_video,
            R.id.l_menu_panorama,
            R.id.l_menu_exhibits,
            R.id.l_menu_tours,
            R.id.l_menu_games,
            R.id.l_menu_todays,
            R.id.l_menu_calendar,
            R.id.l_menu_web_calendar,
            R.id.l_menu_info,
            R.id.l_menu_annoucements,
            R.id.l_menu_staff_pick,
            R.id.l_menu_dine_gifts,
            R.id.l_menu_gallery,
            R.id.l_menu_find_my_car,
            R.id.l_menu_donate,
            R.id.l_menu_buy_tickets,
            R.id.l_menu_coupon,
            R.id.l_menu_store,
            R.id.l_menu_points,
            R.id.l_menu_feedback,
            R.id.l_menu_member_login,
            R.id.l_menu_settings,

    };

    /**
     * Same ids as menu_def, except that coupons come right after find-my-car, ahead of donate and
     * buy tickets.
     */
    private static final int[] menuMinimum = new int[]{
            R.id.l_menu_close,
            R.id.l_menu_about,
            R.id.l_menu_explore,
            R.id.l_menu_catalog,
            R.id.l_menu_video,
            R.id.l_menu_panorama,
            R.id.l_menu_exhibits,
            R.id.l_menu_tours,
            R.id.l_menu_games,
            R.id.l_menu_todays,
            R.id.l_menu_calendar,
            R.id.l_menu_web_calendar,
            R.id.l_menu_info,
            R.id.l_menu_annoucements,
            R.id.l_menu_staff_pick,
            R.id.l_menu_dine_gifts,
            R.id.l_menu_gallery,
            R.id.l_menu_find_my_car,
            R.id.l_menu_coupon,
            R.id.l_menu_donate,
            R.id.l_menu_buy_tickets,
            R.id.l_menu_store,
            R.id.l_menu_points,
            R.id.l_menu_feedback,
            R.id.l_menu_member_login,
            R.id.l_menu_settings,

    };

    /**
     * Extends menuMinimum with a survey entry after coupons and a sponsors entry after store.
     */
    private static final int[] menuSDMA = new int[]{
            R.id.l_menu_close,
            R.id.l_menu_about,
            R.id.l_menu_explore,
            R.id.l_menu_catalog,
            R.id.l_menu_video,
            R.id.l_menu_panorama,
            R.id.l_menu_exhibits,
            R.id.l_menu_tours,
            R.id.l_menu_games,
            R.id.l_menu_todays,
            R.id.l_menu_calendar,
            R.id.l_menu_web_calendar,
            R.id.l_menu_info,
            R.id.l_menu_annoucements,
            R.id.l_menu_staff_pick,
            R.id.l_menu_dine_gifts,
            R.id.l_menu_gallery,
            R.id.l_menu_find_my_car,
            R.id.l_menu_coupon,
            R.id.l_menu_surwey,
            R.id.l_menu_donate,
            R.id.l_menu_buy_tickets,
            R.id.l_menu_store,
            R.id.l_menu_sponsors,
            R.id.l_menu_points,
            R.id.l_menu_feedback,
            R.id.l_menu_member_login,
            R.id.l_menu_settings,

    };
    /**
     * Same as menuSDMA, except that wildlife takes the place of catalog and a step-counter entry
     * follows panorama; getMenuObjects always skips the step counter.
     */
    private static final int[] menuZoo = new int[]{
            R.id.l_menu_close,
            R.id.l_menu_about,
            R.id.l_menu_explore,
            R.id.l_menu_wildlife,
            R.id.l_menu_video,
            R.id.l_menu_panorama,
            R.id.l_menu_step_counter,
            R.id.l_menu_exhibits,
            R.id.l_menu_tours,
            R.id.l_menu_games,
            R.id.l_menu_todays,
            R.id.l_menu_calendar,
            R.id.l_menu_web_calendar,
            R.id.l_menu_info,
            R.id.l_menu_annoucements,
            R.id.l_menu_staff_pick,
            R.id.l_menu_dine_gifts,
            R.id.l_menu_gallery,
            R.id.l_menu_find_my_car,
            R.id.l_menu_coupon,
            R.id.l_menu_surwey,
            R.id.l_menu_donate,
            R.id.l_menu_buy_tickets,
            R.id.l_menu_store,
            R.id.l_menu_sponsors,
            R.id.l_menu_points,
            R.id.l_menu_feedback,
            R.id.l_menu_member_login,
            R.id.l_menu_settings,
    };


    private static int getDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Titles are shown in upper case, so every resource string is uppercased here.
     */
    private static String getText(Context context, int def) {
        return context.getResources().getString(def).toUpperCase();
    }

    /**
     * Lets a server parameter rename an entry, passing the uppercased resource string as the
     * fallback. The result is trimmed and uppercased, so a parameter of " Walks " gives "WALKS".
     */
    private static String getText(Context context, String prefs, int def) {
        String def_str = context.getResources().getString(def).toUpperCase();
        return WSApp.getParametr(prefs, def_str).trim().toUpperCase();
    }

    /**
     * Rebuilds the list on each call, so a change to coupons, points, membership or server
     * parameters is picked up the next time the menu is built.
     */
    public static List<MenuObject> getMenuObjects(Context context) {
        List<MenuObject> menuObjects = new ArrayList<>();
        // A non-empty calendar_url replaces the built-in today's and calendar entries with the web
        // calendar entry; a null or empty value does the reverse.
        String calendar_url = WSApp.getParametr("calendar_url");
        boolean is_calendar_url = false;
        if (calendar_url != null && calendar_url.length() > 0) {
            is_calendar_url = true;
        }
        // Read once and shared by every entry, so all buttons get the same background and divider
        // colour.
        int bg = context.getResources().getColor(R.color.menu_btn_background);
        int dc = context.getResources().getColor(R.color.menu_btn_divider);

        // menu layout depends on the museum id of this build
        int[] tmp = menu_def;
        // Each test compares two string literals, and none of the listed ids equals "18", so
        // control reaches the else branch and menu_def is used.
        if ("1".contentEquals("18")) {
            tmp = menuMinimum;
        } else if ("5".contentEquals("18")) {
            tmp = menu_def;
        } else if ("7".contentEquals("18")) {
            tmp = menuSDMA;
        } else if ("8".contentEquals("18")) {
            tmp = menu_def;
        } else if ("11".contentEquals("18")) {
            tmp = menuMinimum;
        } else if ("16".contentEquals("18")) {
            tmp = menuSDMA;
        } else if ("19".contentEquals("18")) {
            tmp = menuZoo;
        } else {
            tmp = menu_def;
        }
        // Each test below skips one id when its feature is unavailable; ids with no matching test
        // are always kept.
        for (int i : tmp) {
            // exhibit_exist defaults to 1, so exhibits stay visible unless the setting is stored
            // as 0 or below.
            if (i == R.id.l_menu_exhibits && SettingsManager.getIntParametr("exhibit_exist", 1) <= 0) {
                continue;
            }
            // Coupons appear only while the user holds at least one.
            if (i == R.id.l_menu_coupon && CouponHelper.getMyCouponsCount() <= 0) {
                continue;
            }
            if (i == R.id.l_menu_donate && WSApp.getParametr("donation_url").length() == 0) {
                continue;
            }
            if (i == R.id.l_menu_buy_tickets && WSApp.getParametr("buy_tickets_url").length() == 0) {
                continue;
            }
            // The store link comes from a string resource rather than a server parameter, so its
            // presence is fixed by the build.
            if (i == R.id.l_menu_store && context.getString(R.string.store_link).length() == 0) {
                continue;
            }
            // Unlike exhibits, video defaults to 0 and stays hidden until show_video_on_menu is
            // set to a positive value.
            if (i == R.id.l_menu_video && SettingsManager.getIntParametr("show_video_on_menu", 0) <= 0) {
                continue;
            }
            // Points appear only once the user has more than zero.
            if (i == R.id.l_menu_points && PointsHelper.getAllPoints() <= 0) {
                continue;
            }
            // This test only matters for layouts that contain the survey id, namely menuSDMA and
            // menuZoo.
            if (i == R.id.l_menu_surwey && SettingsManager.emptySurweySaved()) {
                continue;
            }
            // Member login is hidden when the server flags membership or the membership is already
            // active.
            if (i == R.id.l_menu_member_login && (WSApp.getBooleanParametr("membership") || MuseumApp.isMembershipActive())) {
                continue;
            }
            if (is_calendar_url && (i == R.id.l_menu_todays || i == R.id.l_menu_calendar)) {
                continue;
            }
            if (!is_calendar_url && i == R.id.l_menu_web_calendar) {
                continue;
            }
            // Panorama is shown unless the server sets hide_augmented_reality.
            if (i == R.id.l_menu_panorama) {
                if (WSApp.getBooleanParametr("hide_augmented_reality")) {
                    continue;
                }
            }
            // The step counter is dropped from every layout, including menuZoo.
            if (i == R.id.l_menu_step_counter) {
                continue;
            }
            // Every kept entry gets the same text style and colours; setButton supplies only the
            // icon and the title.
            MenuObject e = new MenuObject();
            e.setMenuTextAppearanceStyle(R.style.MenuStyle);
            setButton(context, e, i);
            e.setBgColor(bg);
            e.setDividerColor(dc);
            // The layout id is stored as the entry id, which links a built entry back to its slot
            // in the id tables.
            e.setId(i);
            menuObjects.add(e);
        }

        return menuObjects;
    }

    /**
     * Maps a layout id to its icon and title. An id without a case gets neither, and the
     * step-counter case sets only a title.
     */
    private static void setButton(Context context, MenuObject item, int id) {
        switch (id) {
            case R.id.l_menu_close:
                item.setResource(R.drawable.l_menu_x);
                item.setTitle(getText(context, R.string.close));
                break;
            case R.id.l_menu_about:
                item.setResource(R.drawable.l_menu_about);
                item.setTitle(getText(context, R.string.about));
                break;
            case R.id.l_menu_explore:
                item.setResource(R.drawable.l_menu_explore1);
                item.setTitle(getText(context, R.string.explore));
                break;
            case R.id.l_menu_catalog:
                item.setResource(R.drawable.l_menu_cata);
                item.setTitle(getText(context, R.string.collection));
                break;
            case R.id.l_menu_wildlife:
                item.setResource(R.drawable.l_menu_cata);
                item.setTitle(getText(context, R.string.wildlife));
                break;
            case R.id.l_menu_panorama:
                item.setResource(R.drawable.l_menu_360photo);
                item.setTitle(getText(context, R.string.virtual_reality));
                break;
            case R.id.l_menu_video:
                item.setResource(R.drawable.l_menu_video);
                item.setTitle(getText(context, R.string.video));
                break;
            case R.id.l_menu_tours:
                item.setResource(R.drawable.l_menu_travel);
                // Tours, exhibits, info, today's activities, staff pick and dine and gifts take
                // their titles from server parameters that can override the resource text.
                item.setTitle(getText(context, "tours_name", R.string.tours));
                break;
            case R.id.l_menu_exhibits:
                item.setResource(R.drawable.l_menu_exh1);
                item.setTitle(getText(context, "exhibits_name", R.string.on_view));
                break;
            // The built-in calendar and the web calendar share the same icon and title, and
            // getMenuObjects never keeps both.
            case R.id.l_menu_calendar:
            case R.id.l_menu_web_calendar:
                item.setResource(R.drawable.l_menu_cal);
                item.setTitle(getText(context, R.string.calendar));
                break;
            case R.id.l_menu_info:
                item.setResource(R.drawable.l_menu_info1);
                item.setTitle(getText(context, "info_name", R.string.info));
                break;

            case R.id.l_menu_todays:
                item.setResource(R.drawable.l_menu_events1);
                item.setTitle(getText(context, "today_activities", R.string.todays_activities));
                break;
            case R.id.l_menu_feedback:
                item.setResource(R.drawable.l_menu_feedback);
                item.setTitle(getText(context, R.string.feedback));
                break;
            case R.id.l_menu_staff_pick:
                item.setResource(R.drawable.l_menu_staff1);
                item.setTitle(getText(context, "staff_pick_name", R.string.staff_pick));
                break;
            case R.id.l_menu_dine_gifts:
                item.setResource(R.drawable.l_menu_dg);
                item.setTitle(getText(context, "dine_gift_name", R.string.dine_and_gifts));
                break;
            case R.id.l_menu_points:
                item.setResource(R.drawable.l_menu_points);
                item.setTitle(getText(context, R.string.my_points));
                break;
            case R.id.l_menu_annoucements:
                item.setResource(R.drawable.l_menu_ann);
                item.setTitle(getText(context, R.string.annoucements));
                break;
            case R.id.l_menu_settings:
                item.setResource(R.drawable.l_menu_sett);
                item.setTitle(getText(context, R.string.settings));
                break;
            case R.id.l_menu_member_login:
                item.setResource(R.drawable.l_menu_memb);
                item.setTitle(getText(context, R.string.member_login));
                break;
            case R.id.l_menu_gallery:
                item.setResource(R.drawable.l_menu_gall1);
                item.setTitle(getText(context, R.string.my_favorites));
                break;
            case R.id.l_menu_donate:
                item.setResource(R.drawable.l_menu_donate);
                item.setTitle(getText(context, R.string.donate));
                break;
            case R.id.l_menu_store:
                item.setResource(R.drawable.l_menu_shop);
                item.setTitle(getText(context, R.string.store_name));
                break;
            case R.id.l_menu_find_my_car:
                item.setResource(R.drawable.l_menu_car);
                item.setTitle(getText(context, R.string.find_my_car));
                break;
            case R.id.l_menu_coupon:
                item.setResource(R.drawable.l_menu_coupons);
                item.setTitle(getText(context, R.string.coupons));
                break;
            case R.id.l_menu_games:
                item.setResource(R.drawable.l_menu_games);
                item.setTitle(getText(context, R.string.games));
                break;
            // The survey title is used as written in resources, not uppercased like the other
            // titles.
            case R.id.l_menu_surwey:
                item.setResource(R.drawable.l_menu_survey);
                item.setTitle(context.getString(R.string.survey));
                break;
            case R.id.l_menu_sponsors:
                item.setResource(R.drawable.l_menu_sponsor);
                item.setTitle(getText(context, R.string.sponsors));
                break;
            // The AR test and export entries use fixed English titles and the settings icon; no id
            // table above contains these ids.
            case R.id.l_menu_ar_test:
                item.setResource(R.drawable.l_menu_sett);
                item.setTitle("AR Test");
                break;
            case R.id.l_menu_export:
                item.setResource(R.drawable.l_menu_sett);
                item.setTitle("Export database");
                break;
            case R.id.l_menu_buy_tickets:
                item.setResource(R.drawable.l_menu_tickets);
                item.setTitle(getText(context, R.string.buy_tickets));
                break;
            // No icon is set here, so this entry keeps the MenuObject default resource.
            case R.id.l_menu_step_counter:
                item.setTitle(getText(context, R.string.step_counter));
                break;

            // Ids not handled above leave the item untouched, so it would have neither icon nor
            // title.
            default:
                break;
        }
    }

}
