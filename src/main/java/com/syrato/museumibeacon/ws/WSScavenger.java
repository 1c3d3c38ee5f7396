/*
 * Fetches the app's scavenger hunts (up to 1000) and passes them as ScavengerEntity objects to
 * ScavengerResponse.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.ScavengerEntity;

import java.util.ArrayList;

import org.json.JSONException;

public class WSScavenger extends WSBase {

    private ScavengerResponse listListener;
    private boolean singleEntity;

    public WSScavenger(Context context, ScavengerResponse listListener) {
        super(context, "scavengerhunt", "limit=1000&app=18");
        this.listListener = listListener;
        singleEntity = false;
    }

    @Override
    protected void deserializeResponse() {
        ArrayList<ScavengerEntity> res = new ArrayList<>();

        // If objects is absent or cannot be read as an array, the listener still receives an empty
        // list.
        if (jsonResponse.has("objects")) {
            try {
                jsonArrayResponse = jsonResponse.getJSONArray("objects");
                for (int i = 0; i < jsonArrayResponse.length(); i++) {
                    try {
                        // A parse failure for one hunt is swallowed without logging, and the loop
                        // moves on to the next index.
                        ScavengerEntity se = parseScavengerEntity(jsonArrayResponse.getJSONObject(i));
                        res.add(se);
                    } catch (Exception e) {

                    }
                }
            } catch (JSONException e) {

            }
        }

        if (listListener != null) {
            listListener.scavengerListResponse(res);
        }
    }

    @Override
    protected void deserializeError() {
        if (listListener != null) {
            listListener.error();
        }
    }


    public interface ScavengerResponse {
        void scavengerListResponse(ArrayList<ScavengerEntity> scavengers);

        void error();
    }

}
