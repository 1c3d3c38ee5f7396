/*
 * Adds or removes a zoo individual as a favorite on the server and mirrors the result in the
 * "Favorite_Individuals_Prefs" preferences under the key "fav"+id. The constructor records an
 * analytics event and chooses the request kind. Add creates an empty postJson body, and remove
 * sets isDeleteRequest. deserializeResponse uses postJson to tell the two apart, updates local
 * storage only on the statuses it accepts, and reports the outcome through favoriteResult. The
 * static helpers read and write the same preference file.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.syrato.museumibeacon.utils.EventLog;

import org.json.JSONObject;

public class WSZooSendFavoriteIndyv extends WSBase {

	private WSZooSendFavoriteIndyvResponse listener;

	public interface WSZooSendFavoriteIndyvResponse {
		void favoriteResult(boolean success, boolean addToFav, long id);
	}


	private long id = -1;

	/**
	 * The path is "individuals/{id}/favorites" for both add and remove; only the body or the
	 * delete flag differs.
	 */
	public WSZooSendFavoriteIndyv(Context context, boolean addToFav, long id, WSZooSendFavoriteIndyvResponse listener) {
		super(context, "zoo", "individuals/"+id+"/favorites", null);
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
		Log.i("WSZooSendFavoriteIndyv", responseString + "   " + responseCode);
		// A non-null postJson means this instance was built for an add.
		if (postJson!=null) {
			if (responseCode<200 || responseCode>299) {
				// On add, 400 is treated like success: the favorite is stored locally and reported
				// as successful. Any other non-2xx status is reported as a failure.
				if (responseCode==400) {
					setFavorite(getContext(), id);
				} else {
					deserializeError();
					return;
				}
			} else {
				setFavorite(getContext(), id);
			}
			if (listener!=null)
				listener.favoriteResult(true, true, id);
		} else {
			// On remove, the local flag is cleared only on a 2xx status. Otherwise a failure is
			// reported.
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
		// A failure always reports addToFav as false, even when the failed request was an add.
		if (listener!=null)
			listener.favoriteResult(false, false, id);
	}


	public static final String FavoritePrefs = "Favorite_Individuals_Prefs";

	/**
	 * For id 42 the key is "fav42". apply() commits in the background, so the write is not
	 * guaranteed to be on disk when this returns.
	 */
	public static void setFavorite(Context context, long id) {
		SharedPreferences keyValues = context.getSharedPreferences(FavoritePrefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor keyValuesEditor = keyValues.edit();
		keyValuesEditor.putBoolean("fav"+id, true);
		keyValuesEditor.apply();
	}

	/**
	 * The key is removed rather than set to false, and isFavorite treats a missing key as false.
	 */
	public static void resetFavorite(Context context, long id) {
		SharedPreferences keyValues = context.getSharedPreferences(FavoritePrefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor keyValuesEditor = keyValues.edit();
		keyValuesEditor.remove("fav"+id);
		keyValuesEditor.apply();
	}

	/**
	 * Returns false for a null context instead of throwing.
	 */
	public static boolean isFavorite(Context context, long id) {
		if (context != null) {
			SharedPreferences keyValues = context.getSharedPreferences(FavoritePrefs, Context.MODE_PRIVATE);
			return keyValues.getBoolean("fav"+id, false);
		}
		return false;
	}
}
