/*
 * Maps one category row of the CategoryTab SQLite table to a serializable object and back.
 * getContentValues flattens the object into column values for the shared save in
 * BaseStorageEntity, and the Cursor constructor rebuilds the object from a row, so the two must
 * stay in step through the same column constants. Booleans travel as 1 or 0 integers and photos as
 * their URL strings. The static read, save, cleanSQL and needUpdate helpers all work on
 * MuseumApp's database, and compareTo orders categories by sort order, then by name.
 */
package com.syrato.museumibeacon.entities;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrato.museumibeacon.MuseumApp;
import com.syrato.museumibeacon.storage.BaseStorageEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryEntity extends BaseStorageEntity implements Serializable, Comparable<CategoryEntity> {

    /**
     * Table name shared by the create statement, read, save, cleanSQL and needUpdate, so every
     * query follows a change here.
     */
    public static final String TABLE_NAME = "CategoryTab";

    public static final String COLUMN_APP = "app";
    public static final String COLUMN_HAS_CHILDREN = "has_children";
    public static final String COLUMN_ITEMS_COUNT = "items_count";
    public static final String COLUMN_LEVEL = "level";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_BG_PHOTO = "background_photo";
    /**
     * Queries use this value, "bg_orgimal_photo", not the field name bg_oryginal_photo; keep the
     * value and the CREATE statement in step.
     */
    public static final String COLUMN_ORGINAL_PHOTO = "bg_orgimal_photo";
    public static final String COLUMN_DEFAULT_PHOTO = "default_photo";
    public static final String COLUMN_SORTORDER = "sortorder";

    public static final String COLUMN_REGION_CATEGORY = "region_category";
    public static final String COLUMN_VIDEO_CATEGORY = "video_category";
    public static final String COLUMN_CATALOG_CATEGORY = "catalog_category";
    public static final String COLUMN_GARDEN_CATEGORY = "garden_category";
    public static final String COLUMN_ANIMAL_CATEGORY = "animal_category";

    /**
     * Schema built from the same constants the mapping code uses. BOOL columns receive 1 or 0 from
     * getContentValues. No code in this class writes createdDate, so when an insert leaves it out
     * SQLite fills it with the local time through its default.
     */
    public static final String CREATE_TABLE_CLAUSE = "CREATE TABLE '" + TABLE_NAME + "'("
            + "'_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , "
            + "'" + COLUMN_APP + "' INTEGER, "
            + "'" + COLUMN_HAS_CHILDREN + "' BOOL, "
            + "'" + COLUMN_ITEMS_COUNT + "' INTEGER, "
            + "'" + COLUMN_LEVEL + "' INTEGER, "
            + "'" + COLUMN_NAME + "' VARCHAR, "
            + "'" + COLUMN_BG_PHOTO + "' VARCHAR, "
            + "'" + COLUMN_ORGINAL_PHOTO + "' VARCHAR, "
            + "'" + COLUMN_DEFAULT_PHOTO + "' VARCHAR, "
            + "'" + COLUMN_SORTORDER + "' INTEGER, "
            + "'" + COLUMN_REGION_CATEGORY + "' BOOL, "
            + "'" + COLUMN_VIDEO_CATEGORY + "' BOOL, "
            + "'" + COLUMN_CATALOG_CATEGORY + "' BOOL, "
            + "'" + COLUMN_GARDEN_CATEGORY + "' BOOL, "
            + "'" + COLUMN_ANIMAL_CATEGORY + "' BOOL, "
            + "'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))"
            + ") ";

    public static final String BUNDLE_KEY = "CategoryEntity";
    public static final String BUNDLE_ID_KEY = "CategoryId";

    protected boolean animal_category;

    /**
     * Photos are kept as ResourceEntity objects but persisted only as their URL; null means no
     * photo, and a stored empty URL also reads back as null.
     */
    protected ResourceEntity background_photo;
    protected ResourceEntity bg_oryginal_photo;
    protected ResourceEntity default_photo;
    protected int app;
    protected int sort_order;
    protected boolean has_children;
    /**
     * Row key; getId and setId override the base class accessors for it.
     */
    protected long id;
    protected int items_count;
    protected int level;
    protected String name;
    protected boolean region_category;
    protected boolean video_category;
    protected boolean catalog_category;
    protected boolean garden_category;

    public CategoryEntity() {
    }

    /**
     * Builds a category with only key and name; every flag stays false, counts and sort order stay
     * 0, and photos stay null.
     */
    public CategoryEntity(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public ResourceEntity getBackground_photo() {
        return background_photo;
    }

    public void setBackground_photo(ResourceEntity background_photo) {
        this.background_photo = background_photo;
    }

    public ResourceEntity getBg_oryginal_photo() {
        return bg_oryginal_photo;
    }

    public void setBg_oryginal_photo(ResourceEntity bg_oryginal_photo) {
        this.bg_oryginal_photo = bg_oryginal_photo;
    }

    public ResourceEntity getDefault_photo() {
        return default_photo;
    }

    public void setDefault_photo(ResourceEntity default_photo) {
        this.default_photo = default_photo;
    }

    public int getApp() {
        return app;
    }

    public void setApp(int app) {
        this.app = app;
    }

    public boolean isHas_children() {
        return has_children;
    }

    public void setHas_children(boolean has_children) {
        this.has_children = has_children;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    public int getItems_count() {
        return items_count;
    }

    public void setItems_count(int items_count) {
        this.items_count = items_count;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRegion_category() {
        return region_category;
    }

    public void setRegion_category(boolean region_category) {
        this.region_category = region_category;
    }

    public boolean isVideo_category() {
        return video_category;
    }

    public void setVideo_category(boolean video_category) {
        this.video_category = video_category;
    }

    public boolean isCatalog_category() {
        return catalog_category;
    }

    public void setCatalog_category(boolean catalog_category) {
        this.catalog_category = catalog_category;
    }

    public boolean isGarden_category() {
        return garden_category;
    }

    public void setGarden_category(boolean garden_category) {
        this.garden_category = garden_category;
    }

    public boolean isAnimal_category() {
        return animal_category;
    }

    public void setAnimal_category(boolean animal_category) {
        this.animal_category = animal_category;
    }

    public int getSortOrder() {
        return sort_order;
    }

    public void setSortOrder(int order) {
        this.sort_order = order;
    }

    @Override
    public void getContentValues(ContentValues values) {
        super.getContentValues(values);
        values.put(COLUMN_APP, getApp());
        values.put(COLUMN_HAS_CHILDREN, (isHas_children() ? 1 : 0));
        values.put(COLUMN_ITEMS_COUNT, getItems_count());
        values.put(COLUMN_LEVEL, getLevel());
        values.put(COLUMN_NAME, getName());
        if (getBackground_photo() != null) {
            values.put(COLUMN_BG_PHOTO, getBackground_photo().getUrl());
        }
        if (getBg_oryginal_photo() != null) {
            values.put(COLUMN_ORGINAL_PHOTO, getBg_oryginal_photo().getUrl());
        }
        if (getDefault_photo() != null) {
            values.put(COLUMN_DEFAULT_PHOTO, getDefault_photo().getUrl());
        }
        values.put(COLUMN_REGION_CATEGORY, (isRegion_category() ? 1 : 0));
        values.put(COLUMN_VIDEO_CATEGORY, (isVideo_category() ? 1 : 0));
        values.put(COLUMN_CATALOG_CATEGORY, (isCatalog_category() ? 1 : 0));
        values.put(COLUMN_GARDEN_CATEGORY, (isGarden_category() ? 1 : 0));
        values.put(COLUMN_ANIMAL_CATEGORY, (isAnimal_category() ? 1 : 0));
        values.put(COLUMN_SORTORDER, getSortOrder());
    }

    /**
     * Rebuilds a category from the cursor's current row; each getColumnIndex lookup expects the
     * column to be present, as the select * in read provides. For a photo, null or "" yields no
     * ResourceEntity, and any other text goes to ResourceEntity.generatr. Example: has_children
     * stored as 1 reads true, 0 reads false.
     */
    public CategoryEntity(Cursor c) {
        super(c);
        setApp(c.getInt(c.getColumnIndex(COLUMN_APP)));
        setHas_children(c.getInt(c.getColumnIndex(COLUMN_HAS_CHILDREN)) > 0);
        setItems_count(c.getInt(c.getColumnIndex(COLUMN_ITEMS_COUNT)));
        setLevel(c.getInt(c.getColumnIndex(COLUMN_LEVEL)));
        setName(c.getString(c.getColumnIndex(COLUMN_NAME)));
        String s = c.getString(c.getColumnIndex(COLUMN_BG_PHOTO));
        setBackground_photo(s != null && s.length() > 0 ? ResourceEntity.generatr(s) : null);
        s = c.getString(c.getColumnIndex(COLUMN_ORGINAL_PHOTO));
        setBg_oryginal_photo(s != null && s.length() > 0 ? ResourceEntity.generatr(s) : null);
        s = c.getString(c.getColumnIndex(COLUMN_DEFAULT_PHOTO));
        setDefault_photo(s != null && s.length() > 0 ? ResourceEntity.generatr(s) : null);
        setRegion_category(c.getInt(c.getColumnIndex(COLUMN_REGION_CATEGORY)) > 0);
        setVideo_category(c.getInt(c.getColumnIndex(COLUMN_VIDEO_CATEGORY)) > 0);
        setCatalog_category(c.getInt(c.getColumnIndex(COLUMN_CATALOG_CATEGORY)) > 0);
        setGarden_category(c.getInt(c.getColumnIndex(COLUMN_GARDEN_CATEGORY)) > 0);
        setAnimal_category(c.getInt(c.getColumnIndex(COLUMN_ANIMAL_CATEGORY)) > 0);
        setSortOrder(c.getInt(c.getColumnIndex(COLUMN_SORTORDER)));
    }

    /**
     * Passes this table's name, the caller's filter and the constant 60000L to the shared check in
     * BaseStorageEntity and returns its answer.
     */
    public static boolean needUpdate(String where) {
        return BaseStorageEntity.needUpdate(TABLE_NAME, where, 60000L);
    }

    /**
     * Loads matching categories sorted ascending by sortorder. The where text is pasted after
     * "where" as is; an empty string drops the clause and returns all rows, and a null where fails
     * at where.length(). Example: "level = 1" gives "select * from CategoryTab where level = 1
     * ORDER BY sortorder".
     */
    public static ArrayList<CategoryEntity> read(String where) {
        ArrayList<CategoryEntity> res = new ArrayList<CategoryEntity>();

        SQLiteDatabase db = MuseumApp.getDatabase();
        Cursor c = db.rawQuery("select * from " + TABLE_NAME
                + (where.length() > 0 ? " where " + where : "") + " ORDER BY " + COLUMN_SORTORDER, null);
        // moveToFirst is false for an empty result, so the loop is skipped and an empty list is
        // returned.
        if (c.moveToFirst()) {
            do {
                CategoryEntity e = new CategoryEntity(c);
                res.add(e);
            } while (c.moveToNext());
        }
        // Closed only after every row has been copied into an entity, since the constructor reads
        // from the live cursor.
        c.close();

        return res;
    }

    /**
     * Hands the whole list to the base class save under this table name.
     */
    public static void save(List<CategoryEntity> list) {
        save(TABLE_NAME, list);
    }

    /**
     * Deletes rows matching where with no bound arguments; a null where removes every row of the
     * table.
     */
    public static void cleanSQL(String where) {
        MuseumApp.getDatabase().delete(TABLE_NAME, where, null);
    }

    @Override
    public int compareTo(CategoryEntity another) {
        return sort_order == another.sort_order ? name.compareTo(another.getName())
                : sort_order < another.sort_order ? -1 : 1;
    }

}
