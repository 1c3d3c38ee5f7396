/*
 * Loads zoo site sections through WSBase and parses each entry of the response's "objects" array
 * into a ZooSiteSectionEntity with its name, icon, member item ids and coordinates. One
 * constructor can add a filter for sections that contain animal-category items. The listener-less
 * constructor sets init, and with it the parsed list is built but not delivered. Entries, icons or
 * item lists that fail to parse are logged and skipped, so one bad field does not discard the
 * rest.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.ResourceEntity;
import com.syrato.museumibeacon.entities.ZooSiteSectionEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSZooSiteSection extends WSBase {

	private WSZooSiteSectionResponse listListener;
	private long id = -1;

	public enum Type {
		ANIMAL_CATEGORY,
	}
	
	public interface WSZooSiteSectionResponse {
		void zooSiteSectionResponse(ArrayList<ZooSiteSectionEntity> siteSections);
		void error();
	}

	/**
	 * init is set to true only by the constructor that takes no listener.
	 */
	private boolean init = false;
	private boolean clean = true;
	private boolean without_db = false;

	public WSZooSiteSection(Context context, WSZooSiteSectionResponse listListener) {
		super(context, "zoo", "site_sections", "limit=1000&app=18");
		this.listListener = listListener;
	}

	public WSZooSiteSection(Context context, Type type, WSZooSiteSectionResponse listListener) {
		// ANIMAL_CATEGORY appends "&items__categories__animal_category=1". Any other value leaves
		// the base query unchanged.
		super(context, "zoo", "site_sections", "limit=1000&app=18"+(type==Type.ANIMAL_CATEGORY? ("&items__categories__animal_category=1"):""));
		this.listListener = listListener;
	}

	public WSZooSiteSection(Context context) {
		super(context, "zoo", "site_sections", "limit=1000&app=18");
		this.listListener = null;
		this.init = true;
	}

	@Override
	protected void deserializeResponse() {

		ArrayList<ZooSiteSectionEntity> res = new ArrayList<ZooSiteSectionEntity>();
		if (jsonResponse.has("objects")) {
			try {
				jsonArrayResponse = jsonResponse.getJSONArray("objects");
				
				for (int i=0; i<jsonArrayResponse.length(); i++) {
					try {
						ZooSiteSectionEntity item = parseZooSiteSectionEntity(jsonArrayResponse.getJSONObject(i));
						res.add(item);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// With no listener, the parsed result is simply discarded.
		if (listListener != null) {
			listListener.zooSiteSectionResponse(res);
		}
	}


	@Override
	protected void deserializeError() {
		if (listListener != null) {
			listListener.error();
		}
	}

	/**
	 * Fields with their own try blocks are optional. A missing or bad icon or items array is
	 * logged and the entity is returned without it.
	 */
	protected ZooSiteSectionEntity parseZooSiteSectionEntity(JSONObject json) {
		ZooSiteSectionEntity e = new ZooSiteSectionEntity();
		e.setId(getLong(json, "id"));
		e.setName(getStr(json, "name"));
		if (json.has("icon"))
			try {
				// The icon is read from the "original" key of the nested icon object.
				e.setIcon(ResourceEntity.generatr(getStr(json.getJSONObject("icon"), "original")));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		if (json.has("items"))
			try {
				JSONArray items = getJSONArray(json, "items");
				// Each array element is read as a long id. A non-numeric element throws and stops
				// adding the rest of the ids.
				for (int i=0; i<items.length(); i++)
					e.addItems(items.getLong(i));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		e.setLatitude(getDouble(json, "latitude"));
		e.setLongitude(getDouble(json, "longitude"));

		return e;
	}
}
