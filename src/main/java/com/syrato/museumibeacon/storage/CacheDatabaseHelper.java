/*
 * Defines the local SQLite cache file museum.db and its ten tables of beacons, categories, news,
 * exhibits, items, site sections and scavenger entries. SQLiteOpenHelper calls onCreate on the
 * first open of a new file, and calls onUpgrade when the stored version is below DATABASE_VERSION.
 * onUpgrade is a fall-through switch that drops and recreates tables, starting from the stored
 * version, so rows in every rebuilt table are lost. The static clear empties all ten tables but
 * keeps their schema, working on whatever open database the caller passes in. Every table keys
 * rows by _id and stamps a local-time createdDate on insert.
 */
package com.syrato.museumibeacon.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds no state beyond what SQLiteOpenHelper keeps. The DDL strings are repeated literally in
 * onCreate and in the onUpgrade cases, so a column change must be made in every copy of that
 * table's statement.
 */
public class CacheDatabaseHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. On open, a stored 20
     * leads to onUpgrade(db, 20, 22), and the version is written as 22 afterwards. A stored
     * version above 22 goes to the default onDowngrade, which this class does not override.
     * Raising this number only changes the schema if onUpgrade has a case for the old number.
     */
    public static final int DATABASE_VERSION = 22;
    /**
     * File name passed to SQLiteOpenHelper, which places it in the app's database directory. Every
     * instance of this helper opens the same file.
     */
    public static final String DATABASE_NAME = "museum.db";
    private static final String TAG = "CacheDatabaseHelper";

    /**
     * Building the helper does not open the file. onCreate or onUpgrade run later, on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public CacheDatabaseHelper(Context context) {
        // A null cursor factory makes queries return the default cursor type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Deletes every row from the same ten tables that onCreate builds, one statement after
     * another, and leaves the tables and columns in place. It opens no transaction itself. If a
     * statement throws SQLException, the deletes before it stay done unless the caller's own
     * transaction rolls back. Each table must already exist, so it expects a database that has
     * passed through onCreate or onUpgrade.
     */
    public static void clear(SQLiteDatabase db) {
        // A DELETE with no WHERE clause removes all rows of the table. createdDate defaults apply
        // again to rows inserted afterwards.
        db.execSQL("delete from BeaconsTab");
        db.execSQL("delete from CategoryTab");
        db.execSQL("delete from NewsTab");
        db.execSQL("delete from ExhibitsTab");
        db.execSQL("delete from ExhibitsDetailTab");
        // ItemTab and ItemDetailTab are emptied separately because no foreign keys or triggers
        // link the tables. Clearing one never touches another.
        db.execSQL("delete from ItemTab");
        db.execSQL("delete from ItemDetailTab");
        db.execSQL("delete from SiteSectionTab");
        db.execSQL("delete from SectionDetailTab");
        // ScavengerTab is the last of the ten tables, in the same order as onCreate.
        db.execSQL("delete from ScavengerTab");
    }

    /**
     * Runs once, for a file with no stored version. SQLiteOpenHelper wraps it in a transaction and
     * then records version 22. If any CREATE fails, no partial schema is kept. In every table, _id
     * INTEGER PRIMARY KEY aliases the SQLite rowid. createdDate is filled by
     * datetime('now','localtime') as a text timestamp whenever an insert omits it. SQLite accepts
     * the single-quoted names as identifiers in these statements.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Database creation sql statement
        db.execSQL("CREATE TABLE 'BeaconsTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'name' VARCHAR," +
                " 'description' VARCHAR, 'uuid' VARCHAR, 'major' INTEGER, 'minor' INTEGER, 'site_section' INTEGER," +
                " 'map_x_dimension' INTEGER, 'map_y_dimension' INTEGER, 'items' VARCHAR, 'rssi' INTEGER, 'max_rssi' INTEGER," +
                " 'distance' REAL, 'store_beacon' INTEGER, 'no_section_switch' INTEGER, 'surveysets' VARCHAR, 'triviasets' VARCHAR," +
                " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
        // BOOL is not a native SQLite type. These columns get NUMERIC affinity, so boolean values
        // are stored as integers. This DDL must stay identical to the copies in onUpgrade cases 20
        // and 21.
        db.execSQL("CREATE TABLE 'CategoryTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'app' INTEGER, 'has_children' BOOL," +
                " 'items_count' INTEGER, 'level' INTEGER, 'name' VARCHAR, 'background_photo' VARCHAR, 'bg_orgimal_photo' VARCHAR," +
                " 'default_photo' VARCHAR, 'sortorder' INTEGER, 'region_category' BOOL, 'video_category' BOOL," +
                " 'catalog_category' BOOL, 'garden_category' BOOL, 'animal_category' BOOL," +
                " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
        // NewsTab is created only here. No onUpgrade case drops or rebuilds it, so its schema
        // stays whatever an older version created. date_added is an INTEGER column, separate from
        // the text createdDate stamp.
        db.execSQL("CREATE TABLE 'NewsTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'date_added' INTEGER, 'default_image' VARCHAR," +
                " 'title' VARCHAR, 'description' VARCHAR," +
                " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
        // ExhibitsTab is rebuilt in onUpgrade only by case 11. A file upgraded from version 12 or
        // later keeps its existing ExhibitsTab.
        db.execSQL("CREATE TABLE 'ExhibitsTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'name' VARCHAR," +
                " 'c_order' INTEGER, 'site' INTEGER, 'short_description' VARCHAR, 'banner_image' VARCHAR," +
                " 'page_image' VARCHAR, 'exhibition' INTEGER," +
                " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
        // ExhibitsDetailTab is created only here and is never rebuilt by onUpgrade. items_ids is
        // stored as a VARCHAR string rather than as rows of a link table.
        db.execSQL("CREATE TABLE 'ExhibitsDetailTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'name' VARCHAR," +
                " 'c_order' INTEGER, 'site' INTEGER, 'description' VARCHAR, 'banner_image' VARCHAR," +
                " 'page_image' VARCHAR, 'items_ids' VARCHAR," +
                " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
        // This statement has identical copies in onUpgrade cases 4, 9, 14, 15 and 18. ItemTab
        // carries has_ar_sdks, where ItemDetailTab has ar_sdks instead.
        db.execSQL("CREATE TABLE 'ItemTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'name' VARCHAR," +
                " 'short_header' VARCHAR, 'image_square' VARCHAR, 'description' VARCHAR, 'youtube_id' VARCHAR, 'audio' VARCHAR," +
                " 'download_initial_data' INTEGER, 'map_x_dimension' INTEGER, 'map_y_dimension' INTEGER," +
                " 'order_num' INTEGER, 'status' INTEGER," +
                " 'treasure_hunt' INTEGER, 'scavenger_hunt' INTEGER, 'in_app_purchase' INTEGER," +
                " 'only_view_at_museum' INTEGER, 'has_ar_sdks' INTEGER, 'favorite_id' INTEGER, 'categories_ids' VARCHAR," +
                " 'locations' VARCHAR," +
                " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
        // This statement has identical copies in onUpgrade cases 4, 9, 10, 13, 15, 17 and 18. The
        // list-like columns photos, beacons_ids, children_list, description_list and locations are
        // all VARCHAR, so each holds one string per row.
        db.execSQL("CREATE TABLE 'ItemDetailTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'app' INTEGER, 'name' VARCHAR," +
                " 'short_header' VARCHAR, 'image_square' VARCHAR, 'description' VARCHAR, 'youtube_id' VARCHAR, 'audio' VARCHAR," +
                " 'download_initial_data' INTEGER, 'has_any_related_games' INTEGER, 'map_x_dimension' INTEGER, 'map_y_dimension' INTEGER," +
                " 'order_num' INTEGER, 'status' INTEGER," +
                " 'treasure_hunt' INTEGER, 'scavenger_hunt' INTEGER, 'in_app_purchase' INTEGER," +
                " 'only_view_at_museum' INTEGER, 'favorite_id' INTEGER, 'categories_ids' VARCHAR," +
                " 'ar_sdks' INTEGER, 'photos' VARCHAR, 'beacons_ids' VARCHAR, 'children_list' VARCHAR, 'description_list' VARCHAR," +
                " 'locations' VARCHAR, 'section_id' INTEGER," +
                " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
        // This statement has identical copies in onUpgrade cases 6, 9 and 19. latitude and
        // longitude are REAL, so they keep fractional values.
        db.execSQL("CREATE TABLE 'SiteSectionTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'name' VARCHAR," +
                " 'description' VARCHAR, 'list_page_image' VARCHAR, 'map_image' VARCHAR, 'map_x_dimension' INTEGER, 'map_y_dimension' INTEGER," +
                " 'youtube_id' VARCHAR, 'download_initial_data' INTEGER, 'display_3_column_items' INTEGER," +
                " 'do_not_display_map' INTEGER, 'in_app_purchase' INTEGER, 'short_text' VARCHAR, 'section_closed_text' VARCHAR, 'sortorder' INTEGER," +
                " 'latitude' REAL, 'longitude' REAL, 'compass_offset' INTEGER, 'compass_position' VARCHAR," +
                " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
        // This statement has identical copies in onUpgrade cases 6, 7, 9 and 19. The zoom columns
        // mix REAL and INTEGER types, and children_ids, items_ids and beacons_ids are VARCHAR
        // strings.
        db.execSQL("CREATE TABLE 'SectionDetailTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'name' VARCHAR," +
                " 'description' VARCHAR, 'list_page_image' VARCHAR, 'map_image' VARCHAR, 'map_x_dimension' INTEGER," +
                " 'map_y_dimension' INTEGER, 'beacon_map_zoom' REAL, 'initial_map_zoom' REAL, 'map_zoom_x' INTEGER," +
                " 'map_zoom_y' INTEGER, 'youtube_id' VARCHAR, 'short_text' VARCHAR, 'section_closed_text' VARCHAR," +
                " 'video_iframe' VARCHAR, 'children_ids' VARCHAR, 'items_ids' VARCHAR, 'beacons_ids' VARCHAR," +
                " 'download_initial_data' INTEGER, 'display_3_column_items' INTEGER, 'do_not_display_map' INTEGER," +
                " 'in_app_purchase' INTEGER, 'latitude' REAL, 'longitude' REAL, 'compass_offset' INTEGER," +
                " 'compass_position' VARCHAR," +
                " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
        // ScavengerTab is created only here and is never rebuilt by onUpgrade. hints and
        // beacons_ids are VARCHAR strings.
        db.execSQL("CREATE TABLE 'ScavengerTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'name' VARCHAR," +
                " 'order_num' INTEGER, 'image_square' VARCHAR, 'audio' VARCHAR, 'beacons_ids' VARCHAR," +
                " 'hints' VARCHAR," +
                " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
    }

    // Method is called during an upgrade of the database,
    // e.g. if you increase the database version
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The switch keys on oldVersion only and has no break statements. Entering at the stored
        // version runs that case and every case below it. For example, oldVersion 19 rebuilds
        // SiteSectionTab and SectionDetailTab, then CategoryTab in case 20, then CategoryTab again
        // in case 21. An oldVersion with no case label, such as 1 or 2, runs no statement, yet
        // SQLiteOpenHelper still records 22. Like onCreate, this runs inside SQLiteOpenHelper's
        // transaction, so a failing statement rolls everything back and keeps the old version.
        switch (oldVersion) {
            // Entry for files at version 3. Falling through all later cases rebuilds every table
            // except NewsTab, ExhibitsDetailTab and ScavengerTab, several of them more than once.
            // For example, ItemDetailTab is dropped and created seven times, in cases 4, 9, 10,
            // 13, 15, 17 and 18.
            case 3:
                // IF EXISTS lets the drop succeed even when the table is absent. When the table is
                // present, its rows are discarded along with it.
                db.execSQL("DROP TABLE IF EXISTS " + "BeaconsTab");
                // Same DDL as BeaconsTab in onCreate, so the rebuilt table matches a freshly
                // created one.
                db.execSQL("CREATE TABLE 'BeaconsTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'name' VARCHAR," +
                        " 'description' VARCHAR, 'uuid' VARCHAR, 'major' INTEGER, 'minor' INTEGER, 'site_section' INTEGER," +
                        " 'map_x_dimension' INTEGER, 'map_y_dimension' INTEGER, 'items' VARCHAR, 'rssi' INTEGER, 'max_rssi' INTEGER," +
                        " 'distance' REAL, 'store_beacon' INTEGER, 'no_section_switch' INTEGER, 'surveysets' VARCHAR, 'triviasets' VARCHAR," +
                        " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
            // Entry for version 4, which rebuilds ItemTab and then ItemDetailTab. Execution then
            // continues through case 5 and every later case.
            case 4:
                //*** ITEMs table
                db.execSQL("DROP TABLE IF EXISTS " + "ItemTab");
                // Identical to the ItemTab statement in onCreate.
                db.execSQL("CREATE TABLE 'ItemTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'name' VARCHAR," +
                        " 'short_header' VARCHAR, 'image_square' VARCHAR, 'description' VARCHAR, 'youtube_id' VARCHAR, 'audio' VARCHAR," +
                        " 'download_initial_data' INTEGER, 'map_x_dimension' INTEGER, 'map_y_dimension' INTEGER," +
                        " 'order_num' INTEGER, 'status' INTEGER," +
                        " 'treasure_hunt' INTEGER, 'scavenger_hunt' INTEGER, 'in_app_purchase' INTEGER," +
                        " 'only_view_at_museum' INTEGER, 'has_ar_sdks' INTEGER, 'favorite_id' INTEGER, 'categories_ids' VARCHAR," +
                        " 'locations' VARCHAR," +
                        " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
                //*** Items detail table
                db.execSQL("DROP TABLE IF EXISTS " + "ItemDetailTab");
                // Identical to the ItemDetailTab statement in onCreate.
                db.execSQL("CREATE TABLE 'ItemDetailTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'app' INTEGER, 'name' VARCHAR," +
                        " 'short_header' VARCHAR, 'image_square' VARCHAR, 'description' VARCHAR, 'youtube_id' VARCHAR, 'audio' VARCHAR," +
                        " 'download_initial_data' INTEGER, 'has_any_related_games' INTEGER, 'map_x_dimension' INTEGER, 'map_y_dimension' INTEGER," +
                        " 'order_num' INTEGER, 'status' INTEGER," +
                        " 'treasure_hunt' INTEGER, 'scavenger_hunt' INTEGER, 'in_app_purchase' INTEGER," +
                        " 'only_view_at_museum' INTEGER, 'favorite_id' INTEGER, 'categories_ids' VARCHAR," +
                        " 'ar_sdks' INTEGER, 'photos' VARCHAR, 'beacons_ids' VARCHAR, 'children_list' VARCHAR, 'description_list' VARCHAR," +
                        " 'locations' VARCHAR, 'section_id' INTEGER," +
                        " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
            // Version 5 has no statements of its own, so it falls straight into case 6 and does
            // the same work as version 6.
            case 5:
            // Rebuilds SiteSectionTab and SectionDetailTab. From version 6, SectionDetailTab is
            // recreated here and again in cases 7, 9 and 19, with the same result each time.
            case 6:
                //*** Site section table
                db.execSQL("DROP TABLE IF EXISTS " + "SiteSectionTab");
                // Identical to the SiteSectionTab statement in onCreate.
                db.execSQL("CREATE TABLE 'SiteSectionTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'name' VARCHAR," +
                        " 'description' VARCHAR, 'list_page_image' VARCHAR, 'map_image' VARCHAR, 'map_x_dimension' INTEGER, 'map_y_dimension' INTEGER," +
                        " 'youtube_id' VARCHAR, 'download_initial_data' INTEGER, 'display_3_column_items' INTEGER," +
                        " 'do_not_display_map' INTEGER, 'in_app_purchase' INTEGER, 'short_text' VARCHAR, 'section_closed_text' VARCHAR, 'sortorder' INTEGER," +
                        " 'latitude' REAL, 'longitude' REAL, 'compass_offset' INTEGER, 'compass_position' VARCHAR," +
                        " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
                //*** Site section detail table
                db.execSQL("DROP TABLE IF EXISTS " + "SectionDetailTab");
                // Identical to the SectionDetailTab statement in onCreate.
                db.execSQL("CREATE TABLE 'SectionDetailTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'name' VARCHAR," +
                        " 'description' VARCHAR, 'list_page_image' VARCHAR, 'map_image' VARCHAR, 'map_x_dimension' INTEGER," +
                        " 'map_y_dimension' INTEGER, 'beacon_map_zoom' REAL, 'initial_map_zoom' REAL, 'map_zoom_x' INTEGER," +
                        " 'map_zoom_y' INTEGER, 'youtube_id' VARCHAR, 'short_text' VARCHAR, 'section_closed_text' VARCHAR," +
                        " 'video_iframe' VARCHAR, 'children_ids' VARCHAR, 'items_ids' VARCHAR, 'beacons_ids' VARCHAR," +
                        " 'download_initial_data' INTEGER, 'display_3_column_items' INTEGER, 'do_not_display_map' INTEGER," +
                        " 'in_app_purchase' INTEGER, 'latitude' REAL, 'longitude' REAL, 'compass_offset' INTEGER," +
                        " 'compass_position' VARCHAR," +
                        " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
            // Entry for version 7, which rebuilds SectionDetailTab alone before falling into case
            // 8.
            case 7:
                //*** Site section detail table
                db.execSQL("DROP TABLE IF EXISTS " + "SectionDetailTab");
                // Identical to the SectionDetailTab statement in onCreate.
                db.execSQL("CREATE TABLE 'SectionDetailTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'name' VARCHAR," +
                        " 'description' VARCHAR, 'list_page_image' VARCHAR, 'map_image' VARCHAR, 'map_x_dimension' INTEGER," +
                        " 'map_y_dimension' INTEGER, 'beacon_map_zoom' REAL, 'initial_map_zoom' REAL, 'map_zoom_x' INTEGER," +
                        " 'map_zoom_y' INTEGER, 'youtube_id' VARCHAR, 'short_text' VARCHAR, 'section_closed_text' VARCHAR," +
                        " 'video_iframe' VARCHAR, 'children_ids' VARCHAR, 'items_ids' VARCHAR, 'beacons_ids' VARCHAR," +
                        " 'download_initial_data' INTEGER, 'display_3_column_items' INTEGER, 'do_not_display_map' INTEGER," +
                        " 'in_app_purchase' INTEGER, 'latitude' REAL, 'longitude' REAL, 'compass_offset' INTEGER," +
                        " 'compass_position' VARCHAR," +
                        " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
            // Entry for version 8, which rebuilds only BeaconsTab in this case.
            case 8:
                //*** BeaconsTab table
                db.execSQL("DROP TABLE IF EXISTS " + "BeaconsTab");
                // Identical to the BeaconsTab statement in onCreate.
                db.execSQL("CREATE TABLE 'BeaconsTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'name' VARCHAR," +
                        " 'description' VARCHAR, 'uuid' VARCHAR, 'major' INTEGER, 'minor' INTEGER, 'site_section' INTEGER," +
                        " 'map_x_dimension' INTEGER, 'map_y_dimension' INTEGER, 'items' VARCHAR, 'rssi' INTEGER, 'max_rssi' INTEGER," +
                        " 'distance' REAL, 'store_beacon' INTEGER, 'no_section_switch' INTEGER, 'surveysets' VARCHAR, 'triviasets' VARCHAR," +
                        " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
            // Entry for version 9, which rebuilds four tables in order: SiteSectionTab,
            // SectionDetailTab, ItemTab and ItemDetailTab. No table declares a foreign key, so the
            // order of these drops is free.
            case 9:
                //*** Site section table
                db.execSQL("DROP TABLE IF EXISTS " + "SiteSectionTab");
                // Identical to the SiteSectionTab statement in onCreate.
                db.execSQL("CREATE TABLE 'SiteSectionTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'name' VARCHAR," +
                        " 'description' VARCHAR, 'list_page_image' VARCHAR, 'map_image' VARCHAR, 'map_x_dimension' INTEGER, 'map_y_dimension' INTEGER," +
                        " 'youtube_id' VARCHAR, 'download_initial_data' INTEGER, 'display_3_column_items' INTEGER," +
                        " 'do_not_display_map' INTEGER, 'in_app_purchase' INTEGER, 'short_text' VARCHAR, 'section_closed_text' VARCHAR, 'sortorder' INTEGER," +
                        " 'latitude' REAL, 'longitude' REAL, 'compass_offset' INTEGER, 'compass_position' VARCHAR," +
                        " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
                //*** Site section detail table
                db.execSQL("DROP TABLE IF EXISTS " + "SectionDetailTab");
                // Identical to the SectionDetailTab statement in onCreate.
                db.execSQL("CREATE TABLE 'SectionDetailTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'name' VARCHAR," +
                        " 'description' VARCHAR, 'list_page_image' VARCHAR, 'map_image' VARCHAR, 'map_x_dimension' INTEGER," +
                        " 'map_y_dimension' INTEGER, 'beacon_map_zoom' REAL, 'initial_map_zoom' REAL, 'map_zoom_x' INTEGER," +
                        " 'map_zoom_y' INTEGER, 'youtube_id' VARCHAR, 'short_text' VARCHAR, 'section_closed_text' VARCHAR," +
                        " 'video_iframe' VARCHAR, 'children_ids' VARCHAR, 'items_ids' VARCHAR, 'beacons_ids' VARCHAR," +
                        " 'download_initial_data' INTEGER, 'display_3_column_items' INTEGER, 'do_not_display_map' INTEGER," +
                        " 'in_app_purchase' INTEGER, 'latitude' REAL, 'longitude' REAL, 'compass_offset' INTEGER," +
                        " 'compass_position' VARCHAR," +
                        " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
                //*** ITEMs table
                db.execSQL("DROP TABLE IF EXISTS " + "ItemTab");
                // Identical to the ItemTab statement in onCreate.
                db.execSQL("CREATE TABLE 'ItemTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'name' VARCHAR," +
                        " 'short_header' VARCHAR, 'image_square' VARCHAR, 'description' VARCHAR, 'youtube_id' VARCHAR, 'audio' VARCHAR," +
                        " 'download_initial_data' INTEGER, 'map_x_dimension' INTEGER, 'map_y_dimension' INTEGER," +
                        " 'order_num' INTEGER, 'status' INTEGER," +
                        " 'treasure_hunt' INTEGER, 'scavenger_hunt' INTEGER, 'in_app_purchase' INTEGER," +
                        " 'only_view_at_museum' INTEGER, 'has_ar_sdks' INTEGER, 'favorite_id' INTEGER, 'categories_ids' VARCHAR," +
                        " 'locations' VARCHAR," +
                        " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
                //*** Items detail table
                db.execSQL("DROP TABLE IF EXISTS " + "ItemDetailTab");
                // Identical to the ItemDetailTab statement in onCreate.
                db.execSQL("CREATE TABLE 'ItemDetailTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'app' INTEGER, 'name' VARCHAR," +
                        " 'short_header' VARCHAR, 'image_square' VARCHAR, 'description' VARCHAR, 'youtube_id' VARCHAR, 'audio' VARCHAR," +
                        " 'download_initial_data' INTEGER, 'has_any_related_games' INTEGER, 'map_x_dimension' INTEGER, 'map_y_dimension' INTEGER," +
                        " 'order_num' INTEGER, 'status' INTEGER," +
                        " 'treasure_hunt' INTEGER, 'scavenger_hunt' INTEGER, 'in_app_purchase' INTEGER," +
                        " 'only_view_at_museum' INTEGER, 'favorite_id' INTEGER, 'categories_ids' VARCHAR," +
                        " 'ar_sdks' INTEGER, 'photos' VARCHAR, 'beacons_ids' VARCHAR, 'children_list' VARCHAR, 'description_list' VARCHAR," +
                        " 'locations' VARCHAR, 'section_id' INTEGER," +
                        " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
            // Entry for version 10, which rebuilds only ItemDetailTab before continuing into case
            // 11.
            case 10:
                //*** Items detail table
                db.execSQL("DROP TABLE IF EXISTS " + "ItemDetailTab");
                // Identical to the ItemDetailTab statement in onCreate.
                db.execSQL("CREATE TABLE 'ItemDetailTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'app' INTEGER, 'name' VARCHAR," +
                        " 'short_header' VARCHAR, 'image_square' VARCHAR, 'description' VARCHAR, 'youtube_id' VARCHAR, 'audio' VARCHAR," +
                        " 'download_initial_data' INTEGER, 'has_any_related_games' INTEGER, 'map_x_dimension' INTEGER, 'map_y_dimension' INTEGER," +
                        " 'order_num' INTEGER, 'status' INTEGER," +
                        " 'treasure_hunt' INTEGER, 'scavenger_hunt' INTEGER, 'in_app_purchase' INTEGER," +
                        " 'only_view_at_museum' INTEGER, 'favorite_id' INTEGER, 'categories_ids' VARCHAR," +
                        " 'ar_sdks' INTEGER, 'photos' VARCHAR, 'beacons_ids' VARCHAR, 'children_list' VARCHAR, 'description_list' VARCHAR," +
                        " 'locations' VARCHAR, 'section_id' INTEGER," +
                        " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
            // Entry for version 11. This is the only case that rebuilds ExhibitsTab, so files at
            // version 12 or later keep their exhibit rows through the upgrade.
            case 11:
                // The drop removes all cached exhibit rows. ExhibitsDetailTab is left as it is.
                db.execSQL("DROP TABLE IF EXISTS " + "ExhibitsTab");
                // Identical to the ExhibitsTab statement in onCreate.
                db.execSQL("CREATE TABLE 'ExhibitsTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'name' VARCHAR," +
                        " 'c_order' INTEGER, 'site' INTEGER, 'short_description' VARCHAR, 'banner_image' VARCHAR," +
                        " 'page_image' VARCHAR, 'exhibition' INTEGER," +
                        " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
            // Entry for version 12, which rebuilds BeaconsTab. The same table is rebuilt again in
            // case 16 during the fall-through.
            case 12:
                //*** BeaconsTab table
                db.execSQL("DROP TABLE IF EXISTS " + "BeaconsTab");
                // Identical to the BeaconsTab statement in onCreate.
                db.execSQL("CREATE TABLE 'BeaconsTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'name' VARCHAR," +
                        " 'description' VARCHAR, 'uuid' VARCHAR, 'major' INTEGER, 'minor' INTEGER, 'site_section' INTEGER," +
                        " 'map_x_dimension' INTEGER, 'map_y_dimension' INTEGER, 'items' VARCHAR, 'rssi' INTEGER, 'max_rssi' INTEGER," +
                        " 'distance' REAL, 'store_beacon' INTEGER, 'no_section_switch' INTEGER, 'surveysets' VARCHAR, 'triviasets' VARCHAR," +
                        " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
            // Entry for version 13, which rebuilds ItemDetailTab. From here, falling through
            // rebuilds it again in cases 15, 17 and 18.
            case 13:
                //*** Items detail table
                db.execSQL("DROP TABLE IF EXISTS " + "ItemDetailTab");
                // Identical to the ItemDetailTab statement in onCreate.
                db.execSQL("CREATE TABLE 'ItemDetailTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'app' INTEGER, 'name' VARCHAR," +
                        " 'short_header' VARCHAR, 'image_square' VARCHAR, 'description' VARCHAR, 'youtube_id' VARCHAR, 'audio' VARCHAR," +
                        " 'download_initial_data' INTEGER, 'has_any_related_games' INTEGER, 'map_x_dimension' INTEGER, 'map_y_dimension' INTEGER," +
                        " 'order_num' INTEGER, 'status' INTEGER," +
                        " 'treasure_hunt' INTEGER, 'scavenger_hunt' INTEGER, 'in_app_purchase' INTEGER," +
                        " 'only_view_at_museum' INTEGER, 'favorite_id' INTEGER, 'categories_ids' VARCHAR," +
                        " 'ar_sdks' INTEGER, 'photos' VARCHAR, 'beacons_ids' VARCHAR, 'children_list' VARCHAR, 'description_list' VARCHAR," +
                        " 'locations' VARCHAR, 'section_id' INTEGER," +
                        " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
            // Entry for version 14, which rebuilds ItemTab. Falling through rebuilds it again in
            // cases 15 and 18.
            case 14:
                //*** ITEMs table
                db.execSQL("DROP TABLE IF EXISTS " + "ItemTab");
                // Identical to the ItemTab statement in onCreate.
                db.execSQL("CREATE TABLE 'ItemTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'name' VARCHAR," +
                        " 'short_header' VARCHAR, 'image_square' VARCHAR, 'description' VARCHAR, 'youtube_id' VARCHAR, 'audio' VARCHAR," +
                        " 'download_initial_data' INTEGER, 'map_x_dimension' INTEGER, 'map_y_dimension' INTEGER," +
                        " 'order_num' INTEGER, 'status' INTEGER," +
                        " 'treasure_hunt' INTEGER, 'scavenger_hunt' INTEGER, 'in_app_purchase' INTEGER," +
                        " 'only_view_at_museum' INTEGER, 'has_ar_sdks' INTEGER, 'favorite_id' INTEGER, 'categories_ids' VARCHAR," +
                        " 'locations' VARCHAR," +
                        " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
            // Entry for version 15. It rebuilds ItemDetailTab before ItemTab, the reverse of case
            // 18. The order has no effect because neither table refers to the other in its schema.
            case 15:
                //*** Items detail table
                db.execSQL("DROP TABLE IF EXISTS " + "ItemDetailTab");
                // Identical to the ItemDetailTab statement in onCreate.
                db.execSQL("CREATE TABLE 'ItemDetailTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'app' INTEGER, 'name' VARCHAR," +
                        " 'short_header' VARCHAR, 'image_square' VARCHAR, 'description' VARCHAR, 'youtube_id' VARCHAR, 'audio' VARCHAR," +
                        " 'download_initial_data' INTEGER, 'has_any_related_games' INTEGER, 'map_x_dimension' INTEGER, 'map_y_dimension' INTEGER," +
                        " 'order_num' INTEGER, 'status' INTEGER," +
                        " 'treasure_hunt' INTEGER, 'scavenger_hunt' INTEGER, 'in_app_purchase' INTEGER," +
                        " 'only_view_at_museum' INTEGER, 'favorite_id' INTEGER, 'categories_ids' VARCHAR," +
                        " 'ar_sdks' INTEGER, 'photos' VARCHAR, 'beacons_ids' VARCHAR, 'children_list' VARCHAR, 'description_list' VARCHAR," +
                        " 'locations' VARCHAR, 'section_id' INTEGER," +
                        " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
                //*** ITEMs table
                db.execSQL("DROP TABLE IF EXISTS " + "ItemTab");
                // Identical to the ItemTab statement in onCreate.
                db.execSQL("CREATE TABLE 'ItemTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'name' VARCHAR," +
                        " 'short_header' VARCHAR, 'image_square' VARCHAR, 'description' VARCHAR, 'youtube_id' VARCHAR, 'audio' VARCHAR," +
                        " 'download_initial_data' INTEGER, 'map_x_dimension' INTEGER, 'map_y_dimension' INTEGER," +
                        " 'order_num' INTEGER, 'status' INTEGER," +
                        " 'treasure_hunt' INTEGER, 'scavenger_hunt' INTEGER, 'in_app_purchase' INTEGER," +
                        " 'only_view_at_museum' INTEGER, 'has_ar_sdks' INTEGER, 'favorite_id' INTEGER, 'categories_ids' VARCHAR," +
                        " 'locations' VARCHAR," +
                        " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
            // Entry for version 16. This is the last case that rebuilds BeaconsTab, so any file
            // below 17 ends with a freshly created, empty BeaconsTab.
            case 16:
                //*** BeaconsTab table
                db.execSQL("DROP TABLE IF EXISTS " + "BeaconsTab");
                // Identical to the BeaconsTab statement in onCreate.
                db.execSQL("CREATE TABLE 'BeaconsTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'name' VARCHAR," +
                        " 'description' VARCHAR, 'uuid' VARCHAR, 'major' INTEGER, 'minor' INTEGER, 'site_section' INTEGER," +
                        " 'map_x_dimension' INTEGER, 'map_y_dimension' INTEGER, 'items' VARCHAR, 'rssi' INTEGER, 'max_rssi' INTEGER," +
                        " 'distance' REAL, 'store_beacon' INTEGER, 'no_section_switch' INTEGER, 'surveysets' VARCHAR, 'triviasets' VARCHAR," +
                        " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
            // Entry for version 17, which rebuilds ItemDetailTab. Case 18 then rebuilds it once
            // more.
            case 17:
                //*** Items detail table
                db.execSQL("DROP TABLE IF EXISTS " + "ItemDetailTab");
                // Identical to the ItemDetailTab statement in onCreate.
                db.execSQL("CREATE TABLE 'ItemDetailTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'app' INTEGER, 'name' VARCHAR," +
                        " 'short_header' VARCHAR, 'image_square' VARCHAR, 'description' VARCHAR, 'youtube_id' VARCHAR, 'audio' VARCHAR," +
                        " 'download_initial_data' INTEGER, 'has_any_related_games' INTEGER, 'map_x_dimension' INTEGER, 'map_y_dimension' INTEGER," +
                        " 'order_num' INTEGER, 'status' INTEGER," +
                        " 'treasure_hunt' INTEGER, 'scavenger_hunt' INTEGER, 'in_app_purchase' INTEGER," +
                        " 'only_view_at_museum' INTEGER, 'favorite_id' INTEGER, 'categories_ids' VARCHAR," +
                        " 'ar_sdks' INTEGER, 'photos' VARCHAR, 'beacons_ids' VARCHAR, 'children_list' VARCHAR, 'description_list' VARCHAR," +
                        " 'locations' VARCHAR, 'section_id' INTEGER," +
                        " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
            // Entry for version 18. This is the last case touching ItemTab and ItemDetailTab, so
            // every file from 4 to 18 ends with both tables empty.
            case 18:
                //*** ITEMs table
                db.execSQL("DROP TABLE IF EXISTS " + "ItemTab");
                // Identical to the ItemTab statement in onCreate.
                db.execSQL("CREATE TABLE 'ItemTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'name' VARCHAR," +
                        " 'short_header' VARCHAR, 'image_square' VARCHAR, 'description' VARCHAR, 'youtube_id' VARCHAR, 'audio' VARCHAR," +
                        " 'download_initial_data' INTEGER, 'map_x_dimension' INTEGER, 'map_y_dimension' INTEGER," +
                        " 'order_num' INTEGER, 'status' INTEGER," +
                        " 'treasure_hunt' INTEGER, 'scavenger_hunt' INTEGER, 'in_app_purchase' INTEGER," +
                        " 'only_view_at_museum' INTEGER, 'has_ar_sdks' INTEGER, 'favorite_id' INTEGER, 'categories_ids' VARCHAR," +
                        " 'locations' VARCHAR," +
                        " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
                //*** Items detail table
                db.execSQL("DROP TABLE IF EXISTS " + "ItemDetailTab");
                // Identical to the ItemDetailTab statement in onCreate.
                db.execSQL("CREATE TABLE 'ItemDetailTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'app' INTEGER, 'name' VARCHAR," +
                        " 'short_header' VARCHAR, 'image_square' VARCHAR, 'description' VARCHAR, 'youtube_id' VARCHAR, 'audio' VARCHAR," +
                        " 'download_initial_data' INTEGER, 'has_any_related_games' INTEGER, 'map_x_dimension' INTEGER, 'map_y_dimension' INTEGER," +
                        " 'order_num' INTEGER, 'status' INTEGER," +
                        " 'treasure_hunt' INTEGER, 'scavenger_hunt' INTEGER, 'in_app_purchase' INTEGER," +
                        " 'only_view_at_museum' INTEGER, 'favorite_id' INTEGER, 'categories_ids' VARCHAR," +
                        " 'ar_sdks' INTEGER, 'photos' VARCHAR, 'beacons_ids' VARCHAR, 'children_list' VARCHAR, 'description_list' VARCHAR," +
                        " 'locations' VARCHAR, 'section_id' INTEGER," +
                        " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
            // Entry for version 19. This is the last case touching SiteSectionTab and
            // SectionDetailTab, so every file from 5 to 19 ends with both tables empty.
            case 19:
                //*** Site section table
                db.execSQL("DROP TABLE IF EXISTS " + "SiteSectionTab");
                // Identical to the SiteSectionTab statement in onCreate.
                db.execSQL("CREATE TABLE 'SiteSectionTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'name' VARCHAR," +
                        " 'description' VARCHAR, 'list_page_image' VARCHAR, 'map_image' VARCHAR, 'map_x_dimension' INTEGER, 'map_y_dimension' INTEGER," +
                        " 'youtube_id' VARCHAR, 'download_initial_data' INTEGER, 'display_3_column_items' INTEGER," +
                        " 'do_not_display_map' INTEGER, 'in_app_purchase' INTEGER, 'short_text' VARCHAR, 'section_closed_text' VARCHAR, 'sortorder' INTEGER," +
                        " 'latitude' REAL, 'longitude' REAL, 'compass_offset' INTEGER, 'compass_position' VARCHAR," +
                        " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
                //*** Site section detail table
                db.execSQL("DROP TABLE IF EXISTS " + "SectionDetailTab");
                // Identical to the SectionDetailTab statement in onCreate.
                db.execSQL("CREATE TABLE 'SectionDetailTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'name' VARCHAR," +
                        " 'description' VARCHAR, 'list_page_image' VARCHAR, 'map_image' VARCHAR, 'map_x_dimension' INTEGER," +
                        " 'map_y_dimension' INTEGER, 'beacon_map_zoom' REAL, 'initial_map_zoom' REAL, 'map_zoom_x' INTEGER," +
                        " 'map_zoom_y' INTEGER, 'youtube_id' VARCHAR, 'short_text' VARCHAR, 'section_closed_text' VARCHAR," +
                        " 'video_iframe' VARCHAR, 'children_ids' VARCHAR, 'items_ids' VARCHAR, 'beacons_ids' VARCHAR," +
                        " 'download_initial_data' INTEGER, 'display_3_column_items' INTEGER, 'do_not_display_map' INTEGER," +
                        " 'in_app_purchase' INTEGER, 'latitude' REAL, 'longitude' REAL, 'compass_offset' INTEGER," +
                        " 'compass_position' VARCHAR," +
                        " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
            // Entry for version 20, which rebuilds CategoryTab. Falling into case 21 drops and
            // recreates it again with the same DDL, so the net effect is one empty CategoryTab.
            case 20:
                //*** Categories table
                db.execSQL("DROP TABLE IF EXISTS " + "CategoryTab");
                // Identical to the CategoryTab statement in onCreate.
                db.execSQL("CREATE TABLE 'CategoryTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'app' INTEGER, 'has_children' BOOL," +
                        " 'items_count' INTEGER, 'level' INTEGER, 'name' VARCHAR, 'background_photo' VARCHAR, 'bg_orgimal_photo' VARCHAR," +
                        " 'default_photo' VARCHAR, 'sortorder' INTEGER, 'region_category' BOOL, 'video_category' BOOL," +
                        " 'catalog_category' BOOL, 'garden_category' BOOL, 'animal_category' BOOL," +
                        " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
            // Last case, and the only one reached by every oldVersion from 3 to 21. Upgrading from
            // 21 to 22 therefore empties and recreates only CategoryTab.
            case 21:
                //*** Categories table
                db.execSQL("DROP TABLE IF EXISTS " + "CategoryTab");
                // Identical to the CategoryTab statement in onCreate. After it, the switch ends
                // and SQLiteOpenHelper records version 22.
                db.execSQL("CREATE TABLE 'CategoryTab'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , 'app' INTEGER, 'has_children' BOOL," +
                        " 'items_count' INTEGER, 'level' INTEGER, 'name' VARCHAR, 'background_photo' VARCHAR, 'bg_orgimal_photo' VARCHAR," +
                        " 'default_photo' VARCHAR, 'sortorder' INTEGER, 'region_category' BOOL, 'video_category' BOOL," +
                        " 'catalog_category' BOOL, 'garden_category' BOOL, 'animal_category' BOOL," +
                        " 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ");
        }
    }
}
