/*
 * Holds one venue listing: per-day opening times plus an hours string, photos, a description, a
 * name and location, a main photo, and a map image with an x/y position on it.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class DineGiftEntity implements Serializable {
    /**
     * Per-day opening entries. hours is a separate text field and is not derived from this list.
     */
    private ArrayList<DayEntity> days;
    /**
     * Serializing this object also requires every PhotoEntity in the list to be serializable.
     */
    private ArrayList<PhotoEntity> photos;
    private int app;
    private int order;
    private String description;
    private String hours;
    private long id;
    private String info_name;
    private String location;
    private ResourceEntity main_photo;
    private ResourceEntity map_image;
    /**
     * map_x and map_y place the venue on map_image. Their units are not fixed by this class.
     */
    private int map_x;
    private int map_y;

    public DineGiftEntity() {
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here.
     */
    public void setDays(ArrayList<DayEntity> days) {
        this.days = days;
    }

    /**
     * Returns the live list, or null if setPhotos was never called.
     */
    public ArrayList<PhotoEntity> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<PhotoEntity> photos) {
        this.photos = photos;
    }

    public void setApp(int app) {
        this.app = app;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getInfo_name() {
        return info_name;
    }

    public void setInfo_name(String info_name) {
        this.info_name = info_name;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public ResourceEntity getMain_photo() {
        return main_photo;
    }

    public void setMain_photo(ResourceEntity main_photo) {
        this.main_photo = main_photo;
    }

    public ResourceEntity getMap_image() {
        return map_image;
    }

    public void setMap_image(ResourceEntity map_image) {
        this.map_image = map_image;
    }

    public int getMap_x() {
        return map_x;
    }

    public void setMap_x(int map_x) {
        this.map_x = map_x;
    }

    public int getMap_y() {
        return map_y;
    }

    public void setMap_y(int map_y) {
        this.map_y = map_y;
    }
}
