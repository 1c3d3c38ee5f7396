/*
 * Fetches zoo items through WSBase, either one item by id or a list filtered by category, site
 * section or garden category, and passes ZooItemEntity results to a callback. Only the single-item
 * constructor sets id, and deserializeResponse uses it to choose between parsing jsonResponse as
 * one object and walking its "objects" array. List entries that fail to parse are skipped. A
 * single item that fails to parse is reported as an error.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.ZooItemEntity;

import java.util.ArrayList;

import org.json.JSONException;

public class WSZooItems extends WSBase {

	private WSZooItemResponse itemListener;
	private WSZooItemsListResponse listResponse;

	private long id = 0;

	public interface WSZooItemsListResponse {
		void zooItemsListResponse(ArrayList<ZooItemEntity> items);

		void error();
	}

	public interface WSZooItemResponse {
		void zooItemResponse(ZooItemEntity items);

		void error();
	}

	/**
	 * Selects the filter the list constructor adds to the query.
	 */
	public enum Type {
		MAP_ELEMENTS,
		CATEGORY_ID,
		SECTION_ID,
	}

	public WSZooItems(Context context, long id, WSZooItemResponse itemListener) {
		super(context, "zoo", "items/"+id, "");
		this.itemListener = itemListener;
		this.id = id;
	}

	public WSZooItems(Context context, Type type, long id, WSZooItemsListResponse listResponse) {
		// For example, CATEGORY_ID with id 5 gives "limit=1000&app=18&category_id=5". MAP_ELEMENTS
		// ignores id and adds the fixed garden-category filter.
		super(context, "zoo", "items", "limit=1000&app=18"+(type==Type.CATEGORY_ID?("&category_id="+id):type==Type.SECTION_ID?("&site_section_id="+id):type==Type.MAP_ELEMENTS? "&categories__garden_category=1":""));
		this.listResponse = listResponse;
	}

	public WSZooItems(Context context, WSZooItemsListResponse listResponse) {
		super(context, "zoo", "items", "limit=1000&app=18");
		this.listResponse = listResponse;
	}


	@Override
	protected void deserializeResponse() {
		// A single-item constructor called with id 0 or below falls into list mode here.
		if (id>0) {
			try {
				ZooItemEntity item = parseZooItemsEntity(jsonResponse);
				if (itemListener != null)
					itemListener.zooItemResponse(item);
			} catch (Exception ex) {
				ex.printStackTrace();
				deserializeError();
			}
		} else {
			ArrayList<ZooItemEntity> res = new ArrayList<ZooItemEntity>();
			if (jsonResponse.has("objects")) {
				try {
					jsonArrayResponse = jsonResponse.getJSONArray("objects");

					for (int i = 0; i < jsonArrayResponse.length(); i++) {
						try {
							// A bad entry is logged and left out, and the loop carries on.
							ZooItemEntity item = parseZooItemsEntity(jsonArrayResponse.getJSONObject(i));
							res.add(item);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Called even when nothing was parsed, with an empty list.
			if (listResponse != null)
				listResponse.zooItemsListResponse(res);

		}
	}


	@Override
	protected void deserializeError() {
		if (itemListener != null)
			itemListener.error();
		if (listResponse != null) {
			listResponse.error();
		}
	}
}
