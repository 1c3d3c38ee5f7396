package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GeofencingEvent (a device host that is not rebuilt): reads a
 * geofence transition from the intent that the geofence's PendingIntent is sent with.
 * Intent layout (plain extras):
 *   "geofence_error"       int, an error code from GeofenceStatusCodes; absent when there is none
 *   "geofence_transition"  int, Geofence.GEOFENCE_TRANSITION_ENTER or _EXIT
 *   "geofence_ids"         String[], the request ids of the triggering geofences
 */
public class GeofencingEvent {
    public static final String EXTRA_ERROR = "geofence_error";
    public static final String EXTRA_TRANSITION = "geofence_transition";
    public static final String EXTRA_IDS = "geofence_ids";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        errorCode = intent.getIntExtra(EXTRA_ERROR, -1);
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        String[] ids = intent.getStringArrayExtra(EXTRA_IDS);
        if (ids != null) {
            for (String id : ids) triggeringGeofences.add(new Geofence.Builder().setRequestId(id).build());
        }
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return intent == null ? null : new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
