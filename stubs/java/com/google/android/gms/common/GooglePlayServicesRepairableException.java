package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' GooglePlayServicesRepairableException (a device host that is
 * not rebuilt): thrown when the host needs a repair by the user; the stand-in host never does.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
