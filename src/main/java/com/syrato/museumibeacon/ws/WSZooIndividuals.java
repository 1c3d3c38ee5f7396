/*
 * Fetches zoo individuals through WSBase and delivers parsed ZooAnimalEntity objects to a
 * callback, either as a list or as a single record. The constructor picks the endpoint and query
 * and also sets the mode. Only the single-record constructor sets id, and deserializeResponse uses
 * it to choose how to read jsonResponse: one object, or each entry of its "objects" array. The
 * second constructor adds item_id to the query but leaves id at 0, so its response is read as a
 * list.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.ZooAnimalEntity;

import java.util.ArrayList;

import org.json.JSONException;

public class WSZooIndividuals extends WSBase {

	private WSZooIndividualsResponse itemListener;
	private WSZooIndividualsListResponse listResponse;

	private long id = 0;

	public interface WSZooIndividualsListResponse {
		void zooIndividualsListResponse(ArrayList<ZooAnimalEntity> items);

		void error();
	}

	public interface WSZooIndividualsResponse {
		void zooIndividualResponse(ZooAnimalEntity items);

		void error();
	}

	public WSZooIndividuals(Context context,  WSZooIndividualsListResponse listResponse) {
		super(context, "zoo", "individuals", "limit=1000&app=18");
		this.listResponse = listResponse;
	}
	public WSZooIndividuals(Context context, long id, WSZooIndividualsListResponse listResponse) {
		super(context, "zoo", "individuals", "limit=1000&app=18"+"&item_id="+id);
		this.listResponse = listResponse;
	}

	public WSZooIndividuals(Context context, long id, WSZooIndividualsResponse itemListener) {
		super(context, "zoo", "individuals/"+id, null);
		this.itemListener = itemListener;
		this.id = id;
	}

	@Override
	protected void deserializeResponse() {
		// id stays 0 for both list constructors, and a single-record call made with id 0 or below
		// would also be read as a list.
		if (id>0) {
			try {
				ZooAnimalEntity item = parseZooAnimalEntity(jsonResponse);
				if (itemListener != null)
					itemListener.zooIndividualResponse(item);
			} catch (Exception ex) {
				ex.printStackTrace();
				deserializeError();
			}
		} else {
			ArrayList<ZooAnimalEntity> res = new ArrayList<ZooAnimalEntity>();
			if (jsonResponse.has("objects")) {
				try {
					jsonArrayResponse = jsonResponse.getJSONArray("objects");

					for (int i = 0; i < jsonArrayResponse.length(); i++) {
						try {
							// An entry that fails to parse is logged and dropped, so the list can
							// be shorter than the array.
							ZooAnimalEntity item = parseZooAnimalEntity(jsonArrayResponse.getJSONObject(i));
							res.add(item);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The list listener is still called with an empty list when "objects" is missing or is
			// not an array.
			if (listResponse != null)
				listResponse.zooIndividualsListResponse(res);

		}
	}


	@Override
	protected void deserializeError() {
		// Only one listener is set per instance, so only one of these calls fires.
		if (itemListener != null)
			itemListener.error();
		if (listResponse != null) {
			listResponse.error();
		}
	}
}
