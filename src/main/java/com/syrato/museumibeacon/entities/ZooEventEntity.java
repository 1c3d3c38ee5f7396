/*
 * Holds one zoo event as serializable data: a name, a description, a type, the site and site
 * section it belongs to as int ids, a default image, a map position as latitude and longitude, and
 * its scheduled times. Times are appended one at a time through addEvent_times rather than set as
 * a whole list.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * event_times is null until the first time is added.
 */
public class ZooEventEntity implements Serializable {
    private int id;
    private String description;
    private String name;
    private int site;
    private int site_section;
    private ResourceEntity default_image;
    private double latitude;
    private double longitude;
    /**
     * getEvent_times returns this list itself, so any changes a caller makes to the returned list
     * show up here too.
     */
    private ArrayList<ZooEventTimeEntity> event_times;
    private String type;

    public ZooEventEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSite(int site) {
        this.site = site;
    }

    public void setSite_section(int site_section) {
        this.site_section = site_section;
    }

    public ResourceEntity getDefault_image() {
        return default_image;
    }

    public void setDefault_image(ResourceEntity default_image) {
        this.default_image = default_image;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public ArrayList<ZooEventTimeEntity> getEvent_times() {
        return event_times;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Appends the time, creating the list first if needed; a repeated time is kept as a separate
     * entry, since no check is made.
     */
    public void addEvent_times(ZooEventTimeEntity time) {
        if (event_times == null) {
            event_times = new ArrayList<ZooEventTimeEntity>();
        }
        event_times.add(time);
    }
}
