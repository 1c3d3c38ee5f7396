/*
 * Holds one coupon: its text and image, timing values, the item and beacon ids it relates to, a
 * type and link, and per-user saved, used and viewed flags. The ids are collected one at a time
 * through addItems and addBeacon. Callers of getItems and getBeacons must handle a null result for
 * a coupon without ids.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Dates are in milliseconds. items and beacons hold the ids the coupon is shown near; each list
 * is null until its first id is added.
 */
public class CouponEntity implements Serializable {
    private long id;
    private String name;
    private String description;
    private ResourceEntity image;
    /**
     * display_after and days_expired are plain ints. This class gives them no unit and applies no
     * check.
     */
    private int display_after;
    private int days_expired;
    private long start_date;
    /**
     * save_date is independent of the saved flag. Setting one does not update the other.
     */
    private long save_date;
    private long end_date;
    private List<Long> items;
    private List<Long> beacons;
    private boolean saved;
    /**
     * type is a bare int. This class defines no allowed values.
     */
    private int type;
    private String url;
    private String uuid;
    private boolean used;
    private boolean viewed;

    public CouponEntity() {
    }

    public long getId() {
        return id;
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

    public ResourceEntity getImage() {
        return image;
    }

    public void setImage(ResourceEntity image) {
        this.image = image;
    }

    public int getDisplay_after() {
        return display_after;
    }

    public void setDisplay_after(int display_after) {
        this.display_after = display_after;
    }

    public int getDays_expired() {
        return days_expired;
    }

    public void setDays_expired(int days_expired) {
        this.days_expired = days_expired;
    }

    public void setStart_date(long start_date) {
        this.start_date = start_date;
    }

    public long getSave_date() {
        return save_date;
    }

    public void setSave_date(long save_date) {
        this.save_date = save_date;
    }

    public void setEnd_date(long end_date) {
        this.end_date = end_date;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it change the coupon.
     */
    public List<Long> getItems() {
        return items;
    }

    /**
     * Same as getItems: the live list, or null before the first addBeacon.
     */
    public List<Long> getBeacons() {
        return beacons;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    /**
     * Creates the list on the first call, then appends. Duplicates are kept: addItems(5) called
     * twice gives [5, 5].
     */
    public void addItems(long item) {
        if (items == null) {
            items = new ArrayList<Long>();
        }
        items.add(item);
    }

    /**
     * Works like addItems for beacon ids. Order of calls is preserved and repeats are not removed.
     */
    public void addBeacon(long beacon) {
        if (beacons == null) {
            beacons = new ArrayList<Long>();
        }
        beacons.add(beacon);
    }
}
