package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' OnMapReadyCallback (part of Google Play services, a device host that
 * is not rebuilt): told the GoogleMap of a MapView once it is ready.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
