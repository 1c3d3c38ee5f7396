/*
 * Downloads the favorite items recorded for this device, stores them in the "Favorite_Items_Prefs"
 * preferences as "fav" plus id flags, and passes the parsed ZooItemEntity list to the listener.
 * The steps match the favorite individuals request, with items in place of animals. Without a
 * listener, the call only refreshes the flags.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrato.museumibeacon.entities.ZooItemEntity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WSZooFavoriteItems extends WSBase{
    public WSZooFavoriteItems(Context context) {
        super(context, "zoo", "items/favorites", "limit=1000&app=18&device=" + getUniqueID(context));
    }

    public WSZooFavoriteItems(Context context, int limit, WSZooFavoriteItemsResponse listener) {
        super(context, "zoo", "items/favorites", "limit=" + limit + "&app=18&device=" + getUniqueID(context));

        this.listener = listener;
    }

    public WSZooFavoriteItems(Context context, WSZooFavoriteItemsResponse listener) {
        super(context, "zoo", "items/favorites", "limit=1000&app=18&device=" + getUniqueID(context));

        this.listener = listener;
    }
    ////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void deserializeResponse() {

        ArrayList<ZooItemEntity> res = new ArrayList<ZooItemEntity>();

        try {

            if (jsonResponse.has("objects")) {


                SharedPreferences keyValues = getContext().getSharedPreferences("Favorite_Items_Prefs", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = keyValues.edit();

                // The clear and the puts are committed together by apply, so after a readable
                // reply the preferences hold exactly the returned favorites with positive ids.
                editor.clear();

                // A failure here skips apply, keeping the old flags, and the listener receives an
                // empty list. Failures on single items are ignored without logging.
                jsonArrayResponse = jsonResponse.getJSONArray("objects");

                for (int i = 0; i < jsonArrayResponse.length(); i++) {
                    try {

                        JSONObject json = jsonArrayResponse.getJSONObject(i);

                        ZooItemEntity item = parseZooItemsEntity(json);

                        // Entities that parse to null or carry an id of zero or less are dropped.
                        // For ids 12 and -1, only "fav12" is set and one entity is returned.
                        if(item != null && item.getId() > 0){
                            editor.putBoolean("fav"+item.getId(), true);
                            res.add(item);
                        }

                    } catch (Exception e) {

                    }
                }
                editor.apply();
            }

        } catch (JSONException e) { }

        if (listener != null) listener.zooFavoriteItemsListResponse(res);
    }

    @Override
    protected void deserializeError() {
        if (listener != null) listener.error();
    }

    /////////////////////////////////////////////////////////////////////////////////////

    public interface WSZooFavoriteItemsResponse {
        void zooFavoriteItemsListResponse(ArrayList<ZooItemEntity> items);

        void error();
    }

    private WSZooFavoriteItemsResponse listener = null;
}
