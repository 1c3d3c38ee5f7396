package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings (part of Google Play services, a device host that is not
 * rebuilt): keeps which map controls are on; the stand-in map draws none.
 */
public class UiSettings {
    private boolean compassEnabled = true;
    private boolean myLocationButtonEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
