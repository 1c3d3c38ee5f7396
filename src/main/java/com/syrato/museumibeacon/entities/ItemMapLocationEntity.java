/*
 * Gathers the item locations that belong to one map resource, adding them one at a time, from raw
 * x and y values, or by filtering a larger list down to one site section.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//Holds a list of all of items locations for a particular map, i.e section map
public class ItemMapLocationEntity implements Serializable {

    private ResourceEntity map;
    private List<LocationEntity> locations;

    public ItemMapLocationEntity() {

    }


    public ResourceEntity getMap() {
        return map;
    }

    public void setMap(ResourceEntity map) {
        this.map = map;
    }

    public List<LocationEntity> getLocations() {
        return locations;
    }

    public void setLocations(List<LocationEntity> locations) {
        this.locations = locations;
    }

    public void addLocations(LocationEntity location) {
        if(this.locations == null) {
            this.locations = new ArrayList<>();
        }

        this.locations.add(location);
    }

    public void addLocations(int map_x, int map_y) {
        if(this.locations == null) {
            this.locations = new ArrayList<>();
        }
        this.locations.add(new LocationEntity(map_x,map_y));
    }

    /**
     * Keeps only entries whose site_section_id equals section_id and adds the same objects, not
     * copies; points made with the (x, y) constructor carry -1 and match only -1. The list is
     * created even when src is null, so getLocations then returns an empty list.
     */
    public void addLocationsForSection(List<LocationEntity> src,long section_id) {
        if(this.locations == null) {
            this.locations = new ArrayList<>();
        }
        if (src != null) {
            for (LocationEntity le : src) {
                if (le.getSite_section_id() == section_id) {
                    this.locations.add(le);
                }
            }
        }

    }
}
