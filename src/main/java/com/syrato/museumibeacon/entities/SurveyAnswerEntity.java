/*
 * Holds one survey answer choice as serializable data: a long id, its text and an optional
 * ResourceEntity image, each with a plain getter and setter.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;

public class SurveyAnswerEntity implements Serializable {
    private long id;
    private String text;
    private ResourceEntity image;

    public SurveyAnswerEntity() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ResourceEntity getImage() {
        return image;
    }

    public void setImage(ResourceEntity image) {
        this.image = image;
    }
}
