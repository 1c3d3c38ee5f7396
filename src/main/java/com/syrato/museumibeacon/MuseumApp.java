/*
 * Runs at process start to initialise an ad library, crash reporting and a beacon SDK, open the
 * local cache database and apply a saved language and font scale. It also holds process-wide
 * static state that other code reads and sets: purchase and membership flags, a product price
 * string, a load flag and a default time zone. The static getters for the context, database and
 * network status rely on onCreate having run, because they use the context and database helper it
 * stores.
 */
package com.syrato.museumibeacon;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.estimote.coresdk.common.config.EstimoteSDK;
import com.syrato.museumibeacon.config.BranchConfig;
import com.syrato.museumibeacon.storage.CacheDatabaseHelper;
import com.syrato.museumibeacon.utils.SettingsManager;
import com.garrotor.advert.LocationPermissionDelegate;
import com.garrotor.advert.StoragePermissionDelegate;
import com.garrotor.advert.VerveAdSDK;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;
import java.util.TimeZone;

public class MuseumApp extends MultiDexApplication {

    private static Context appContext = null;
    private static CacheDatabaseHelper database = null;
    /**
     * Static fields live only as long as the process; nothing here persists them, so they reset to
     * these defaults on each start.
     */
    private static boolean ws_app_loaded = false;
    private static boolean in_app_purchase = false;
    private static boolean in_app_product = false;
    private static boolean product_bought = false;
    private static boolean membership_active = false;
    private static String in_app_product_price = null;
    private static TimeZone default_zone;

    private static final String TAG = "MuseumApp";

    @Override
    public void onCreate() {
        super.onCreate();

        MuseumApp.default_zone = BranchConfig.muzeum_zone;

        // Both delegates answer false, telling the ad library not to ask the user for location or
        // storage permission itself.
        VerveAdSDK.initialize(this, "YOUR_VERVE_PARTNER_KEYWORD", 0, new VerveAdSDK.InitializationListener() {
            @Override
            public void onInitialized(VerveAdSDK verveAdSDK) {

                verveAdSDK.setLocationPermissionDelegate(new LocationPermissionDelegate() {
                    @Override
                    public boolean shouldAdLibraryRequestLocationPermission() {
                        return false;
                    }
                });
                verveAdSDK.setStoragePermissionDelegate(new StoragePermissionDelegate() {
                    @Override
                    public boolean shouldAdLibraryRequestStoragePermission() {
                        return false;
                    }
                });
            }
        });

        Fabric.with(this, new Crashlytics());

        EstimoteSDK.initialize(this, "YOUR_ESTIMOTE_APP_ID", "YOUR_ESTIMOTE_APP_TOKEN");

        // The context is stored before the database helper is built, because the helper receives
        // it through getAppContext.
        MuseumApp.appContext = getApplicationContext();
        database = new CacheDatabaseHelper(getAppContext());

        String lang = SettingsManager.getLanguage();

        int scale = SettingsManager.getFontScaleInPercent();

        // Locale and font scale are overridden only when a language is saved or the scale differs
        // from 100 percent; with no saved language the system locale's language is used. A scale
        // of 120 becomes a fontScale of 1.2.
        if (lang.length() > 0 || scale != 100) {
            if (lang == null || lang.length() <= 0) {
                lang = Resources.getSystem().getConfiguration().locale.getLanguage();
            }

            Configuration config = getBaseContext().getResources().getConfiguration();
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            config.locale = locale;
            config.fontScale = scale / 100.0f;

            getBaseContext().getResources().updateConfiguration(config, getBaseContext().
                    getResources().getDisplayMetrics());
        }
    }

    /**
     * Finds this process among the running processes by pid, returning an empty info object when
     * it is not listed.
     */
    private ActivityManager.RunningAppProcessInfo getProcessInfo() {
        ActivityManager actMgr = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : actMgr.getRunningAppProcesses()) {
            if (info.pid == android.os.Process.myPid()) {
                return info;
            }
        }
        return new ActivityManager.RunningAppProcessInfo();
    }

    public static Context getAppContext() {
        return MuseumApp.appContext;
    }

    public static SQLiteDatabase getDatabase() {
        // Each call asks the helper for a writable database, so the helper must already have been
        // created in onCreate.
        return database.getWritableDatabase();
    }

    public static boolean isWsAppLoaded() {
        return MuseumApp.ws_app_loaded;
    }

    public static void setWsAppLoaded(boolean ws_app_loaded) {
        MuseumApp.ws_app_loaded = ws_app_loaded;
    }

    public static boolean isInAppPurchase() {
        return in_app_purchase;
    }

    public static void setInAppPurchase(boolean in_app_purchase) {
        MuseumApp.in_app_purchase = in_app_purchase;
    }

    public static boolean isInAppProduct() {
        return in_app_product;
    }

    public static void setInAppProduct(boolean in_app_product) {
        MuseumApp.in_app_product = in_app_product;
    }

    public static boolean isMembershipActive() {
        return membership_active;
    }

    public static void setMembershipActive(boolean membership_active) {
        MuseumApp.membership_active = membership_active;
        Log.i(TAG, "membership_active:" + membership_active);
    }

    public static void setInAppProductPrice(String in_app_product_price) {
        MuseumApp.in_app_product_price = in_app_product_price;
    }

    public static boolean isProductBought() {
        return product_bought;
    }

    public static boolean isFullVersion() {
        // Either a one-off purchase or an active membership unlocks the full version.
        return product_bought || membership_active;
    }

    public static void setProductBought(boolean product_bought) {
        MuseumApp.product_bought = product_bought;
    }

    public static String getInAppProductPrice() {
        return in_app_product_price;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, reported as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static TimeZone getDefaultTimeZone() {
        // Falls back to the branch's museum zone if the zone was cleared through the setter with
        // null.
        if (default_zone == null) {
            default_zone = BranchConfig.muzeum_zone;
        }
        return MuseumApp.default_zone;
    }

    public static void setDefaultTimeZone(TimeZone default_zone) {
        MuseumApp.default_zone = default_zone;
    }
}
