/*
 * Loads event times, optionally limited to those in progress in a given month. It passes them to
 * the listener together with the year and month they were requested for. The "objects" array is
 * parsed item by item, and entries that fail are skipped.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.EventTimeEntity;

import java.util.ArrayList;

import org.json.JSONException;

public class WSEventTime extends WSBase {
    private WSEventTimeResponse listListener;
    private int year;
    private int month;
    public interface WSEventTimeResponse {
        public void eventTimeResponse(int year,int month,ArrayList<EventTimeEntity> mList);
        public void error();
    }

    public WSEventTime(Context context, WSEventTimeResponse listResponse) {
        super(context, "eventtime", "limit=1000&app=18");
        this.listListener = listResponse;
        // Zeroes mark an unfiltered request, since these values are echoed back in
        // eventTimeResponse.
        this.year = 0;
        this.month = 0;
    }
    public WSEventTime(Context context, int year,int month,WSEventTimeResponse listResponse) {
        // Year and month are joined unpadded, so year Y with month 3 sends "in_progress=Y-3-1",
        // the first day of that month.
        super(context, "eventtime","limit=1000&app=18"+"&in_progress="+year+"-"+month+"-1");
        this.listListener = listResponse;
        this.year = year;
        this.month = month;
    }

    @Override
    protected void deserializeResponse() {
        ArrayList<EventTimeEntity> res = new ArrayList<EventTimeEntity>();
        if (jsonResponse.has("objects")) {
            try {
                jsonArrayResponse = jsonResponse.getJSONArray("objects");
                for (int i = 0; i < jsonArrayResponse.length(); i++) {
                    try {
                        res.add(parseEventTimeEntity(jsonArrayResponse.getJSONObject(i)));
                    } catch (Exception e) {
                    }
                }
            } catch (JSONException e) {
            }
        }
        // Echoing year and month lets a caller that requested several months tell which month this
        // list belongs to.
        if(listListener!=null) listListener.eventTimeResponse(year,month,res);
    }

    @Override
    protected void deserializeError() {
        if(listListener!=null) listListener.error();
    }
}
