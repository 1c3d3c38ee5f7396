/*
 * Holds one information entry: a title and description with a banner image and a details photo. It
 * also has app, id and order numbers that only have setters.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;

public class InfoEntity implements Serializable {
    private int app;
    private String description;
    private int id;
    private int order;
    private String title;
    /**
     * banner_image and details_photo are separate resources. Either can be null independently of
     * the other.
     */
    private ResourceEntity banner_image;
    private ResourceEntity details_photo;

    public InfoEntity() {
    }

    public void setApp(int app) {
        this.app = app;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ResourceEntity getBanner_image() {
        return banner_image;
    }

    public void setBanner_image(ResourceEntity banner_image) {
        this.banner_image = banner_image;
    }

    public ResourceEntity getDetails_photo() {
        return details_photo;
    }

    public void setDetails_photo(ResourceEntity details_photo) {
        this.details_photo = details_photo;
    }
}
