/*
 * Requests this device's point total for app 18 and stores it through PointsHelper, storing zero
 * when the request fails and swallowing any exception from either step.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.utils.PointsHelper;

public class WSAppPoints extends WSBase
{
	public WSAppPoints(Context context)
	{
		super(context, "userapp","device_id=" + getUniqueID(context) + "&app_id=18" );
	}
		
	@Override
	protected void deserializeResponse() 
	{
		try 
		{
			int points = getInt(jsonResponse,"points");
			PointsHelper.setAppPoints(points);
		} catch (Exception e) {}
	}

	@Override
	protected void deserializeError()
	{
		try 
		{
			PointsHelper.setAppPoints(0);
		} catch (Exception e) {}
	}

}
