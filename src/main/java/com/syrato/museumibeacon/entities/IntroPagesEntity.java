/*
 * One intro page: a name, a description, an image and an order number. GameEntity.addIntro_page
 * collects these pages in the order it is called.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;

public class IntroPagesEntity implements Serializable {
    private long id;
    private String name;
    private String description;
    private int order;
    /**
     * Null until set. Callers must check before loading it.
     */
    private ResourceEntity image;

    public IntroPagesEntity() {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public ResourceEntity getImage() {
        return image;
    }

    public void setImage(ResourceEntity image) {
        this.image = image;
    }
}
