/*
 * A beacon record that maps to one row of the BeaconsTab SQLite table. It converts to
 * ContentValues for saving and is rebuilt from a Cursor row. Item ids are packed into one text
 * column, and survey and trivia sets into others, through helper converters. The static methods
 * query, save and delete rows using raw SQL WHERE fragments against the database that
 * MuseumApp.getDatabase returns.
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

public class BeaconsEntity extends BaseStorageEntity implements Serializable {
    public static final String TABLE_NAME = "BeaconsTab";
    /**
     * _id is the primary key. createdDate is filled by SQLite with the local time at insert when
     * no value is given.
     */
    public static final String CREATE_TABLE_CLAUSE = "CREATE TABLE '" +
            TABLE_NAME + "'('_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , " +
            "'name' VARCHAR, " +
            "'description' VARCHAR, " +
            "'uuid' VARCHAR, " +
            "'major' INTEGER, " +
            "'minor' INTEGER, " +
            "'site_section' INTEGER, " +
            "'map_x_dimension' INTEGER, " +
            "'map_y_dimension' INTEGER, " +
            "'items' VARCHAR, " +
            "'rssi' INTEGER, " +
            "'max_rssi' INTEGER, " +
            "'distance' REAL, " +
            "'store_beacon' INTEGER, " +
            "'no_section_switch' INTEGER, " +
            "'surveysets' VARCHAR, " +
            "'triviasets' VARCHAR, " +
            "'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))) ";

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_UUID = "uuid";
    public static final String COLUMN_MAJOR = "major";
    public static final String COLUMN_MINOR = "minor";
    public static final String COLUMN_SITE_SECTION_ID = "site_section";
    public static final String COLUMN_X_DIMENSION = "map_x_dimension";
    public static final String COLUMN_Y_DIMENSION = "map_y_dimension";
    public static final String COLUMN_ITEMS = "items";
    public static final String COLUMN_RSSI = "rssi";
    public static final String COLUMN_MAX_RSSI = "max_rssi";
    public static final String COLUMN_DISTANCE = "distance";
    public static final String COLUMN_STORE_BEACON = "store_beacon";
    public static final String COLUMN_NO_SECTION_SWITCH = "no_section_switch";
    public static final String COLUMN_SURVEYSETS = "surveysets";
    public static final String COLUMN_TRIVIASET = "triviasets";

    private long id;
    private String name;
    private String description;
    private String uuid;
    private int major;
    private int minor;
    private long site_section;
    private int map_x_dimension;
    private int map_y_dimension;
    /**
     * Stays null until set or until addItem first creates it.
     */
    private List<Long> items;
    private int rssi;
    private int max_rssi;
    private double distance;
    private boolean store_beacon;
    private List<SurveySetEntity> surveysets;
    private List<TriviaSetEntity> triviasets;
    private boolean no_section_switch;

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

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public long getSite_section() {
        return site_section;
    }

    public void setSite_section(long site_section) {
        this.site_section = site_section;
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

    public List<Long> getItems() {
        return items;
    }

    public void setItems(List<Long> items) {
        this.items = items;
    }

    /**
     * Creates the list lazily, so items can be added to a freshly constructed beacon.
     */
    public void addItem(Long item){
        if (items == null){
            items = new ArrayList<>();
        }
        items.add(item);
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getMax_rssi() {
        return max_rssi;
    }

    public void setMax_rssi(int max_rssi) {
        this.max_rssi = max_rssi;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public boolean isStore_beacon() {
        return store_beacon;
    }

    public void setStore_beacon(boolean store_beacon) {
        this.store_beacon = store_beacon;
    }

    public List<SurveySetEntity> getSurveysets() {
        return surveysets;
    }

    public void setSurveysets(List<SurveySetEntity> surveysets) {
        this.surveysets = surveysets;
    }

    public void addSurveyset(SurveySetEntity surveyset){
        if (surveysets == null){
            surveysets = new ArrayList<>();
        }
        surveysets.add(surveyset);
    }

    public List<TriviaSetEntity> getTriviasets() {
        return triviasets;
    }

    public void setTriviasets(List<TriviaSetEntity> triviasets) {
        this.triviasets = triviasets;
    }

    public void addTriviaset(TriviaSetEntity triviaset){
        if (triviasets == null){
            triviasets = new ArrayList<>();
        }
        triviasets.add(triviaset);
    }

    public boolean isNo_section_switch() {
        return no_section_switch;
    }

    public void setNo_section_switch(boolean no_section_switch) {
        this.no_section_switch = no_section_switch;
    }

    /**
     * Booleans are stored as 1 or 0, and the id list and the survey and trivia lists are flattened
     * into strings so that each fits in a single column.
     */
    @Override
    public void getContentValues(ContentValues val) {
        super.getContentValues(val);
        val.put(COLUMN_NAME, getName());
        val.put(COLUMN_DESCRIPTION, getDescription());
        val.put(COLUMN_UUID, getUuid());
        val.put(COLUMN_MAJOR, getMajor());
        val.put(COLUMN_MINOR, getMinor());
        val.put(COLUMN_SITE_SECTION_ID, getSite_section());
        val.put(COLUMN_X_DIMENSION, getMap_x_dimension());
        val.put(COLUMN_Y_DIMENSION, getMap_y_dimension());
        val.put(COLUMN_ITEMS, idsListToDatabase(getItems()));
        val.put(COLUMN_RSSI, getRssi());
        val.put(COLUMN_MAX_RSSI, getMax_rssi());
        val.put(COLUMN_DISTANCE, getDistance());
        val.put(COLUMN_STORE_BEACON, isStore_beacon() ? 1 : 0);
        val.put(COLUMN_SURVEYSETS, SurveySetEntity.toDatabase(getSurveysets()));
        val.put(COLUMN_TRIVIASET, TriviaSetEntity.toDatabase(getTriviasets()));
        val.put(COLUMN_NO_SECTION_SWITCH, isNo_section_switch() ? 1 : 0);
    }

    public BeaconsEntity(){
        super();
    }

    /**
     * Columns are looked up by name, so the order of columns in the table or query does not
     * matter. A missing column makes getColumnIndex return -1.
     */
    public BeaconsEntity(Cursor cursor){
        super(cursor);
        setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
        setDescription(cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION)));
        setUuid(cursor.getString(cursor.getColumnIndex(COLUMN_UUID)));
        setMajor(cursor.getInt(cursor.getColumnIndex(COLUMN_MAJOR)));
        setMinor(cursor.getInt(cursor.getColumnIndex(COLUMN_MINOR)));
        setSite_section(cursor.getLong(cursor.getColumnIndex(COLUMN_SITE_SECTION_ID)));
        setMap_x_dimension(cursor.getInt(cursor.getColumnIndex(COLUMN_X_DIMENSION)));
        setMap_y_dimension(cursor.getInt(cursor.getColumnIndex(COLUMN_Y_DIMENSION)));
        setItems(idsListFromDatabase(cursor.getString(cursor.getColumnIndex(COLUMN_ITEMS))));
        setRssi(cursor.getInt(cursor.getColumnIndex(COLUMN_RSSI)));
        setMax_rssi(cursor.getInt(cursor.getColumnIndex(COLUMN_MAX_RSSI)));
        setDistance(cursor.getDouble(cursor.getColumnIndex(COLUMN_DISTANCE)));
        // Any positive stored value reads as true, matching the 1 or 0 written in
        // getContentValues.
        setStore_beacon(cursor.getInt(cursor.getColumnIndex(COLUMN_STORE_BEACON)) > 0);
        setSurveysets(SurveySetEntity.listFromDatabase(cursor.getString(cursor.getColumnIndex(COLUMN_SURVEYSETS))));
        setTriviasets(TriviaSetEntity.listFromDatabase(cursor.getString(cursor.getColumnIndex(COLUMN_TRIVIASET))));
        setNo_section_switch(cursor.getInt(cursor.getColumnIndex(COLUMN_NO_SECTION_SWITCH)) > 0);
    }

    public static boolean needUpdate(String sql){
        // Passes this table's name and the value 60000 to the shared staleness check in
        // BaseStorageEntity.
        return BaseStorageEntity.needUpdate(TABLE_NAME, sql, 1000 * 60);
    }

    /**
     * sql is a raw WHERE fragment appended as is, and an empty string selects every row. A null
     * sql is not accepted, because length() is called on it.
     */
    public static List<BeaconsEntity> read(String sql){
        List<BeaconsEntity> result = new ArrayList<>();

        String sqlSelect = "select * from " + TABLE_NAME;
        if (sql.length() > 0){
            sqlSelect += " where " + sql;
        }

        SQLiteDatabase db = MuseumApp.getDatabase();
        Cursor cursor = db.rawQuery(sqlSelect, null);
        // moveToFirst is false for an empty result, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()){
            do{
                BeaconsEntity item = new BeaconsEntity(cursor);
                result.add(item);
            } while (cursor.moveToNext());
        }
        // The cursor is closed only after every row has been turned into an entity.
        cursor.close();

        return result;
    }

    /**
     * A null list is ignored. Otherwise the shared save routine writes every item to this table.
     */
    public static void save(List<BeaconsEntity> items){
        if (items != null){
            save(TABLE_NAME, items);
        }
    }

    public static void cleanSQL(String sql){
        SQLiteDatabase db = MuseumApp.getDatabase();
        // The fragment is the WHERE clause of SQLiteDatabase.delete, where a null clause deletes
        // every row.
        db.delete(TABLE_NAME, sql, null);
    }
}
