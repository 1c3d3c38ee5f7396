/*
 * Stores one museum section's details as a row of a SQLite table and rebuilds it, together with
 * its related sub-sections, items and beacons. getContentValues flattens the object into named
 * columns: booleans become 1/0, the two ResourceEntity fields become strings through toDatabase,
 * and each related list becomes an id string through the inherited getIds. The Cursor constructor
 * reverses the flat columns only. The static read queries the rows, closes the cursor, and then
 * fills the three lists by reading the related tables with the stored id strings. The static save
 * writes the row first and then hands each related list to its own entity's save.
 */
package com.syrato.museumibeacon.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.syrato.museumibeacon.MuseumApp;
import com.syrato.museumibeacon.storage.BaseStorageEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Being Serializable, every non-transient field is part of the serialized form, including the
 * three related-entity lists and both ResourceEntity fields.
 */
public class SectionDetailEntity extends BaseStorageEntity implements
        Serializable {

    /**
     * The one table name used by the select in read, by cleanSQL's delete, by needUpdate and by
     * CREATE_TABLE_CLAUSE.
     */
    public static final String TABLE_NAME = "SectionDetailTab";

    /**
     * Overrides the base accessors; read(Long) looks rows up by the _id column.
     */
    private long id;
    private String name;
    private String description;

    /**
     * Each boolean here is stored in an INTEGER column as 1 or 0 and read back as "greater than
     * zero", so a stored 1 gives true and a stored 0 or NULL gives false.
     */
    private boolean download_initial_data;

    private boolean do_not_display_map;

    private boolean in_app_purchase;

    private boolean display_3_column_items;

    /**
     * Both images are persisted as a single string each, produced by toDatabase and parsed back by
     * ResourceEntity.fromDatabase.
     */
    private ResourceEntity list_page_image;
    private ResourceEntity map_image;

    private int map_x_dimension;
    private int map_y_dimension;

    /**
     * The zoom levels are floats kept in REAL columns, while the zoom centre coordinates
     * map_zoom_x and map_zoom_y are ints in INTEGER columns.
     */
    private float beacon_map_zoom;
    private float initial_map_zoom;
    private int map_zoom_x;
    private int map_zoom_y;

    private String youtube_id;
    private String short_text;
    private String section_closed_text;

    private String video_iframe;

    // bean to database fields

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DESCRIPTION = "description";

    public static final String COLUMN_INITIAL_DATA = "download_initial_data";
    public static final String COLUMN_DO_NOT_DISPLAY_MAP = "do_not_display_map";
    public static final String COLUMN_IN_APP_PURCHASE = "in_app_purchase";
    public static final String COLUMN_DISPLAY_3_COLUMN_ITEMS = "display_3_column_items";

    public static final String COLUMN_LIST_PAGE_IMAGE = "list_page_image";
    public static final String COLUMN_MAP_IMAGE = "map_image";

    public static final String COLUMN_X_DIMENSION = "map_x_dimension";
    public static final String COLUMN_Y_DIMENSION = "map_y_dimension";

    public static final String COLUMN_BEACON_MAP_ZOOM = "beacon_map_zoom";
    public static final String COLUMN_INITIAL_MAP_ZOOM = "initial_map_zoom";
    public static final String COLUMN_MAP_ZOOM_X = "map_zoom_x";
    public static final String COLUMN_MAP_ZOOM_Y = "map_zoom_y";

    public static final String COLUMN_YOUTUBE_ID = "youtube_id";
    public static final String COLUMN_SHORT_TEXT = "short_text";
    public static final String COLUMN_SECTION_CLOSED_TEXT = "section_closed_text";

    public static final String COLUMN_VIDEO_IFRAME = "video_iframe";

    /**
     * These three id columns have no matching field. getContentValues fills them from the related
     * lists, and only the static read turns them back into lists.
     */
    public static final String COLUMN_CHILDREN_IDS = "children_ids";
    public static final String COLUMN_ITEMS_IDS = "items_ids";
    public static final String COLUMN_BEACONS_IDS = "beacons_ids";

    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_COMPASS_OFFSET = "compass_offset";
    public static final String COLUMN_COMPASS_POSITION = "compass_position";
    /**
     * The related lists stay null until they are set, added to, or loaded by the static read. The
     * Cursor constructor alone never fills them.
     */
    private List<SiteSectionEntity> children;
    private List<ItemEntity> items;

    private List<BeaconsEntity> beacons;

    /**
     * Latitude and longitude are protected, unlike the other fields, and are stored in REAL
     * columns.
     */
    protected double latitude;
    protected double longitude;
    private int compass_offset;
    private String compass_position;

    public SectionDetailEntity() {
        super();
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isDownload_initial_data() {
        return download_initial_data;
    }

    public void setDownload_initial_data(boolean download_initial_data) {
        this.download_initial_data = download_initial_data;
    }

    public boolean isDo_not_display_map() {
        return do_not_display_map;
    }

    public void setDo_not_display_map(boolean do_not_display_map) {
        this.do_not_display_map = do_not_display_map;
    }

    public boolean isIn_app_purchase() {
        return in_app_purchase;
    }

    public void setIn_app_purchase(boolean in_app_purchase) {
        this.in_app_purchase = in_app_purchase;
    }

    public boolean isDisplay_3_column_items() {
        return display_3_column_items;
    }

    public void setDisplay_3_column_items(boolean display_3_column_items) {
        this.display_3_column_items = display_3_column_items;
    }

    public ResourceEntity getList_page_image() {
        return list_page_image;
    }

    public void setList_page_image(ResourceEntity list_page_image) {
        this.list_page_image = list_page_image;
    }

    public ResourceEntity getMap_image() {
        return map_image;
    }

    public void setMap_image(ResourceEntity map_image) {
        this.map_image = map_image;
    }

    public int getMap_x_dimension() {
        return map_x_dimension;
    }

    public void setMap_x_dimension(int map_x_dimension) {
        this.map_x_dimension = map_x_dimension;
    }

    public int getMap_y_dimension() {
        return map_y_dimension;
    }

    public void setMap_y_dimension(int map_y_dimension) {
        this.map_y_dimension = map_y_dimension;
    }

    public float getBeacon_map_zoom() {
        return beacon_map_zoom;
    }

    public void setBeacon_map_zoom(float beacon_map_zoom) {
        this.beacon_map_zoom = beacon_map_zoom;
    }

    public float getInitial_map_zoom() {
        return initial_map_zoom;
    }

    public void setInitial_map_zoom(float initial_map_zoom) {
        this.initial_map_zoom = initial_map_zoom;
    }

    public int getMap_zoom_x() {
        return map_zoom_x;
    }

    public void setMap_zoom_x(int map_zoom_x) {
        this.map_zoom_x = map_zoom_x;
    }

    public int getMap_zoom_y() {
        return map_zoom_y;
    }

    public void setMap_zoom_y(int map_zoom_y) {
        this.map_zoom_y = map_zoom_y;
    }

    public String getYoutube_id() {
        return youtube_id;
    }

    public void setYoutube_id(String youtube_id) {
        this.youtube_id = youtube_id;
    }

    public String getShort_text() {
        return short_text;
    }

    public void setShort_text(String short_text) {
        this.short_text = short_text;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getCompass_offset() {
        return compass_offset;
    }

    public void setCompass_offset(int compass_offset) {
        this.compass_offset = compass_offset;
    }

    public String getCompass_position() {
        return compass_position;
    }

    public void setCompass_position(String compass_position) {
        this.compass_position = compass_position;
    }

    public String getSection_closed_text() {
        return section_closed_text;
    }

    public void setSection_closed_text(String section_closed_text) {
        this.section_closed_text = section_closed_text;
    }

    public String getVideo_iframe() {
        return video_iframe;
    }

    public void setVideo_iframe(String video_iframe) {
        this.video_iframe = video_iframe;
    }

    public List<BeaconsEntity> getBeacons() {
        return beacons;
    }

    public void setBeacons(List<BeaconsEntity> beacons) {
        this.beacons = beacons;
    }

    /**
     * Creates the list on first use, so adding works on an entity whose beacons were never loaded
     * or set.
     */
    public void addBeacon(BeaconsEntity beacon) {
        if (beacons == null)
            beacons = new ArrayList<BeaconsEntity>();
        beacons.add(beacon);
    }

    public List<SiteSectionEntity> getChildren() {
        return children;
    }

    public void setChildren(List<SiteSectionEntity> children) {
        this.children = children;
    }

    /**
     * Same lazy creation as addBeacon, but for the sub-section list.
     */
    public void addChildren(SiteSectionEntity child) {
        if (children == null)
            children = new ArrayList<SiteSectionEntity>();
        children.add(child);
    }

    public List<ItemEntity> getItems() {
        return items;
    }

    public void setItems(List<ItemEntity> items) {
        this.items = items;
    }

    /**
     * Same lazy creation as addBeacon, but for the item list.
     */
    public void addItem(ItemEntity item) {
        if (items == null)
            items = new ArrayList<ItemEntity>();
        items.add(item);
    }

    // database

    @Override
    public void getContentValues(ContentValues values) {
        // The base class adds its own columns first, and the puts below then add this table's
        // columns to the same ContentValues.
        super.getContentValues(values);

        values.put(COLUMN_NAME, getName());
        values.put(COLUMN_DESCRIPTION, getDescription());

        // A null image is left out of the ContentValues rather than written as null, so no key is
        // put for that column.
        if (getList_page_image() != null)
            values.put(COLUMN_LIST_PAGE_IMAGE, getList_page_image()
                    .toDatabase());

        if (getMap_image() != null)
            values.put(COLUMN_MAP_IMAGE, getMap_image().toDatabase());

        values.put(COLUMN_X_DIMENSION, getMap_x_dimension());
        values.put(COLUMN_Y_DIMENSION, getMap_y_dimension());

        values.put(COLUMN_BEACON_MAP_ZOOM, getBeacon_map_zoom());
        values.put(COLUMN_INITIAL_MAP_ZOOM, getInitial_map_zoom());
        values.put(COLUMN_MAP_ZOOM_X, getMap_zoom_x());
        values.put(COLUMN_MAP_ZOOM_Y, getMap_zoom_y());

        values.put(COLUMN_YOUTUBE_ID, getYoutube_id());
        values.put(COLUMN_SHORT_TEXT, getShort_text());
        values.put(COLUMN_SECTION_CLOSED_TEXT, getSection_closed_text());

        values.put(COLUMN_VIDEO_IFRAME, getVideo_iframe());

        // Each related list is reduced to the id string that read() later places inside an "_id in
        // (...)" clause to reload that list.
        values.put(COLUMN_CHILDREN_IDS, getIds(getChildren()));
        values.put(COLUMN_ITEMS_IDS, getIds(getItems()));
        values.put(COLUMN_BEACONS_IDS, getIds(getBeacons()));

        // Booleans go in as 1 or 0 to match the INTEGER columns and the "> 0" test in the Cursor
        // constructor.
        values.put(COLUMN_DISPLAY_3_COLUMN_ITEMS,
                isDisplay_3_column_items() ? 1 : 0);

        values.put(COLUMN_DO_NOT_DISPLAY_MAP, isDo_not_display_map() ? 1 : 0);
        values.put(COLUMN_IN_APP_PURCHASE, isIn_app_purchase() ? 1 : 0);
        values.put(COLUMN_INITIAL_DATA, isDownload_initial_data() ? 1 : 0);
        values.put(COLUMN_LATITUDE, getLatitude());
        values.put(COLUMN_LONGITUDE, getLongitude());
        values.put(COLUMN_COMPASS_OFFSET, getCompass_offset());
        values.put(COLUMN_COMPASS_POSITION, getCompass_position());
    }

    /**
     * Rebuilds only the flat columns of the current cursor row. Columns are found by name, so
     * their order in the table does not matter. The caller must have positioned the cursor on a
     * row.
     */
    public SectionDetailEntity(Cursor c) {
        super(c);

        setName(c.getString(c.getColumnIndex(COLUMN_NAME)));
        setDescription(c.getString(c.getColumnIndex(COLUMN_DESCRIPTION)));

        // Images are rebuilt from the strings that getContentValues stored through toDatabase.
        setList_page_image(ResourceEntity.fromDatabase(c.getString(c
                .getColumnIndex(COLUMN_LIST_PAGE_IMAGE))));
        setMap_image(ResourceEntity.fromDatabase(c.getString(c
                .getColumnIndex(COLUMN_MAP_IMAGE))));

        setMap_x_dimension(c.getInt(c.getColumnIndex(COLUMN_X_DIMENSION)));
        setMap_y_dimension(c.getInt(c.getColumnIndex(COLUMN_Y_DIMENSION)));

        setBeacon_map_zoom(c.getFloat(c.getColumnIndex(COLUMN_BEACON_MAP_ZOOM)));
        setInitial_map_zoom(c.getFloat(c
                .getColumnIndex(COLUMN_INITIAL_MAP_ZOOM)));
        setMap_zoom_x(c.getInt(c.getColumnIndex(COLUMN_MAP_ZOOM_X)));
        setMap_zoom_y(c.getInt(c.getColumnIndex(COLUMN_MAP_ZOOM_Y)));

        setYoutube_id(c.getString(c.getColumnIndex(COLUMN_YOUTUBE_ID)));
        setShort_text(c.getString(c.getColumnIndex(COLUMN_SHORT_TEXT)));
        setSection_closed_text(c.getString(c
                .getColumnIndex(COLUMN_SECTION_CLOSED_TEXT)));

        setVideo_iframe(c.getString(c.getColumnIndex(COLUMN_VIDEO_IFRAME)));

        // Any positive stored value counts as true. For example, a 1 written by getContentValues
        // reads back as true.
        setDisplay_3_column_items(c.getInt(c
                .getColumnIndex(COLUMN_DISPLAY_3_COLUMN_ITEMS)) > 0);

        setDo_not_display_map(c.getInt(c
                .getColumnIndex(COLUMN_DO_NOT_DISPLAY_MAP)) > 0);
        setIn_app_purchase(c.getInt(c.getColumnIndex(COLUMN_IN_APP_PURCHASE)) > 0);
        setDownload_initial_data(c.getInt(c
                .getColumnIndex(COLUMN_INITIAL_DATA)) > 0);
        setLatitude(c.getDouble(c.getColumnIndex(COLUMN_LATITUDE)));
        setLongitude(c.getDouble(c.getColumnIndex(COLUMN_LONGITUDE)));
        setCompass_offset(c.getInt(c.getColumnIndex(COLUMN_COMPASS_OFFSET)));
        setCompass_position(c.getString(c.getColumnIndex(COLUMN_COMPASS_POSITION)));
    }

    /**
     * Delegates the staleness check to the base class, passing this table, the caller's filters
     * and a fixed 60000L argument.
     */
    public static boolean needUpdate(String filters) {
        return BaseStorageEntity.needUpdate(TABLE_NAME, filters, 60000L);
    }

    /**
     * Builds an "_id = eid" filter and returns the first matching section with its relations
     * loaded, or null when no row matches.
     */
    public static SectionDetailEntity read(Long eid) {
        List<SectionDetailEntity> res = read("_id = " + eid);
        return (res != null && res.size() > 0) ? res.get(0) : null;
    }

    /**
     * The where string must not be null, because its length is checked. An empty string selects
     * every row.
     */
    public static List<SectionDetailEntity> read(String where) {

        List<SectionDetailEntity> res = new ArrayList<SectionDetailEntity>();
        // These maps are keyed by the section's index in res, so each id string can be matched
        // back to its section after the cursor is closed.
        Map<Integer, String> children = new HashMap<Integer, String>();
        Map<Integer, String> items = new HashMap<Integer, String>();
        Map<Integer, String> beacons = new HashMap<Integer, String>();

        String sql = "select * from " + TABLE_NAME
                + (where.length() > 0 ? " where " + where : "");

        // get section details without relations
        Cursor c = MuseumApp.getDatabase().rawQuery(sql, null);
        // moveToFirst is false for an empty result, in which case an empty list, never null, is
        // returned.
        if (c.moveToFirst()) {
            do {
                // The entity is added before its id columns are read, so res.size() - 1 is this
                // row's index.
                res.add(new SectionDetailEntity(c));
                String s = c.getString(c.getColumnIndex(COLUMN_CHILDREN_IDS));
                // Only non-empty id strings are recorded, so a section with no stored children
                // keeps a null list rather than an empty one.
                if (s != null && s.length() > 0)
                    children.put(res.size() - 1, s);

                s = c.getString(c.getColumnIndex(COLUMN_ITEMS_IDS));
                if (s != null && s.length() > 0)
                    items.put(res.size() - 1, s);

                s = c.getString(c.getColumnIndex(COLUMN_BEACONS_IDS));
                if (s != null && s.length() > 0)
                    beacons.put(res.size() - 1, s);
            } while (c.moveToNext());
        }
        // Closing here, before the related reads below, means each related table is queried after
        // this cursor has been released.
        c.close();

        // get children
        for (int i : children.keySet())
            res.get(i).setChildren(
                    SiteSectionEntity.read("_id in (" + children.get(i) + ")"));

        // get items
        for (int i : items.keySet())
            res.get(i).setItems(
                    ItemEntity.read("_id in (" + items.get(i) + ")"));

        // get beacons
        for (int i : beacons.keySet())
            res.get(i).setBeacons(
                    BeaconsEntity.read("_id in (" + beacons.get(i) + ")"));

        // For example, if three rows are returned and only the second has children_ids "4,7", the
        // children map is {1:"4,7"}. Then res.get(1) alone receives the result of
        // SiteSectionEntity.read("_id in (4,7)"), and the other two keep null children.
        return res;
    }

    /**
     * A null list is ignored. Otherwise each entity is saved in list order through the
     * single-entity save.
     */
    public static void save(List<SectionDetailEntity> ents) {

        if (ents != null)
            for (int i = 0; i < ents.size(); i++)
                SectionDetailEntity.save(ents.get(i));
    }

    /**
     * A null entity is ignored. The section row is written through the inherited save before its
     * children, items and beacons are handed to their own entities' save methods.
     */
    public static void save(SectionDetailEntity ent) {

        if (ent != null) {
            save(TABLE_NAME, ent);
            // relations
            SiteSectionEntity.save(ent.getChildren());
            ItemEntity.save(ent.getItems());
            BeaconsEntity.save(ent.getBeacons());
        }
    }

    /**
     * The where string goes straight to SQLiteDatabase.delete, where a null where clause deletes
     * every row of the table.
     */
    public static void cleanSQL(String where) {
        MuseumApp.getDatabase().delete(TABLE_NAME, where, null);
    }

    public static final String BUNDLE_KEY = "SectionDetailEntity_KEY";
    /**
     * The column order here differs from the order of the puts in getContentValues, which is
     * harmless because values are written and read by name. createdDate is not among the columns
     * this class puts, so an insert that leaves it out gets its local-time default.
     */
    public static final String CREATE_TABLE_CLAUSE = "CREATE TABLE '"
            + TABLE_NAME + "'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , '"
            + COLUMN_NAME + "' VARCHAR, '" + COLUMN_DESCRIPTION + "' VARCHAR, '"
            + COLUMN_LIST_PAGE_IMAGE + "' VARCHAR, '" + COLUMN_MAP_IMAGE
            + "' VARCHAR, '" + COLUMN_X_DIMENSION + "' INTEGER, '"
            + COLUMN_Y_DIMENSION + "' INTEGER, '" + COLUMN_BEACON_MAP_ZOOM
            + "' REAL, '" + COLUMN_INITIAL_MAP_ZOOM + "' REAL, '"
            + COLUMN_MAP_ZOOM_X + "' INTEGER, '" + COLUMN_MAP_ZOOM_Y
            + "' INTEGER, '" + COLUMN_YOUTUBE_ID + "' VARCHAR, '"
            + COLUMN_SHORT_TEXT + "' VARCHAR, '" + COLUMN_SECTION_CLOSED_TEXT
            + "' VARCHAR, '" + COLUMN_VIDEO_IFRAME + "' VARCHAR, '"
            + COLUMN_CHILDREN_IDS + "' VARCHAR, '" + COLUMN_ITEMS_IDS
            + "' VARCHAR, '" + COLUMN_BEACONS_IDS + "' VARCHAR, '"
            + COLUMN_INITIAL_DATA + "' INTEGER, '"
            + COLUMN_DISPLAY_3_COLUMN_ITEMS + "' INTEGER, '"
            + COLUMN_DO_NOT_DISPLAY_MAP + "' INTEGER, '"
            + COLUMN_IN_APP_PURCHASE + "' INTEGER, '" + COLUMN_LATITUDE
            + "' REAL, '" + COLUMN_LONGITUDE + "' REAL, '"
            + COLUMN_COMPASS_OFFSET + "' INTEGER, '" + COLUMN_COMPASS_POSITION
            + "' VARCHAR, '"
            + "createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ";

}
