/*
 * Downloads the initial item set (download_initial_data=1, up to 1000 items) and stores it through
 * ItemEntity.save; no listener is involved.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.ItemEntity;

import java.util.ArrayList;

import org.json.JSONException;

public class WSInitItems extends WSBase {

    public WSInitItems(Context context) {
        super(context, "item", "limit=1000&download_initial_data=1&app=18");
    }

    @Override
    protected boolean needUpdate() {
        // Returns true unconditionally, unlike WSItems, which first consults stored items.
        return true;
    }

    @Override
    protected void deserializeResponse() {
        ArrayList<ItemEntity> res = new ArrayList<>();
        if (jsonResponse.has("objects")) {
            try {
                jsonArrayResponse = jsonResponse.getJSONArray("objects");
                for (int i = 0; i < jsonArrayResponse.length(); i++) {
                    try {
                        res.add(parseItemEntity(jsonArrayResponse.getJSONObject(i)));
                    } catch (Exception e) {
                    }
                }
            } catch (JSONException e) {
            }
        }

        // Saved even when empty, e.g. when objects is absent or every entry fails to parse.
        ItemEntity.save(res);
    }

    @Override
    protected void deserializeError() {

    }
}
