/*
 * Wraps a single media URL with an in-memory numeric id, and stores it in the database as the bare
 * URL string.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;

public class ResourceEntity implements Serializable {
	private static final long serialVersionUID = 1700272398760566758L;
    public static final String BUNDLE_KEY = "ResourceEntity";
    /**
     * Shared counter that each new instance increments to take the next id, starting from 1. It is
     * never persisted.
     */
    private static int static_id = 0;
    public static ResourceEntity generatr(String url){
        ResourceEntity photo = new ResourceEntity();
        photo.setUrl(url);
        return photo;
    }
    public static boolean isEmpty(ResourceEntity res){
        // Any URL shorter than 10 characters counts as empty, so "" and null both do.
        return (res == null || res.getUrl() == null || res.getUrl().length()<10);
    }
    public static boolean notEmpty(ResourceEntity res){
        return !isEmpty(res);
    }

    private int id = ++static_id;
    private String url = "";
	
	public ResourceEntity() {
	}

    public ResourceEntity(String url, String path) {
        this.url = url;
    }

    public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	@Override
	public String toString() {
		return "ResourceEntity [id=" + id + ", url=" + url + "]";
	}

    public String toDatabase(){
        return this.url;
    }
    /**
     * Only the URL round-trips: the result gets a fresh id from the counter, not the id the saved
     * entity had.
     */
    public static ResourceEntity fromDatabase(String col){
        return ResourceEntity.generatr(col);
    }

}
