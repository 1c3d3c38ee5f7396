package com.syrato.museumibeacon.entities;

import java.io.Serializable;

/**
 * A video of the app: a playable file (video) or a YouTube id, with a preview image.
 */
public class AppVideoEntity implements Serializable {
    private long id;
    private String iframe;
    private String name;
    private boolean intro_video;
    private int order;
    private String youtube_id;
    private String video;
    private ResourceEntity image;

    public AppVideoEntity() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIframe(String iframe) {
        this.iframe = iframe;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIntro_video(boolean intro_video) {
        this.intro_video = intro_video;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getYoutube_id() {
        return youtube_id;
    }

    public void setYoutube_id(String youtube_id) {
        this.youtube_id = youtube_id;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public ResourceEntity getImage() {
        return image;
    }

    public void setImage(ResourceEntity image) {
        this.image = image;
    }

    /**
     * True for null and for a video with neither a file nor a YouTube id (such as the placeholder
     * WSBase gives when "app_video" is missing), so that nothing could be played.
     */
    public static boolean isEmpty(AppVideoEntity video) {
        return video == null || (video.getVideo() == null || video.getVideo().length() == 0)
                && (video.getYoutube_id() == null || video.getYoutube_id().length() == 0);
    }
}
