package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (a device host that is not rebuilt): the
 * result code that the availability check and a failed connection report.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
