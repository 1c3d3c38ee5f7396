/*
 * A shared base activity that connects a Play services location client in onStart and disconnects
 * it in onStop. Once connected, it starts token registration through RegistrationIntentService
 * after checking that Play services are available. A static flag records whether the device is
 * inside a geofence; it is fed by a receiver registered between onStart and onStop. Geofences are
 * added with a PendingIntent to GeofenceTransitionsIntentService, and the request waits until
 * fine-location permission is granted. The class also offers progress hooks driven by an
 * overridable getProgress, and an arAvailable check.
 */
package com.syrato.museumibeacon;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.syrato.museumibeacon.config.AppConst;
import com.syrato.museumibeacon.gcm_service.RegistrationIntentService;
import com.syrato.museumibeacon.geofence.GeofenceTransitionsIntentService;

import java.util.HashSet;
import java.util.Set;

public class BaseActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Prevents double registration of the local receiver, since both initGCM and onResume call
     * registerReceiver.
     */
    private boolean isReceiverRegistered;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final int GEOFENCING_PERMISSION_REQUEST_ID = 9213;
    /**
     * Static, so the last geofence enter or exit seen by any instance is shared. onStart and
     * setGeofencingRequest both reset it to false.
     */
    private static boolean on_geofence_area = false;
    /**
     * Set to true by ARActivity.onCreate. Because it is static, it stays true for the rest of the
     * process.
     */
    protected static boolean ar_available = false;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Holds the geofences while a fine-location permission request is pending.
     * onRequestPermissionsResult replays them and then clears them.
     */
    private Geofence[] geofences;

    /**
     * Listens for the local "registrationComplete" broadcast and only logs whether the
     * "sentTokenToServer" preference is set.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean sentToken = sharedPreferences
                    .getBoolean("sentTokenToServer", false);
            if (sentToken) {
                Log.d("GCM MainActivity", "Token retrieved and sent to server! You can now use gcmsender to" +
                        "\n        send downstream messages to this app.");
            } else {
                Log.d("GCM MainActivity", "An error occurred while either fetching the InstanceID token," +
                        "\n        sending the fetched token to the server or subscribing to the PubSub topic. Please try" +
                        "\n        running the sample again");
            }
        }
    };

    private BroadcastReceiver mGeofenceReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().contentEquals("com.syrato.museumibeacon.GEOFENCE")){
                // Any geofence broadcast without a true "enter" extra counts as an exit.
                on_geofence_area = intent.hasExtra("enter") && intent.getBooleanExtra("enter", false);
                Log.e("GeofenceService", "on  activity " + (on_geofence_area ? "enter" : "exit"));
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is built once per instance and reused across each onStart/onStop connect
        // cycle.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == GEOFENCING_PERMISSION_REQUEST_ID){
            if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Replays the geofences saved before the request. They are cleared either way, so
                // if permission is denied they are dropped.
                setGeofencingRequest(geofences);
            }
            geofences = null;
        }
    }

    protected void initGCM(){
        registerReceiver();
        if (checkPlayServices()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver();
    }

    @Override
    protected void onPause() {
        // Pairs with registerReceiver in onResume. Clearing the flag lets the next resume register
        // again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        isReceiverRegistered = false;
        super.onPause();
    }

    @Override
    protected void onStart() {
        // Resets the inside-geofence state on every start, so it reads false until a new enter
        // broadcast arrives.
        on_geofence_area = false;
        registerReceiver(mGeofenceReciver, new IntentFilter(AppConst.SignalGeofence));
        mGoogleApiClient.connect();
        Log.e("GeofenceService", "mGoogleApiClient.connect");
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Must pair with the registration in onStart. This receiver is registered on the activity
        // context, unlike the registration receiver, which uses LocalBroadcastManager.
        unregisterReceiver(mGeofenceReciver);
        mGoogleApiClient.disconnect();
        Log.e("GeofenceService", "mGoogleApiClient.disconnect");
        super.onStop();
    }

    public boolean isOnGeofenceArea(){
        return on_geofence_area;
    }

    /**
     * Returns null here, so the three progress methods do nothing unless a subclass supplies a
     * view.
     */
    public View getProgress(){
        return null;
    }

    public void startProgress(){
        View v = getProgress();
        if (v != null) v.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the indicator and posts stopProgress to run after ms milliseconds on the calling
     * thread's looper. Calling stopProgress earlier does not cancel the posted hide.
     */
    public void startProgress(long ms){
        View v = getProgress();
        if (v != null) v.setVisibility(View.VISIBLE);
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopProgress();
            }
        },ms);
    }

    public void stopProgress(){
        View v = getProgress();
        if (v != null) v.setVisibility(View.GONE);
    }

    private void registerReceiver(){
        if(!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("registrationComplete"));
            isReceiverRegistered = true;
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-resolvable error shows the
     * platform's resolution dialog, and any other error finishes the activity. Either failure
     * means the registration service is not started.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i("GCM Main Activity", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Token registration starts only after the location client connects. Because
        // onConnectionFailed is empty, a failed connection also means no registration.
        initGCM();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Returns false on a non-ARM CPU or when there is no camera feature; otherwise it returns the
     * static ar_available flag. An exception in either probe is ignored and the check moves on, so
     * a missing os.arch property skips the CPU test.
     */
    public boolean arAvailable(){
        boolean support_ar = false;
        try {
            if (!System.getProperty("os.arch").toLowerCase().contains("arm")) return support_ar;
        } catch (Exception e) {
        }
        try {
            PackageManager pm = getPackageManager();
            if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) return support_ar;
        } catch (Exception e) {
        }
        support_ar = ar_available;
        return support_ar;
    }

    /**
     * On Android 6.0 and later without fine location, this saves the geofences, requests the
     * permission and returns early; onRequestPermissionsResult calls back here once the permission
     * is granted.
     */
    public void setGeofencingRequest(Geofence... geofence) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Set<String> permissions = new HashSet<>();
            if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (permissions.size() > 0) {
                this.geofences = geofence;
                requestPermissions(permissions.toArray(new String[permissions.size()]), GEOFENCING_PERMISSION_REQUEST_ID);
                return;
            }
        }

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // INITIAL_TRIGGER_ENTER makes the service fire at once for a geofence the device is
        // already inside.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        for (Geofence g : geofence) builder.addGeofence(g);

        GeofencingRequest gfRequest = builder.build();

        Intent i = new Intent(this, GeofenceTransitionsIntentService.class);
        // With request code 0 and FLAG_UPDATE_CURRENT, every call maps to the same PendingIntent,
        // updating it rather than creating a new one.
        PendingIntent mGeofencePendingIntent1 = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        on_geofence_area = false;
        // Needs mGoogleApiClient to be connected, that is, called between onStart and onStop. The
        // returned status is ignored.
        LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, gfRequest, mGeofencePendingIntent1).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {

            }
        });
    }
}
