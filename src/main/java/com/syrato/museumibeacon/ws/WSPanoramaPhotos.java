/*
 * Lists panorama photos for the app and returns them through WSPanoramaPhotosResponse. Each
 * element of the objects array is turned into a PanoramaPhotoEntity by parsePanoramaPhotoEntity.
 * That method reads caption and source from the element and the image links from its nested image
 * object.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.PanoramaPhotoEntity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WSPanoramaPhotos extends WSBase {

    private WSPanoramaPhotosResponse listResponse;

    public WSPanoramaPhotos(Context context, WSPanoramaPhotosResponse listResponse) {
        super(context, "panoramaphoto", "app=18");
        this.listResponse = listResponse;
    }

    @Override
    protected void deserializeResponse() {
        ArrayList<PanoramaPhotoEntity> res = new ArrayList<>();

        // No objects key, or a failed array read, still produces a callback with an empty list;
        // single entries that throw are skipped.
        if (jsonResponse.has("objects")) {
            try {
                jsonArrayResponse = jsonResponse.getJSONArray("objects");
                for (int i = 0; i < jsonArrayResponse.length(); i++) {
                    try {
                        res.add(parsePanoramaPhotoEntity(jsonArrayResponse.getJSONObject(i)));
                    } catch (Exception e) {
                    }
                }
            } catch (JSONException e) {
            }
        }

        if (listResponse != null) {
            listResponse.panoramaPhotosResponse(res);
        }

    }

    /**
     * Errors are passed to the listener.
     */
    @Override
    protected void deserializeError() {
        if (listResponse != null) listResponse.error();
    }


    /**
     * Caption and source are set first, so if the image object is missing the JSONException is
     * printed and the entity is still returned with those two fields and no image resources.
     */
    protected static PanoramaPhotoEntity parsePanoramaPhotoEntity(JSONObject json) {
        PanoramaPhotoEntity e = new PanoramaPhotoEntity();

        e.setCaption(getStr(json, "caption"));
        e.setSource(getStr(json, "source"));

        try {
            JSONObject image = json.getJSONObject("image");

            e.setOriginal(getResource(image, "original"));
            // The thumbnail comes from the "original_thumb" key of the same image object.
            e.setThumb(getResource(image, "original_thumb"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return e;
    }

    public interface WSPanoramaPhotosResponse {
        void panoramaPhotosResponse(ArrayList<PanoramaPhotoEntity> photos);

        void error();
    }
}
