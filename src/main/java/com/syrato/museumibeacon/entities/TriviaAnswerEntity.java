/*
 * Holds one trivia answer choice as serializable data: a long id, the answer text, an optional
 * image, and a correct flag that stays false until setCorrect(true) is called. Each field has a
 * plain getter and setter.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;

public class TriviaAnswerEntity implements Serializable {
    private long id;
    private boolean correct;
    private String text;
    private ResourceEntity image;

    public TriviaAnswerEntity() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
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
