/*
 * Fetches events either as a past or upcoming list, or as one event by id, and reports to the
 * matching listener. The singleEntity flag, set only by the id constructor, decides whether the
 * whole reply is one event or the "objects" array is read. Results are not cached.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.EventEntity;

import java.util.ArrayList;

import org.json.JSONException;

public class WSEvents extends WSBase {
    private WSEventListResponse listListener;
    private WSEventDetailsResponse detailsListener;
    private boolean singleEntity;

    public interface WSEventListResponse {
        public void eventListResponse(ArrayList<EventEntity> mList);
        public void error();
    }
    public interface WSEventDetailsResponse {
        public void eventDetailsresponse(EventEntity item);
        public void error();
    }

    public WSEvents(Context context,long id, WSEventDetailsResponse detailsListener) {
        // The detail call still sends limit=1000 and app=18 as its query.
        super(context, "event/"+Long.toString(id), "limit=1000&app=18");
        this.detailsListener = detailsListener;
        singleEntity = true;
    }
    public WSEvents(Context context,boolean past, WSEventListResponse listListener) {
        // past picks "date=past", otherwise "date=upcoming"; the query ends in "app=18" either
        // way.
        super(context, "event", "limit=1000&"+(past?"date=past&":"date=upcoming&")+"app="+"18");
        this.listListener = listListener;
    }

    @Override
    protected void deserializeResponse() {
        if(singleEntity) {
            EventEntity e = parseEventEntity(jsonResponse);
            if(detailsListener!=null) detailsListener.eventDetailsresponse(e);
        } else {
            ArrayList<EventEntity> res = new ArrayList<EventEntity>();
            if (jsonResponse.has("objects")) {
                try {
                    jsonArrayResponse = jsonResponse.getJSONArray("objects");
                    for (int i = 0; i < jsonArrayResponse.length(); i++) {
                        try {
                            // Events that fail to parse are skipped without notice.
                            res.add(parseEventEntity(jsonArrayResponse.getJSONObject(i)));
                        } catch (Exception e) {
                        }
                    }
                } catch (JSONException e) {
                }
            }
            if (listListener != null) listListener.eventListResponse(res);
        }
    }

    @Override
    protected void deserializeError() {
        // Only the listener that matches the constructor is non-null.
        if (listListener != null) listListener.error();
        if (detailsListener != null) detailsListener.error();
    }
}
