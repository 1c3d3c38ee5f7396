package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Play services' LocationServices (a device host that is not rebuilt): the
 * location API token and the geofencing stand-in.
 */
public class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final GeofencingApi GeofencingApi = new GeofencingApi();
}
