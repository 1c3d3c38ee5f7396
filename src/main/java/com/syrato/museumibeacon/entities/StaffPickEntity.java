/*
 * Holds one staff pick as serializable data: who picked it (a ProfileEntity), a name, the reason
 * text, a background photo and the list of ItemEntity it groups, plus app, date and timestamp
 * values. Every field is filled through a setter after the no-argument constructor.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Not a stored entity: its id is an int, as WSStaffPicks takes it.
 */
public class StaffPickEntity implements Serializable {
    private int app;
    private ResourceEntity background_photo;
    private String date;
    private int id;
    /**
     * Holds the very reference passed to setItems, and getItems returns that same object, so a
     * caller that changes the returned list changes this pick's items; it is null until set.
     */
    private ArrayList<ItemEntity> items;
    private String name;
    private ProfileEntity profile;
    /**
     * A long, unlike the int id and app fields; it stays 0 until setTimestamp is called.
     */
    private long timestamp;
    private String why_i_picked;

    public StaffPickEntity() {
    }

    public void setApp(int app) {
        this.app = app;
    }

    public ResourceEntity getBackground_photo() {
        return background_photo;
    }

    public void setBackground_photo(ResourceEntity background_photo) {
        this.background_photo = background_photo;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<ItemEntity> getItems() {
        return items;
    }

    public void setItems(ArrayList<ItemEntity> items) {
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ProfileEntity getProfile() {
        return profile;
    }

    public void setProfile(ProfileEntity profile) {
        this.profile = profile;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getWhy_i_picked() {
        return why_i_picked;
    }

    public void setWhy_i_picked(String why_i_picked) {
        this.why_i_picked = why_i_picked;
    }
}
