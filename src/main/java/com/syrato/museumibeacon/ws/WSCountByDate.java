/*
 * Fetches tour counts per date and returns them to the listener as a map from the "tour_date"
 * string to its "count". deserializeResponse reads jsonArrayResponse directly instead of an
 * "objects" key, which is why the constructor sets isResponseArray.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WSCountByDate extends WSBase {
    public interface WSCountByDateResponse {
        public void countByDateResponse(Map<String,Integer> counts);
        public void error();
    }
    WSCountByDateResponse listener;
    public WSCountByDate(Context context,WSCountByDateResponse listener) {
        super(context, "tour_time/count_by_date","app=18");
        isResponseArray = true;
        this.listener=listener;
    }
    @Override
    protected void deserializeResponse() {
        Map<String,Integer> res = new HashMap<String, Integer>();
        for (int i = 0; i < jsonArrayResponse.length(); i++) {
            try {
                JSONObject item = jsonArrayResponse.getJSONObject(i);
                // Malformed items are skipped; a date that appears twice keeps the later count.
                res.put(getStr(item,"tour_date"),getInt(item,"count"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(listener!=null) listener.countByDateResponse(res);
    }

    @Override
    protected void deserializeError() {
        if(listener!=null) listener.error();
    }
}
