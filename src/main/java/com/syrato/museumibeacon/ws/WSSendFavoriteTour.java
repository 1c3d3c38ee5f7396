/*
 * Adds or removes a tour from the favorites on the server and keeps a local map from tour id to
 * server favorite id. That map lives in its own preferences file, apart from the item favorites.
 * An add builds a JSON body keyed "tour" and sends it to "favoritetour". A removal addresses
 * "favoritetour/<fav_id>" with the device id as the query and sets isDeleteRequest.
 * deserializeResponse branches on postJson to store or clear the map entry and then calls the
 * listener; deserializeError reports failure with fav_id -1.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrato.museumibeacon.utils.EventLog;

import org.json.JSONObject;

public class WSSendFavoriteTour extends WSBase {

	public static final String FavoriteToursPrefs = "Favorite_Tours";
	
	private long id = -1;
	private WSFavoriteResponse listener;
	
	public WSSendFavoriteTour(Context context, boolean add, long item_id, long fav_id, WSFavoriteResponse listener) {
		super(context, "favoritetour" + (add ? "" : ("/" + fav_id)), add ? null : "device_id=" + getUniqueID(context));
		this.id = item_id;
		this.listener = listener;
		if(add) {
			try {
				postJson = new JSONObject();
				postJson.put("tour", item_id);
				postJson.put("app", "18");
				postJson.put("device", getUniqueID(context));
				postJson.put("device_type", 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Logging runs here in the constructor, so it happens whether or not the request later
			// succeeds.
			EventLog.sendLog(context, EventLog.LogEventType.TourAdded, EventLog.LogParamName.TourId, item_id);
		} else {
			isDeleteRequest = true;
			EventLog.sendLog(context, EventLog.LogEventType.TourRemoved, EventLog.LogParamName.TourId, item_id);
		}
	}

	@Override
	protected void deserializeResponse() {
		if(postJson != null) {
			// For an add, the returned favoritetour_id is saved under "fav<tour id>" before the
			// listener is called, so the listener can already read it back through getFavorite.
			long fav_id = getLong(jsonResponse, "favoritetour_id");
			String message = getStr(jsonResponse, "message");
			setFavorite(getContext(), id, fav_id);
			if(listener != null) listener.favoriteResult(true, id, fav_id, message);
		} else {
			if(isDeleteRequest) {
				if((responseCode >= 200) && (responseCode <= 299)) {
					// A successful removal deletes the key, after which getFavorite returns -1 for
					// this tour.
					resetFavorite(getContext(), id);
					if(listener != null) listener.favoriteResult(true, id, -1, "");
				} else if(listener != null) {
					listener.favoriteResult(false, id, -1, "");
				}
			}
		}
	}

	@Override
	protected void deserializeError() {
		if(listener != null) listener.favoriteResult(false, id, -1, "");
	}

	public static void setFavorite(Context context, long id, long fav_id) {
		SharedPreferences keyValues = context.getSharedPreferences(FavoriteToursPrefs, Context.MODE_PRIVATE); 
		SharedPreferences.Editor spe = keyValues.edit();
		spe.putLong("fav" + id, fav_id);
		spe.apply();
	}
	
	public static void resetFavorite(Context context, long id) {
		SharedPreferences keyValues = context.getSharedPreferences(FavoriteToursPrefs, Context.MODE_PRIVATE); 
		SharedPreferences.Editor spe = keyValues.edit();
		spe.remove("fav" + id);
		spe.apply();
	}

	/**
	 * Reads the id stored by setFavorite, or -1 when no favorite is stored for the tour.
	 */
	public static long getFavorite(Context context, long id) {
		SharedPreferences keyValues = context.getSharedPreferences(FavoriteToursPrefs, Context.MODE_PRIVATE); 
		return keyValues.getLong("fav" + id, -1);
	}

	public interface WSFavoriteResponse {
		public void favoriteResult(boolean ok, long id, long fav_id, String message);
	}
	
}
