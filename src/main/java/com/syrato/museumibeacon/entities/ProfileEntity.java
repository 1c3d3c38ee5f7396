/*
 * Holds a person's profile: name, title, biography and photo. The int id has a setter only.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;

public class ProfileEntity implements Serializable {
    private String name;
    private int id;
    /**
     * Null until setProfile_photo is called. Readers must handle a profile without a photo.
     */
    private ResourceEntity profile_photo;
    private String title;
    private String bio;

    public ProfileEntity() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ResourceEntity getProfile_photo() {
        return profile_photo;
    }

    public void setProfile_photo(ResourceEntity profile_photo) {
        this.profile_photo = profile_photo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }
}
