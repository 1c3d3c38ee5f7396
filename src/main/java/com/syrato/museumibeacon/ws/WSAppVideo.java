/*
 * Loads app videos from the "appvideo" endpoint, either for the whole app or filtered by catalog,
 * section and item, and parses each entry into an AppVideoEntity for the listener. The app-wide
 * constructors also record how many videos arrived.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.AppVideoEntity;
import com.syrato.museumibeacon.utils.SettingsManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class WSAppVideo extends WSBase {

	private WSAppVideoResponse listener = null;
	private boolean intro_video = false;
	
	public WSAppVideo(Context context,int limit,WSAppVideoResponse listener) 
	{
		super(context, "appvideo","app=18&limit=" + limit);
		// Only the app-wide constructors set this flag, so only their results update the
		// "show_video_on_menu" count.
		intro_video = true;
		this.listener = listener;
	}
	
	public WSAppVideo(Context context,WSAppVideoResponse listener) 
	{
		super(context, "appvideo","app=18&limit=1000");
		intro_video = true;
		this.listener = listener;
	}
	
	
	public WSAppVideo(Context mContext, long catalog_id, long section_id,
			long item_id, WSAppVideoResponse listener) 
	{
		// A filter is added only when its id is positive: catalog 5, no section and item 9 give
		// "categories=5&items=9&app=18&limit=1000".
		super(mContext, "appvideo", 
			(catalog_id >  0 ? "categories=" + catalog_id + "&"  : "") +
			( section_id > 0 ? "site_section=" + section_id + "&": "") +
			( item_id >    0 ? "items=" + item_id + "&"          : "") +
			"app=18&limit=1000");
		this.listener = listener;
	}

	
	@Override
	protected void deserializeResponse() {
		
		ArrayList<AppVideoEntity> res = new ArrayList<AppVideoEntity>();
		
		if (jsonResponse.has("objects"))
		{
			try 
			{
				jsonArrayResponse = jsonResponse.getJSONArray("objects");
				// Entries that fail to parse are skipped. The listener still receives the list,
				// which is empty if "objects" is missing or unreadable.
				for (int i = 0; i < jsonArrayResponse.length(); i++) 
					try 
					{
						res.add( parseAppVideoEntity( jsonArrayResponse.getJSONObject(i) ) );
					}
					catch (Exception ex)
					{
						
					}
			} 
			catch (JSONException e) 
			{
				
			}
		}
		if (intro_video)
			SettingsManager.setIntParametr("show_video_on_menu", res.size());
		
		if (listener!=null)
			listener.appVideoResponse(res);
	}

	@Override
	protected void deserializeError() {
		if (listener!=null)
			listener.error();
	}
	
	public interface WSAppVideoResponse
	{
		public void appVideoResponse( List<AppVideoEntity> beacons_list );
		public void error();
	}

}
