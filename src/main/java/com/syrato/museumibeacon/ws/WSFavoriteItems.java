/*
 * Downloads the device's favorite items and mirrors them into the "Favorite_Prefs" preferences as
 * a map from item id to favorite record id, then hands the items to the listener. The no-listener
 * constructor only refreshes that stored map. The limit constructor caps how many favorites the
 * server returns, which also caps the stored map.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrato.museumibeacon.entities.ItemInfoEntity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WSFavoriteItems extends WSBase {
    private FavoriteItemsResponse listener = null;
    public interface FavoriteItemsResponse {
        public void favoriteListResponse(ArrayList<ItemInfoEntity> list);
        public void error();
    }
    public WSFavoriteItems(Context context) {
        super(context, "favoriteitem", "limit=1000&app=18"+"&device="+getUniqueID(context));
    }

    public WSFavoriteItems(Context context, int limit,FavoriteItemsResponse listener) {
        super(context, "favoriteitem", "limit="+limit+"&app=18"+"&device="+getUniqueID(context));
        this.listener = listener;
    }
    public WSFavoriteItems(Context context, FavoriteItemsResponse listener) {
        super(context, "favoriteitem", "limit=1000&app=18"+"&device="+getUniqueID(context));
        this.listener = listener;
    }

    @Override
    protected void deserializeResponse() {
        ArrayList<ItemInfoEntity> res = new ArrayList<ItemInfoEntity>();
        if (jsonResponse.has("objects")) {
            try {
                SharedPreferences keyValues = getContext().getSharedPreferences("Favorite_Prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = keyValues.edit();
                // Clearing first means the map holds only favorites from this reply; nothing is
                // written until apply.
                editor.clear();
                jsonArrayResponse = jsonResponse.getJSONArray("objects");
                for (int i = 0; i < jsonArrayResponse.length(); i++) {
                    try {
                        JSONObject json = jsonArrayResponse.getJSONObject(i);
                        long fav_id = getLong(json,"id");
                        ItemInfoEntity item = parseItemInfoEntity(json.getJSONObject("item"));
                        // An entry needs a positive favorite id and a parsed item with a positive
                        // id, so favorite 7 for item 42 stores key "fav42" with value 7. Anything
                        // else is skipped.
                        if(fav_id>0 && item!=null && item.getId()>0) {
                            editor.putLong("fav"+item.getId(),fav_id);
                            res.add(item);
                        }
                    } catch (Exception e) {}
                }
                // apply writes the clear and all the puts together, asynchronously; if reading
                // "objects" throws first, apply is never reached and the stored map stays as it
                // was.
                editor.apply();
            } catch (JSONException e) {}
        }
        if(listener!=null) listener.favoriteListResponse(res);
    }

    @Override
    protected void deserializeError() {
        if(listener!=null) listener.error();
    }
}
