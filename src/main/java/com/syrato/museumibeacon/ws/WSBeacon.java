/*
 * Fetches up to 1000 beacons for app 18 and parses each object into a BeaconsEntity. The list is
 * given to the listener first and then saved with BeaconsEntity.save.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.BeaconsEntity;

import java.util.ArrayList;

import org.json.JSONException;

public class WSBeacon extends WSBase {

	private WSBeaconResponse listener;
	
	public WSBeacon(Context context,WSBeaconResponse listener) 
	{
		super(context, "beacon","limit=1000&app=18");
		this.listener = listener;
	}
	  
	@Override
	protected void deserializeResponse() {
		
		ArrayList<BeaconsEntity> res = new ArrayList<BeaconsEntity>();
		
		if (jsonResponse.has("objects"))
		{
			try 
			{
				jsonArrayResponse = jsonResponse.getJSONArray("objects");
				// Malformed entries are skipped. If "objects" is missing the listener and save
				// still get an empty list.
				for (int i = 0; i < jsonArrayResponse.length(); i++) 
					try 
					{
						res.add( parseBeaconsEntity( jsonArrayResponse.getJSONObject(i) ) );
					}
					catch (Exception ex)
					{
						
					}
			} 
			catch (JSONException e) 
			{
				
			}
		}
		
		if (listener!=null)
			listener.beaconResponse(res);
		
		BeaconsEntity.save(res);
	}

	/**
	 * Errors are passed to listener.error().
	 */
	@Override
	protected void deserializeError() {
		if (listener != null) listener.error();
	}
	
	public interface WSBeaconResponse
	{
		public void beaconResponse( ArrayList<BeaconsEntity> beacons_list );
		public void error();
	}

}
