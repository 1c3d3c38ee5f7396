package com.syrato.museumibeacon.entities;

import java.io.Serializable;

/**
 * A treasure hunt flow as the list shows it. TreasureHuntFlowDetailEntity extends it with the
 * video, the award coupon and the items.
 */
public class TreasureHuntFlowEntity implements Serializable {
    private int id;
    private String name;
    private ResourceEntity image;
    private String award_name;

    public TreasureHuntFlowEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public String getAward_name() {
        return award_name;
    }

    public void setAward_name(String award_name) {
        this.award_name = award_name;
    }
}
