/*
 * Loads the zoo's spots through WSBase with the fixed query "limit=1000&app=18". It parses each
 * entry of the "objects" array with parseSpotsEntity and passes the resulting list to the
 * listener. Entries that fail to parse are logged and left out. Request errors go to the
 * listener's error callback.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.ZooSpotsEntity;

import java.util.ArrayList;

import org.json.JSONException;

public class WSZooSpots extends WSBase {

	private WSZooSpotsResponse listResponse;

	private long level = 0;

	public interface WSZooSpotsResponse {
		void zooSpotsResponse(ArrayList<ZooSpotsEntity> spots);

		void error();
	}

	public WSZooSpots(Context context, WSZooSpotsResponse listResponse) {
		super(context, "zoo", "spots", "limit=1000&app=18");
		this.listResponse = listResponse;
		level = 0;
	}

	@Override
	protected void deserializeResponse() {

		ArrayList<ZooSpotsEntity> res = new ArrayList<ZooSpotsEntity>();
		// A response without "objects" yields an empty list rather than an error.
		if (jsonResponse.has("objects")) {
			try {
				jsonArrayResponse = jsonResponse.getJSONArray("objects");
				
				for (int i=0; i<jsonArrayResponse.length(); i++) {
					try {
						// A failed entry is logged and skipped, and the loop goes on to the next
						// index.
						ZooSpotsEntity e = parseSpotsEntity(jsonArrayResponse.getJSONObject(i));
						res.add(e);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (listResponse != null) {
			listResponse.zooSpotsResponse(res);
		}
	}


	@Override
	protected void deserializeError() {
		if (listResponse != null) {
			listResponse.error();
		}
	}

}
