/*
 * Builds a circular geofence for both enter and exit transitions; its request id later becomes the
 * action of the broadcasts that GeofenceTransitionsIntentService sends.
 */
package com.syrato.museumibeacon.geofence;

import com.google.android.gms.location.Geofence;

public class GeofenceHelper {
    /**
     * The expiration is a duration in milliseconds, as the Geofence API defines it, and className
     * becomes both the request id and the broadcast action.
     */
    public static Geofence createGeofence(String className, double latitude, double longitude, float radius, long expir) {
        Geofence.Builder b = new Geofence.Builder()
                .setRequestId(className)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(expir)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER
                        | Geofence.GEOFENCE_TRANSITION_EXIT);
        return b.build();
    }
}
