/*
 * Holds one panorama photo as a caption, a source string and two image resources: the full
 * original and its thumbnail.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;

public class PanoramaPhotoEntity implements Serializable {
    private String caption;
    private String source;
    /**
     * original and thumb are separate objects. Nothing here produces one from the other, so either
     * can be null on its own.
     */
    private ResourceEntity original;
    private ResourceEntity thumb;

    public PanoramaPhotoEntity() {
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public ResourceEntity getOriginal() {
        return original;
    }

    public void setOriginal(ResourceEntity original) {
        this.original = original;
    }

    public ResourceEntity getThumb() {
        return thumb;
    }

    public void setThumb(ResourceEntity thumb) {
        this.thumb = thumb;
    }
}
