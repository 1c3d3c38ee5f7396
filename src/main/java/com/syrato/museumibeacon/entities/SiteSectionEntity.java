/*
 * Holds one site section and moves it between memory, the SiteSectionTab SQLite table and a
 * SectionDetailEntity. Rows come in through the Cursor constructor, which maps each named column
 * onto a setter. They go out through getContentValues, and the static save methods hand the entity
 * to the base class's save with this table name. read(where) runs a select with an optional filter
 * and a fixed sort order, and read(Long id) narrows that to one _id. The column constants are
 * shared by CREATE_TABLE_CLAUSE, the Cursor constructor and getContentValues, so adding a field
 * means changing all three.
 */
package com.syrato.museumibeacon.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.syrato.museumibeacon.MuseumApp;
import com.syrato.museumibeacon.storage.BaseStorageEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Serializable, so every field type held here, including ResourceEntity, must also be
 * serializable for an instance to be written out.
 */
public class SiteSectionEntity extends BaseStorageEntity implements Serializable {
    public static final String BUNDLE_ID_KEY = "SiteSectionId";
    public static final String BUNDLE_KEY = "SiteSectionEntity_KEY";

    /**
     * Leaves every field at its default: null strings and images, false flags and zero numbers.
     */
    public SiteSectionEntity(){
    }

    /**
     * Sets only id and name; all other fields keep their defaults.
     */
    public SiteSectionEntity(long id, String name){
        this.id = id;
        this.name = name;
    }

    /**
     * Copies every field of the detail entity except sort_order, which stays 0, so a section built
     * this way sorts ahead of any with a positive order in read until setSortOrder is called.
     */
    public SiteSectionEntity(SectionDetailEntity src){
        this.id = src.getId();
        this.name = src.getName();
        this.description = src.getDescription();
        this.download_initial_data = src.isDownload_initial_data();
        this.display_3_column_items = src.isDisplay_3_column_items();
        this.do_not_display_map = src.isDo_not_display_map();
        this.in_app_purchase = src.isIn_app_purchase();
        this.list_page_image = src.getList_page_image();
        this.map_image = src.getMap_image();
        this.map_x_dimension = src.getMap_x_dimension();
        this.map_y_dimension = src.getMap_y_dimension();
        this.youtube_id = src.getYoutube_id();
        this.short_text = src.getShort_text();
        this.latitude = src.getLatitude();
        this.longitude = src.getLongitude();
        this.compass_offset = src.getCompass_offset();
        this.compass_position = src.getCompass_position();
        this.section_closed_text = src.getSection_closed_text();
    }

    /**
     * The Cursor constructor never assigns this field itself, so whatever super(c) does is the
     * only source; read(Long id) matches this value against the _id column.
     */
    private long id;

    @Override
    public long getId(){
        return id;
    }

    @Override
    public void setId(long id){
        this.id = id;
    }


    private String name;

    public String getName(){
        return name;
    }

    public void setName(String name){
        this.name = name;
    }

    private String description;

    public String getDescription(){
        return description;
    }

    public void setDescription(String description){
        this.description = description;
    }

    private boolean download_initial_data;

    public boolean isDownload_initial_data(){
        return download_initial_data;
    }

    public void setDownload_initial_data(boolean download_initial_data){
        this.download_initial_data = download_initial_data;
    }

    private boolean do_not_display_map;

    public boolean isDo_not_display_map(){
        return do_not_display_map;
    }

    public void setDo_not_display_map(boolean do_not_display_map){
        this.do_not_display_map = do_not_display_map;
    }

    private boolean in_app_purchase;

    public boolean isIn_app_purchase(){
        return in_app_purchase;
    }

    public void setIn_app_purchase(boolean in_app_purchase){
        this.in_app_purchase = in_app_purchase;
    }

    private boolean display_3_column_items;

    public boolean isDisplay_3_column_items(){
        return display_3_column_items;
    }

    public void setDisplay_3_column_items(boolean display_3_column_items){
        this.display_3_column_items = display_3_column_items;
    }

    private ResourceEntity list_page_image;

    public ResourceEntity getList_page_image(){
        return list_page_image;
    }

    public void setList_page_image(ResourceEntity list_page_image){
        this.list_page_image = list_page_image;
    }

