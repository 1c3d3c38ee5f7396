/*
 * Gets the zoo categories for one level. If the local CategoryEntity store is still fresh it
 * serves them from there, and otherwise it fetches, sorts and re-caches them. When no update is
 * needed, needUpdate calls the listener itself with the stored rows, and deserializeResponse
 * handles a fetched reply. Both paths key the cache by the "level=" condition built from the level
 * field.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.CategoryEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;

public class WSZooCategories extends WSBase
{
	public WSZooCategories(Context context, long level, WSZooCategoriesListResponse listener)
	{
		// The level value goes into both the path and the cache key. The other constructor uses
		// level 0 with a "level=0" query filter.
		super(context, "zoo", "categories/" + level + "/children", "limit=1000");
		
		listResponse = listener;
		
		this.level = level;
	}
	
	public WSZooCategories(Context context, WSZooCategoriesListResponse listener)
	{
		super(context, "zoo", "categories", "limit=1000&level=0&app=18");
		
		listResponse = listener;
		
		this.level = 0;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected boolean needUpdate() {
		//check db
		boolean need = CategoryEntity.needUpdate("level=" + level);
		
		if (!need)
		{
			//Can return immediately
			if (listResponse != null) listResponse.categoriesListResponse(CategoryEntity.read("level=" + level));
		}
		
		return need;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void deserializeResponse()
	{
		ArrayList<CategoryEntity> res = new ArrayList<CategoryEntity>();
		
		if (jsonResponse.has("objects"))
		{
	        try
	        {
	        	jsonArrayResponse = jsonResponse.getJSONArray("objects");
	        	
	            for (int i = 0; i < jsonArrayResponse.length(); i++)
	            {
	                try 
	                {
			        	CategoryEntity entity = parseCategoryEntity(jsonArrayResponse.getJSONObject(i));
			        	
			        	res.add(entity);
	                } catch (Exception e) { e.printStackTrace(); }
	            }
	        } catch (JSONException e) { e.printStackTrace(); }
	    }
		
		//sort
		Collections.sort(res, new Comparator<CategoryEntity>() {

			@Override
			public int compare(CategoryEntity lhs, CategoryEntity rhs) {
				
				// Sorts by ascending sortOrder, then by name. Orders 2 and 1 put the 1 first, and
				// two entries with order 1 named "Birds" and "Apes" come out as "Apes", "Birds".
				if (lhs.getSortOrder() != rhs.getSortOrder()) return ((lhs.getSortOrder() < rhs.getSortOrder())? -1 : 1);
				
				return lhs.getName().compareTo(rhs.getName());
			}
		});
		
		//save to cache
		CategoryEntity.cleanSQL("level=" + level);
		// This level's rows were just cleared, so saving replaces the level's cache with the fresh
		// sorted list.
		CategoryEntity.save(res);
		
		if (listResponse != null) listResponse.categoriesListResponse(res);
	}

	@Override
	protected void deserializeError() {
		if (listResponse != null) listResponse.error();
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	
	public interface WSZooCategoriesListResponse
	{
		void categoriesListResponse(ArrayList<CategoryEntity> categories);
		void error();
	}
	
	private WSZooCategoriesListResponse listResponse;
	
	private long level = 0;
}
