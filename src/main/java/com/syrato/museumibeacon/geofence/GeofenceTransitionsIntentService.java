package com.syrato.museumibeacon.geofence;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

/**
 * Turns geofence events into broadcasts. Each broadcast's action is the geofence request id, and
 * its boolean extras enter and exit are always set opposite to each other.
 */
public class GeofenceTransitionsIntentService extends IntentService {


    private static final String TAG = "GeofenceService";

    /** 
     * This constructor is required, and calls the superclass constructor with a name for the worker thread.
     */
    public GeofenceTransitionsIntentService() {
        super(TAG);
    }

    /**
     * Broadcasts an Intent for each triggered geofence.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // Test that there is no error.
        if (geofencingEvent.hasError()) {
            String errorMessage = GeofenceTransitionsIntentService.getErrorString(this,
                    geofencingEvent.getErrorCode());
            Log.e(TAG, errorMessage);
            return;
        }

        // Get the type of geofence transition (enter or exit).
        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Only enter and exit produce broadcasts. Any other transition type falls through to the
        // log below.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {

            // Get the geofence that were triggered. A single event can trigger multiple
            // geofence.
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            // Each triggering geofence gets its own broadcast. A failure for one is printed and
            // the rest still go out.
            for(Geofence g: triggeringGeofences){
                try{


                    Intent send_intent = new Intent();
                    // Receivers must register for the geofence's request id as the action to get
                    // this.
                    send_intent.setAction(g.getRequestId());
                    send_intent.putExtra("enter",true);
                    send_intent.putExtra("exit",false);
                    sendBroadcast(send_intent);
                    Log.e(TAG, g.getRequestId() + "  enter");

                }catch (Exception ex){ex.printStackTrace();}
            }
        }else  if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {

            // Get the geofence that were triggered. A single event can trigger multiple
            // geofence.
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            for(Geofence g: triggeringGeofences){
                try{


                    Intent send_intent = new Intent();
                    send_intent.setAction(g.getRequestId());
                    send_intent.putExtra("enter",false);
                    send_intent.putExtra("exit",true);
                    sendBroadcast(send_intent);
                    Log.e(TAG, g.getRequestId() + "  exit");

                }catch (Exception ex){ex.printStackTrace();}
            }
        } else {
            // Log the error.
            Log.e(TAG, "Geofence transition invalid type" + geofenceTransition);
        }
    }

    /**
     * Returns a human-readable error message
     *
     * @param context       A Context
     * @param errorCode     An error code returned by the Location Services API
     * @return              A String that describes the error code
     */
    public static String getErrorString(Context context, int errorCode) {
        context.getResources();
        // Codes other than these three map to the generic message.
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return  "Geofence not available";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return  "Geofence too many geofences";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return  "Geofence too many pending intents";
            default:
                return "Unknown geofence error";
        }
    }
}
