/*
 * Adds or removes a zoo item as a favorite on the server and keeps a local flag for it in
 * "Favorite_Items_Prefs" under "fav"+id. Because this file is separate from the individuals' file,
 * an item and an individual with the same id do not share a flag. The constructor logs an
 * analytics event and marks the request as a POST with an empty body or as a delete.
 * deserializeResponse checks the status, updates the flag, and reports the outcome through
 * favoriteResult.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.syrato.museumibeacon.utils.EventLog;

import org.json.JSONObject;

public class WSZooSendFavoriteItem extends WSBase {

	private WSZooFavoriteResponse listener;

	public interface WSZooFavoriteResponse {
		void favoriteResult(boolean success, boolean addToFav, long id);
	}


	private long id = -1;

	public WSZooSendFavoriteItem(Context context, boolean addToFav, long id, WSZooFavoriteResponse listener) {
		super(context, "zoo", "items/"+id+"/favorites", null);
		this.id = id;
		this.listener = listener;
		if (addToFav) {
			EventLog.sendLog(context, EventLog.LogEventType.AddedToGallery, EventLog.LogParamName.ItemId, id);
			postJson = new JSONObject();
		} else {
			EventLog.sendLog(context, EventLog.LogEventType.ItemRemoved, EventLog.LogParamName.ItemId, id);
			isDeleteRequest = true;
		}
	}

	@Override
	protected void deserializeResponse() {
		Log.i("WSZooSendFavoriteItem", responseString + "   " + responseCode);
		// postJson is set only by the add branch of the constructor, so it tells add and remove
		// apart.
		if (postJson!=null) {
			if (responseCode<200 || responseCode>299) {
				// A 400 on add still marks the item favorite and reports success. Other non-2xx
				// statuses are reported as a failure.
				if (responseCode==400) {
					setFavorite(getContext(), id);
				} else {
					deserializeError();
					return;
				}
			} else {
				setFavorite(getContext(), id);
			}
			// Reached for both a 2xx status and the 400 case.
			if (listener!=null)
				listener.favoriteResult(true, true, id);
		} else {
			// Removal clears the stored flag only on a 2xx status; other statuses report a failure.
			if (!isDeleteRequest || responseCode<200 || responseCode>299) {
				deserializeError();
				return;
			}
			resetFavorite(getContext(), id);
			if (listener!=null)
				listener.favoriteResult(true, false, id);
		}
	}

	@Override
	protected void deserializeError() {
		// Failures report addToFav as false whichever operation was attempted.
		if (listener!=null)
			listener.favoriteResult(false, false, id);
	}


	public static final String FavoritePrefs = "Favorite_Items_Prefs";

	/**
	 * Example: id 7 stores true under "fav7"; apply() writes asynchronously.
	 */
	public static void setFavorite(Context context, long id) {
		SharedPreferences keyValues = context.getSharedPreferences(FavoritePrefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor keyValuesEditor = keyValues.edit();
		keyValuesEditor.putBoolean("fav"+id, true);
		keyValuesEditor.apply();
	}

	public static void resetFavorite(Context context, long id) {
		SharedPreferences keyValues = context.getSharedPreferences(FavoritePrefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor keyValuesEditor = keyValues.edit();
		keyValuesEditor.remove("fav"+id);
		keyValuesEditor.apply();
	}

	/**
	 * A null context gives false, the same answer as an id that was never marked.
	 */
	public static boolean isFavorite(Context context, long id) {
		if (context != null) {
			SharedPreferences keyValues = context.getSharedPreferences(FavoritePrefs, Context.MODE_PRIVATE);
			return keyValues.getBoolean("fav"+id, false);
		}
		return false;
	}
}
