/*
 * Pairs a full-size ResourceEntity with a square one, and stores the pair as a JSON string of
 * their URLs that fromDatabase turns back into an entity.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;

import org.json.JSONObject;

public class SquareImageEntity implements  Serializable {
    ResourceEntity full;
    ResourceEntity square;

    public ResourceEntity getFull() {
        return full;
    }

    public void setFull(ResourceEntity full) {
        this.full = full;
    }

    public ResourceEntity getSquare() {
        return square;
    }

    public void setSquare(ResourceEntity square) {
        this.square = square;
    }

    /**
     * Both images must be set: if either is null, getUrl throws, the exception is caught and the
     * method returns null.
     */
    public String toDatabase(){
        String s = null;
        try{
            JSONObject json  = new JSONObject();
            json.put("full",full.getUrl());
            json.put("square",square.getUrl());
            s = json.toString();
        }catch (Exception e){
            //swallow = caller should deal with null returned
        }
        return s;
    }

    /**
     * A null column gives null, but text that cannot be parsed gives an entity with both images
     * null. square is read before full, so a string that lacks "full" still yields the square
     * image.
     */
    public static SquareImageEntity fromDatabase(String col){
        SquareImageEntity image = null;
        if(col!=null){
            image = new SquareImageEntity();
            try{
                JSONObject json = new JSONObject(col);
                image.setSquare(ResourceEntity.generatr(json.getString("square")));
                image.setFull(ResourceEntity.generatr(json.getString("full")));
            }catch (Exception e){
            }
        }
        return image;
    }
}
