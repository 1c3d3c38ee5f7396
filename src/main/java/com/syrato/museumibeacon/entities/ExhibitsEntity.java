/*
 * Maps an exhibit summary row of ExhibitsTab to a serializable object and back, with static
 * helpers over MuseumApp's database. getContentValues and the Cursor constructor stay in step
 * through the shared column constants; the exhibition flag travels as 1 or 0 and images as URL
 * strings. Unlike ExhibitsDetailEntity it holds no linked items, and its read applies no ORDER BY.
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

public class ExhibitsEntity extends BaseStorageEntity implements Serializable {


    /**
     * Same value as in ExhibitsDetailEntity; serialization still tells the two apart by class
     * name.
     */
    private static final long serialVersionUID = -1945055836697033277L;

    public static final String TABLE_NAME = "ExhibitsTab";

    public static final String COLUMN_NAME = "name";
    /**
     * Stored under c_order; the field order maps to it only through this constant.
     */
    public static final String COLUMN_ORDER = "c_order";
    public static final String COLUMN_SITE = "site";
    public static final String COLUMN_SHORT_DESCRIPTION = "short_description";
    public static final String COLUMN_BANNER_IMAGE = "banner_image";
    public static final String COLUMN_PAGE_IMAGE = "page_image";
    public static final String COLUMN_EXHIBITION = "exhibition";

    public static final String CREATE_TABLE_CLAUSE = "CREATE TABLE '" + TABLE_NAME + "'("
            + "'_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , "
            + "'" + COLUMN_NAME + "' VARCHAR, "
            + "'" + COLUMN_ORDER + "' INTEGER, "
            + "'" + COLUMN_SITE + "' INTEGER, "
            + "'" + COLUMN_SHORT_DESCRIPTION + "' VARCHAR, "
            + "'" + COLUMN_BANNER_IMAGE + "' VARCHAR, "
            + "'" + COLUMN_PAGE_IMAGE + "' VARCHAR, "
            + "'" + COLUMN_EXHIBITION + "' INTEGER, "
            + "'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))"
            + ") ";


    public static final String BUNDLE_KEY = "ExhibitsEntity";
    public static final String BUNDLE_ID = "ExhibitsEntityId";

    private long id;
    private String name;
    private int order;
    private int site;
    /**
     * Field and accessors are spelled short_desctription, while the column is short_description.
     */
    private String short_desctription;
    private boolean exhibition;
    private ResourceEntity page_image;
    private ResourceEntity banner_image;


    public ExhibitsEntity() {
    }

    public ResourceEntity getPage_image() {
        return page_image;
    }

    public void setPage_image(ResourceEntity page_image) {
        this.page_image = page_image;
    }

    public ResourceEntity getBanner_image() {
        return banner_image;
    }

    public void setBanner_image(ResourceEntity banner_image) {
        this.banner_image = banner_image;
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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getShort_desctription() {
        return short_desctription;
    }

    public void setShort_desctription(String short_desctription) {
        this.short_desctription = short_desctription;
    }

    public int getSite() {
        return site;
    }

    public void setSite(int site) {
        this.site = site;
    }

    public boolean isExhibition() {
        return exhibition;
    }

    public void setExhibition(boolean exhibition) {
        this.exhibition = exhibition;
    }

    @Override
    public void getContentValues(ContentValues values) {
        super.getContentValues(values);
        values.put(COLUMN_NAME, getName());
        values.put(COLUMN_ORDER, getOrder());
        values.put(COLUMN_SITE, getSite());
        values.put(COLUMN_SHORT_DESCRIPTION, getShort_desctription());
        values.put(COLUMN_EXHIBITION, (isExhibition() ? 1 : 0));
        if (getBanner_image() != null) {
            values.put(COLUMN_BANNER_IMAGE, getBanner_image().getUrl());
        }
        if (getPage_image() != null) {
            values.put(COLUMN_PAGE_IMAGE, getPage_image().getUrl());
        }
    }

    /**
     * Rebuilds from the current row; exhibition is true for any stored value above 0, and a null
     * or empty image URL gives a null image.
     */
    public ExhibitsEntity(Cursor c) {
        super(c);
        setName(c.getString(c.getColumnIndex(COLUMN_NAME)));
        setOrder(c.getInt(c.getColumnIndex(COLUMN_ORDER)));
        setSite(c.getInt(c.getColumnIndex(COLUMN_SITE)));
        setShort_desctription(c.getString(c.getColumnIndex(COLUMN_SHORT_DESCRIPTION)));
        setExhibition(c.getInt(c.getColumnIndex(COLUMN_EXHIBITION)) > 0);
        String s = c.getString(c.getColumnIndex(COLUMN_BANNER_IMAGE));
        setBanner_image(s != null && s.length() > 0 ? ResourceEntity.generatr(s) : null);
        s = c.getString(c.getColumnIndex(COLUMN_PAGE_IMAGE));
        setPage_image(s != null && s.length() > 0 ? ResourceEntity.generatr(s) : null);
    }

    /**
     * Passes this table's name, the caller's filter and the constant 60000L to the shared check in
     * BaseStorageEntity and returns its answer.
     */
    public static boolean needUpdate(String where) {
        return BaseStorageEntity.needUpdate(TABLE_NAME, where, 60000L);
    }

    /**
     * Loads matching rows with no sort, so order is whatever SQLite returns; an empty where
     * returns every row and a null where fails at where.length().
     */
    public static List<ExhibitsEntity> read(String where) {
        List<ExhibitsEntity> res = new ArrayList<>();

        SQLiteDatabase db = MuseumApp.getDatabase();
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + (where.length() > 0 ? " where " + where : ""), null);
        // An empty result skips the loop and returns an empty list.
        if (c.moveToFirst()) {
            do {
                ExhibitsEntity e = new ExhibitsEntity(c);
                res.add(e);
            } while (c.moveToNext());
        }
        c.close();

        return res;
    }

    public static void save(List<ExhibitsEntity> list) {
        // Both save overloads pass straight to the base class under this table name.
        save(TABLE_NAME, list);
    }

    public static void save(ExhibitsEntity e) {
        save(TABLE_NAME, e);
    }

    public static void cleanSQL(String where) {
        // A null where deletes every row of this table.
        MuseumApp.getDatabase().delete(TABLE_NAME, where, null);
    }
}
