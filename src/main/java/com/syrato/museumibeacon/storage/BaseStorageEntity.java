/*
 * Base for entities kept as SQLite rows through MuseumApp.getDatabase(). Subclasses read _id and
 * createdDate from a cursor, fill ContentValues, and the static save helpers replace any row with
 * the same _id. createdDate also serves as the sync clock: needUpdate compares the oldest
 * createdDate in a table with a maximum age such as synctime_hour. Further helpers turn lists of
 * resource URLs or ids into JSON text columns and back again.
 */
package com.syrato.museumibeacon.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrato.museumibeacon.MuseumApp;
import com.syrato.museumibeacon.entities.ResourceEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public abstract class BaseStorageEntity {

	/**
	 * Sync ages are in milliseconds; a day is 86,400,000, which still fits in an int.
	 */
	protected static final int synctime_minute = 60*1000;
	protected static final int synctime_hour = 60*60*1000;
	protected static final int synctime_day = 24*60*60*1000;
	
	public static final String COLUMN_ID="_id"; 
	public static final String COLUMN_CREATED_DATE="createdDate"; 
	protected long id;
	protected long createdDate = 0;

	public BaseStorageEntity() {
		super();
	}
	
	/**
	 * The cursor must include both the _id and createdDate columns.
	 */
	public BaseStorageEntity(Cursor c) {
		super();
		setId(c.getLong(c.getColumnIndex(COLUMN_ID)));
		setCreatedDate(c.getLong(c.getColumnIndex(COLUMN_CREATED_DATE)));
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * clear() comes first because the list form of save reuses one ContentValues for every entity,
	 * so no column can carry over from the previous one.
	 */
	public void getContentValues(ContentValues values) {
		values.clear();
		values.put(COLUMN_ID, getId());
		// A createdDate of 0 means the entity has not been stored yet, so it gets the current
		// time. An entity loaded from a cursor keeps its original stamp when it is saved again, so
		// needUpdate's age keeps counting from the first write.
		values.put(COLUMN_CREATED_DATE, getCreatedDate()>0 ? getCreatedDate() : System.currentTimeMillis());
	}
	
	/**
	 * Returns true when the oldest row is older than time. For example, with time = synctime_hour
	 * (3,600,000) and the oldest row written two hours ago, 7,200,000 > 3,600,000 gives true. res
	 * starts true in case the query returns no row.
	 */
	protected static boolean needUpdate(String TABLE_NAME, String where, long time) {
		boolean res = true;
		Cursor c = MuseumApp.getDatabase().rawQuery("select min("+COLUMN_CREATED_DATE+") from "+TABLE_NAME+(where!=null && where.length()>0 ? " where "+where : ""), null);
		if (c.moveToFirst()) {
			res = (System.currentTimeMillis() - c.getLong(0) > time);
		}
		c.close();
		return res;
	}

	protected static void save(String TABLE_NAME, List<? extends BaseStorageEntity> list) {
		if (list != null) {
			ContentValues values = new ContentValues();
			for (int i=0;i<list.size();i++) {
				list.get(i).getContentValues(values);
				// CONFLICT_REPLACE drops any existing row with the same _id before inserting, so
				// saving again overwrites the row instead of failing.
				MuseumApp.getDatabase().insertWithOnConflict(TABLE_NAME, COLUMN_ID, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
		}
	}
	
	protected static void save(String TABLE_NAME, BaseStorageEntity e) {
		if (e != null) {
			ContentValues values = new ContentValues();
			e.getContentValues(values);
			MuseumApp.getDatabase().insertWithOnConflict(TABLE_NAME, COLUMN_ID, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	/**
	 * Stores only each resource's URL. For example, two resources become a JSON text such as
	 * ["u1","u2"], and null or empty input becomes "[]".
	 */
	protected String resourceListToDatabase(List<ResourceEntity> photos) {
		JSONArray res = new JSONArray();
		if (photos != null) { 
			for (ResourceEntity r : photos) res.put(r.getUrl());
		}
		return res.toString();
	}
	
	/**
	 * This is the inverse of resourceListToDatabase and rebuilds each entry from its URL. A parse
	 * failure partway returns the entries decoded so far, and bad or null text returns an empty
	 * list.
	 */
	protected List<ResourceEntity> resourceListFromDatabase(String col) {
		List<ResourceEntity> photos = new ArrayList<ResourceEntity>();
		try {
			JSONArray res = new JSONArray(col);
			for (int i=0;i<res.length();i++) {
				photos.add(ResourceEntity.generatr(res.getString(i)));
			}
		} catch (Exception e) {}
		return photos;
	}

	/**
	 * Joins ids with commas, so ids 3 and 7 give "3,7". Null or empty input gives "".
	 */
	protected String getIds(List<? extends BaseStorageEntity> blist) {
		StringBuilder res = new StringBuilder();
		if (blist != null) { 
			for (BaseStorageEntity x : blist) {
				if (res.length()>0) res.append(",");
				res.append(x.getId());
			}
		}
		return res.toString();
	}

	/**
	 * For example, [3, 7] becomes the text "[3,7]".
	 */
	protected String idsListToDatabase(List<Long> photos) {
		JSONArray res = new JSONArray();
		if (photos != null) { 
			for (long r : photos) res.put(r);
		}
		return res.toString();
	}
	
	/**
	 * A non-numeric element or malformed text stops decoding, and the list so far is returned.
	 */
	protected List<Long> idsListFromDatabase(String col) {
		List<Long> photos = new ArrayList<Long>();
		try {
			JSONArray res = new JSONArray(col);
			for (int i=0;i<res.length();i++) {
				photos.add(res.getLong(i));
			}
		} catch (Exception e) {}
		return photos;
	}
	

}
