/*
 * Converts a museum item's details to and from one row of the ItemDetailTab SQLite table and loads
 * or saves groups of them. getContentValues flattens the object into columns: flags become 1/0,
 * and nested lists become text through each entity's own helpers or the local JSON helpers. The
 * Cursor constructor rebuilds everything except categories, beacons and the site section. read
 * fills those three in a second pass, after the cursor is closed, by querying their own tables
 * with the ids stored in the row. save writes the row and then the item's categories and beacons.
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

/**
 * Serializable, so a whole item, including its nested entity lists, can be passed where Java
 * serialization is used.
 */
public class ItemDetailEntity extends BaseStorageEntity implements Serializable{
	/**
	 * Used in the CREATE clause, in every query and delete in this class, and as the table passed
	 * to the base needUpdate and save.
	 */
	public final static String TABLE_NAME = "ItemDetailTab";
	
	public final static String COLUMN_APP = "app";
	public final static String COLUMN_NAME = "name";
	public final static String COLUMN_SHORT_HEADER = "short_header";
	public final static String COLUMN_IMAGE_SQUARE = "image_square";
	public final static String COLUMN_DESCRIPTION = "description";
	public final static String COLUMN_YOUTUBE_ID = "youtube_id";
	public final static String COLUMN_AUDIO = "audio";
	public final static String COLUMN_INITIAL_DATA = "download_initial_data";
	public final static String COLUMN_HAS_ANY_RELATED_GAMES = "has_any_related_games";
	public final static String COLUMN_X_DIMENSION = "map_x_dimension";
	public final static String COLUMN_Y_DIMENSION = "map_y_dimension";
	public final static String COLUMN_ORDER_NUM = "order_num";
	public final static String COLUMN_STATUS = "status";
	public final static String COLUMN_TREASURE_HUNT = "treasure_hunt";
	public final static String COLUMN_SCAVENGER_HUNT = "scavenger_hunt";
	public final static String COLUMN_IN_APP_PURCHASE = "in_app_purchase";
	public final static String COLUMN_ONLY_VIEW_AT_MUSEUM = "only_view_at_museum";
	public final static String COLUMN_FAVORITE_ID = "favorite_id";
	/**
	 * Holds only a comma-separated list of category ids; read turns it into an "_id in (...)"
	 * query on CategoryEntity.
	 */
	public final static String COLUMN_CATEGORIES_IDS = "categories_ids";
	/**
	 * Holds beacon ids in the same comma-separated form that read expands into an "_id in (...)"
	 * query.
	 */
	public final static String COLUMN_BEACONS_IDS = "beacons_ids";	
	public final static String COLUMN_AR_SDKS = "ar_sdks";
	public final static String COLUMN_PHOTOS = "photos";
	public final static String COLUMN_CHILDREN_LIST = "children_list";
	public final static String COLUMN_DESCRIPTION_LIST = "description_list";
	public final static String COLUMN_LOCATIONS_LIST = "locations";
	/**
	 * The column name is "section_id" and it stores the site section's id; read treats 0 or NULL
	 * as meaning the item has no section.
	 */
	public final static String COLUMN_SECTION_IS = "section_id";
	
