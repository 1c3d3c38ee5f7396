/*
 * Fetches tours from the "tour" endpoint, either as a list filtered by app or as one tour by id,
 * and turns the JSON reply into TourEntity objects. The constructor used sets singleEntity to
 * choose the mode, and deserializeResponse branches on that flag to call the matching listener.
 * Each constructor sets only the listener for its own mode, so deserializeError can check both
 * fields and still reach just the one that was set.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.TourEntity;

import java.util.ArrayList;

import org.json.JSONException;

public class WSTours extends WSBase {

	public WSTours(Context context, WSToursListResponse listener)
	{
		super(context, "tour", "app=18");
		
		listListener = listener;
		
		singleEntity = false;
	}
	
	public WSTours(Context context, long id, WSTourDetailsResponse listener)
	{
		super(context, "tour/" + id);
		
		detailsResponse = listener;
		
		singleEntity = true;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void deserializeResponse() {
		// Detail mode parses the whole reply as a single tour, while list mode reads the "objects"
		// array.
		if (singleEntity)
		{
			TourEntity entity = parseTourEntity(jsonResponse);
			
			if (detailsResponse != null) detailsResponse.tourDetailsResponse(entity);
		}
		else
		{
			ArrayList<TourEntity> res = new ArrayList<TourEntity>();
			
			if (jsonResponse.has("objects"))
			{
		        try
		        {
		        	jsonArrayResponse = jsonResponse.getJSONArray("objects");
		        	
		            for (int i = 0; i < jsonArrayResponse.length(); i++)
		            {
		                // Each entry has its own try, so a malformed tour is skipped and the rest
		                // are still collected.
		                try 
		                {
				        	TourEntity entity = parseTourEntity(jsonArrayResponse.getJSONObject(i));
				        	
				        	res.add(entity);
		                } catch (Exception e) { e.printStackTrace(); }
		            }
		        } catch (JSONException e) { e.printStackTrace(); }
		    }
			
			// This is called even when "objects" is missing or unreadable, and then the list is
			// empty.
			if (listListener != null) listListener.tourListResponse(res);
		}
	}

	@Override
	protected void deserializeError() {
		if (listListener != null) listListener.error();
		if (detailsResponse != null) detailsResponse.error();
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	// Tour list
	public interface WSToursListResponse
	{
		void tourListResponse(ArrayList<TourEntity> list);
		void error();
	}
	
	private WSToursListResponse listListener;
	
	/////////////////////////////////////////////////////////////////////////////////////
	// Tour details 
	
	public interface WSTourDetailsResponse
	{
		void tourDetailsResponse(TourEntity entity);
		void error();
	}
	
	private WSTourDetailsResponse detailsResponse;
	
	/////////////////////////////////////////////////////////////////////////////////////
	private boolean singleEntity;
}
