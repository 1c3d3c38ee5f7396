/*
 * Holds one scheduled slot of a tour as serializable data: start and end times as text, the date,
 * and notes. Besides its own id, it copies the owning tour's id, name and image into the slot, so
 * all of them are read from this one object.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;

/**
 * One scheduled time of a tour; tour_date is "yyyy-mm-dd".
 */
public class TourTimeEntity implements Serializable {
    private long id;
    /**
     * Kept as text exactly as given; nothing here parses it or checks that it comes before
     * end_time.
     */
    private String start_time;
    private String end_time;
    private String tour_date;
    private String notes;
    /**
     * The id of the owning tour, held as a long; it is 0 until setTour_id is called.
     */
    private long tour_id;
    private String tour_name;
    private ResourceEntity tour_image;

    public TourTimeEntity() {
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getTour_date() {
        return tour_date;
    }

    public void setTour_date(String tour_date) {
        this.tour_date = tour_date;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public long getTour_id() {
        return tour_id;
    }

    public void setTour_id(long tour_id) {
        this.tour_id = tour_id;
    }

    public String getTour_name() {
        return tour_name;
    }

    public void setTour_name(String tour_name) {
        this.tour_name = tour_name;
    }

    public ResourceEntity getTour_image() {
        return tour_image;
    }

    public void setTour_image(ResourceEntity tour_image) {
        this.tour_image = tour_image;
    }
}
