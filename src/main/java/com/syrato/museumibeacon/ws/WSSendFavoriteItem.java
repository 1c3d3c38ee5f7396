/*
 * Adds or removes a museum item from the favorites on the server, then mirrors the outcome in
 * local preferences. The constructor picks the request. An add sends a JSON body to
 * "favoriteitem". A removal targets "favoriteitem/<fav_id>", sends the device id as the query and
 * flags itself as a delete. When the reply arrives, deserializeResponse tells the two cases apart
 * by whether postJson was built, updates the stored map from item id to server favorite id and
 * reports to the listener; deserializeError reports failure.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrato.museumibeacon.utils.EventLog;

import org.json.JSONObject;

public class WSSendFavoriteItem extends WSBase {

	public static final String FavoriteItemsPrefs = "Favorite_Prefs";
	
	private long id = -1;
	private WSFavoriteResponse listener;
	
	public WSSendFavoriteItem(Context context, boolean add, long item_id, long fav_id, WSFavoriteResponse listener) {
		// For a removal with fav_id 7 the path becomes "favoriteitem/7" with query
		// "device_id=<unique id>"; an add uses the bare path and no query.
		super(context, "favoriteitem" + (add ? "" : ("/" + fav_id)), add ? null : "device_id=" + getUniqueID(context));
		this.id = item_id;
		this.listener = listener;
		if(add) {
			// The event is logged as soon as the request object is built, before the server
			// answers, so it is recorded even if the call later fails.
			EventLog.sendLog(context, EventLog.LogEventType.AddedToGallery, EventLog.LogParamName.ItemId, item_id);
			try {
				postJson = new JSONObject();
				postJson.put("item", item_id);
				postJson.put("app", "18");
				postJson.put("device", getUniqueID(context));
				postJson.put("device_type", 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			EventLog.sendLog(context, EventLog.LogEventType.ItemRemoved, EventLog.LogParamName.ItemId, item_id);
			isDeleteRequest = true;
		}
	}

	@Override
	protected void deserializeResponse() {
		if(postJson != null) {
			if((responseCode >= 200) && (responseCode <= 299)) {
				// Example: adding item 42 and getting favoriteitem_id 7 back stores 7 under key
				// "fav42"; that stored id is what a later removal puts into its path.
				long fav_id = getLong(jsonResponse, "favoriteitem_id");
				String message = getStr(jsonResponse, "message");
				setFavorite(getContext(), id, fav_id);
				if(listener != null) listener.favoriteResult(true, id, fav_id, message);
			} else if(listener != null) {
				// A failure reports fav_id -1 and an empty message, the same shape the error
				// callback uses.
				listener.favoriteResult(false, id, -1, "");
			}
		} else {
			if(isDeleteRequest) {
				if((responseCode >= 200) && (responseCode <= 299)) {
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
		SharedPreferences keyValues = context.getSharedPreferences(FavoriteItemsPrefs, Context.MODE_PRIVATE); 
		SharedPreferences.Editor spe = keyValues.edit();
		spe.putLong("fav" + id, fav_id);
		spe.apply();
	}
	
	public static void resetFavorite(Context context, long id) {
		SharedPreferences keyValues = context.getSharedPreferences(FavoriteItemsPrefs, Context.MODE_PRIVATE); 
		SharedPreferences.Editor spe = keyValues.edit();
		spe.remove("fav" + id);
		spe.apply();
	}

	/**
	 * Returns -1 both when no favorite is stored for the item and when context is null, so callers
	 * cannot tell those two cases apart.
	 */
	public static long getFavorite(Context context, long id) {
		long result = -1;
		if(context != null) {
			SharedPreferences keyValues = context.getSharedPreferences(FavoriteItemsPrefs, Context.MODE_PRIVATE); 
			result = keyValues.getLong("fav" + id, -1);
		}
		return result;
	}

	public interface WSFavoriteResponse {
		public void favoriteResult(boolean ok, long id, long fav_id, String message);
	}
	
}
