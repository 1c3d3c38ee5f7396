/*
 * Requests museum info records, either all of them (up to 1000) or one by numeric id, and returns
 * parsed InfoEntity objects to a list or a details listener. The constructor sets singleEntity,
 * and deserializeResponse uses it to decide whether jsonResponse is one record or a wrapper with
 * an objects array. Parse failures inside the list are swallowed per entry.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.InfoEntity;

import java.util.ArrayList;

import org.json.JSONException;

public class WSInfo extends WSBase {

    /**
     * True only from the id constructor; selects the single-record branch in deserializeResponse.
     */
    private boolean singleEntity;

    private WSInfoDetailsResponse detailsListener;
    private WSInfoListResponse listListener;

    public WSInfo(Context context, WSInfoListResponse listListener) {
        super(context, "info", "limit=1000&app=18");
        this.listListener = listListener;
        singleEntity = false;
    }

    public WSInfo(Context context, int info_id, WSInfoDetailsResponse detailsListener) {
        super(context, "info/" + info_id);
        singleEntity = true;
        this.detailsListener = detailsListener;
    }

    @Override
    protected void deserializeResponse() {
        if (singleEntity) {
            // The details listener receives whatever parseInfoEntity returns for the whole
            // response, with no further checks here.
            InfoEntity e = parseInfoEntity(jsonResponse);
            if (detailsListener != null) {
                detailsListener.infoDetailsResponse(e);
            }
        } else {

            ArrayList<InfoEntity> res = new ArrayList<>();

            // Without an objects key the list listener still receives an empty list.
            if (jsonResponse.has("objects")) {
                try {
                    jsonArrayResponse = jsonResponse.getJSONArray("objects");
                    for (int i = 0; i < jsonArrayResponse.length(); i++) {
                        try {
                            // An entry that throws while parsing is skipped silently and the loop
                            // continues with the next index.
                            res.add(parseInfoEntity(jsonArrayResponse.getJSONObject(i)));
                        } catch (Exception e) {
                        }
                    }
                } catch (JSONException e) {
                }
            }

            if (listListener != null) {
                listListener.infoListResponse(res);
            }
        }
    }

    @Override
    protected void deserializeError() {
        // Whichever listener made the request is told of the error.
        if (listListener != null) {
            listListener.error();
        }
        if (detailsListener != null) {
            detailsListener.error();
        }
    }

    public interface WSInfoListResponse {
        void infoListResponse(ArrayList<InfoEntity> infos);

        void error();
    }

    public interface WSInfoDetailsResponse {
        void infoDetailsResponse(InfoEntity info);

        void error();
    }
}