    private ResourceEntity map_image;

    public ResourceEntity getMap_image(){
        return map_image;
    }

    public void setMap_image(ResourceEntity map_image){
        this.map_image = map_image;
    }

    private int map_x_dimension;

    public int getMap_x_dimension(){
        return map_x_dimension;
    }

    public void setMap_x_dimension(int map_x_dimension){
        this.map_x_dimension = map_x_dimension;
    }

    private int map_y_dimension;

    public int getMap_y_dimension(){
        return map_y_dimension;
    }

    public void setMap_y_dimension(int map_y_dimension){
        this.map_y_dimension = map_y_dimension;
    }

    private String youtube_id;

    public String getYoutube_id(){
        return youtube_id;
    }

    public void setYoutube_id(String youtube_id){
        this.youtube_id = youtube_id;
    }

    private String short_text;

    public String getShort_text(){
        return short_text;
    }

    public void setShort_text(String short_text){
        this.short_text = short_text;
    }

    protected double latitude;

    public double getLatitude(){
        return latitude;
    }

    public void setLatitude(double latitude){
        this.latitude = latitude;
    }

    protected double longitude;

    public double getLongitude(){
        return longitude;
    }

    public void setLongitude(double longitude){
        this.longitude = longitude;
    }

    private int compass_offset;

    public int getCompass_offset(){
        return compass_offset;
    }

    public void setCompass_offset(int compass_offset){
        this.compass_offset = compass_offset;
    }

    private String compass_position;

    public String getCompass_position(){
        return compass_position;
    }

    public void setCompass_position(String compass_position){
        this.compass_position = compass_position;
    }

    private String section_closed_text;

    public String getSection_closed_text(){
        return section_closed_text;
    }

    public void setSection_closed_text(String section_closed_text){
        this.section_closed_text = section_closed_text;
    }

    /**
     * First sort key in read's ORDER BY, stored in the column named sortorder; its accessors use
     * camel-case names, unlike the other fields.
     */
    protected int sort_order;

    public int getSortOrder(){
        return sort_order;
    }

    public void setSortOrder(int order){
        this.sort_order = order;
    }





    public static final String TABLE_NAME = "SiteSectionTab";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_INITIAL_DATA = "download_initial_data";
    public static final String COLUMN_LIST_PAGE_IMAGE = "list_page_image";
    public static final String COLUMN_DO_NOT_DISPLAY_MAP = "do_not_display_map";
    public static final String COLUMN_IN_APP_PURCHASE= "in_app_purchase";
    public static final String COLUMN_X_DIMENSION = "map_x_dimension";
    public static final String COLUMN_Y_DIMENSION= "map_y_dimension";
    public static final String COLUMN_YOUTUBE_ID= "youtube_id";
    public static final String COLUMN_SHORT_TEXT = "short_text";
    public static final String COLUMN_MAP_IMAGE = "map_image";
    public static final String COLUMN_DISPLAY_3_COLUMN_ITEMS = "display_3_column_items";
    /**
     * The column name has no underscore, so it differs from the field sort_order; the constants,
     * not the field names, define the schema.
     */
    public static final String COLUMN_SORTORDER = "sortorder";
    public static final String COLUMN_SECTION_CLOSED_TEXT = "section_closed_text";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_COMPASS_OFFSET = "compass_offset";
    public static final String COLUMN_COMPASS_POSITION = "compass_position";


