/*
 * Downloads the app configuration from the "app/18" endpoint and stores it in the private
 * "App_Prefs" shared preferences, which the static getters here read back. deserializeResponse
 * clears the file and copies in the scalar settings and image URLs chosen by screen width. It also
 * stores normal opening hours keyed by weekday number and special hours keyed by date string, then
 * applies the edit. The static setters write to the same file, and setParametr also caches strings
 * in prefsMap, which getParametr checks before the file. getOpenParametr prefers a special-date
 * entry over the weekday entry for the same day.
 */
package com.syrato.museumibeacon.ws;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.syrato.museumibeacon.MuseumApp;
import com.syrato.museumibeacon.utils.DateHelper;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSApp extends WSBase 
{

	/**
	 * The one preferences file shared by the instance writer in deserializeResponse and every
	 * static getter and setter below.
	 */
	private static final String PREFERENCE_FILE_NAME ="App_Prefs";

	/**
	 * Each constant is the preference key and usually also the JSON field read for it, but not
	 * always: hide_member_login is stored under "membership" but read from JSON
	 * "hide_member_login", and item_single is read from "item_name".
	 */
	public static final String 
		PREFS_name				= "name",
		code 					= "code",
		longitude 				= "longitude",
		latitude 				= "latitude",
		calendar_url 			= "calendar_url",
		todays_special_events	= "todays_special_events",
		share_social_text 		= "share_social_text",
		share_email_body_text 	= "share_email_body_text",
		share_email_subject_line_text 		= "share_email_subject_line_text",
		buy_tickets_url 		= "buy_tickets_url",
		uuid 					= "uuid",
		version					= "android_version",
		in_range_time 			= "in_range_time",
		out_of_range_time 		= "out_of_range_time",
		distance_algorithm 		= "distance_algorithm",
		distance_adjustment 	= "droid_distance_adjustment",
		max_rssi_adjustment		= "droid_max_rssi_adjustment",
		donation_url 			= "donation_url",
		tripadvisor_url 		= "tripadvisor_url",
		intro_videos 			= "intro_videos",
		youtube_id 				= "youtube_id",
		item_single 			= "item_single",
		item_plural 			= "item_plural",
		treasure_hunt_intro 	= "treasure_hunt_intro",
		treasure_hunt_name 		= "treasure_hunt_name",
		treasure_hunt_image 	= "treasure_hunt_image",
		treasure_hunt_image_text= "treasure_hunt_image_text",
		scavenger_hunt 			= "scavenger_hunt",
		scavenger_hunt_name 	= "scavenger_hunt_name",
		scavenger_hunt_intro 	= "scavenger_hunt_intro",
		scavenger_hunt_image 	= "scavenger_hunt_image",
		scavenger_hunt_congrats = "scavenger_hunt_congrats",
		scavenger_hunt_image_text = "scavenger_hunt_image_text",
		item_search_on_explore 	= "item_search_on_explore",
		what_is_nearby_name 	= "what_is_nearby_name",
		what_is_nearby_image 	= "what_is_nearby_image",
		what_is_nearby_image_text = "what_is_nearby_image_text",
		hide_nearby 			= "hide_nearby",
		hide_member_login 		= "membership",
		hide_augmented_reality 	= "hide_augmented_reality",
		discover_image 			= "discover_image",
		assistance_image 		= "assistance_image",
		treasure_hunt 			= "show_treasure_hunt",
		section_name 			= "section_name",
		section_name_plural 	= "section_name_plural",
		dine_gift_name 			= "dine_gift_name",
		staff_pick_name 		= "staff_pick_name",
		exhibits_name 			= "exhibits_name",
		info_name 				= "info_name",
		catalog_sections 		= "catalog_sections_image",
		catalog_exhibits 		= "catalog_exhibits_image",
		assistance_image_text 	= "assistance_image_text",
		informed_name 			= "map_mode_name",
		informed_image 			= "informed_image",
		informed_image_text 	= "informed_image_text",
		today_activities 		= "today_activities",
		tours_name				= "tours_name";

	/**
	 * Prefixes joined with a weekday number or a date string to form per-day keys, for example
	 * "start_0" for Monday or "special_opened_" followed by a date.
	 */
	private static final String 
		PREFS_start  = "start_",
		PREFS_end    = "end_",
		PREFS_opened = "opened_",
		PREFS_special_start  	= "special_start_",
		PREFS_special_end    	= "special_end_",
		PREFS_special_opened 	= "special_opened_";

	/**
	 * Only setParametr fills this map and nothing here clears it, so getParametr returns the
	 * cached string for such a key ahead of whatever the preferences file holds.
	 */
	private static HashMap<String, String> prefsMap = new HashMap<String, String>();

	private WSAppnResponse listener = null;
	/**
	 * Screen-width bucket from 1 to 3; getImageURL uses it as the first size it tries before
	 * falling back to smaller ones.
	 */
	private int image_size = 1;
	/**
	 * Static cache of the app code, set while deserializing and lazily by getCode.
	 */
	private static String app_code = null;

	public WSApp(Context context)
	{
		// Without a listener the response is only persisted and no callback is made.
		this(context,null);
	}

	public WSApp(Context context,WSAppnResponse listener)
	{
		super(context, "app/18");
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// The width picks the bucket: 480 px gives 1, 720 px gives 2 and 1080 px gives 3.
		image_size = displayMetrics.widthPixels < 640 ? 1 : (displayMetrics.widthPixels < 960 ? 2 : 3 );
		this.listener = listener;
	}

	@Override
	protected void deserializeResponse() 
	{
		SharedPreferences keyValues = getContext().getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = keyValues.edit();
		// Clearing first drops keys absent from the new response, including opening hours for days
		// or dates the server no longer lists.
		editor.clear();
		
		editor.putString(PREFS_name,			getStr(jsonResponse,PREFS_name));
		// The assignment also refreshes the static app_code cache, so getCode returns the new
		// value without reading preferences.
		editor.putString(code,					app_code = getStr(jsonResponse,code));
		editor.putString( uuid, 				getStr(jsonResponse,uuid) );
		editor.putString( version, 				getStr(jsonResponse,version) );
		editor.putString( in_range_time, 		getStr(jsonResponse,in_range_time) );
		editor.putString( out_of_range_time, 	getStr(jsonResponse,out_of_range_time) );
		editor.putString( distance_algorithm, 	getStr(jsonResponse,distance_algorithm) );  
		editor.putString( distance_adjustment,  getStr(jsonResponse,distance_adjustment) );
		editor.putString( max_rssi_adjustment,	getStr(jsonResponse,max_rssi_adjustment) );
		editor.putString( latitude, 			getStr(jsonResponse,latitude) );
		editor.putString( longitude, 			getStr(jsonResponse,longitude) );
		editor.putString( calendar_url, 		getStr(jsonResponse,calendar_url) );
		editor.putString( donation_url, 		getStr(jsonResponse,donation_url) );
		editor.putString( buy_tickets_url,  	getStr(jsonResponse,buy_tickets_url) );
		editor.putString( tripadvisor_url,  	getStr(jsonResponse,tripadvisor_url) );
		editor.putString( todays_special_events,getStr(jsonResponse,todays_special_events));  
		editor.putString( share_social_text,	getStr(jsonResponse,share_social_text) );
		editor.putString( share_email_body_text,getStr(jsonResponse,share_email_body_text) );
		editor.putString( share_email_subject_line_text,getStr(jsonResponse,share_email_subject_line_text) );
		// The in-app purchase flag goes to MuseumApp and is not written to the preferences file.
		MuseumApp.setInAppPurchase( getBool(jsonResponse,   "in_app_purchase") );
		editor.putString( youtube_id,  			getStr(jsonResponse,youtube_id) );
		editor.putString( intro_videos,			getStr(jsonResponse,intro_videos) );
		editor.putString( item_single,			getStr(jsonResponse,"item_name") );
		editor.putString( item_plural,			getStr(jsonResponse,"item_name_plural") );
		editor.putBoolean( scavenger_hunt,		getBool(jsonResponse,scavenger_hunt) );
		editor.putString( scavenger_hunt_name,	getStr(jsonResponse,scavenger_hunt_name) );
		editor.putString( scavenger_hunt_intro, getStr(jsonResponse,scavenger_hunt_intro) );
		editor.putString( scavenger_hunt_image, getImageURL(jsonResponse,scavenger_hunt_image) );
		editor.putString( scavenger_hunt_congrats,getStr(jsonResponse,scavenger_hunt_congrats));
		editor.putString( scavenger_hunt_image_text,getStr(jsonResponse,scavenger_hunt_image_text) );
		editor.putString( discover_image,		getImageURL(jsonResponse,discover_image) );
		editor.putString( assistance_image,		getImageURL(jsonResponse,assistance_image) );
		editor.putString( catalog_sections,		getImageURL(jsonResponse,catalog_sections) );
		editor.putString( catalog_exhibits,		getImageURL(jsonResponse,catalog_exhibits) );
		editor.putString( assistance_image_text,getStr(jsonResponse,assistance_image_text) );
		editor.putBoolean( item_search_on_explore,getBool(jsonResponse,"enable_item_search_on_explore_page") );
		editor.putString( what_is_nearby_name,  getStr(jsonResponse,what_is_nearby_name) );
		editor.putString( what_is_nearby_image, getImageURL(jsonResponse,what_is_nearby_image) );
		editor.putString( what_is_nearby_image_text,getStr(jsonResponse,what_is_nearby_image_text) );
		editor.putString( informed_name,   		getStr(jsonResponse,informed_name) );
		editor.putString( informed_image,  		getImageURL(jsonResponse,informed_image) );
		editor.putString( informed_image_text,  getStr(jsonResponse,informed_image_text) );
		editor.putString( treasure_hunt_intro, 	getStr(jsonResponse,treasure_hunt_intro) );
		editor.putString( treasure_hunt_name,	getStr(jsonResponse,treasure_hunt_name) );
		editor.putString( treasure_hunt_image,	getImageURL(jsonResponse,treasure_hunt_image) );
		editor.putString( treasure_hunt_image_text, getStr(jsonResponse,treasure_hunt_image_text) );
		editor.putBoolean( treasure_hunt,		getBool(jsonResponse,treasure_hunt) );
		editor.putBoolean( hide_nearby, 		getBool(jsonResponse,hide_nearby));
		editor.putBoolean( hide_member_login, 	getBool(jsonResponse,"hide_member_login"));
		editor.putBoolean( hide_augmented_reality, 	getBool(jsonResponse,hide_augmented_reality));
		editor.putString( section_name,			getStr(jsonResponse,section_name) );
		editor.putString( section_name_plural,  getStr(jsonResponse,section_name_plural) );
		editor.putString( dine_gift_name,		getStr(jsonResponse,dine_gift_name) );
		editor.putString( staff_pick_name, 		getStr(jsonResponse,staff_pick_name) );
		editor.putString( exhibits_name, 		getStr(jsonResponse,exhibits_name) );
		editor.putString( info_name,		 	getStr(jsonResponse,info_name) );
		editor.putString( today_activities, 	getStr(jsonResponse,"today_activities") );
		editor.putString( tours_name, 		    getStr(jsonResponse,"tours_name") );

		// The listener is only notified inside this branch, so a response without "opening_hours"
		// is stored without any callback.
		if (jsonResponse.has("opening_hours")) 
		{
			try 
			{
				JSONObject days = jsonResponse.getJSONObject("opening_hours");

				if (days.has("normal")) 
				{
					JSONArray jsonArrayResponse = getJSONArray(days,"normal");
					// Each entry has its own try, so one malformed day is skipped without losing
					// the others.
					for (int i = 0; i < jsonArrayResponse.length(); i++) 
					{
						try 
						{
							JSONObject day = jsonArrayResponse.getJSONObject(i);
							// The day number is used as given; getOpenParametr looks it up with
							// Monday as 0 and Sunday as 6. A weekday missing from the list gets no
							// opened_ key and reads back as closed.
							int id_day = getInt(day, "day");
							editor.putString( PREFS_start + id_day, 		getStr( day, "start_time" ) );
							editor.putString( PREFS_end + id_day	, 		getStr( day, "end_time" ) );
							editor.putBoolean(PREFS_opened + id_day, true );
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}

				if (days.has("special")) 
				{
					JSONArray jsonArrayResponse = getJSONArray(days,"special");
					for (int i = 0; i < jsonArrayResponse.length(); i++) 
					{
						try 
						{
							JSONObject day = jsonArrayResponse.getJSONObject(i);
							// The date string becomes part of the key verbatim, and
							// getOpenParametr builds its key with DateHelper.getWSData, so the two
							// formats must match for a special day to be found.
							String date_id = getStr(day, "date");
							editor.putString( PREFS_special_start + date_id, 		getStr( day, "start_time" ) );
							editor.putString( PREFS_special_end + date_id	, 		getStr( day, "end_time" ) );
							// The server sends a "closed" flag, so it is stored inverted as the
							// opened flag.
							editor.putBoolean(PREFS_special_opened + date_id, 		!getBool( day,"closed") );
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}

				// The editor is applied before the listener runs, so preference reads made inside
				// the callback see the new values.
				editor.apply();
				if (listener!=null)
					listener.appResponse(true);
			}
			catch (JSONException e) 
			{
				// A JSONException here reports failure. The scalar settings put above are still
				// saved by the apply after this block.
				if (listener!=null)
					listener.appResponse(false);
				e.printStackTrace();
			}

		}
		

		// This apply persists the settings on the paths where the inner apply did not run. The
		// loaded flag is set on every path through this method, including a JSON failure.
		editor.apply();
		MuseumApp.setWsAppLoaded(true);
	}

	@Override
	protected void deserializeError()
	{
		if (listener!=null)
			listener.appResponse(false);
	}

	/**
	 * The named field holds an object of size variants. The result is "" when the field is
	 * missing, null or throws while parsing.
	 */
	private String getImageURL(JSONObject json,String name)
	{
		String res = "";
		if (json.has(name) && !json.isNull(name))
		{
			try 
			{
				JSONObject images = json.getJSONObject(name);
				// falls through to smaller sizes when the preferred one is missing
				switch (image_size)
				{
				// The missing breaks are needed for the fallback: with image_size 2 it tries
				// "normal_retina", then "small_retina", and finally "full" after the switch.
				case 3: res = getStr(images,"big_retina");    if (res.length()>0) {return res;}
				case 2: res = getStr(images,"normal_retina"); if (res.length()>0) {return res;}	
				case 1: res = getStr(images,"small_retina");  if (res.length()>0) {return res;}
				}
				return getStr(images,"full");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * Each param is a preference name whose stored value is put into the format, for example
	 * format("Find %s", item_plural) uses the saved plural item name. Only up to five names are
	 * supported; with six or more the format is returned unchanged.
	 */
	public static String format(String format,String... params)
	{
		if (params.length==0) return format;
		if (params.length==1) return String.format(format, getParametr(params[0]));
		if (params.length==2) return String.format(format, getParametr(params[0]),getParametr(params[1]));
		if (params.length==3) return String.format(format, getParametr(params[0]),getParametr(params[1]),getParametr(params[2]));
		if (params.length==4) return String.format(format, getParametr(params[0]),getParametr(params[1]),getParametr(params[2]),getParametr(params[3]));
		if (params.length==5) return String.format(format, getParametr(params[0]),getParametr(params[1]),getParametr(params[2]),getParametr(params[3]),getParametr(params[4]));
		return format;
	}

	public static String getParametr(final String parametr_name)
	{
		return getParametr(parametr_name,"");
	}

	/**
	 * The cache is checked first, then the file. An empty stored string counts as missing and
	 * yields the given default, but an empty value found in the cache is returned as is.
	 */
	public static String getParametr(final String parametr_name, String deafult)
	{
		String res;
		if (prefsMap.containsKey(parametr_name)) 
		{
			res = prefsMap.get(parametr_name);
		}
		else 
		{
			Context mContext = MuseumApp.getAppContext();
			SharedPreferences keyValues = mContext.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
			res = keyValues.getString(parametr_name, "");
			if (res.length() <= 0) res = deafult;
		}
		return res;
	}

	/**
	 * The default is passed as a string so that a missing key parses back to it. A stored value
	 * that does not parse, such as "abc", also returns default_value.
	 */
	public static int getIntParametr(final String parametr_name, int default_value)
	{
		String
		def_str = Integer.toString(default_value),
		str = getParametr(parametr_name, def_str);
		try {
			return Integer.parseInt(str);
		} catch (Exception e) {}
		return default_value;
	}

	/**
	 * Works the same way as getIntParametr, for double values.
	 */
	public static double getDoubleParametr(final String parametr_name, double default_value)
	{
		String
		def_str = Double.toString(default_value),
		str = getParametr(parametr_name, def_str);
		try {
			return Double.parseDouble(str);
		} catch (Exception e) {}
		return default_value;
	}

	public static boolean getBooleanParametr(final String parametr_name)
	{
		return getBooleanParametr(parametr_name,false);
	}

	/**
	 * Reads the file directly and skips prefsMap; setBooleanParametr never writes to the cache, so
	 * the two stay consistent.
	 */
	public static boolean getBooleanParametr(final String parametr_name, boolean default_value)
	{
		Context mContext = MuseumApp.getAppContext();
		SharedPreferences keyValues = mContext.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE );
		return keyValues.getBoolean(parametr_name, default_value);
	}

	/**
	 * Returns the special-date hours if an opened flag exists for that date, otherwise the weekday
	 * hours. A day with neither gives "", "" and closed.
	 */
	public static OpenParametr getOpenParametr(Calendar date)
	{

		Context mContext = MuseumApp.getAppContext();
		SharedPreferences keyValues = mContext.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE );

		String str_date = DateHelper.getWSData( date.getTime() );
		// Monday = 0 ... Sunday = 6
		int day = (date.get(Calendar.DAY_OF_WEEK) + 5)%7;

		if ( keyValues.contains( PREFS_special_opened+str_date ) )
		{
			return new OpenParametr( 
					keyValues.getString(  PREFS_special_start + str_date, "" ),
					keyValues.getString(  PREFS_special_end   + str_date, "" ),
					keyValues.getBoolean( PREFS_special_opened+str_date,false ));
		}
		else 
		{
			return new OpenParametr( 
					keyValues.getString(  PREFS_start + day, "" ),
					keyValues.getString(  PREFS_end   + day, "" ),
					keyValues.getBoolean( PREFS_opened+ day, false ));
		}
	}
	
	/**
	 * Writes the value to the file and also to prefsMap, and the cached value then wins in
	 * getParametr.
	 */
	public static void setParametr( String key, String value ) 
	{
        Context mContext = MuseumApp.getAppContext();
        SharedPreferences keyValues = mContext.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = keyValues.edit();
        editor.putString(key, value );
        editor.apply();
        prefsMap.put(key, value);
    }
	
	/**
	 * Stored as a string so that getIntParametr can read it back with getParametr and parse it.
	 */
	public static void setIntParametr( String key, int value ) 
	{
		setParametr(key,Integer.toString( value ));
    }
	
	public static void setDoubleParametr( String key, double value ) 
	{
		setParametr(key,Double.toString( value ));
    }
	
	 public static void setBooleanParametr( String key, boolean value ) 
	 {
		 Context mContext = MuseumApp.getAppContext();
		 SharedPreferences keyValues = mContext.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE );
	     SharedPreferences.Editor editor = keyValues.edit();
	     editor.putBoolean(key, value );
	     editor.apply();
	 }

	/**
	 * The first lookup caches even an empty result, so later calls return that value until
	 * deserializeResponse sets a new code.
	 */
	public static String getCode()
	{
		return app_code != null ? app_code : ( app_code = getParametr(code,"") );
	}

	/**
	 * Holds one day's start time, end time and opened flag as built by getOpenParametr; isClosed
	 * is just the inverse of opened.
	 */
	public static class OpenParametr
	{
		private String start_time;
		private String end_time;
		private boolean opened;

		public OpenParametr( String start_time, String end_time, boolean opened )
		{
			this.start_time = start_time;
			this.end_time   = end_time;
			this.opened     = opened;
		}

		public String getStartTime()
		{
			return start_time;
		}

		public String getEndTime()
		{
			return end_time;
		}

		public boolean isOpened()
		{
			return opened;
		}

		public boolean isClosed()
		{
			return !opened;
		}

	}

	/**
	 * Called with true after the opening hours are parsed and applied, and with false on a JSON
	 * error or when the request fails.
	 */
	public interface WSAppnResponse
	{
		public void appResponse(boolean isEnable);
	}

}
