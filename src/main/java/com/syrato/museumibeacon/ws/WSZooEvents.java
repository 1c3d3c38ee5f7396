/*
 * Fetches zoo events from the "zoo" service, either one event by id or a list filtered by app,
 * running state, item or individual. The single-event constructor sets id and itemListener, while
 * the list constructors leave id at 0 and set listResponse. deserializeResponse branches on id > 0
 * to call the matching listener, and deserializeError notifies whichever listener is set.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;

import com.syrato.museumibeacon.entities.ZooEventEntity;

import java.util.ArrayList;

import org.json.JSONException;

public class WSZooEvents extends WSBase
{
	public WSZooEvents(Context context, long id, WSZooEventsResponse listener)
	{
		super(context, "zoo", "events/" + id, "");
		
		itemListener = listener;
		
		this.id = id;
	}
	
	public WSZooEvents(Context context, WSZooEventsListResponse listener)
	{
		super(context, "zoo", "events", "limit=1000&app=18");
		
		listResponse = listener;
	}

	public WSZooEvents(Context context, boolean in_progress, WSZooEventsListResponse listener)
	{
		// Requests only two events, filtered by in_progress set to 1 or 0.
		super(context, "zoo", "events", "limit=2&app=18&"+ (in_progress? "in_progress=1" : "in_progress=0") );

		listResponse = listener;
	}

	public WSZooEvents(Context context, int type, long id, WSZooEventsListResponse listener)
	{
		// Type 0 filters by item and type 1 by individual. For example, type 1 with id 42 gives
		// "limit=1000&app=18&individual_id=42", and any other type leaves the query ending in "&"
		// with no filter.
		super(context, "zoo", "events", "limit=1000" +
				"&app=18&" +
				((type == 0)? "item_id=" + id :
				( (type==1)? "individual_id=" + id : "")
				));

		listResponse = listener;
	}
	
	
	/////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void deserializeResponse() {
		if (id > 0)
		{
			// A parse failure on a single event is reported through deserializeError, so the
			// listener gets an error instead of an entity.
			try
			{
				final ZooEventEntity item = parseZooEventEntity(jsonResponse);
				
				if (itemListener != null) itemListener.zooEventsResponse(item);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				
				deserializeError();
			}
		}
		else
		{
			ArrayList<ZooEventEntity> res = new ArrayList<ZooEventEntity>();
			
			if (jsonResponse.has("objects"))
			{
		        try
		        {
		        	
					jsonArrayResponse = jsonResponse.getJSONArray("objects");
		        	
					for (int i = 0; i < jsonArrayResponse.length(); i++)
					{
						// In the list, each event has its own try, so a bad one is skipped and the
						// rest still reach the listener.
						try
						{
				        	ZooEventEntity entity = parseZooEventEntity(jsonArrayResponse.getJSONObject(i));
				        	
				        	res.add(entity);
						} catch (Exception e) { e.printStackTrace(); }
					}
					
		        } catch (JSONException e) { e.printStackTrace(); }
		    }
			
			if (listResponse != null) listResponse.zooEventsListResponse(res);
		}
	}

	@Override
	protected void deserializeError() {
		if (itemListener != null) itemListener.error();
		if (listResponse != null) listResponse.error();
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	// Event list
	public interface WSZooEventsListResponse
	{
		void zooEventsListResponse(ArrayList<ZooEventEntity> events);
		void error();
	}
	
	private WSZooEventsListResponse listResponse;
	
	//////////////////////////////////////////////////////////////////////////////////////
	// Specific event
	
	public interface WSZooEventsResponse
	{
		void zooEventsResponse(ZooEventEntity item);
		void error();
	}
	
	private WSZooEventsResponse itemListener;
	
	////////////////////////////////////////////////////////////////////////////////////////
	private long id = 0;
}
