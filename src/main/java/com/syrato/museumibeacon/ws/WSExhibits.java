/*
 * Serves exhibits in three modes: a probe that only records whether any exhibit exists, a full
 * list, and one exhibit's details. List and detail modes read the local store in needUpdate and
 * hand the stored data to the listener first. When a fetch follows, deserializeResponse delivers
 * the fresh data and saves it over the stored copy. The probe fetches a single row and sets the
 * "exhibit_exist" setting to 1 or 0.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.ExhibitsDetailEntity;
import com.syrato.museumibeacon.entities.ExhibitsEntity;
import com.syrato.museumibeacon.utils.SettingsManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class WSExhibits extends WSBase {
    private WSExhibitsListResponse listener;
    private WSExhibitDetailResponse detailListener;
    private boolean singleEntity;

    public interface WSExhibitsListResponse {
        public void exhibitsListResponse(List<ExhibitsEntity> list);
        public void error();
    }

    private boolean testExhibits = false;
    /**
     * Stays -1 outside detail mode; only the detail constructor sets a real id.
     */
    private long id = -1;

    public WSExhibits(Context context) {
        // limit=1 is enough, since the probe only asks whether the array is empty.
        super(context, "exhibit", "limit=1&app=18");
        this.listener = null;
        testExhibits = true;
    }

    public WSExhibits(Context context, long id,WSExhibitDetailResponse l) {
        super(context, "exhibit/"+id);
        detailListener = l;
        singleEntity = true;
        this.id = id;
    }

    public WSExhibits(Context context, WSExhibitsListResponse listener) {
        super(context, "exhibit", "limit=1000&app=18");
        this.listener = listener;
    }

    /**
     * Only the probe constructor sets testExhibits, and it leaves singleEntity false and listener
     * null. So the probe always reports true; the other constructors check stored data freshness
     * and deliver the cached data to their listener.
     */
    @Override
    protected boolean needUpdate() {
        boolean need = true;
        if(!testExhibits) {
            if(singleEntity) {
                need = ExhibitsDetailEntity.needUpdate("_id=" + id);
                // The stored detail is passed on whether or not an update is needed, so a listener
                // can be called twice: once with stored data and again with the fetched data.
                if (detailListener != null) detailListener.exhibitDetailResponse(ExhibitsDetailEntity.read(id));
            } else {
                need = ExhibitsEntity.needUpdate("");
                if (listener != null) listener.exhibitsListResponse(ExhibitsEntity.read(""));
            }
        }
        return need;
    }

    @Override
    protected void deserializeResponse() {
        if(singleEntity) {
            // The listener is notified before the item is saved.
            ExhibitsDetailEntity item = parseExhibitsDetailEntity(jsonResponse);
            if(detailListener!=null) detailListener.exhibitDetailResponse(item);
            ExhibitsDetailEntity.save(item);
        } else if(testExhibits) {
            if (jsonResponse.has("objects")) {
                try {
                    jsonArrayResponse = jsonResponse.getJSONArray("objects");
                    // One or more objects gives 1 and an empty array gives 0; a missing "objects"
                    // key also gives 0, while a JSON error leaves the previous value.
                    if(jsonArrayResponse.length()>0) SettingsManager.setIntParametr("exhibit_exist",1);
                    else SettingsManager.setIntParametr("exhibit_exist",0);
                } catch (JSONException e) {
                }
            } else SettingsManager.setIntParametr("exhibit_exist", 0);
        } else {
            ArrayList<ExhibitsEntity> res = new ArrayList<ExhibitsEntity>();
            if (jsonResponse.has("objects")) {
                try {
                    jsonArrayResponse = jsonResponse.getJSONArray("objects");
                    for (int i = 0; i < jsonArrayResponse.length(); i++) {
                        try {
                            res.add(parseExhibitsEntity(jsonArrayResponse.getJSONObject(i)));
                        } catch (Exception e) {
                        }
                    }
                } catch (JSONException e) {
                }
            }
            if (listener != null) listener.exhibitsListResponse(res);
            ExhibitsEntity.save(res);
        }
    }

    @Override
    protected void deserializeError() {
        // Each mode sets at most one listener; the probe sets none, so its errors go unreported.
        if(detailListener!=null) detailListener.error();
        if(listener!=null) listener.error();
    }

    public interface WSExhibitDetailResponse {
        public void exhibitDetailResponse(ExhibitsDetailEntity exhibit);
        public void error();
    }
}
