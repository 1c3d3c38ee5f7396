/*
 * Gets staff picks, either the full list or one pick by id, and passes them to the matching
 * listener. singleEntity is set by the constructor. It decides both how deserializeResponse parses
 * the reply and which listener deserializeError notifies. Nothing is cached locally.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.StaffPickEntity;

import java.util.ArrayList;

import org.json.JSONException;

public class WSStaffPicks extends WSBase {

	private boolean singleEntity;
	private WSStaffPicksDetailsResponse detailsResponse;
	private WSStaffPicksListResponse listResponse;
	
	public WSStaffPicks(Context context, WSStaffPicksListResponse listResponse) {
		super(context, "staffpick", "app=18");
		this.listResponse = listResponse;
		singleEntity = false;		
	}
	
	public WSStaffPicks(Context context, int id, WSStaffPicksDetailsResponse detailsResponse) {
		// The detail request passes no query string, unlike the list request's "app=18".
		super(context, "staffpick/" + id);
		this.detailsResponse = detailsResponse;
		singleEntity = true;
	}

	@Override
	protected void deserializeResponse() {
		if(singleEntity) {
			StaffPickEntity res = parseStaffPickEntity(jsonResponse);
			if(detailsResponse != null) detailsResponse.staffPicksDetailsResponse(res);
		} else {
			ArrayList<StaffPickEntity> res = new ArrayList<StaffPickEntity>();
			// Entries that fail to parse are dropped without a trace, and a missing "objects" key
			// gives an empty list rather than an error callback.
			if(jsonResponse.has("objects")) {
				try {
					jsonArrayResponse = jsonResponse.getJSONArray("objects");
					for (int i = 0; i < jsonArrayResponse.length(); i++) {
						try {
							res.add(parseStaffPickEntity(jsonArrayResponse.getJSONObject(i)));
						} catch (Exception e) {
						}
					}
				} catch (JSONException e) {
				}
			}
			if(listResponse != null) listResponse.staffPicksListResponse(res);
		}
	}

	@Override
	protected void deserializeError() {
		if(singleEntity) {
			if(detailsResponse != null) detailsResponse.error();
		} else {
			if(listResponse != null) listResponse.error();
		}
	}
	
	public interface WSStaffPicksListResponse {
		public void staffPicksListResponse(ArrayList<StaffPickEntity> staffPicks);
		public void error();
	}

	public interface WSStaffPicksDetailsResponse {
		public void staffPicksDetailsResponse(StaffPickEntity staffPick);
		public void error();
	}

}
