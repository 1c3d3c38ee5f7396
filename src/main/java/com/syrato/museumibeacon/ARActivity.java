/*
 * Adds AR launching on top of the billing activity chain. onCreate marks AR as available through
 * the shared ar_available flag. loadAR checks the storage-write and camera permissions and, on
 * Android 6.0 and later, requests any that are missing before starting UnityPlayerActivity. The
 * permission callback launches AR only once both are granted, so a denial leaves the user on the
 * current screen.
 */
package com.syrato.museumibeacon;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.ralvitix.augmentedreality.UnityPlayerActivity;

import java.util.HashSet;
import java.util.Set;

public class ARActivity extends BillingActivity{
    private static final int PERMISSION_REQUEST_FOR_AR_ID = 8264;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // ar_available is a static field in BaseActivity, so setting it here makes arAvailable see
        // true for every BaseActivity instance in the process.
        ar_available = true;
    }

    public void loadAR(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Set<String> permissions = new HashSet<>();
            if (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            // Example: if the camera is granted but storage is not, only storage is requested; if
            // both are granted, no request is made and AR starts at once.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), PERMISSION_REQUEST_FOR_AR_ID);
            }
            else{
                startAR();
            }
        }
        else{
            startAR();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_FOR_AR_ID) {
            // Rechecks the actual grants instead of reading grantResults, so the decision covers
            // both permissions even when only one was requested.
            if (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startAR();
            }
        }

        // Passed on so that BaseActivity can handle its own geofencing request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void startAR(){
        Intent intent = new Intent(ARActivity.this, UnityPlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
