/*
 * Holds one zoo exhibit item: its id, icon, image, spoken audio and animal sound, location, text
 * fields, a status and order number, and lists of photos, videos and descriptions. The three lists
 * start null and are filled either by setters or by add methods that create the list on first use.
 * toString yields the name, so the object prints as its name.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class ZooItemEntity implements Serializable
{
	private long id;
	private ResourceEntity icon;
	private SquareImageEntity image;
	private AudioEntity audio;
	private AudioEntity animal_sound;
	/**
	 * Exposed as isNotViewable and setNotViewable rather than under the field's underscore name;
	 * it reads false until set.
	 */
	private boolean not_viewable;
	private double latitude;
	private double longitude;
	private String name;
	private String metadata;
	/**
	 * quantity and donation_url are free text, and nothing here parses the quantity as a number.
	 */
	private String quantity;
	private String donation_url;
	/**
	 * status is a bare int with no constants or checks in this class, and it reads 0 until set.
	 */
	private int status;
	/**
	 * Set and read as given; nothing in this class sorts or compares items by it.
	 */
	private int order_num;
	private String description;
	private ArrayList<PhotoEntity> photos;
	private ArrayList<AppVideoEntity> videos;
	private ArrayList<DescriptionEntity> descriptions;
	
	
	public long getId()
	{
		return id;
	}
	public void setId(long id)
	{
		this.id = id;
	}
	public ResourceEntity getIcon()
	{
		return icon;
	}
	public void setIcon(ResourceEntity icon)
	{
		this.icon = icon;
	}
	public SquareImageEntity getImage()
	{
		return image;
	}
	public void setImage(SquareImageEntity image)
	{
		this.image = image;
	}
	public AudioEntity getAudio()
	{
		return audio;
	}
	public void setAudio(AudioEntity audio)
	{
		this.audio = audio;
	}
	public AudioEntity getAnimal_sound()
	{
		return animal_sound;
	}
	public void setAnimal_sound(AudioEntity animal_sound)
	{
		this.animal_sound = animal_sound;
	}
	public boolean isNotViewable()
	{
		return not_viewable;
	}
	public void setNotViewable(boolean not_viewable)
	{
		this.not_viewable = not_viewable;
	}
	public double getLatitude()
	{
		return latitude;
	}
	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}
	public double getLongitude()
	{
		return longitude;
	}
	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getMetadata()
	{
		return metadata;
	}
	public void setMetadata(String metadata)
	{
		this.metadata = metadata;
	}
	public String getQuantity()
	{
		return quantity;
	}
	public void setQuantity(String quantity)
	{
		this.quantity = quantity;
	}
	public String getDonation_url()
	{
		return donation_url;
	}
	public void setDonation_url(String donation_url)
	{
		this.donation_url = donation_url;
	}
	public int getStatus()
	{
		return status;
	}
	public void setStatus(int status)
	{
		this.status = status;
	}
	public int getOrder_num()
	{
		return order_num;
	}
	public void setOrder_num(int order_num)
	{
		this.order_num = order_num;
	}
	public String getDescription()
	{
		return description;
	}
	public void setDescription(String description)
	{
		this.description = description;
	}
	public ArrayList<PhotoEntity> getPhotos()
	{
		return photos;
	}
	public void setPhotos(ArrayList<PhotoEntity> photos)
	{
		this.photos = photos;
	}
	public void addPhoto(PhotoEntity photo)
	{
		// getPhotos stays null until this method or setPhotos runs, and the first call here makes
		// the list.
		if(photos == null)
			photos =  new ArrayList<PhotoEntity>();
		
		photos.add(photo);
	}
	public ArrayList<AppVideoEntity> getVideos()
	{
		return videos;
	}
	public void setVideos(ArrayList<AppVideoEntity> videos)
	{
		this.videos = videos;
	}
	
	public void addVideo(AppVideoEntity video)
	{
		// Same lazy creation for videos: getVideos returns null until a video is added or a list
		// is set.
		if(videos == null)
			videos =  new ArrayList<AppVideoEntity>();
		
		videos.add(video);
	}
	
	public ArrayList<DescriptionEntity> getDescriptions()
	{
		return descriptions;
	}
	public void setDescriptions(ArrayList<DescriptionEntity> descriptions)
	{
		this.descriptions = descriptions;
	}
	public void addDescription(DescriptionEntity description)
	{
		// The first add creates the descriptions list; before that, getDescriptions returns null.
		if(this.descriptions == null)
			this.descriptions = new ArrayList<DescriptionEntity>();
		
		this.descriptions.add(description);
	}

	/**
	 * Returns null when no name has been set, and string concatenation then shows "null" in place
	 * of the item.
	 */
	@Override
	public String toString()
	{
		return this.name;
	}
}
