/*
 * Holds one zoo spot: an id, a name, a type, an icon, and any number of map points, appended one
 * at a time as LatLng values.
 */
package com.syrato.museumibeacon.entities;

import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;

/**
 * Not Serializable: LatLng is not.
 */
public class ZooSpotsEntity {
    private int id;
    private String name;
    private String type;
    private ResourceEntity icon;
    private ArrayList<LatLng> locations;

    public ZooSpotsEntity() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIcon(ResourceEntity icon) {
        this.icon = icon;
    }

    /**
     * Creates the list on the first call, so a spot that never gets a location keeps it null.
     */
    public void addLocation(LatLng location) {
        if (locations == null) {
            locations = new ArrayList<LatLng>();
        }
        locations.add(location);
    }
}
