// Stand-in for the ad SDK's entry point (the ad SDK is a service that is not rebuilt): initialize
// hands a new SDK object to the listener at once; the delegates are only kept.
package com.garrotor.advert;

import android.content.Context;

public class VerveAdSDK {
    public interface InitializationListener {
        void onInitialized(VerveAdSDK verveAdSDK);
    }

    private LocationPermissionDelegate locationPermissionDelegate;
    private StoragePermissionDelegate storagePermissionDelegate;

    private VerveAdSDK() {
    }

    public static void initialize(Context context, String partnerKeyword, int flags, InitializationListener listener) {
        AdLog.d("initialized for " + partnerKeyword);
        listener.onInitialized(new VerveAdSDK());
    }

    public void setLocationPermissionDelegate(LocationPermissionDelegate delegate) {
        this.locationPermissionDelegate = delegate;
    }

    public void setStoragePermissionDelegate(StoragePermissionDelegate delegate) {
        this.storagePermissionDelegate = delegate;
    }
}
