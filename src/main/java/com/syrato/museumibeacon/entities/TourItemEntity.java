/*
 * Holds one tour stop's data as a mutable, serializable bean: text fields, its audio and image,
 * two pairs of map sizes, resource references, and lists of photos, descriptions, AR entries and
 * beacon ids. Callers fill the lists either by setting a whole list or by calling an add method,
 * which creates the list on first use. The beacon_ids set is the exception and starts as an empty
 * set. List getters return the stored list itself, so changes a caller makes to a returned list
 * change this object.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TourItemEntity implements Serializable
{
	private long id;
	private String intro;
	private int order_num;
	private String name;
	private String description;
	private AudioEntity audio;
	private SquareImageEntity image;
	private ArrayList<PhotoEntity> photos;
	private int map_x_dimension;
	private int map_y_dimension;
	private int tour_map_x_dimension;
	private int tour_map_y_dimension;
	private ResourceEntity tour_map;
	private ResourceEntity tour_overlay;
	private AudioEntity transition_audio;
	private SiteSectionEntity siteSectionEntity;
	private ArrayList<AREntity> ar_sdks;
	private ArrayList<DescriptionEntity> descriptions;
	private long favorite_id;
	/**
	 * Starts as an empty HashSet so addBeacon_id can add with no null check. A HashSet keeps one
	 * copy of each id, so adding 7 twice leaves one entry.
	 */
	private Set<Long> beacon_ids = new HashSet<Long>();
	private boolean only_view_at_museum;
	
	public long getId()
	{
		return id;
	}
	public void setId(long id)
	{
		this.id = id;
	}
	
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getOrder_num()
	{
		return order_num;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getDescription()
	{
		return description;
	}
	public void setDescription(String description)
	{
		this.description = description;
	}
	/**
	 * Declared as List while the field and setter use ArrayList, so callers see only List
	 * operations. It returns null until setDescriptions or addDescriptions runs.
	 */
	public List<DescriptionEntity> getDescriptions()
	{
		return descriptions;
	}
	public void setDescriptions(ArrayList<DescriptionEntity> descriptions)
	{
		this.descriptions = descriptions;
	}
	public void addDescriptions(DescriptionEntity description)
	{
		// The object starts with descriptions null, so the first add builds an empty list before
		// storing the element.
		if(descriptions == null)
			descriptions = new ArrayList<DescriptionEntity>();
		descriptions.add(description);
	}
	public ArrayList<PhotoEntity> getPhotos()
	{
		return photos;
	}
	public void setPhotos(ArrayList<PhotoEntity> photos)
	{
		this.photos = photos;
	}
	public void addPhotos(PhotoEntity photo)
	{
		// Same lazy creation as for descriptions: getPhotos returns null until a photo is added or
		// a list is set.
		if(photos == null)
			photos = new ArrayList<PhotoEntity>();
		photos.add(photo);
	}
	public void setOrder_num(int order_num)
	{
		this.order_num = order_num;
	}
	public SiteSectionEntity getSiteSectionEntity()
	{
		return siteSectionEntity;
	}
	public void setSiteSectionEntity(SiteSectionEntity siteSectionEntity)
	{
		this.siteSectionEntity = siteSectionEntity;
	}
	public AudioEntity getAudio()
	{
		return audio;
	}
	public void setAudio(AudioEntity audio)
	{
		this.audio = audio;
	}
	public SquareImageEntity getImage()
	{
		return image;
	}
	public void setImage(SquareImageEntity image)
	{
		this.image = image;
	}
	public int getMap_x_dimension()
	{
		return map_x_dimension;
	}
	public void setMap_x_dimension(int map_x_dimension)
	{
		this.map_x_dimension = map_x_dimension;
	}
	public int getMap_y_dimension()
	{
		return map_y_dimension;
	}
	public void setMap_y_dimension(int map_y_dimension)
	{
		this.map_y_dimension = map_y_dimension;
	}
	public long getFavorite_id()
	{
		return favorite_id;
	}
	public void setFavorite_id(long favorite_id)
	{
		this.favorite_id = favorite_id;
	}
	
	public Set<Long> getBeacon_ids() {
		return beacon_ids;
	}
	/**
	 * Replaces the set wholesale. addBeacon_id does not create a set as the other add methods do,
	 * so it needs this field to be non-null and throws NullPointerException after
	 * setBeacon_ids(null).
	 */
	public void setBeacon_ids(Set<Long> beacon_ids) {
		this.beacon_ids = beacon_ids;
	}
	public void addBeacon_id(Long beacon_id) {
		this.beacon_ids.add(beacon_id);
	}
	/**
	 * The tour map x and y sizes are stored apart from map_x_dimension and map_y_dimension.
	 * Nothing here keeps the two pairs in step, and unset values read as 0.
	 */
	public int getTour_map_x_dimension()
	{
		return tour_map_x_dimension;
	}
	public void setTour_map_x_dimension(int tour_map_x_dimension)
	{
		this.tour_map_x_dimension = tour_map_x_dimension;
	}
	public int getTour_map_y_dimension()
	{
		return tour_map_y_dimension;
	}
	public void setTour_map_y_dimension(int tour_map_y_dimension)
	{
		this.tour_map_y_dimension = tour_map_y_dimension;
	}
	public ResourceEntity getTour_map()
	{
		return tour_map;
	}
	public void setTour_map(ResourceEntity tour_map)
	{
		this.tour_map = tour_map;
	}
	
	public ResourceEntity getTour_overlay() {
		return tour_overlay;
	}
	public void setTour_overlay(ResourceEntity tour_overlay) {
		this.tour_overlay = tour_overlay;
	}
	public AudioEntity getTransition_audio() {
		return transition_audio;
	}
	public void setTransition_audio(AudioEntity transition_audio) {
		this.transition_audio = transition_audio;
	}
	public List<AREntity> getAr_sdks() {
		return ar_sdks;
	}
	public void setAr_sdks(ArrayList<AREntity> ar_sdks) {
		this.ar_sdks = ar_sdks;
	}
	public void addAr_sdks(AREntity ar_sdk) {
		// Creates ar_sdks lazily like the other add methods, and getAr_sdks exposes it only as a
		// List.
		if(ar_sdks==null){
			ar_sdks=new ArrayList<AREntity>();
		}
		ar_sdks.add(ar_sdk);
	}
	
	/**
	 * Reads false until setOnly_view_at_museum(true) is called, as for any unset boolean field.
	 */
	public boolean isOnly_view_at_museum() {
		return only_view_at_museum;
	}
	public void setOnly_view_at_museum(boolean only_view_at_museum) {
		this.only_view_at_museum = only_view_at_museum;
	}
	
	
}
