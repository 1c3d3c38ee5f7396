/*
 * Represents one museum item as a row of the ItemTab table and moves it between SQLite and Java
 * objects. getContentValues flattens the fields into columns, writing booleans as 1 or 0 and the
 * image, audio and locations as strings, and the Cursor constructor reverses that for every column
 * except the category ids. The static read methods query the table and build one item per row.
 * Only after closing the cursor do they load each item's categories from the comma-separated ids
 * stored with it. save writes the item row and then its categories, and cleanSQL deletes rows by a
 * where clause.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemEntity extends BaseStorageEntity implements Serializable {

    private String name;
    private String description;
    private boolean download_initial_data;
    private String youtube_id;
    private boolean in_app_purchase;
    private boolean only_view_at_museum;
    private boolean has_ar_sdks;
    private int map_x_dimension;
    private int map_y_dimension;
    private int order_num;
    private int status;
    private boolean treasure_hunt;
    private SquareImageEntity image;
    private String short_header;
    /**
     * Not read by the Cursor constructor; read(String) fills it with a second query built from the
     * categories_ids column, so an item built straight from a Cursor has null here.
     */
    private List<CategoryEntity> categories;
    private AudioEntity audioEntity; //The Audio Entity
    private long id;
    private boolean scavenger_hunt;
    private long favorite_id;
    private SiteSectionEntity siteSectionEntity;
    /**
     * Points on maps where the item appears, kept in the locations column as one JSON array string
     * and created lazily by addLocations.
     */
    private List<LocationEntity> locations;


    public static final String BUNDLE_KEY = "Item_entity_key";
    public static final String BUNDLE_ID_KEY = "Id_item_entity_key";

    // Database Key Entries
    public static final String TABLE_NAME = "ItemTab";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_SHORT_HEADER = "short_header";
    public static final String COLUMN_IMAGE_SQUARE = "image_square";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_YOUTUBE_ID = "youtube_id";
    public static final String COLUMN_AUDIO = "audio";
    public static final String COLUMN_INITIAL_DATA = "download_initial_data";
    public static final String COLUMN_X_DIMENSION = "map_x_dimension";
    public static final String COLUMN_Y_DIMENSION = "map_y_dimension";
    public static final String COLUMN_ORDER_NUM = "order_num";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_TREASURE_HUNT = "treasure_hunt";
    public static final String COLUMN_SCAVENGER_HUNT = "scavenger_hunt";
    public static final String COLUMN_IN_APP_PURCHASE = "in_app_purchase";
    public static final String COLUMN_ONLY_VIEW_AT_MUSEUM = "only_view_at_museum";
    public static final String COLUMN_HAS_AR_SDKS = "has_ar_sdks";
    public static final String COLUMN_FAVORITE_ID = "favorite_id";
    /**
     * Holds the category ids as a comma-separated string such as "3,7,12", which read(String)
     * splices into an SQL in (...) clause.
     */
    public static final String COLUMN_CATEGORIES_IDS = "categories_ids";
    public static final String COLUMN_LOCATIONS_LIST = "locations";

    /**
     * Joins the category ids with commas, with no spaces and no trailing comma, so ids 3, 7 and 12
     * give "3,7,12". A null or empty list gives the empty string.
     */
    public String returnNumbersOfCategoriesAsString() {
        String categories_id ="";
        if(categories != null) {
            //Loop through array and return categories ids
            for(int i = 0; i< categories.size(); i++) {
                categories_id += Long.toString(categories.get(i).getId());
                if(i != (categories.size() -1)) {
                    categories_id += ",";
                }
            }
        }
        return categories_id;
    }


    public SiteSectionEntity getSiteSectionEntity() {
        return siteSectionEntity;
    }

    public void setSiteSectionEntity(SiteSectionEntity siteSectionEntity) {
        this.siteSectionEntity = siteSectionEntity;
    }

    public String getYoutube_id() {
        return youtube_id;
    }

    public void setYoutube_id(String youtube_id) {
        this.youtube_id = youtube_id;
    }

    public AudioEntity getAudioEntity() {
        return audioEntity;
    }

    public void setAudioEntity(AudioEntity audioEntity) {
        this.audioEntity = audioEntity;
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

    public boolean isIn_app_purchase() {
        return in_app_purchase;
    }

    public void setIn_app_purchase(boolean in_app_purchase) {
        this.in_app_purchase = in_app_purchase;
    }

    public boolean isOnly_view_at_museum() {
        return only_view_at_museum;
    }

    public void setOnly_view_at_museum(boolean only_view_at_museum) {
        this.only_view_at_museum = only_view_at_museum;
    }

    public boolean isHas_ar_sdks() {
        return has_ar_sdks;
    }

    public void setHas_ar_sdks(boolean has_ar_sdks) {
        this.has_ar_sdks = has_ar_sdks;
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

    public int getOrder_num() {
        return order_num;
    }

    public void setOrder_num(int order_num) {
        this.order_num = order_num;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isTreasure_hunt() {
        return treasure_hunt;
    }

    public void setTreasure_hunt(boolean treasure_hunt) {
        this.treasure_hunt = treasure_hunt;
    }

    public SquareImageEntity getImage() {
        return image;
    }

    public void setImage(SquareImageEntity image) {
        this.image = image;
    }

    public List<CategoryEntity> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryEntity> categories) {
        this.categories = categories;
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

    public static String getBundleKey() {
        return BUNDLE_KEY;
    }

    public String getShort_header() {
        return short_header;
    }

    public void setShort_header(String short_header) {
        this.short_header = short_header;
    }

    public boolean isScavenger_hunt() {
        return scavenger_hunt;
    }

    public void setScavenger_hunt(boolean scavenger_hunt) {
        this.scavenger_hunt = scavenger_hunt;
    }

    public long getFavorite_id() {
        return favorite_id;
    }

    public ItemEntity() {
        super();
    }


    public void setFavorite_id(long favorite_id) {
        this.favorite_id = favorite_id;
    }

    public List<LocationEntity> getLocations() {
        return locations;
    }

    public void setLocations(List<LocationEntity> locations) {
        this.locations = locations;
    }

    /**
     * Creates the list on first use, so a new item can take locations without a prior setLocations
     * call.
     */
    public void addLocations(LocationEntity location) {
        if(this.locations == null) {
            this.locations = new ArrayList<>();
        }

        this.locations.add(location);
    }


    /**
     * Encodes each description as a JSON object with "n" for the name and "d" for the text, all
     * inside one JSON array string; a null or empty list gives "[]". An entry whose put throws is
     * left out and the rest still go in.
     */
    private String descriptionListToDb(List<DescriptionEntity> list) {
        JSONArray tab = new JSONArray();
        if(list != null) {
            for(DescriptionEntity d : list) {
                try {
                    JSONObject o = new JSONObject();
                    o.put("n",d.getName());
                    o.put("d",d.getDescription());
                    tab.put(o);
                } catch (Exception e) {}
            }
        }
        return tab.toString();
    }




    /**
     * Reverses descriptionListToDb, reading a missing or JSON-null "n" or "d" as null. A null
     * column gives an empty list; if parsing fails partway, entries read before the failure are
     * kept and the rest are dropped.
     */
    private List<DescriptionEntity> descriptionListFromDb(String col) {
        List<DescriptionEntity> res = new ArrayList<>();
        if (col != null) {
            try {
                JSONArray tab = new JSONArray(col);
                for(int i = 0; i< tab.length();i++) {
                    JSONObject o = tab.getJSONObject(i);
                    DescriptionEntity d = new DescriptionEntity();
                    d.setName(o.isNull("n") ? null : o.getString("n"));
                    d.setDescription(o.isNull("d") ? null : o.getString("d"));
                    res.add(d);
                }
            } catch (Exception ignored) {}
        }
        return res;
    }

    /**
     * Adds one entry per column after the base class adds its own. The image and audio columns are
     * put only when those objects exist, so a null image or audio leaves the column out of values
     * instead of writing null. Booleans go in as 1 or 0 to match the INTEGER columns. Categories
     * are written through getIds, and locations through LocationEntity.toDatabase, which writes
     * "[]" for a null list.
     */
    @Override
    public void getContentValues(ContentValues values) {
        super.getContentValues(values);
        values.put(COLUMN_NAME,getName());
        values.put(COLUMN_SHORT_HEADER,getShort_header());
        if(getImage() != null) {
            values.put(COLUMN_IMAGE_SQUARE,getImage().toDatabase());
        }
        values.put(COLUMN_DESCRIPTION,getDescription());
        values.put(COLUMN_YOUTUBE_ID,getYoutube_id());
        if(getAudioEntity() != null) {
            values.put(COLUMN_AUDIO,getAudioEntity().toDatabase());
        }
        values.put(COLUMN_INITIAL_DATA,isDownload_initial_data() ? 1 : 0);
        values.put(COLUMN_X_DIMENSION,getMap_x_dimension());
        values.put(COLUMN_Y_DIMENSION,getMap_y_dimension());
        values.put(COLUMN_ORDER_NUM,getOrder_num());
        values.put(COLUMN_STATUS,getStatus());
        values.put(COLUMN_TREASURE_HUNT,isTreasure_hunt() ? 1 : 0);
        values.put(COLUMN_SCAVENGER_HUNT,isScavenger_hunt() ? 1 : 0);
        values.put(COLUMN_IN_APP_PURCHASE,isIn_app_purchase() ? 1 : 0);
        values.put(COLUMN_ONLY_VIEW_AT_MUSEUM,isOnly_view_at_museum() ? 1 : 0);
        values.put(COLUMN_HAS_AR_SDKS,isHas_ar_sdks() ? 1 : 0);
        values.put(COLUMN_FAVORITE_ID,getFavorite_id());
        values.put(COLUMN_CATEGORIES_IDS,getIds(getCategories()));
        values.put(COLUMN_LOCATIONS_LIST,LocationEntity.toDatabase(getLocations()));
    }

    /**
     * Reads each column by name, so column order in the table does not matter, but a column absent
     * from the cursor makes getColumnIndex return -1. Integer flags read back as true for any
     * value above 0. Categories are not read here; read(String) sets them afterwards.
     */
    public ItemEntity(Cursor c) {
        super(c);
        setName(c.getString(c.getColumnIndex(COLUMN_NAME)));
        setShort_header(c.getString(c.getColumnIndex(COLUMN_SHORT_HEADER)));
        setImage(SquareImageEntity.fromDatabase(c.getString(c.getColumnIndex(COLUMN_IMAGE_SQUARE))));
        setDescription(c.getString(c.getColumnIndex(COLUMN_DESCRIPTION)));
        setYoutube_id(c.getString(c.getColumnIndex(COLUMN_YOUTUBE_ID)));
        setAudioEntity(AudioEntity.fromDatabase(c.getString(c.getColumnIndex(COLUMN_AUDIO))));
        setDownload_initial_data(c.getInt(c.getColumnIndex(COLUMN_INITIAL_DATA)) > 0);
        setMap_x_dimension(c.getInt(c.getColumnIndex(COLUMN_X_DIMENSION)));
        setMap_y_dimension(c.getInt(c.getColumnIndex(COLUMN_Y_DIMENSION)));
        setOrder_num(c.getInt(c.getColumnIndex(COLUMN_ORDER_NUM)));
        setStatus(c.getInt(c.getColumnIndex(COLUMN_STATUS)));
        setTreasure_hunt(c.getInt(c.getColumnIndex(COLUMN_TREASURE_HUNT)) > 0);
        setScavenger_hunt(c.getInt(c.getColumnIndex(COLUMN_SCAVENGER_HUNT)) > 0);
        setIn_app_purchase(c.getInt(c.getColumnIndex(COLUMN_IN_APP_PURCHASE)) > 0);
        setOnly_view_at_museum(c.getInt(c.getColumnIndex(COLUMN_ONLY_VIEW_AT_MUSEUM)) > 0);
        setHas_ar_sdks(c.getInt(c.getColumnIndex(COLUMN_HAS_AR_SDKS)) > 0);
        setFavorite_id(c.getLong(c.getColumnIndex(COLUMN_FAVORITE_ID)));
        setLocations(LocationEntity.listFromDatabase(c.getString(c.getColumnIndex(COLUMN_LOCATIONS_LIST))));
    }


   /**
    * The '_id' column is the integer key, and createdDate defaults to the local time of insertion.
    * categories_ids and locations hold the strings built in getContentValues, so a new column must
    * be added here, in getContentValues and in the Cursor constructor together.
    */
   public static final String CREATE_TABLE_CLAUSE = "CREATE TABLE '"+TABLE_NAME+"'"+
           "("+
           "'_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE "+
           ", '"+ COLUMN_NAME +"' VARCHAR"+
           ", '"+ COLUMN_SHORT_HEADER +"' VARCHAR"+
           ", '"+ COLUMN_IMAGE_SQUARE +"' VARCHAR"+
           ", '"+ COLUMN_DESCRIPTION +"' VARCHAR"+
           ", '"+ COLUMN_YOUTUBE_ID +"' VARCHAR"+
           ", '"+ COLUMN_AUDIO +"' VARCHAR"+
           ", '"+ COLUMN_INITIAL_DATA +"' INTEGER"+
           ", '"+ COLUMN_X_DIMENSION +"' INTEGER"+
           ", '"+ COLUMN_Y_DIMENSION +"' INTEGER"+
           ", '"+ COLUMN_ORDER_NUM +"' INTEGER"+
           ", '"+ COLUMN_STATUS +"' INTEGER"+
           ", '"+ COLUMN_TREASURE_HUNT +"' INTEGER"+
           ", '"+ COLUMN_SCAVENGER_HUNT +"' INTEGER"+
           ", '"+ COLUMN_IN_APP_PURCHASE +"' INTEGER"+
           ", '"+ COLUMN_ONLY_VIEW_AT_MUSEUM +"' INTEGER"+
           ", '"+ COLUMN_HAS_AR_SDKS +"' INTEGER"+
           ", '"+ COLUMN_FAVORITE_ID +"' INTEGER"+
           ", '"+ COLUMN_CATEGORIES_IDS +"' VARCHAR"+
           ", '"+ COLUMN_LOCATIONS_LIST +"' VARCHAR"+
           ", 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))"+
           ") ";


    /**
     * Delegates to BaseStorageEntity.needUpdate for this table and where clause, passing 60 * 1000
     * = 60000 as the third argument; NewsEntity passes twice that.
     */
    public static boolean needUpdate(String where) {
        return BaseStorageEntity.needUpdate(TABLE_NAME,where,60 * 1000L );
    }

    /**
     * Looks up one item by _id through read(String), so its categories are loaded too; returns
     * null when no row matches.
     */
    public static ItemEntity read(Long id) {
        List<ItemEntity> res = read("_id = " + id);
        return  res != null && res.size()  > 0 ? res.get(0) : null;
    }
    /**
     * Adds a where clause only when where is non-empty and always sorts by order_num, so an empty
     * string reads every item in display order.
     */
    public static List<ItemEntity> read(String where) {
        List<ItemEntity> res = new ArrayList<>();
        // Maps each item's index in res to its raw category id string until the cursor is
        // finished.
        Map<Integer,String> categories = new HashMap<>();
        String sql ="select * from "+TABLE_NAME+ (where.length() > 0 ? " where "  + where : "") + " ORDER BY " +COLUMN_ORDER_NUM;

        Cursor c = MuseumApp.getDatabase().rawQuery(sql, null);
        if (c.moveToFirst()) {
            do {
                ItemEntity i = new ItemEntity(c);
                res.add(i);
                // The raw ids come from the same row before the cursor moves on. Items with a null
                // or empty string get no entry here and keep null categories.
                String s = c.getString(c.getColumnIndex(COLUMN_CATEGORIES_IDS));
                if(s != null && s.length() > 0) {
                    // res.size() - 1 is the index of the item just added, e.g. 0 for the first
                    // row.
                    categories.put(res.size() -1,s);
                }

            } while (c.moveToNext());
        }
        c.close();

        // Runs one category query per item only after the item cursor is closed, so a single
        // cursor is open at a time; ids "3,7" become the clause _id in (3,7).
        for(int i : categories.keySet())  {
            res.get(i).setCategories(CategoryEntity.read("_id in ("+categories.get(i)+")"));
        }



        return res;
    }

    /**
     * Saves items one by one in list order through save(ItemEntity), so each item's categories are
     * saved as well; a null list does nothing.
     */
    public static void save(List<ItemEntity> list) {
        if(list != null) {
            if(list != null) {
                for(int i=0;i < list.size();i++) {
                    ItemEntity.save(list.get(i));
                }
            }
        }
    }


    /**
     * Writes the item row first and then its categories, which read(String) later fetches by the
     * ids kept in categories_ids; a null item is ignored.
     */
    public static void save(ItemEntity e) {
        if(e != null) {
            BaseStorageEntity.save(TABLE_NAME, e);
            CategoryEntity.save(e.getCategories());
        }

    }
    /**
     * SQLiteDatabase.delete removes every row of ItemTab when where is null.
     */
    public static void cleanSQL(String where) {
        MuseumApp.getDatabase().delete(TABLE_NAME,where,null);
    }

}
