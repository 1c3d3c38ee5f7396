package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Maps' Marker (part of Google Play services, a device host that is not
 * rebuilt): a marker on a map; remove() takes it off the map's marker list.
 */
public class Marker {
    private final LatLng position;
    private final String title;
    private final List<Marker> markers;

    /** Adds the new marker to markers, the list of the map it stands on. */
    public Marker(MarkerOptions options, List<Marker> markers) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.markers = markers;
        markers.add(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        markers.remove(this);
    }
}
