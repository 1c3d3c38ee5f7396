/*
 * Fetches dine gifts either as a list of up to 1000 or as one gift by id, and the constructor that
 * ran decides which parser is used. In list mode the "objects" array is parsed item by item; in
 * single mode the whole reply is one gift. Nothing is cached here, and results go straight to the
 * listener.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.DineGiftEntity;

import java.util.ArrayList;

import org.json.JSONException;

public class WSDineGift extends WSBase {
    private WSGiftListResponse listListener;
    private WSGiftDetailsResponse detailsListener;
    private boolean singleEntity;
    public interface WSGiftListResponse {
        public void dinegiftListResponse(ArrayList<DineGiftEntity> mList);
        public void error();
    }
    public interface WSGiftDetailsResponse {
        public void dineGiftDetailsResponse(DineGiftEntity item);
        public void error();
    }
    public WSDineGift(Context context, WSGiftListResponse listResponse) {
        super(context, "dinegift", "limit=1000&app=18");
        this.listListener = listResponse;
    }
    public WSDineGift(Context context, long id,WSGiftDetailsResponse l) {
        // No query string is passed here, unlike in the list constructor, and singleEntity
        // switches deserializeResponse to parsing the whole reply.
        super(context, "dinegift/" + id);
        detailsListener = l;
        singleEntity = true;
    }

    @Override
    protected void deserializeResponse() {
        if(singleEntity) {
            DineGiftEntity item = parseDineGiftEntity(jsonResponse);
            if (detailsListener!= null) detailsListener.dineGiftDetailsResponse(item);
        } else {
            ArrayList<DineGiftEntity> res = new ArrayList<DineGiftEntity>();
            if (jsonResponse.has("objects")) {
                try {
                    jsonArrayResponse = jsonResponse.getJSONArray("objects");
                    for (int i = 0; i < jsonArrayResponse.length(); i++) {
                        try {
                            // Items that fail to parse, and an unreadable "objects" value, are
                            // dropped silently, so the listener may get a shorter or empty list.
                            res.add(parseDineGiftEntity(jsonArrayResponse.getJSONObject(i)));
                        } catch (Exception e) {
                        }
                    }
                } catch (JSONException e) {
                }
            }
            if (listListener != null) listListener.dinegiftListResponse(res);
        }
    }

    @Override
    protected void deserializeError() {
        // Each constructor sets only one listener, so only the one in use is reached.
        if (listListener != null) listListener.error();
        if (detailsListener != null) detailsListener.error();
    }
}
