/*
 * Loads the sponsor list for the app from "sponsor" and passes it to a listener without storing
 * it. Only a 2xx reply is parsed. Entries in "objects" that fail to parse are skipped, and a reply
 * without that key gives an empty list.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;
import android.util.Log;

import com.syrato.museumibeacon.entities.SponsorEntity;

import java.util.ArrayList;

import org.json.JSONException;

public class WSSponsor extends WSBase {

	private WSSponsorResponse listListener;
	
	public WSSponsor(Context context, WSSponsorResponse listListener) {
		super(context, "sponsor", "app=18");
		this.listListener = listListener;
	}

	@Override
	protected void deserializeResponse() {
		// Outside 2xx nothing is parsed, and this method calls neither callback.
		if((responseCode >= 200) && (responseCode <= 299)) {
			Log.i("WSSponsor", jsonResponse.toString());
			ArrayList<SponsorEntity> res = new ArrayList<SponsorEntity>();
			if(jsonResponse.has("objects")) {
				try {
					jsonArrayResponse = jsonResponse.getJSONArray("objects");
					for (int i = 0; i < jsonArrayResponse.length(); i++) {
						try {
							res.add(parseSponsorEntity(jsonArrayResponse.getJSONObject(i)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(listListener != null) listListener.sponsorResponse(res);
		}
	}

	@Override
	protected void deserializeError() {
		if(listListener != null) listListener.error();
	}

	public interface WSSponsorResponse {
		public void sponsorResponse(ArrayList<SponsorEntity> sponsors);
		public void error();
	}
	
}
