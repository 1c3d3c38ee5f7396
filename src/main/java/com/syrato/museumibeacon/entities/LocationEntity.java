/*
 * Describes a map point by its x and y values and the site section it belongs to, with the JSON
 * encoding used to store lists of points in one database column. Each point becomes a JSON object
 * string, and a list becomes a JSON array of those strings, which listFromDatabase undoes element
 * by element.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationEntity implements Serializable {

    private int map_x_dimension;
    private int map_y_dimension;
    private long site_section_id;

    public LocationEntity() {

    }

    /**
     * Points built this way have site section -1, while the no-argument constructor leaves it at
     * 0.
     */
    public LocationEntity(int x, int y) {
        this.map_x_dimension = x;
        this.map_y_dimension = y;
        this.site_section_id = -1;
    }


    public int getMap_x_dimension() {
        return map_x_dimension;
    }

    public void setMap_x_dimension(int map_x_dimension) {
        this.map_x_dimension = map_x_dimension;
    }

    public int getMap_y_dimension() {
        return map_y_dimension;
    }

    public void setMap_y_dimension(int map_y_dimension) {
        this.map_y_dimension = map_y_dimension;
    }

    public long getSite_section_id() {
        return site_section_id;
    }

    public void setSite_section_id(long site_section_id) {
        this.site_section_id = site_section_id;
    }

    /**
     * Produces an object such as {"x":10,"y":20,"s":3}.
     */
    public String toDatabase() {
        JSONObject json = new JSONObject();
        try {
            json.put("x",this.map_x_dimension);
            json.put("y",this.map_y_dimension);
            json.put("s",this.site_section_id);
        } catch (Exception ignored) {}
        return json.toString();
    }

    /**
     * Absent keys keep the default 0, and text that is not valid JSON gives a point with every
     * field 0; "s" is read as an int and widened to long.
     */
    public static LocationEntity fromDatabase(String col)  {
        LocationEntity e = new LocationEntity();
        try {
            JSONObject json = new JSONObject(col);
            if(json.has("x"))
                e.map_x_dimension = json.getInt("x");
            if(json.has("y"))
                e.map_y_dimension = json.getInt("y");
            if(json.has("s"))
                e.site_section_id = json.getInt("s");
        }catch (Exception ignored){}
        return e;
    }

    /**
     * Each element is the point's string, not a nested object, so one point (10, 20, 3) gives
     * ["{\"x\":10,\"y\":20,\"s\":3}"]. A null list gives "[]".
     */
    public static String toDatabase(List<LocationEntity> list) {
        JSONArray tab = new JSONArray();
        if(list != null) {
            for(LocationEntity p : list) {
                tab.put(p.toDatabase());
            }
        }
        return tab.toString();
    }


    /**
     * Reads elements with getString to match toDatabase. A null column gives an empty list, and an
     * invalid array gives the points read before the failure, possibly none.
     */
    public static List<LocationEntity> listFromDatabase(String col) {
        List<LocationEntity> list = new ArrayList<>();
        if(col != null) {
            try {
                JSONArray tab = new JSONArray(col);
                for(int i = 0;i < tab.length();i++) {
                    list.add(fromDatabase(tab.getString(i)));
                }
            } catch (Exception ignored) {}
        }

        return list;
    }

}