    /**
     * Booleans are stored as INTEGER 1 or 0, images as VARCHAR text from toDatabase and
     * coordinates as REAL. createdDate has no matching field and is filled only by its local-time
     * default when a row is inserted. This clause only shapes a new table, so a table that already
     * exists keeps the columns it was created with.
     */
    public static final String CREATE_TABLE_CLAUSE =  "CREATE TABLE '" + TABLE_NAME + "'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , " +
            "'" + COLUMN_NAME+"' VARCHAR, '" + COLUMN_DESCRIPTION+"' VARCHAR, '" + COLUMN_LIST_PAGE_IMAGE+"' VARCHAR, " +
            "'" + COLUMN_MAP_IMAGE+"' VARCHAR, "+
            "'" + COLUMN_X_DIMENSION+"' INTEGER, "+
            "'" + COLUMN_Y_DIMENSION+"' INTEGER, "+
            "'" + COLUMN_YOUTUBE_ID+"' VARCHAR, "+
            "'" + COLUMN_INITIAL_DATA +"' INTEGER, " +
            "'" + COLUMN_DISPLAY_3_COLUMN_ITEMS+"' INTEGER, "+
            "'" + COLUMN_DO_NOT_DISPLAY_MAP +"' INTEGER, " +
            "'" + COLUMN_IN_APP_PURCHASE +"' INTEGER, " +
            "'" + COLUMN_SHORT_TEXT +"' VARCHAR, " +
            "'" + COLUMN_SECTION_CLOSED_TEXT +"' VARCHAR, " +
            "'" + COLUMN_SORTORDER +"' INTEGER, " +
            "'" + COLUMN_LATITUDE +"' REAL, " +
            "'" + COLUMN_LONGITUDE +"' REAL, " +
            "'" + COLUMN_COMPASS_OFFSET +"' INTEGER, " +
            "'" + COLUMN_COMPASS_POSITION +"' VARCHAR, " +
            "'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))" +
            ") ";


    /**
     * Delegates to the base check for this table and filter, passing 1000L*60 = 60,000 as the
     * third argument; the L suffix makes the product a long.
     */
    public static boolean needUpdate(String whereClause){
        return BaseStorageEntity.needUpdate(TABLE_NAME,whereClause, 1000L*60);
    }

    /**
     * Reads the row the cursor is currently on, so the caller must have positioned it, as read
     * does with moveToFirst and moveToNext. getColumnIndex returns -1 for a column that is absent,
     * so the cursor must carry every column named here; read supplies them with select *.
     */
    public SiteSectionEntity(Cursor c){
        super(c);
        setName(c.getString(c.getColumnIndex(COLUMN_NAME)));
        setDescription(c.getString(c.getColumnIndex(COLUMN_DESCRIPTION)));
        // Image columns hold text that ResourceEntity.fromDatabase turns back into an object. A
        // row saved with a null image has NULL here, because getContentValues skips that key, so
        // fromDatabase then receives null.
        setList_page_image(ResourceEntity.fromDatabase(c.getString(c.getColumnIndex(COLUMN_LIST_PAGE_IMAGE))));
        setMap_image(ResourceEntity.fromDatabase(c.getString(c.getColumnIndex(COLUMN_MAP_IMAGE))));
        setMap_x_dimension(c.getInt(c.getColumnIndex(COLUMN_X_DIMENSION)));
        setMap_y_dimension(c.getInt(c.getColumnIndex(COLUMN_Y_DIMENSION)));
        setYoutube_id(c.getString(c.getColumnIndex(COLUMN_YOUTUBE_ID)));
        // getContentValues stores each flag as 1 or 0, and any stored value above 0 reads back as
        // true.
        setDownload_initial_data(c.getInt(c.getColumnIndex(COLUMN_INITIAL_DATA))>0);
        setDisplay_3_column_items(c.getInt(c.getColumnIndex(COLUMN_DISPLAY_3_COLUMN_ITEMS))>0);
        setDo_not_display_map(c.getInt(c.getColumnIndex(COLUMN_DO_NOT_DISPLAY_MAP))>0);
        setIn_app_purchase(c.getInt(c.getColumnIndex(COLUMN_IN_APP_PURCHASE))>0);
        setShort_text(c.getString(c.getColumnIndex(COLUMN_SHORT_TEXT)));
        setSection_closed_text(c.getString(c.getColumnIndex(COLUMN_SECTION_CLOSED_TEXT)));
        setSortOrder(c.getInt(c.getColumnIndex(COLUMN_SORTORDER)));
        setLatitude(c.getDouble(c.getColumnIndex(COLUMN_LATITUDE)));
        setLongitude(c.getDouble(c.getColumnIndex(COLUMN_LONGITUDE)));
        setCompass_offset(c.getInt(c.getColumnIndex(COLUMN_COMPASS_OFFSET)));
        setCompass_position(c.getString(c.getColumnIndex(COLUMN_COMPASS_POSITION)));
    }

