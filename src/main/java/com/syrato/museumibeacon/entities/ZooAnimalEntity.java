/*
 * Holds one zoo animal's profile: text details, coordinates, image and audio resources, and lists
 * of images, videos, history entries, Long values and child animals. Each list starts null and is
 * created by its add method on first use or replaced by its setter, and getters return the stored
 * list itself. The spouse is kept twice, as married_to_id and as the married_to object, and no
 * code here keeps the two in step.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class ZooAnimalEntity implements Serializable {
	private long id;
	private String name;
	/**
	 * Weight, gender and date of birth are kept as strings exactly as given; nothing here parses
	 * or checks them.
	 */
	private String weight;
	private String gender;
	private String dob;
	/**
	 * Coordinates default to 0.0 until set, so an animal with no location reads as 0.0, 0.0.
	 */
	private double latitude;
	private double longitude;
	private ResourceEntity icon;
	private ResourceEntity default_image;
	private ResourceEntity region_map;
	private String description;
	private String born_in;
	private String born_where;
	private String adopt_url;
	private AudioEntity audio;
	private ArrayList<ResourceEntity> images;
	private ArrayList<AppVideoEntity> app_videos;
	private ArrayList<ZooHistoryEntity> histories;
	private String region;
	/**
	 * Plain id of the spouse. setMarried_to does not change it, and setMarried_to_id neither loads
	 * nor clears married_to.
	 */
	private long married_to_id;
	/**
	 * Whole spouse and child objects are held, so Java serialization of this animal also writes
	 * the animals it references. A spouse that points back is written once, because serialization
	 * tracks the objects it has already written.
	 */
	private ZooAnimalEntity married_to;
	private ArrayList<ZooAnimalEntity> children;
	private ArrayList<Long> items;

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

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBorn_in() {
		return born_in;
	}

	public void setBorn_in(String born_in) {
		this.born_in = born_in;
	}

	public String getBorn_where() {
		return born_where;
	}

	public void setBorn_where(String born_where) {
		this.born_where = born_where;
	}

	public String getAdopt_url() {
		return adopt_url;
	}

	public void setAdopt_url(String adopt_url) {
		this.adopt_url = adopt_url;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public ResourceEntity getIcon() {
		return icon;
	}

	public void setIcon(ResourceEntity icon) {
		this.icon = icon;
	}

	public ResourceEntity getDefault_image() {
		return default_image;
	}

	public void setDefault_image(ResourceEntity default_image) {
		this.default_image = default_image;
	}

	public ResourceEntity getRegion_map() {
		return region_map;
	}

	public void setRegion_map(ResourceEntity region_map) {
		this.region_map = region_map;
	}

	public AudioEntity getAudio() {
		return audio;
	}

	public void setAudio(AudioEntity audio) {
		this.audio = audio;
	}

	public ArrayList<Long> getItems() {
		return items;
	}

	public void setItems(ArrayList<Long> items) {
		this.items = items;
	}

	/**
	 * Creates items on the first add. getItems returns null before that, or after setItems(null).
	 */
	public void addItem(Long item) {
		if (items == null)
			items = new ArrayList<Long>();
		items.add(item);
	}

	public ArrayList<ResourceEntity> getImages() {
		return images;
	}

	public void setImages(ArrayList<ResourceEntity> images) {
		this.images = images;
	}

	public void addImage(ResourceEntity item) {
		if (images == null)
			images = new ArrayList<ResourceEntity>();
		images.add(item);
	}

	public ArrayList<AppVideoEntity> getApp_videos() {
		return app_videos;
	}

	public void setApp_videos(ArrayList<AppVideoEntity> app_videos) {
		this.app_videos = app_videos;
	}

	public void addApp_video(AppVideoEntity item) {
		if (app_videos == null)
			app_videos = new ArrayList<AppVideoEntity>();
		app_videos.add(item);
	}

	public ArrayList<ZooHistoryEntity> getHistories() {
		return histories;
	}

	public void setHistories(ArrayList<ZooHistoryEntity> histories) {
		this.histories = histories;
	}

	/**
	 * Creates histories on the first add. getHistories returns null until this method or
	 * setHistories runs, so callers see null rather than an empty list for an animal with no
	 * entries.
	 */
	public void addHistorie(ZooHistoryEntity item) {
		if (histories == null)
			histories = new ArrayList<ZooHistoryEntity>();
		histories.add(item);
	}

	public long getMarried_to_id() {
		return married_to_id;
	}

	public void setMarried_to_id(long married_to_id) {
		this.married_to_id = married_to_id;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public ZooAnimalEntity getMarried_to() {
		return married_to;
	}

	public void setMarried_to(ZooAnimalEntity married_to) {
		this.married_to = married_to;
	}

	public ArrayList<ZooAnimalEntity> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<ZooAnimalEntity> children) {
		this.children = children;
	}

	/**
	 * Only this animal's list changes; the child's own fields are left untouched, so the link runs
	 * one way.
	 */
	public void addChild(ZooAnimalEntity child) {
		if (children == null)
			children = new ArrayList<ZooAnimalEntity>();
		children.add(child);
	}
}
