/*
 * Buffers analytics events as JSON objects in one process-wide singleton and sends them in batches
 * to the server through WSSendEventLog. Each public static sender builds an object with a type and
 * event-specific fields. saveOrSendLog then adds the session key, a Unix-seconds date and, when
 * the context is MainActivity, beacon proximity data, and appends the object to the shared buffer;
 * once the batch is more than 60 seconds old, the whole buffer is sent. Unsent batches and a
 * stored close point live in the "EventLogBeckup" shared preferences, so they survive a restart
 * and are picked up by sendAppOpen. Events are dropped while session_key is null: it starts null
 * unless restored from preferences, sendAppOpen generates it and sendAppClose clears it.
 */
package com.syrato.museumibeacon.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.syrato.museumibeacon.MainActivity;
import com.syrato.museumibeacon.MuseumApp;
import com.syrato.museumibeacon.entities.BeaconsEntity;
import com.syrato.museumibeacon.ws.WSSendEventLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventLog {

	/**
	 * Eagerly created singleton. Its constructor reads preferences through MuseumApp's application
	 * context, so that context must already exist when this class is first used.
	 */
	private static final EventLog instance = new EventLog();
    /**
     * Pending batch; null means nothing is buffered. saveOrSendLog and addToSendClosePoint
     * recreate it on demand, and sendAllLogs detaches it before sending.
     */
    private JSONArray tab;
    /**
     * Millisecond time when the current batch started. Setting it 30000 ms in the past
     * (constructor, failed send) makes a restored batch due after 30 more seconds instead of 60.
     */
    private long start_save = 0L;
    /**
     * Only null blocks recording; an empty string still lets events through and is sent as the
     * key.
     */
    private String session_key;
    private boolean enabled = true;

    /**
     * Called at app start. A close point stored by the previous run is appended first so it goes
     * out with the old batch. Anything still buffered after the send attempt (e.g. while
     * offline) is kept and goes out with a later batch.
     */
    public static void sendAppOpen(Context context){
        instance.addToSendClosePoint();
        instance.sendAllLogs(context, false);
        // If the send detached the buffer, or nothing was buffered, clear resets the key too.
        // Either way a new key is generated next, so events buffered from the previous run keep
        // the old key they were stamped with.
        if(instance.tab == null)
            instance.clear();
        instance.generateSessionKey();

        try{
            JSONObject json = new JSONObject();
            json.put(LogParamName.Type.toString(), LogEventType.AppOpen.toString());
            // The AppOpen event is the first one stamped with the new key.
            instance.saveOrSendLog(context, json, true);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static void sendAppClose(Context context){
        try{
            JSONObject json = new JSONObject();
            json.put(LogParamName.Type.toString(), LogEventType.AppClosed.toString());
            instance.saveOrSendLog(context, json, true);
            // The AppClosed event is stamped before the key is nulled; from here on saveOrSendLog
            // drops every event until the next sendAppOpen.
            instance.session_key = null;
            // A real close event was just logged, so the stored close point is removed and the
            // next start does not add a second AppClosed.
            cleanClosePoint();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Stores an AppClosed snapshot in preferences. sendAppClose deletes it; if it is still there
     * at the next sendAppOpen, it is added to the buffer.
     */
    public static void saveClosePoint(Context context){
        try{
            instance.saveClosePointToPrefs(context);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static void sendLog(Context context, LogEventType logType) {
        try{
            JSONObject json = new JSONObject();
            json.put(LogParamName.Type.toString(), logType.toString());
            instance.saveOrSendLog(context, json, true);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static void sendLog(Context context, LogEventType logType, ExploreSubtype subType) {
        try{
            JSONObject json = new JSONObject();
            json.put(LogParamName.Type.toString(), logType.toString());
            json.put(LogParamName.ExploreSubtype.toString(), subType.toString());
            instance.saveOrSendLog(context, json, true);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Stores any long under the given key, for example a TourId or PuzzleId, next to the type.
     */
    public static void sendLog(Context context, LogEventType logType, LogParamName param, long value) {
        try{
            JSONObject json = new JSONObject();
            json.put(LogParamName.Type.toString(), logType.toString());
            json.put(param.toString(), value);
            instance.saveOrSendLog(context, json, true);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }	
	}
	
	public static void sendItemAudioDuration(Context context, long item_id, float duration_percent, long audio_id) {
		try{
			JSONObject json = new JSONObject();
			json.put(LogParamName.Type.toString(), LogEventType.ItemAudioDuration);
            json.put(LogParamName.ItemId.toString(), item_id);
			json.put(LogParamName.Duration.toString(), duration_percent);
			
			// A non-positive audio_id is treated as absent and the key is omitted.
			if(audio_id > 0)
				json.put(LogParamName.AudioId.toString(), audio_id);
			
			instance.saveOrSendLog(context, json, true);
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
	}

    public static void sendAppVideoDuration(Context context, long app_video_id, float duration_percent) {
        try{
            JSONObject json = new JSONObject();
            json.put(LogParamName.Type.toString(), LogEventType.AppVideoDuration);
            json.put(LogParamName.AppVideoId.toString(), app_video_id);
            json.put(LogParamName.Duration.toString(), duration_percent);

            instance.saveOrSendLog(context, json, true);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
	
	/**
	 * Both optional fields are omitted when not positive: a duration of 0 means no duration key,
	 * and the video id goes under app_video_id.
	 */
	public static void sendItemVideo(Context context, long item_id, long video_id, float duration_percent) {
		try{
			JSONObject json = new JSONObject();
			json.put(LogParamName.Type.toString(), LogEventType.ItemVideo);
			json.put(LogParamName.ItemId.toString(), item_id);
			
			if(duration_percent > 0)
				json.put(LogParamName.Duration.toString(), duration_percent);
			
			if(video_id > 0)
				json.put(LogParamName.AppVideoId.toString(), video_id);
			
			instance.saveOrSendLog(context, json, true);
		}
		catch (Exception ex){
			ex.printStackTrace();
		}		
	}

    public static void sendHomeType (Context context, HomeSubtype home_subtype) {
        try{
            JSONObject json = new JSONObject();
            json.put(LogParamName.Type.toString(), LogEventType.HomeAction);
            json.put(LogParamName.HomeSubtype.toString(), home_subtype.toString());

            instance.saveOrSendLog(context, json, true);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
	
	public static void sendBeaconDetected (Context context, int major, int minor, String UUID) {
		try{
			JSONObject json = new JSONObject();
			json.put(LogParamName.Type.toString(), LogEventType.BeaconDetected);
			json.put(LogParamName.BeaconMinor.toString(), minor);
			json.put(LogParamName.BeaconMajor.toString(), major);
			json.put(LogParamName.BeaconUUID.toString(), UUID);

			instance.saveOrSendLog(context, json, true);
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	public static void sendBeaconTime (Context context, long start_time, int major, int minor, float duration) {
		try{
			JSONObject json = new JSONObject();
			json.put(LogParamName.Type.toString(), LogEventType.BeaconTime);
			json.put(LogParamName.BeaconMinor.toString(), minor);
			json.put(LogParamName.BeaconMajor.toString(), major);
			json.put(LogParamName.StartTime.toString(), start_time);
			json.put(LogParamName.Duration.toString(), duration);

			instance.saveOrSendLog(context, json, true);
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
	}	

    /**
     * Each non-null beacon adds one entry, so the array holds zero to three entries. A distance is
     * truncated toward zero to three decimals: 2.34567 becomes 2345.67, then int 2345, then 2.345.
     */
    public static void sendHeatMap (Context context, BeaconsEntity be1, double dist1, BeaconsEntity be2, double dist2, BeaconsEntity be3, double dist3) {
        final float multiplier = 1000f;
        try{
            JSONObject json = new JSONObject();
            json.put(LogParamName.Type.toString(), LogEventType.HeatMap);

            JSONArray tab = new JSONArray();

            if(be1 != null) {
                JSONObject obj = new JSONObject();
                obj.put(LogParamName.BeaconMinor.toString(), be1.getMinor());
                obj.put(LogParamName.BeaconMajor.toString(), be1.getMajor());
                obj.put(LogParamName.BeaconUUID.toString(), be1.getUuid());
                obj.put(LogParamName.Distance.toString(), ((int)(dist1*multiplier))/multiplier);
                tab.put(obj);
            }

            if(be2 != null) {
                JSONObject obj = new JSONObject();
                obj.put(LogParamName.BeaconMinor.toString(), be2.getMinor());
                obj.put(LogParamName.BeaconMajor.toString(), be2.getMajor());
                obj.put(LogParamName.BeaconUUID.toString(), be2.getUuid());
                obj.put(LogParamName.Distance.toString(), ((int)(dist2*multiplier))/multiplier);
                tab.put(obj);
            }

            if(be3 != null) {
                JSONObject obj = new JSONObject();
                obj.put(LogParamName.BeaconMinor.toString(), be3.getMinor());
                obj.put(LogParamName.BeaconMajor.toString(), be3.getMajor());
                obj.put(LogParamName.BeaconUUID.toString(), be3.getUuid());
                obj.put(LogParamName.Distance.toString(), ((int)(dist3*multiplier))/multiplier);
                tab.put(obj);
            }

            json.put((LogParamName.NearestBeacons.toString()), tab);

            // Passing false keeps the visible-beacon list and closest ids out of this event; it
            // carries only the nearest_beacons array.
            instance.saveOrSendLog(context, json, false);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
	
	/**
	 * Flushes with goesToClose set, so the buffer is written to preferences if the network is down
	 * or the send fails.
	 */
	public static void sendBeforeClose(Context context){
		instance.sendAllLogs(context, true);
	}
	
	public static EventLog getInstance(){
		return instance;
	}
	
	/**
	 * Restores a batch saved by saveToPrefs. An empty saved array counts as no batch, and a parse
	 * failure leaves both fields at their defaults.
	 */
	private EventLog() {
        final SharedPreferences prefs = MuseumApp.getAppContext().getSharedPreferences("EventLogBeckup", Context.MODE_PRIVATE);
        if(prefs.contains("tab")) {
            try {
                tab = new JSONArray(prefs.getString("tab", "[]"));
                // A missing key gives an empty string, which still allows recording.
                session_key = prefs.getString("session_key", "");

                if(tab != null && tab.length() < 1)
                    tab= null;

                start_save = System.currentTimeMillis() - 30000;
            }
            catch (Exception ignore) {
            }
        }
	}

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Resets the buffer and starts a new session key.
     */
    private void clear() {
        tab = null;
        session_key = "";
        generateSessionKey();
    }

    // Session key: hex MD5 of the current time, a fixed tag and the device's android id
    private void generateSessionKey(){
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(String.valueOf(System.currentTimeMillis()).getBytes());
            digest.update("18".getBytes());
            String android_id = Settings.Secure.getString(MuseumApp.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            digest.update(android_id.getBytes());
            byte[] bts = digest.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bts.length; i++) {
                // The byte is masked to 0–255 and OR'd with 0x100, so the hex is always three
                // characters and substring(1, 3) keeps two digits with any leading zero. For
                // example, 0x0A gives 0x10A, then "10a", then "0a". The key is 32 hex characters.
                sb.append(Integer.toHexString(bts[i] & 0xFF | 0x100).substring(1, 3));
            }

            session_key = sb.toString();
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // The empty key still permits recording, since only null blocks it.
            session_key= "";
        }
    }

    /**
     * Any exception is swallowed, so a partly filled object is still buffered by the caller.
     */
    private void generateJson(Context context, JSONObject json, boolean with_beecons) {
        try {

            if(session_key != null)
                json.put("session_key", session_key);

            // Date is in whole seconds, not milliseconds.
            json.put(LogParamName.Date.toString(), System.currentTimeMillis() / 1000);

            // Events logged from any other context get only the type, key, date and their own
            // fields.
            if(with_beecons && context instanceof MainActivity) {
                json.put(LogParamName.Beacons.toString(), ((MainActivity)context).getVisibleBeaconsLog());

                long close_beacon_id = ((MainActivity)context).getClosestBeaconId();
                // An id of zero or less is omitted.
                if(close_beacon_id > 0)
                    json.put(LogParamName.ClosestBeaconId.toString(), close_beacon_id);

                long close_section_id = ((MainActivity)context).getClosestSiteSectionId();
                if(close_section_id > 0)
                    json.put(LogParamName.ClosestSiteSectionId.toString(), close_section_id);
            }
        }
        catch (Exception ignore) {
        }
    }

    /**
     * Drops the event when disabled or when there is no session key. Otherwise it stamps the
     * event, starts a batch if needed and appends it.
     */
    private void saveOrSendLog(Context context, JSONObject json, boolean with_beacons) {
        if(enabled && session_key != null) {
            generateJson(context, json, with_beacons);

            if(tab == null) {
                tab = new JSONArray();
                start_save = System.currentTimeMillis();
            }

            AppLog.d("EventLog", "Add: " + json.toString());

            tab.put(json);

            // The age check only runs when an event arrives. For example, with start_save at
            // 10:00:00, an event at 10:01:01 triggers a send that includes that event; a quiet
            // batch waits for the next event or an explicit flush.
            if(System.currentTimeMillis() - start_save > 60000)
                sendAllLogs(context, false);
        }
    }

    /**
     * Does nothing on a null or empty buffer. When offline and not closing, the batch simply stays
     * in memory.
     */
    private void sendAllLogs(Context context, final boolean goesToClose){
        if(tab != null && tab.length() > 0) {
            if(MuseumApp.isNetworkAvailable()) {
                // The buffer is detached before the async send, so events logged meanwhile start a
                // new batch and are not resent twice. A backed-up batch is part of it, so its
                // backup goes too (a failed send at close saves it again).
                final JSONArray local_tab = tab;
                tab = null;
                MuseumApp.getAppContext().getSharedPreferences("EventLogBeckup", Context.MODE_PRIVATE).edit().remove("tab").apply();

                AppLog.d("EventLog", "Send: " + local_tab.toString());

                new WSSendEventLog(context, local_tab, new WSSendEventLog.SendEventLogListener() {
                    @Override
                    public void eventLogSent(boolean success, JSONArray sent_tab) {
                        // On failure the batch is taken back. If nothing new was buffered, it
                        // becomes the buffer again and is due in 30 seconds. Otherwise its entries
                        // are appended after the newer events, so the buffer is no longer in time
                        // order.
                        if(!success) {
                            if(tab == null) {
                                tab = sent_tab;
                                start_save = System.currentTimeMillis() - 30000;
                            }
                            else {
                                for(int i = 0; i < sent_tab.length(); ++i) {
                                    try {
                                        tab.put(sent_tab.get(i));
                                    }
                                    catch (Exception ex){
                                    }
                                }
                            }

                            // Only a flush at close writes the returned batch to preferences.
                            if(goesToClose)
                                saveToPrefs();
                        }
                    }
                }).async();
            }
            else if(goesToClose)
                saveToPrefs();
        }
    }

    /**
     * Callers reach this only with a non-null buffer. apply writes asynchronously, and the key is
     * saved so the restored batch can be re-stamped consistently.
     */
    private void saveToPrefs(){
        final SharedPreferences prefs = MuseumApp.getAppContext().getSharedPreferences("EventLogBeckup", Context.MODE_PRIVATE);
        prefs.edit().putString("tab", tab.toString()).putString("session_key", session_key).apply();
    }

    /**
     * Builds an AppClosed event with the current key, date and beacon data, and overwrites any
     * earlier close point. Nothing is stored once sendAppClose has nulled the key.
     */
    private void saveClosePointToPrefs(Context context) {
        if(session_key != null) {
            try {
                JSONObject json = new JSONObject();
                json.put(LogParamName.Type.toString(), LogEventType.AppClosed.toString());
                instance.generateJson(context, json, true);

                final SharedPreferences prefs = MuseumApp.getAppContext().getSharedPreferences("EventLogBeckup", Context.MODE_PRIVATE);
                prefs.edit().putString("close_point", json.toString()).apply();
                AppLog.d("EventLog", "set close_point : " + json.toString());
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Moves a stored close point into the buffer. The preference entry is removed only after a
     * successful parse and append, so a parse failure leaves it stored.
     */
    private void addToSendClosePoint() {
        final SharedPreferences prefs = MuseumApp.getAppContext().getSharedPreferences("EventLogBeckup", Context.MODE_PRIVATE);
        if(prefs.contains("close_point")) {
            try {
                JSONObject point = new JSONObject(prefs.getString("close_point", "{}"));
                if (point.length() > 0) {
                    if (tab == null) {
                        tab = new JSONArray();
                        start_save = System.currentTimeMillis();
                    }
                    AppLog.d("EventLog", "Add: " + point.toString());
                    tab.put(point);

                    prefs.edit().remove("close_point").apply();
                    AppLog.d("EventLog", "Clean close_point");
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * commit writes synchronously, so the following read already sees no close point and logs an
     * empty string.
     */
    public static void cleanClosePoint() {
        final SharedPreferences prefs = MuseumApp.getAppContext().getSharedPreferences("EventLogBeckup", Context.MODE_PRIVATE);
        prefs.edit().remove("close_point").commit();
        AppLog.d("EventLog", "Clean close_point : " + prefs.getString("close_point", ""));
    }

    /**
     * Each constant's string is the JSON key used in events. equalsName compares against that key
     * and returns false for null.
     */
    public enum LogParamName {
        Type("type"),
        Date("date"),
		ExploreSubtype("explore_subtype"),
        HomeSubtype("subtype"),
		AudioDuration("audio_duration"),
		AudioId("audio_id"),
        AppVideoId("app_video_id"),
		ItemId("item_id"),
		TourId("tour_id"),
		BeaconId("beacon_id"),
		BeaconMinor("beacon_minor"),
		BeaconMajor("beacon_major"),
		BeaconUUID("uuid"),
		Duration("duration"),
		Lat("lat"),
		Lon("lon"),
		PuzzleId("puzzle_id"),
		TriviaSetId("trivia_set_id"),
		StartTime("start_time"),
		Beacons("beacons"),
        Distance("distance"),
		NearestBeacons("nearest_beacons"),
        ClosestBeaconId("closest_beacon_id"),
        ClosestSiteSectionId("closest_site_section_id");

        private final String name;
        private LogParamName(String s) {
            name = s;
        }
        public boolean equalsName(String otherName) {
            return (otherName == null)? false : name.equals(otherName);
        }
        public String toString() {
            return this.name;
        }
    }
	
	/**
	 * The display strings here are sent as the explore_subtype value.
	 */
	public enum ExploreSubtype {
		ExploreTours("Tours"),
		ExploreWhatsNearby("What's Nearby"),
		ExploreMapMode("Map Mode"),
		ExploreTreasureHunt("Treasure Hunt"),
		ExploreScavengerHunt("Scavenger Hunt");
		
		private final String name;
		private ExploreSubtype(String s) {
			name = s;
		}
		public boolean equalsName(String otherName) {
			return (otherName == null)? false : name.equals(otherName);
		}
		public String toString() {
			return this.name;
		}
	}

    /**
     * HomeCollection and HomeCatalog both map to "Catalog", so they log identically, and
     * equalsName("Catalog") is true for both.
     */
    public enum HomeSubtype {
        HomeTours("Tours"),
        HomeCollection("Catalog"),
        HomeFavorites("Favorites"),
        HomeInfo("Info"),
        HomeExplore("Explore"),
        HomeExhibits("Exhibits"),
        HomeTickets("Tickets"),
        HomeStaffPick("Staff Pick"),
        HomeAR("AR"),
        HomeNews("Announcements"),
        HomeTodays("Today's Activities"),
        HomeCalendar("Calendar"),
        HomeCatalog("Catalog"),
        HomeDineGift("Dine & Gifts");

        private final String name;
        private HomeSubtype(String s) {
            name = s;
        }
        public boolean equalsName(String otherName) {
            return (otherName == null)? false : name.equals(otherName);
        }
        public String toString() {
            return this.name;
        }
    }

	/**
	 * These strings are sent as each event's type value.
	 */
	public enum LogEventType {
		AppOpen("App Open"),
		AppClosed("App Closed"),
        AppVideoDuration("App Video Viewed Duration"),
		ExploreDisplayed("Explore Subcategory"),
		ItemOpened("Item Open"),
		AddedToGallery("Item Added to Gallery"),
		ItemRemoved("Item removed from Gallery"),
		ItemAudioDuration("Item Audio Listened Duration"),
		ItemShared("Item Shared"),
		ItemAR("Item AR Displayed"),
		ItemText("Item Text Displayed"),
		ItemVideo("Item Video Viewed Duration"),
		TourOpen("Tour Open"),
		BeaconTime("Beacon Time"),
		BeaconDetected("Beacon Detected"),
		Inside("Inside"),
		Outside("Outside"),
		TourAdded("Tour added to Gallery"),
		TourRemoved("Tour removed from Gallery"),
		PuzzleOpened("Puzzle Game Open"),
		PuzzleCompleted("Puzzle Completed"),
		PuzzleLeft("Puzzle Partially Done"),
		TriviaOpened("Trivia Set Open"),
        HomeAction("Home Screen Action Choice"),
        HeatMap("Heat Map");
		
		private final String name;
		private LogEventType(String s) {
			name = s;
		}
		public boolean equalsName(String otherName) {
			return (otherName == null)? false : name.equals(otherName);
		}
		public String toString() {
			return this.name;
		}
	}
}
