/*
 * Holds one event: a name, a description, site and site section numbers, an int id, a default
 * image and a list of further images.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class EventEntity implements Serializable {
    private String description;
    private String name;
    private int site;
    private int site_section;
    private int id;
    /**
     * default_image is kept apart from images and is not taken from that list.
     */
    private ResourceEntity default_image;
    private ArrayList<ResourceEntity> images;

    public EventEntity() {
    }

    public String getDescription() {
        return description;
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

    public void setId(int id) {
        this.id = id;
    }

    public ResourceEntity getDefault_image() {
        return default_image;
    }

    public void setDefault_image(ResourceEntity default_image) {
        this.default_image = default_image;
    }

    /**
     * Keeps the caller's list reference rather than a copy. Only a setter exists for images.
     */
    public void setImages(ArrayList<ResourceEntity> images) {
        this.images = images;
    }
}