    /**
     * Column names are quoted and _id is the primary key. SQLite fills createdDate with the local
     * time at insert, so no value in this class sets it.
     */
    public final static String CREATE_TABLE_CLAUSE = "CREATE TABLE '"+TABLE_NAME+"'(" +
    		"'_id' INTEGER PRIMARY KEY  NOT NULL  UNIQUE , " +	    		
    		"'"+COLUMN_APP+"' INTEGER, " +
    		"'"+COLUMN_NAME+"' VARCHAR, " +
    		"'"+COLUMN_SHORT_HEADER+"' VARCHAR, " +
    		"'"+COLUMN_IMAGE_SQUARE+"' VARCHAR, " +
    		"'"+COLUMN_DESCRIPTION+"' VARCHAR, " +
    		"'"+COLUMN_YOUTUBE_ID+"' VARCHAR, " +
    		"'"+COLUMN_AUDIO+"' VARCHAR, " +
    		"'"+COLUMN_INITIAL_DATA+"' INTEGER, " + 
    		"'"+COLUMN_HAS_ANY_RELATED_GAMES+"' INTEGER, " +
    		"'"+COLUMN_X_DIMENSION+"' INTEGER, " + 
    		"'"+COLUMN_Y_DIMENSION+"' INTEGER, " + 
    		"'"+COLUMN_ORDER_NUM+"' INTEGER, " + 
    		"'"+COLUMN_STATUS+"' INTEGER, " + 
    		"'"+COLUMN_TREASURE_HUNT+"' INTEGER, " + 
    		"'"+COLUMN_SCAVENGER_HUNT+"' INTEGER, " + 
    		"'"+COLUMN_IN_APP_PURCHASE+"' INTEGER, " +     		
    		"'"+COLUMN_ONLY_VIEW_AT_MUSEUM+"' INTEGER, " + 
    		"'"+COLUMN_FAVORITE_ID+"' INTEGER, " +
    		"'"+COLUMN_CATEGORIES_IDS+"' VARCHAR, " +
    		"'"+COLUMN_AR_SDKS+"' INTEGER, " +
    		"'"+COLUMN_PHOTOS+"' VARCHAR, " +
    		"'"+COLUMN_BEACONS_IDS+"' VARCHAR, " + 
    		"'"+COLUMN_CHILDREN_LIST+"' VARCHAR, " +
    		"'"+COLUMN_DESCRIPTION_LIST+"' VARCHAR, " +
    		"'"+COLUMN_LOCATIONS_LIST+"' VARCHAR, " +
    		"'"+COLUMN_SECTION_IS+"' INTEGER, " +
    		"'createdDate' VARCHAR DEFAULT (datetime('now','localtime'))" +
    		") ";
    		
	public final static String BUNDLE_KEY = "Item_entity_key";	
	public final static String BUNDLE_ID_KEY = "Id_item_entity_key";
    /**
     * Stored under COLUMN_APP as an INTEGER.
     */
    private int app;
    private String name;
    private String short_header;
    private SquareImageEntity image;
    private String description;
    private String youtube_id;
    private AudioEntity audioEntity;
    private boolean download_initial_data;
    private boolean has_any_related_games;
    private int map_x_dimension;
    private int map_y_dimension;
    private int order_num;
    private int status;
    private boolean treasure_hunt;
    private boolean scavenger_hunt;
    private boolean in_app_purchase;
    private boolean only_view_at_museum;
    private long favorite_id;
    /**
     * Overrides the base accessors; read(Long) looks items up by matching this value against _id.
     */
    private long id;
    private List<AREntity> ar_sdks;
    /**
     * Only the ids reach the row; the objects themselves come back from read's second pass, not
     * from the Cursor constructor.
     */
    private List<CategoryEntity> categories;
    private List<PhotoEntity> photos;
    private List<BeaconsEntity> beacons;
    private List<ItemInfoEntity> children;
    private List<LocationEntity> locations;
    /**
     * Kept in the row as a JSON array built by descriptionListToDb and parsed back by
     * descriptionListFromDb.
     */
    private List<DescriptionEntity> descriptionEntity;
    /**
     * Not restored by the Cursor constructor; only read(String) sets it, from the section_id
     * column.
     */
    private SiteSectionEntity siteSectionEntity;
    
    public ItemDetailEntity() {}
    
    /**
     * Joins category ids with commas and no trailing comma, e.g. ids 3, 7, 12 give "3,7,12". A
     * null or empty list gives "".
     */
    public String returnNumbersOfCategoriesAsString(){
        String res = "";
        if(categories != null) {
        	for(int i=0;i<categories.size();i++){
        		res += Long.toString(categories.get(i).getId());
        		// The comma is skipped after the last index, so a single category 5 yields just
        		// "5".
        		if (i != (categories.size()-1)) res += ",";
        	}
        }
        return res;
    }
    
    public List<ItemInfoEntity> getChildren() {
		return children;
	}

	public void setChildren(List<ItemInfoEntity> children) {
		this.children = children;
	}
	
	public List<DescriptionEntity> getDescriptionsEntity() {
		return descriptionEntity;
	}