    /**
     * Adds the base class's values first and then one entry per column. Flags become 1 or 0; for
     * example, in_app_purchase true is stored as 1. Null strings are still put, so their columns
     * become NULL.
     */
    @Override
    public void getContentValues(ContentValues c) {
        super.getContentValues(c);
        c.put(COLUMN_NAME, getName());
        c.put(COLUMN_DESCRIPTION, getDescription());
        // Unlike the strings, the image keys are left out entirely when the image is null, rather
        // than being put as null.
        if(getList_page_image()!=null){
            c.put(COLUMN_LIST_PAGE_IMAGE, getList_page_image().toDatabase());
        }
        if(getMap_image()!=null){
            c.put(COLUMN_MAP_IMAGE, getMap_image().toDatabase());
        }
        c.put(COLUMN_X_DIMENSION, getMap_x_dimension());
        c.put(COLUMN_Y_DIMENSION, getMap_y_dimension());
        c.put(COLUMN_YOUTUBE_ID, getYoutube_id());
        c.put(COLUMN_DISPLAY_3_COLUMN_ITEMS,isDisplay_3_column_items()?1:0);
        c.put(COLUMN_DO_NOT_DISPLAY_MAP,isDo_not_display_map()?1:0);
        c.put(COLUMN_INITIAL_DATA,isDownload_initial_data()?1:0);
        c.put(COLUMN_IN_APP_PURCHASE,isIn_app_purchase()?1:0);
        c.put(COLUMN_SHORT_TEXT,getShort_text());
        c.put(COLUMN_SECTION_CLOSED_TEXT,getSection_closed_text());
        c.put(COLUMN_SORTORDER,getSortOrder());
        c.put(COLUMN_LATITUDE,getLatitude());
        c.put(COLUMN_LONGITUDE,getLongitude());
        c.put(COLUMN_COMPASS_OFFSET,getCompass_offset());
        c.put(COLUMN_COMPASS_POSITION,getCompass_position());
    }


    /**
     * where must not be null, because length() is called on it; pass an empty string to read all
     * rows. For example, "_id = 5" gives select * from SiteSectionTab where _id = 5 ORDER BY
     * sortorder, name, _id. Ties on sortorder fall back to name and then _id, so two rows with
     * sortorder 1 named B and A come back as A then B.
     */
    public static List<SiteSectionEntity> read(String where){
        List<SiteSectionEntity> res = new ArrayList<SiteSectionEntity>();
        Cursor c =  MuseumApp.getDatabase().rawQuery("select * from " + SiteSectionEntity.TABLE_NAME + (where.length()>0? " where " + where:"")
            + " ORDER BY "+ COLUMN_SORTORDER+", " + COLUMN_NAME +", " + "_id", null);
        // moveToFirst is false on an empty result, so that case returns an empty list rather than
        // null.
        if(c.moveToFirst()){do{
            res.add(new SiteSectionEntity(c));
        }while(c.moveToNext());}
        // The cursor is closed only after every row has been turned into an entity, because each
        // entity reads its row directly from the cursor.
        c.close();
        return res;
    }

    /**
     * A null list returns without doing anything. Otherwise each element goes through save(e),
     * which skips null elements.
     */
    public static void save(List<SiteSectionEntity> list){
        if(list==null || list==null){
            return;
        }
        for(int i =0;i<list.size();i++){
            save(list.get(i));
        }
    }

    /**
     * A null entity is ignored; otherwise the base class's save is called with this table name.
     */
    public static void save(SiteSectionEntity e){
        if(e==null){
            return;
        }
        save(TABLE_NAME,e);
    }

    /**
     * Deletes the rows matching where; with SQLiteDatabase.delete, a null where deletes every row
     * in the table.
     */
    public static void cleanSQL(String where){
        MuseumApp.getDatabase().delete( TABLE_NAME, where, null   );
    }

    /**
     * Builds the filter _id = <id>. A null id yields _id = null, which matches no row in SQL, so
     * the method returns null. Otherwise it returns the first match, or null if there is none.
     */
    public static SiteSectionEntity read(Long id) {
        List<SiteSectionEntity> res = read("_id = "+id);
        if(res!=null && res.size()>0){
            return res.get(0);
        }else{
            return null;
        }
    }
}
