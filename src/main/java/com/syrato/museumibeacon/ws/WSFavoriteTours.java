/*
 * Fetches the device's favorite tours (up to 1000 by default, or a given limit) and mirrors them
 * into the "Favorite_Tours" shared preferences. deserializeResponse rebuilds that preference file
 * from the response's objects array. It then hands the parsed tours to the listener, if one was
 * given.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrato.museumibeacon.entities.TourEntity;

import java.util.ArrayList;

import org.json.JSONObject;

public class WSFavoriteTours extends WSBase {

    /**
     * Stays null with the first constructor, in which case a response only updates the preferences
     * and nothing is called back.
     */
    private FavoriteToursResponse listener = null;

    public WSFavoriteTours(Context context) {
        super(context, "favoritetour", "limit=1000&app=18&device=" + getUniqueID(context));
    }

    public WSFavoriteTours(Context context, int limit, FavoriteToursResponse listener) {
        super(context, "favoritetour",
                "limit=" + limit + "&app=18&device=" + getUniqueID(context));

        this.listener = listener;
    }

    public WSFavoriteTours(Context context, FavoriteToursResponse listener) {
        super(context, "favoritetour", "limit=1000&app=18&device=" + getUniqueID(context));

        this.listener = listener;
    }

    @Override
    protected void deserializeResponse() {
        ArrayList<TourEntity> res = new ArrayList<>();

        if (jsonResponse.has("objects")) {
            try {
                SharedPreferences keyValues = this.getContext().getSharedPreferences("Favorite_Tours", Context.MODE_PRIVATE);
                SharedPreferences.Editor e = keyValues.edit();
                // Clearing is only pending until apply() below; if anything before the loop
                // throws, the outer catch skips apply and the previously stored favorites stay as
                // they were.
                e.clear();
                jsonArrayResponse = getJSONArray(jsonResponse, "objects");
                for (int i = 0; i < jsonArrayResponse.length(); i++) {
                    try {
                        JSONObject json = jsonArrayResponse.getJSONObject(i);

                        long fav_id = getLong(json, "id");

                        TourEntity tour = parseTourEntity(json.getJSONObject("tour"));

                        // Only entries with a positive favorite id and a parsed tour with a
                        // positive id are kept; others, and entries that throw, are dropped
                        // without stopping the loop.
                        if (fav_id > 0 && tour != null && tour.getId() > 0) {
                            // Maps tour id to favorite record id, e.g. tour 42 with favorite 7 is
                            // stored as key "fav42" holding 7.
                            e.putLong("fav" + tour.getId(), fav_id);
                            res.add(tour);
                        }

                    } catch (Exception exc) {
                    }
                }

                e.apply();
            } catch (Exception exc) {
            }
        }

        // Called even when "objects" is missing or parsing failed, and then with an empty list.
        if (listener != null) {
            listener.favoriteToursResponse(res);
        }
    }

    @Override
    protected void deserializeError() {
        if (listener != null) {
            listener.error();
        }
    }


    public interface FavoriteToursResponse {

        void favoriteToursResponse(ArrayList<TourEntity> tours);

        void error();
    }
}
