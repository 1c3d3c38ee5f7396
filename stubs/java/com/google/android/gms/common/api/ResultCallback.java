package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' ResultCallback (a device host that is not rebuilt): told the
 * result of a PendingResult.
 */
public interface ResultCallback<R> {
    void onResult(R result);
}
