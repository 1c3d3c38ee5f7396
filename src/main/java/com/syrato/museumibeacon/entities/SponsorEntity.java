/*
 * Carries one sponsor as serializable data: an id, a name, a banner image and a splash image as
 * ResourceEntity, and a url. After the no-argument constructor, the fields start at 0 or null and
 * are filled one by one through the setters.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;

public class SponsorEntity implements Serializable {
    private long id;
    private String name;
    private ResourceEntity banner_image;
    private ResourceEntity splash_image;
    private String url;

    public SponsorEntity() {
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ResourceEntity getBanner_image() {
        return banner_image;
    }

    public void setBanner_image(ResourceEntity banner_image) {
        this.banner_image = banner_image;
    }

    public void setSplash_image(ResourceEntity splash_image) {
        this.splash_image = splash_image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
