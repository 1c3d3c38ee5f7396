package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GeofencingApi (a device host that is not rebuilt): keeps each
 * request with the PendingIntent it would fire and answers success. It watches no location;
 * transitions are intents laid out as GeofencingEvent describes.
 */
public class GeofencingApi {
    private final List<GeofencingRequest> requests = new ArrayList<>();
    private final List<PendingIntent> pendingIntents = new ArrayList<>();

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                                           PendingIntent pendingIntent) {
        requests.add(request);
        pendingIntents.add(pendingIntent);
        return new PendingResult<>(new Status(0));
    }
}