	public void setDescriptionsEntity(List<DescriptionEntity> descriptionEntity) {
		this.descriptionEntity = descriptionEntity;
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

	public boolean isHas_any_related_games() {
		return has_any_related_games;
	}

	public void setHas_any_related_games(boolean has_any_related_games) {
		this.has_any_related_games = has_any_related_games;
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

	public List<PhotoEntity> getPhotos() {
		return photos;
	}

	public void setPhotos(List<PhotoEntity> photos) {
		this.photos = photos;
	}

	public List<BeaconsEntity> getBeacons() {
		return beacons;
	}

	public void setBeacons(List<BeaconsEntity> beacons) {
		this.beacons = beacons;
	}
    
	/**
	 * Creates the list on first use, so beacons can be added one by one without a prior setBeacons
	 * call.
	 */
	public void addBeacon(BeaconsEntity beacons){
		if(this.beacons==null){
			this.beacons = new ArrayList<BeaconsEntity>();
		}
		this.beacons.add(beacons);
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

	public List<AREntity> getAr_sdks() {
		return ar_sdks;
	}

	public void setAr_sdks(List<AREntity> ar_sdks) {
		this.ar_sdks = ar_sdks;
	}
	
	/**
	 * Same lazy creation as addBeacon, so the first added AR entry also creates the list.
	 */
	public void addAr_sdks(AREntity ar_sdk) {
		if(ar_sdks == null) ar_sdks = new ArrayList<AREntity>();
		ar_sdks.add(ar_sdk);
	}

	public List<CategoryEntity> getCategories() {
		return categories;
	}

	public void setCategories(List<CategoryEntity> categories) {
		this.categories = categories;
	}

	
	public int getApp() {
		return app;
	}

	public void setApp(int app) {
		this.app = app;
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

	public void setFavorite_id(long favorite_id) {
		this.favorite_id = favorite_id;
	}

	/**
	 * Writes each entry as {"n": name, "d": description}. A null list gives "[]". An entry whose
	 * put throws is silently left out, so the array may be shorter than the list.
	 */
	private String descriptionListToDb(List<DescriptionEntity> list){
		JSONArray tab = new JSONArray();
		if(list != null){
			for(DescriptionEntity d : list){
				try {
					JSONObject o = new JSONObject();
					// JSONObject.put with a null value removes the key, so a null name leaves no
					// "n" key; descriptionListFromDb still reads that back as null because isNull
					// is true for missing keys.
					o.put("n", d.getName());
					o.put("d", d.getDescription());
					tab.put(o);
				} catch (Exception e) {}
			}
		}
		return tab.toString();
	}
	
	/**
	 * A null column returns an empty list, never null. Because the try wraps the whole loop,
	 * malformed JSON keeps any entries already parsed and drops the rest.
	 */
	private List<DescriptionEntity> descriptionListFromDb(String col){
		List<DescriptionEntity> res = new ArrayList<DescriptionEntity>();
		if(col != null){
			try {
				JSONArray tab = new JSONArray(col);
				for(int i = 0; i<tab.length();i++){
					JSONObject o = tab.getJSONObject(i);
					DescriptionEntity d = new DescriptionEntity();
					// isNull covers both an explicit JSON null and a missing key, so either case
					// becomes a null name rather than the text "null".
					d.setName(o.isNull("n") ? null : o.getString("n"));
					d.setDescription(o.isNull("d") ? null : o.getString("d"));
					res.add(d);
				}
			} catch (Exception e) {}
		}
		return res;
							
	}
	
	public List<LocationEntity> getLocations() {
		return locations;
	}
	
	public void setLocations(List<LocationEntity> locations) {
		this.locations = locations;
	}
	
	public void addLocations(LocationEntity location){
		if(locations==null){
			locations = new ArrayList<LocationEntity>();
		}
		locations.add(location);
	}

	/**
	 * The base columns are added first, then this table's columns. Flags are stored as 1/0 to
	 * match the >0 checks in the Cursor constructor.
	 */
	@Override
	public void getContentValues(ContentValues values){
    	super.getContentValues(values);
    	values.put(COLUMN_APP, getApp());
    	values.put(COLUMN_NAME, getName());
 	    values.put(COLUMN_SHORT_HEADER, getShort_header());
    	// With no image the column is left out of the values rather than set to null; audio is
    	// handled the same way below.
    	if (getImage() != null) values.put(COLUMN_IMAGE_SQUARE, getImage().toDatabase());
    	values.put(COLUMN_DESCRIPTION, getDescription());
		values.put(COLUMN_YOUTUBE_ID, getYoutube_id());
    	if (getAudioEntity() != null) values.put(COLUMN_AUDIO, getAudioEntity().toDatabase());
 	    values.put(COLUMN_INITIAL_DATA, isDownload_initial_data() ? 1 : 0);
        values.put(COLUMN_HAS_ANY_RELATED_GAMES, isHas_any_related_games() ? 1 : 0);
        values.put(COLUMN_X_DIMENSION, getMap_x_dimension());
        values.put(COLUMN_Y_DIMENSION, getMap_y_dimension());
        values.put(COLUMN_ORDER_NUM, getOrder_num());
        values.put(COLUMN_STATUS, getStatus());
        values.put(COLUMN_TREASURE_HUNT, isTreasure_hunt() ? 1 : 0);
        values.put(COLUMN_SCAVENGER_HUNT, isScavenger_hunt() ? 1 : 0);
        values.put(COLUMN_IN_APP_PURCHASE, isIn_app_purchase() ? 1 : 0);
        values.put(COLUMN_ONLY_VIEW_AT_MUSEUM, isOnly_view_at_museum() ? 1 : 0);
        values.put(COLUMN_FAVORITE_ID, getFavorite_id());
        // Lists go to the helpers even when null; each helper decides how an absent list is
        // encoded.
        values.put(COLUMN_PHOTOS, PhotoEntity.toDatabase(getPhotos()));
        values.put(COLUMN_AR_SDKS, AREntity.toDatabase(getAr_sdks()));
        values.put(COLUMN_CATEGORIES_IDS, getIds(getCategories()));
        values.put(COLUMN_BEACONS_IDS, getIds(getBeacons()));
        values.put(COLUMN_CHILDREN_LIST, ItemInfoEntity.toDb(getChildren()));
        values.put(COLUMN_DESCRIPTION_LIST, descriptionListToDb(getDescriptionsEntity()));
        values.put(COLUMN_LOCATIONS_LIST, LocationEntity.toDatabase(getLocations()));
        // items without a section are stored without a section id
        if (siteSectionEntity != null) values.put(COLUMN_SECTION_IS, siteSectionEntity.getId());
    }
    
    /**
     * The cursor must sit on a row that has every column named here, as the select * in read
     * provides. Categories, beacons and the site section stay null until read assigns them.
     */
    public ItemDetailEntity(Cursor c) {
    	super(c);
    	setApp(c.getInt(c.getColumnIndex(COLUMN_APP)));
    	setName(c.getString(c.getColumnIndex(COLUMN_NAME)));
    	setShort_header(c.getString(c.getColumnIndex(COLUMN_SHORT_HEADER)));
   		setImage(SquareImageEntity.fromDatabase(c.getString(c.getColumnIndex(COLUMN_IMAGE_SQUARE))));
 	    setDescription(c.getString(c.getColumnIndex(COLUMN_DESCRIPTION)));
      	setYoutube_id(c.getString(c.getColumnIndex(COLUMN_YOUTUBE_ID)));
    	setAudioEntity(AudioEntity.fromDatabase(c.getString(c.getColumnIndex((COLUMN_AUDIO)))));
 	    // Any positive stored value counts as true, mirroring the 1/0 written by getContentValues.
 	    setDownload_initial_data(c.getInt(c.getColumnIndex(COLUMN_INITIAL_DATA))>0);
        setHas_any_related_games(c.getInt(c.getColumnIndex(COLUMN_HAS_ANY_RELATED_GAMES))>0);
        setMap_x_dimension(c.getInt(c.getColumnIndex(COLUMN_X_DIMENSION)));
        setMap_y_dimension(c.getInt(c.getColumnIndex(COLUMN_Y_DIMENSION)));
        setOrder_num(c.getInt(c.getColumnIndex(COLUMN_ORDER_NUM)));
        setStatus(c.getInt(c.getColumnIndex(COLUMN_STATUS)));
        setTreasure_hunt(c.getInt(c.getColumnIndex(COLUMN_TREASURE_HUNT))>0);
        setScavenger_hunt(c.getInt(c.getColumnIndex(COLUMN_SCAVENGER_HUNT))>0);
        setIn_app_purchase(c.getInt(c.getColumnIndex(COLUMN_IN_APP_PURCHASE))>0);
        setOnly_view_at_museum(c.getInt(c.getColumnIndex(COLUMN_ONLY_VIEW_AT_MUSEUM))>0);
        setFavorite_id(c.getLong(c.getColumnIndex(COLUMN_FAVORITE_ID)));
        setAr_sdks(AREntity.fromDatabase(c.getString(c.getColumnIndex(COLUMN_AR_SDKS))));
        setPhotos(PhotoEntity.listFromDatabase(c.getString(c.getColumnIndex(COLUMN_PHOTOS))));
        setChildren(ItemInfoEntity.fromDb(c.getString(c.getColumnIndex(COLUMN_CHILDREN_LIST))));
        setDescriptionsEntity(descriptionListFromDb(c.getString(c.getColumnIndex(COLUMN_DESCRIPTION_LIST))));
        setLocations(LocationEntity.listFromDatabase(c.getString(c.getColumnIndex(COLUMN_LOCATIONS_LIST))));
    }
    
	/**
	 * Asks the base class whether this table's rows matching where need refreshing, using the
	 * fixed 60000L threshold.
	 */
	public static boolean needUpdate(String where){
		return BaseStorageEntity.needUpdate(TABLE_NAME, where, 60000L);
	}
	
   	/**
   	 * Returns the first row whose _id matches, or null if none does. A null id builds "_id =
   	 * null", which matches no row in SQL, so it also returns null.
   	 */
   	public static ItemDetailEntity read(Long id){
		List<ItemDetailEntity> res = read("_id = "+id);
		return res != null && res.size()>0 ? res.get(0) :null;
	}
	
	/**
	 * where is pasted into the SQL unchanged and must not be null, because its length is checked.
	 * Pass "" to load every row. Results are always sorted by order_num.
	 */
	public static List<ItemDetailEntity> read(String where){
        List<ItemDetailEntity> res = new ArrayList<ItemDetailEntity>();
        // These maps are keyed by each item's index in res, so the second pass can attach related
        // data after the cursor is gone.
        Map<Integer, String> categories = new HashMap<Integer, String>();
        Map<Integer, String> beacons = new HashMap<Integer, String>();
        Map<Integer, Long> sections = new HashMap<Integer, Long>();
        // E.g. where "status = 1" gives "select * from ItemDetailTab where status = 1 ORDER BY
        // order_num".
        String s, sql = "select * from "+TABLE_NAME+(where.length()>0 ? " where "+where : "")+ " ORDER BY "+ COLUMN_ORDER_NUM;
        Cursor c = MuseumApp.getDatabase().rawQuery(sql,null);
        if (c.moveToFirst()){
        	do {
        		ItemDetailEntity i = new ItemDetailEntity(c);
            	res.add(i);
            	s = c.getString(c.getColumnIndex(COLUMN_CATEGORIES_IDS));
            	if(s != null && s.length()>0){
            		// res.size()-1 is the index of the item just added; empty or NULL id lists are
            		// not recorded, so no empty "in ()" query is built.
            		categories.put(res.size()-1, s);
            	}
            	s = c.getString(c.getColumnIndex(COLUMN_BEACONS_IDS));
            	if(s != null && s.length()>0){
            		beacons.put(res.size()-1, s);
            	}
            	// A NULL section_id reads as 0 and fails the l > 0 test, so such items keep a null
            	// site section.
            	long l = c.getLong(c.getColumnIndex(COLUMN_SECTION_IS));
            	if(l > 0){
            		sections.put(res.size()-1, l);
            	}
            } while(c.moveToNext());
        }
        // The cursor is closed before the related reads below, which run their own queries.
        c.close();
        for(int i : categories.keySet()){
        	// One extra query per item that has categories, and likewise for beacons and sections,
        	// so loading n items can cost up to 3n + 1 queries.
        	res.get(i).setCategories(CategoryEntity.read("_id in ("+categories.get(i)+")"));
        }
        for(int i : beacons.keySet()){
        	res.get(i).setBeacons(BeaconsEntity.read("_id in ("+beacons.get(i)+")"));
        }
        for(int i : sections.keySet()){
        	res.get(i).setSiteSectionEntity(SiteSectionEntity.read(sections.get(i)));
        }
        return res;
	}
	
	/**
	 * A null list is ignored; items are saved one at a time, in list order.
	 */
	public static void save(List<ItemDetailEntity> list){
		if(list!=null && list!=null){
			for(int i = 0 ; i < list.size();i++){
				save(list.get(i));
			}
		}
	}
	
    /**
     * A null item is ignored. The row is written first, then the categories and beacons go to
     * their own tables so that read can resolve the stored ids later. The site section is not
     * saved here.
     */
    public static void save(ItemDetailEntity e){
		if(e!=null){
			save(TABLE_NAME, e);
			CategoryEntity.save(e.getCategories());
			BeaconsEntity.save(e.getBeacons());
    	}
	}
	
	/**
	 * where goes straight to SQLiteDatabase.delete, so a null where deletes every row of the
	 * table.
	 */
	public static void cleanSQL(String where){
		MuseumApp.getDatabase().delete(TABLE_NAME, where, null);
    }
}
