/*
 * Fetches scheduled tour times, either for a month and year or for one date, and passes them to
 * the listener together with the requested year and month.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.TourTimeEntity;

import java.util.ArrayList;

import org.json.JSONException;

public class WSTourTime extends WSBase {

	private int year = 0;
	private int month = 0;
	private WSTourTimeResponse listener = null;

	public WSTourTime(Context context, int year, int month, WSTourTimeResponse listener) {
		super(context, "tour_time", "app=18&tour_date_month=" + month + "&tour_date_year=" + year + "&limit=1000");
		this.year = year;
		this.month = month;
		this.listener = listener;
	}

	public WSTourTime(Context context, String date, WSTourTimeResponse listener) {
		super(context, "tour_time", "app=18&tour_date=" + date + "&limit=1000");
		// year and month stay 0 here, so the callback for a date query receives 0 and 0.
		this.listener = listener;
	}
	
	@Override
	protected void deserializeResponse() {
		ArrayList<TourTimeEntity> res = new ArrayList<TourTimeEntity>();
		// Entries that fail to parse are dropped without a trace, and a missing "objects" key
		// still leads to a callback with an empty list.
		if(jsonResponse.has("objects")) {
			try {
				jsonArrayResponse = jsonResponse.getJSONArray("objects");
				for (int i = 0; i < jsonArrayResponse.length(); i++) {
					try {
						res.add(parseTourTimeEntity(jsonArrayResponse.getJSONObject(i)));
					} catch (Exception e) {
					}
				}
			} catch (JSONException e) {
			}
		}
		if(listener != null) listener.tourTimeResponse(year, month, res);
	}
	
	@Override
	protected void deserializeError() {
		if(listener != null) listener.error();
	}
	
	public interface WSTourTimeResponse {
		public void tourTimeResponse(int year, int month, ArrayList<TourTimeEntity> tours);
		public void error();
	}

}
