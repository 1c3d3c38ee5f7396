// Stand-in for the ad SDK's AdLog (the ad SDK is a service that is not rebuilt): its messages go
// to android.util.Log under one tag.
package com.garrotor.advert;

import android.util.Log;

public class AdLog {
    private static final String TAG = "AdSDK";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
