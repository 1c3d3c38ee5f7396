/*
 * Holds one zoo site section as serializable data: an id, a name, an icon, a map position and the
 * ids of the items it contains.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class ZooSiteSectionEntity implements Serializable {
    private long id;
    private String name;
    private ResourceEntity icon;
    private ArrayList<Long> items;
    private double latitude;
    private double longitude;

    public ZooSiteSectionEntity() {
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(ResourceEntity icon) {
        this.icon = icon;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Appends one item id, boxed to a Long, and creates the list on the first call; the list stays
     * null until that first call.
     */
    public void addItems(long item) {
        if (items == null) {
            items = new ArrayList<Long>();
        }
        items.add(item);
    }
}
