/*
 * Detail bean for a treasure hunt flow, extending TreasureHuntFlowEntity with its own id, name,
 * image, video, award fields and an item list. Callers fill items either with setItems or with
 * addItem, which creates the list on first use.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class TreasureHuntFlowDetailEntity extends TreasureHuntFlowEntity implements Serializable
{
	private int id;
	private String name;
	private ResourceEntity image;
	private AppVideoEntity app_video;
	private String award_name;
	private CouponEntity award_coupon;
	private ArrayList<TreasureHuntItemEntity> items;
	
	/**
	 * Fixed key string: code that stores this entity under a key and later reads it back has to
	 * use this same value on both sides.
	 */
	public static final String BUNDLE_KEY = "thf_detail_entity";
	public int getId()
	{
		return id;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	
	public ResourceEntity getImage()
	{
		return image;
	}
	public void setImage(ResourceEntity image)
	{
		this.image = image;
	}
	public AppVideoEntity getApp_video()
	{
		return app_video;
	}
	public void setApp_video(AppVideoEntity app_video)
	{
		this.app_video = app_video;
	}
	public String getAward_name()
	{
		return award_name;
	}
	public void setAward_name(String award_name)
	{
		this.award_name = award_name;
	}
	public CouponEntity getAward_coupon()
	{
		return award_coupon;
	}
	public void setAward_coupon(CouponEntity award_coupon)
	{
		this.award_coupon = award_coupon;
	}
	public ArrayList<TreasureHuntItemEntity> getItems()
	{
		return items;
	}
	public void setItems(ArrayList<TreasureHuntItemEntity> items)
	{
		this.items = items;
	}
	
	public void addItem(TreasureHuntItemEntity item)
	{
		// Because items starts null, getItems returns null until this method or setItems runs.
		if(items == null)
			items = new ArrayList<TreasureHuntItemEntity>();
		
		items.add(item);
	}
}
