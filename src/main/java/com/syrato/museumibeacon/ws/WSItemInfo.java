/*
 * Fetches item info records restricted to the given categories and passes the parsed list to
 * WSItemInfoListResponse.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.ItemInfoEntity;

import java.util.ArrayList;

import org.json.JSONException;

public class WSItemInfo extends WSBase {

    private WSItemInfoListResponse listResponse;

    public WSItemInfo(Context context, String categories, WSItemInfoListResponse listener) {
        // categories is inserted into the query unchanged, e.g. "3,5" gives
        // "limit=1000&categories__in=3,5&app=18", so the caller must supply it already in the form
        // the server expects.
        super(context, "iteminfo", "limit=1000&categories__in=" + categories + "&app=18");
        listResponse = listener;
    }

    @Override
    protected void deserializeResponse() {

        ArrayList<ItemInfoEntity> res = new ArrayList<>();

        // Missing objects or a failed array read yields an empty list, which is still delivered;
        // entries that fail to parse are dropped silently.
        if (jsonResponse.has("objects")) {
            try {
                jsonArrayResponse = jsonResponse.getJSONArray("objects");
                for (int i = 0; i < jsonArrayResponse.length(); i++) {
                    try {
                        res.add(parseItemInfoEntity(jsonArrayResponse.getJSONObject(i)));
                    } catch (Exception e) {
                    }
                }
            } catch (JSONException e) {
            }
        }

        if (listResponse != null) {
            listResponse.itemInfoListResponse(res);
        }
    }

    @Override
    protected void deserializeError() {
        if (listResponse != null) {
            listResponse.error();
        }
    }

    public interface WSItemInfoListResponse {
        void itemInfoListResponse(ArrayList<ItemInfoEntity> items);

        void error();
    }
}
