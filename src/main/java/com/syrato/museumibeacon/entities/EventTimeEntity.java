/*
 * Pairs a name and image with start and end times, plus a flag saying whether the museum is closed
 * during this showing.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;

/**
 * One dated showing of an event. Dates are in milliseconds.
 */
public class EventTimeEntity implements Serializable {
    private long id;
    private String name;
    private ResourceEntity image;
    /**
     * Starts false, so a showing counts as open unless it is set.
     */
    private boolean museumClosedDuringEvent;
    /**
     * An unset date stays 0. Nothing here checks that start_date comes before end_date.
     */
    private long start_date;
    private long end_date;

    public EventTimeEntity() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ResourceEntity getImage() {
        return image;
    }

    public void setImage(ResourceEntity image) {
        this.image = image;
    }

    public boolean isMuseumClosedDuringEvent() {
        return museumClosedDuringEvent;
    }

    public void setMuseumClosedDuringEvent(boolean museumClosedDuringEvent) {
        this.museumClosedDuringEvent = museumClosedDuringEvent;
    }

    public long getStart_date() {
        return start_date;
    }

    public void setStart_date(long start_date) {
        this.start_date = start_date;
    }

    public long getEnd_date() {
        return end_date;
    }

    public void setEnd_date(long end_date) {
        this.end_date = end_date;
    }
}
