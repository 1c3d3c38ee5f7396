/*
 * Maps one row of ScavengerTab to an object. The square image, audio and hints are serialized into
 * text columns, while the beacons are kept as an id list pointing into the beacons' own table.
 * read builds entities from a cursor and then fetches their beacons with one more query per row.
 * save writes the row through the inherited save and then saves the beacons separately. The table
 * is created from CREATE_TABLE_CLAUSE, whose columns match the COLUMN_ constants.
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

public class ScavengerEntity extends BaseStorageEntity implements Serializable {
    public static final String BUNDLE_KEY = "Scavenger_entity_key";
    public static final String BUNDLE_ID_KEY = "Id_icavenger_entity_key";

    public static final String TABLE_NAME = "ScavengerTab";

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_ORDER_NUM = "order_num";
    public static final String COLUMN_IMAGE_SQUARE = "image_square";
    public static final String COLUMN_AUDIO = "audio";
    public static final String COLUMN_BEACONS_IDS = "beacons_ids";
    public static final String COLUMN_HINTS = "hints";

    private String name;

    private int order_num;

    private SquareImageEntity image;

    private AudioEntity audioEntity;
    /**
     * Not stored in this table; only their ids are written to COLUMN_BEACONS_IDS.
     */
    private List<BeaconsEntity> beacons;
    /**
     * Stored whole inside COLUMN_HINTS by HintEntity.toDatabase.
     */
    private List<HintEntity> hints;

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }


    public int getOrder_num() {
        return order_num;
    }

    public void setOrder_num(int order_num) {
        this.order_num = order_num;
    }


    public SquareImageEntity getImage() {
        return image;
    }

    public void setImage(SquareImageEntity image) {
        this.image = image;
    }


    public AudioEntity getAudioEntity() {
        return audioEntity;
    }

    public void setAudioEntity(AudioEntity audioEntity) {
        this.audioEntity = audioEntity;
    }


    public List<BeaconsEntity> getBeacons() {
        return beacons;
    }

    public void setBeacons(List<BeaconsEntity> beacons) {
        this.beacons = beacons;
    }
    /**
     * Creates the list on first use, so an entity read with no beacon ids, whose list is null, can
     * still accept beacons.
     */
    public void addBeacon(BeaconsEntity beacon){
        if (beacons==null) {
            beacons = new ArrayList<>();
        }
        beacons.add(beacon);
    }

    public List<HintEntity> getHints() {
        return hints;
    }

    public void setHints(List<HintEntity> hints) {
        this.hints = hints;
    }
    public void addHints(HintEntity hint){
        if (hints==null) {
            hints = new ArrayList<>();
        }
        hints.add(hint);
    }
    public ScavengerEntity() {
        super();
    }

    @Override
    public void getContentValues(ContentValues values) {
        super.getContentValues(values);

        values.put(COLUMN_NAME, getName());
        values.put(COLUMN_ORDER_NUM, getOrder_num());
        // A null image or audio leaves its column out of the values rather than writing null.
        if (getImage()!=null) values.put(COLUMN_IMAGE_SQUARE, getImage().toDatabase());
        if (getAudioEntity()!=null) values.put(COLUMN_AUDIO, getAudioEntity().toDatabase());
        // The id string must fit inside an SQL in (...) list, because read(String) splices it into
        // such a clause.
        values.put(COLUMN_BEACONS_IDS, getIds(getBeacons()));
        values.put(COLUMN_HINTS, HintEntity.toDatabase(getHints()));
    }

    // Beacons are not loaded here; read(String) attaches them after the cursor is closed.
    public ScavengerEntity(Cursor c) {
        super(c);

        setName(c.getString(c.getColumnIndex(COLUMN_NAME)));
        setOrder_num(c.getInt(c.getColumnIndex(COLUMN_ORDER_NUM)));
        setImage(SquareImageEntity.fromDatabase(c.getString(c.getColumnIndex(COLUMN_IMAGE_SQUARE))));
        setAudioEntity(AudioEntity.fromDatabase(c.getString(c.getColumnIndex(COLUMN_AUDIO))));
        setHints(HintEntity.listFromDatabase(c.getString(c.getColumnIndex(COLUMN_HINTS))));
    }

    public static boolean needUpdate(String where){
        return needUpdate(TABLE_NAME, where, 60000L);
    }

    public static ScavengerEntity read(Long id){
        // Looks the id up through the general read. A null id builds "_id = null", which matches
        // no row, so the result is null.
        List<ScavengerEntity> res = read("_id = "+id);

        return (res != null && res.size()>0) ? res.get(0) : null;
    }

    public static List<ScavengerEntity> read(String where) {
        List<ScavengerEntity> res = new ArrayList<ScavengerEntity>();
        Map<Integer, String> beacons = new HashMap<Integer, String>();

        // An empty where reads the whole table. The text is appended verbatim as the SQL
        // condition, and a null where fails on length().
        Cursor c = MuseumApp.getDatabase().rawQuery("select * from " + TABLE_NAME + ((where.length()>0) ? " where " + where : ""), null);
        if (c.moveToFirst()) {
            do {
                res.add(new ScavengerEntity(c));

                String s = c.getString(c.getColumnIndex(COLUMN_BEACONS_IDS));
                // Keyed by the row's index in res. For example, the third row with ids 4,7 maps 2
                // to "4,7" and later reads beacons with _id in (4,7). Rows with no ids keep null
                // beacons.
                if (s!=null && s.length()>0) beacons.put(res.size()-1, s);
            } while (c.moveToNext());
        }
        c.close();

        for (int i : beacons.keySet()) {
            res.get(i).setBeacons(BeaconsEntity.read(String.format("_id in (%s)", beacons.get(i))));
        }
        return res;
    }

    public static void save(List<ScavengerEntity> list) {
        // A null list is skipped; items are saved one at a time in list order.
        if (list != null && list != null) {
            for (int i=0; i<list.size(); i++) {
                save(list.get(i));
            }
        }
    }

    public static void save(ScavengerEntity e) {
        if (e != null) {
            // The inherited save writes only this row. Beacons live in their own table and are
            // saved here too, while hints travel inside the row.
            save(TABLE_NAME, e);
            BeaconsEntity.save(e.getBeacons());
        }
    }

    public static void cleanSQL(String where){
        // With Android's SQLiteDatabase.delete, a null where removes every row of the table.
        MuseumApp.getDatabase().delete(TABLE_NAME, where, null);
    }


    /**
     * SQLite fills createdDate with the local time at insert, and _id is the key that read(Long)
     * matches.
     */
    public static final String CREATE_TABLE_CLAUSE
            = "CREATE TABLE '" + TABLE_NAME + "'"
            + "('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , "
            + "'" + COLUMN_NAME + "' VARCHAR, "
            + "'" + COLUMN_ORDER_NUM + "' INTEGER, "
            + "'" + COLUMN_IMAGE_SQUARE + "' VARCHAR, "
            + "'" + COLUMN_AUDIO + "' VARCHAR, "
            + "'" + COLUMN_BEACONS_IDS + "' VARCHAR, "
            + "'" + COLUMN_HINTS + "' VARCHAR, "
            + "'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ";
}
