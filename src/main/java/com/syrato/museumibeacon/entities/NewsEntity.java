/*
 * Stores news entries in the NewsTab table and converts them between SQLite rows and objects.
 * getContentValues writes the date, title, description and image URL, and the Cursor constructor
 * reads them back, rebuilding the image from its URL. Static methods read rows by a where clause,
 * save a list through BaseStorageEntity and delete rows. needUpdate asks the base class whether
 * the table needs refreshing.
 */
package com.syrato.museumibeacon.entities;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;

import com.syrato.museumibeacon.MuseumApp;
import com.syrato.museumibeacon.storage.BaseStorageEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsEntity extends BaseStorageEntity implements Serializable {

    private long id;
    private long date_added;
    private ResourceEntity default_image;
    private String title;
    private String description;


    public static final String BUNDLE_KEY = "News_Bundle_key";

    // Database Key Entries

    public static final String TABLE_NAME = "NewsTab";
    public static final String COLUMN_DATA_ADDED = "date_added";
    public static final String COLUMN_DEFAULT_IMAGE = "default_image";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIPTION = "description";


    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    public long getDate_added() {
        return date_added;
    }

    public void setDate_added(long date_added) {
        this.date_added = date_added;
    }

    public ResourceEntity getDefault_image() {
        return default_image;
    }

    public void setDefault_image(ResourceEntity default_image) {
        this.default_image = default_image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Parses description as HTML into styled text on each call.
     */
    public Spanned getHtmlescription() {
        return Html.fromHtml(description);
    }


    public void setDescription(String description) {
        this.description = description;
    }

    public NewsEntity() {
        super();
    }


    /**
     * The base class adds its values first. Only the image's URL is stored, and only when an image
     * is set.
     */
    @Override
    public void getContentValues(ContentValues values) {
        super.getContentValues(values);
        values.put(COLUMN_DATA_ADDED,getDate_added());
        values.put(COLUMN_TITLE,getTitle());
        values.put(COLUMN_DESCRIPTION,getDescription());
        if(getDefault_image() != null) {
            values.put(COLUMN_DEFAULT_IMAGE,getDefault_image().getUrl());
        }
    }

    /**
     * A null or empty image URL gives a null image; otherwise ResourceEntity.generatr builds the
     * image from the URL alone.
     */
    public NewsEntity(Cursor c) {
        super(c);
        setDate_added(c.getLong(c.getColumnIndex(COLUMN_DATA_ADDED)));
        setTitle(c.getString(c.getColumnIndex(COLUMN_TITLE)));
        setDescription(c.getString(c.getColumnIndex(COLUMN_DESCRIPTION)));
        String s =  c.getString(c.getColumnIndex(COLUMN_DEFAULT_IMAGE));
        setDefault_image((s != null && s.length() > 0) ? ResourceEntity.generatr(s) : null);
    }

    /**
     * createdDate defaults to the local time of insertion, separate from the INTEGER date_added
     * column set from the news data.
     */
    public static final String CREATE_TABLE_CLAUSE = "CREATE TABLE '"+TABLE_NAME+"'"+
            "("+
            "'_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE "+
            ", '"+COLUMN_DATA_ADDED+"' INTEGER"+
            ", '"+COLUMN_DEFAULT_IMAGE+"' VARCHAR"+
            ", '"+COLUMN_TITLE+"' VARCHAR"+
            ", '"+COLUMN_DESCRIPTION+"' VARCHAR"+
            ", 'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))"+
            ") ";




    /**
     * Same check as ItemEntity.needUpdate but for NewsTab, passing 2 * 60 * 1000 = 120000 as the
     * third argument.
     */
    public static boolean needUpdate(String where) {
        return BaseStorageEntity.needUpdate(TABLE_NAME,where,2 * 60 * 1000L );
    }

    /**
     * A null or empty where reads every row. Unlike ItemEntity.read there is no ORDER BY, so
     * SQLite decides the row order.
     */
    public static List<NewsEntity> read(String where) {
        List<NewsEntity> res = new ArrayList<>();
        Cursor c = MuseumApp.getDatabase().rawQuery("select * from " + TABLE_NAME  + (where != null && where.length() > 0  ? " where "  + where : ""), null);
        if (c.moveToFirst()) {
            do {
                res.add(new NewsEntity(c));
            } while (c.moveToNext());
        }
        c.close();
        return res;
    }

    /**
     * Hands the whole list to BaseStorageEntity.save in one call; a null list does nothing.
     */
    public static void save(List<NewsEntity> list) {
        if(list != null) {
            BaseStorageEntity.save(TABLE_NAME, list);
        }
    }

    /**
     * Deletes matching rows, or every row when where is null.
     */
    public static void cleanSQL(String where) {
        MuseumApp.getDatabase().delete(TABLE_NAME,where,null);
    }
}
