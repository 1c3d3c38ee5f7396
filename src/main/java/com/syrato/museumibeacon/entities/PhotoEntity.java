/*
 * Holds one captioned photo, whose picture is either a square image or a resource URL, and
 * converts it to and from JSON text for storage. The nested image is written by its own toDatabase
 * and read back by its own fromDatabase. Lists are stored as a JSON array of these object strings,
 * so each element is JSON encoded twice.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoEntity implements Serializable {
    public static final String BUNDLE_KEY = "photo_entity";
    private SquareImageEntity image;

    /**
     * Each three-argument constructor fills exactly one of image and res_image. toDatabase writes
     * whichever is non-null, so both are stored if both were set through setters.
     */
    private ResourceEntity res_image;
    private String caption;
    private String description;

    public PhotoEntity(){}

    public PhotoEntity(SquareImageEntity image, String caption, String description) {
        this.image = image;
        this.caption = caption;
        this.description = description;
    }
    public PhotoEntity(ResourceEntity image, String caption, String description) {
        this.res_image = image;
        this.caption = caption;
        this.description = description;
    }

    public SquareImageEntity getImage() {
        return image;
    }

    public void setImage(SquareImageEntity image) {
        this.image = image;
    }

    public ResourceEntity getResImage() {
        return res_image;
    }

    public void setResImage(ResourceEntity image) {
        this.res_image = image;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String toDatabase() {
        JSONObject json = new JSONObject();
        // Any exception is swallowed, so a failing nested conversion yields JSON holding only the
        // keys put before it.
        try {
            if (this.image != null){
                json.put("image", this.image.toDatabase());
            }
            if (this.res_image != null){
                json.put("res_image", this.res_image.toDatabase());
            }
            // With org.json, a null caption or description removes the key instead of storing
            // null, and fromDatabase's optString default turns the missing key back into null.
            json.put("caption", this.caption);
            json.put("description", this.description);

        } catch (Exception ex){}
        return json.toString();
    }
    /**
     * Never returns null: bad input gives an entity with null fields. A missing key leaves
     * its field null.
     */
    public static PhotoEntity fromDatabase(String col) {
        PhotoEntity res = new PhotoEntity();
        try {
            JSONObject json = new JSONObject(col);
            if (json.has("image")){
                res.setImage(SquareImageEntity.fromDatabase(json.getString("image")));
            }
            if (json.has("res_image")){
                res.setResImage(ResourceEntity.fromDatabase(json.getString("res_image")));
            }
            res.setCaption(json.optString("caption", null));
            res.setDescription(json.optString("description", null));

        }catch(Exception ex){}
        return res;
    }
    /**
     * Each element becomes a JSON string holding one photo's object text; for example, a photo
     * captioned A becomes an array holding the string {"caption":"A"}. The list and its elements
     * must be non-null.
     */
    public static String toDatabase(List<PhotoEntity> list){
        JSONArray tab = new JSONArray();
        for (PhotoEntity p : list){
            tab.put(p.toDatabase());
        }
        return tab.toString();
    }
    /**
     * Reads each element as a string, matching toDatabase(List). A failure stops the loop and
     * returns the photos read so far, so null or malformed input gives an empty list.
     */
    public static List<PhotoEntity> listFromDatabase(String col){
        List<PhotoEntity> list = new ArrayList<>();
        try {
            JSONArray tab = new JSONArray(col);
            for (int i=0; i<tab.length(); i++){
                list.add(PhotoEntity.fromDatabase(tab.getString(i)));
            }
        } catch (Exception ex) {}
        return list;
    }
}
