/*
 * Maps a detailed exhibit row of ExhibitsDetailTab to an object with its linked items, and back.
 * getContentValues stores the items only as the text from getIds, and read loads in two passes:
 * first the detail rows, then one ItemEntity query for each row that has item ids. save mirrors
 * this by writing the row and then the items through ItemEntity. The event time list lives in
 * memory only; no column holds it.
 */
package com.syrato.museumibeacon.entities;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrato.museumibeacon.MuseumApp;
import com.syrato.museumibeacon.storage.BaseStorageEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExhibitsDetailEntity extends BaseStorageEntity implements Serializable {


    private static final long serialVersionUID = -1945055836697033277L;

    public static final String TABLE_NAME = "ExhibitsDetailTab";

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_ORDER = "c_order";
    public static final String COLUMN_SITE = "site";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_BANNER_IMAGE = "banner_image";
    public static final String COLUMN_PAGE_IMAGE = "page_image";
    /**
     * Holds the linked item ids as one text value; read pastes it directly inside "_id in (...)".
     */
    public static final String COLUMN_ITEMS_IDS = "items_ids";

    public static final String CREATE_TABLE_CLAUSE = "CREATE TABLE '" + TABLE_NAME + "'("
            + "'_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , "
            + "'" + COLUMN_NAME + "' VARCHAR, "
            + "'" + COLUMN_ORDER + "' INTEGER, "
            + "'" + COLUMN_SITE + "' INTEGER, "
            + "'" + COLUMN_DESCRIPTION + "' VARCHAR, "
            + "'" + COLUMN_BANNER_IMAGE + "' VARCHAR, "
            + "'" + COLUMN_PAGE_IMAGE + "' VARCHAR, "
            + "'" + COLUMN_ITEMS_IDS + "' VARCHAR, "
            + "'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))"
            + ") ";


    public static final String BUNDLE_KEY = "ExhibitsDetailEntity";

    private long id;
    private String name;
    private int order;
    private int site;
    private String description;
    private ResourceEntity page_image;
    private ResourceEntity banner_image;
    /**
     * Both lists start empty, not null, so a row without item ids still yields a usable list.
     */
    private List<EventTimeEntity> eVentTimeEntities = new ArrayList<>();

    private List<ItemEntity> items = new ArrayList<>();

    public ExhibitsDetailEntity() {
    }

    public String getDescription() {
        // Never returns null: a missing description yields "", which is also what getContentValues
        // writes.
        return description != null ? description : "";
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ItemEntity> getItems() {
        return items;
    }

    public void setItems(List<ItemEntity> items) {
        this.items = items;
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

    public int getSite() {
        return site;
    }

    public void setSite(int site) {
        this.site = site;
    }

    public List<EventTimeEntity> geteVentTimeEntities() {
        return eVentTimeEntities;
    }

    public void seteVentTimeEntities(List<EventTimeEntity> eVentTimeEntities) {
        this.eVentTimeEntities = eVentTimeEntities;
    }

    @Override
    public void getContentValues(ContentValues values) {
        super.getContentValues(values);
        values.put(COLUMN_NAME, getName());
        values.put(COLUMN_ORDER, getOrder());
        values.put(COLUMN_SITE, getSite());
        values.put(COLUMN_DESCRIPTION, getDescription());
        values.put(COLUMN_ITEMS_IDS, getIds(getItems()));
        if (getBanner_image() != null) {
            values.put(COLUMN_BANNER_IMAGE, getBanner_image().getUrl());
        }
        if (getPage_image() != null) {
            values.put(COLUMN_PAGE_IMAGE, getPage_image().getUrl());
        }
    }

    /**
     * Reads scalars and images from the current row; items are not touched here, since read loads
     * them in a second query. A null or empty image URL gives a null image.
     */
    public ExhibitsDetailEntity(Cursor c) {
        super(c);
        setName(c.getString(c.getColumnIndex(COLUMN_NAME)));
        setOrder(c.getInt(c.getColumnIndex(COLUMN_ORDER)));
        setSite(c.getInt(c.getColumnIndex(COLUMN_SITE)));
        setDescription(c.getString(c.getColumnIndex(COLUMN_DESCRIPTION)));
        String s = c.getString(c.getColumnIndex(COLUMN_BANNER_IMAGE));
        setBanner_image(s != null && s.length() > 0 ? ResourceEntity.generatr(s) : null);
        s = c.getString(c.getColumnIndex(COLUMN_PAGE_IMAGE));
        setPage_image(s != null && s.length() > 0 ? ResourceEntity.generatr(s) : null);
    }

    public static boolean needUpdate(String where) {
        return BaseStorageEntity.needUpdate(TABLE_NAME, where, 60000L);
    }

    /**
     * Looks up one row by key, so id 5 becomes "_id = 5"; returns null when nothing matches.
     */
    public static ExhibitsDetailEntity read(long id) {
        List<ExhibitsDetailEntity> res = read("_id = " + id);
        return res != null && res.size() > 0 ? res.get(0) : null;
    }

    public static List<ExhibitsDetailEntity> read(String where) {

        // Maps a detail's index in res to its raw item id text, gathered while the cursor is open.
        Map<Integer, String> items = new HashMap<>();

        List<ExhibitsDetailEntity> res = new ArrayList<>();

        SQLiteDatabase db = MuseumApp.getDatabase();
        Cursor c = db.rawQuery("select * from " + TABLE_NAME + (where.length() > 0 ? " where " + where : ""), null);
        if (c.moveToFirst()) {
            do {
                ExhibitsDetailEntity e = new ExhibitsDetailEntity(c);
                res.add(e);
                String s = c.getString(c.getColumnIndex(COLUMN_ITEMS_IDS));
                if (s != null && s.length() > 0) {
                    // res.size() - 1 is the index of the entity just added. Example: rows A "3,5",
                    // B empty, C "7" give {0: "3,5", 2: "7"}, and B keeps its empty list.
                    items.put(res.size() - 1, s);
                }

            } while (c.moveToNext());
        }
        c.close();

        // Item queries run only after the detail cursor is closed, one per entry, and each result
        // replaces that detail's item list.
        for (int i : items.keySet()) {
            res.get(i).setItems(ItemEntity.read("_id in (" + items.get(i) + ")"));
        }

        return res;
    }

    public static void save(List<ExhibitsDetailEntity> list) {
        // A null list is ignored; each element goes through save(e) so its items are written as
        // well as the row.
        if (list != null)
            for (int i = 0; i < list.size(); i++) {
                save(list.get(i));
            }
    }

    public static void save(ExhibitsDetailEntity e) {
        if (e != null) {
            // Writes the row first, then hands the items list to ItemEntity.save. A null entity is
            // ignored.
            save(TABLE_NAME, e);
            ItemEntity.save(e.getItems());
        }
    }

    public static void cleanSQL(String where) {
        // A null where deletes every row of this table; linked item rows are not touched here.
        MuseumApp.getDatabase().delete(TABLE_NAME, where, null);
    }
}
