/*
 * Fetches the short item list (up to 1000), optionally filtered by AR support, and delivers it as
 * ItemInfoEntity objects through WSItemShortListResponse.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.ItemInfoEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class WSItemShort extends WSBase {

    private WSItemShortListResponse listResponse;

    public WSItemShort(Context context, WSItemShortListResponse listener) {
        super(context, "itemshort", "limit=1000&app=18");
        listResponse = listener;
    }

    /**
     * isAR becomes the has_ar_sdks flag: true adds "&has_ar_sdks=1", false adds "&has_ar_sdks=0";
     * the other constructor sends no such filter.
     */
    public WSItemShort(Context context, boolean isAR, WSItemShortListResponse listener) {
        super(context, "itemshort", "limit=1000&app=18"
                + "&has_ar_sdks=" + (isAR ? 1 : 0));
        listResponse = listener;
    }

    @Override
    protected void deserializeResponse() {
        List<ItemInfoEntity> res = new ArrayList<>();

        // The array is taken directly from the getJSONArray helper, without a has("objects") test
        // first as the other list requests do.
        JSONArray tab = getJSONArray(jsonResponse, "objects");
        for (int i = 0; i < tab.length(); i++) {
            try {
                // An element that throws is skipped, so the delivered list can be shorter than
                // tab.
                res.add(parseItemInfoEntity(tab.getJSONObject(i)));
            } catch (Exception e) {
            }
        }

        if (listResponse != null) {
            listResponse.itemListResponse(res);
        }
    }

    @Override
    protected void deserializeError() {
        if (listResponse != null) {
            listResponse.error();
        }
    }

    public interface WSItemShortListResponse {
        void itemListResponse(List<ItemInfoEntity> items);

        void error();
    }
}
