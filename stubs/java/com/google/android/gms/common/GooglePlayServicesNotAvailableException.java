package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException (a device host that
 * is not rebuilt): thrown when the host is missing; the stand-in host never is.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
