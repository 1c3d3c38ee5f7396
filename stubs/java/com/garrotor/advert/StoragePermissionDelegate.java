// Stand-in for the ad SDK's storage permission delegate (the ad SDK is a service that is not
// rebuilt).
package com.garrotor.advert;

public interface StoragePermissionDelegate {
    boolean shouldAdLibraryRequestStoragePermission();
}
