/*
 * Holds one game: code, name, description, a type number, a trivia set id, an order, an optional
 * video and image, and a list of intro pages. The intro pages are appended one at a time through
 * addIntro_page and kept in call order.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * intro_pages is null until the first page is added.
 */
public class GameEntity implements Serializable {
    private long id;
    private String code;
    private String name;
    private String description;
    private int type;
    /**
     * An int id linking the game to a trivia set. It keeps its default of 0 until set.
     */
    private int trivia_set_id;
    private int order;
    /**
     * May be null or a placeholder. AppVideoEntity.isEmpty is true in both cases, so callers can
     * test for it before use.
     */
    private AppVideoEntity video;
    private ResourceEntity image;
    private List<IntroPagesEntity> intro_pages;

    public GameEntity() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTrivia_set_id() {
        return trivia_set_id;
    }

    public void setTrivia_set_id(int trivia_set_id) {
        this.trivia_set_id = trivia_set_id;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public AppVideoEntity getVideo() {
        return video;
    }

    public void setVideo(AppVideoEntity video) {
        this.video = video;
    }

    public ResourceEntity getImage() {
        return image;
    }

    public void setImage(ResourceEntity image) {
        this.image = image;
    }

    /**
     * Returns the live list, not a copy. Callers must allow for null when no page was added.
     */
    public List<IntroPagesEntity> getIntro_pages() {
        return intro_pages;
    }

    /**
     * Pages stay in the order added, not sorted by their order field. Adding the same page twice
     * stores it twice.
     */
    public void addIntro_page(IntroPagesEntity page) {
        if (intro_pages == null) {
            intro_pages = new ArrayList<IntroPagesEntity>();
        }
        intro_pages.add(page);
    }
}
