package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' LatLng (part of Google Play services, a device host that is not
 * rebuilt): a point in degrees; latitude is clamped to [-90, 90], longitude wrapped into [-180, 180).
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90d, Math.min(90d, latitude));
        this.longitude = longitude >= -180d && longitude < 180d
                ? longitude : ((longitude - 180d) % 360d + 360d) % 360d - 180d;
    }
}
