/*
 * Lets the user store one parked-car position, taken either from a tapped map marker or from the
 * device's current location. The position is kept as a JSON string in private SharedPreferences
 * and restored on return, with a marker and a compass that points toward it. The map arrives
 * asynchronously in onMapReady, which requests location permissions, wires the tap and location
 * listeners and then reloads any saved position; the map helpers skip their work while googleMap
 * is still null. The orientation sensor is registered in onResume and removed in onPause, and
 * onSensorChanged rotates both compass views and updates the distance text. The flags blockMarker,
 * ignoreOnClick and enableSaveMyPosition decide whether taps, button clicks and saving the current
 * location are acted on.
 */
package com.syrato.museumibeacon.fragments.infos;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.ws.WSApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FindMyCarFragment extends BaseFragment implements View.OnClickListener, OnMapReadyCallback, SensorEventListener {

    /**
     * Kilometre threshold at or above which getDistanceString shows whole miles and kilometres
     * with no decimals; with the 0.621371 factor, 80.465 km is about 50 miles.
     */
    public static final double MAX_DECIMAL_PLACES_DISTANCE = 80.465;
    /**
     * Kilometre threshold below which the distance is shown in yards and metres: 0.3 km is 300 m.
     */
    public static final double MIN_MIL_KM_DISTANCE = 0.3;

    /**
     * Request code for the combined coarse and fine location request, matched again in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1233;

    private GoogleMap googleMap;
    private TextView distance;
    /**
     * The single car marker; addMarkerToPosition removes the previous one before adding, so at
     * most one exists.
     */
    private Marker marker = null;
    /**
     * Null whenever no position is saved; set on save, on restore, and cleared by reset.
     */
    private CarLocation carLocation = null;

    private LinearLayout addLocationLayout, carLocationLayout;

    private View smallCompass, bigCompass, alpha;
    private MapView mapView;

    /**
     * Heights read from the layout params in onViewCreated, before any animation changes them, and
     * used later as expand targets because collapse overwrites the params height.
     */
    private int addLocationLayoutHeight, carLocationLayoutHeight;
    /**
     * True while a car position is saved, so map taps cannot move the marker away from it.
     */
    private boolean blockMarker = false;
    /**
     * Set from the start to the end of any animation that carries animListener, so button clicks
     * are dropped mid-fade.
     */
    private boolean ignoreOnClick = false;
    /**
     * Lets only the first location fix recenter the camera; later fixes leave the camera where the
     * user put it.
     */
    private boolean moveToMyLocations = true;
    /**
     * Set only after the my-location layer is enabled, which needs both location permissions on
     * API 23 and above.
     */
    private boolean enableSaveMyPosition = false;

    private SensorManager mSensorManager;
    private AlphaAnimation inAnim, outAnim;

    /**
     * Updated by every location fix and by the save-on-my-position click; distance and bearing are
     * computed from it.
     */
    private Location lastKnownLocation;

    public static FindMyCarFragment newInstance() {
        return new FindMyCarFragment();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.find_my_car, container, false);
        FrameLayout map_content = (FrameLayout) content.findViewById(R.id.map_content);
        mapView = (MapView) map_content.findViewById(R.id.mapView);
        // MapView needs its lifecycle forwarded by hand; the matching resume, pause, save,
        // low-memory and destroy calls are in the overrides below.
        mapView.onCreate(savedInstanceState);
        // The map is delivered later to onMapReady; until then googleMap is null.
        mapView.getMapAsync(this);

        addLocationLayout = (LinearLayout) content.findViewById(R.id.add_location_layout);
        carLocationLayout = (LinearLayout) content.findViewById(R.id.car_location_layout);
        smallCompass = map_content.findViewById(R.id.small_compass);
        bigCompass = map_content.findViewById(R.id.big_compass);
        distance = (TextView) map_content.findViewById(R.id.distance);
        alpha = map_content.findViewById(R.id.alpha);
        content.findViewById(R.id.save_on_marker_position).setOnClickListener(this);
        content.findViewById(R.id.save_on_my_position).setOnClickListener(this);
        content.findViewById(R.id.small_compass).setOnClickListener(this);
        content.findViewById(R.id.big_compass).setOnClickListener(this);
        content.findViewById(R.id.reset).setOnClickListener(this);

        // One fade-in and one fade-out animation are shared by every view that fades.
        inAnim = new AlphaAnimation(0f, 1f);
        inAnim.setDuration(500);
        outAnim = new AlphaAnimation(1f, 0f);
        outAnim.setDuration(500);
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.find_my_car);

        distance.setVisibility(View.GONE);
        bigCompass.setVisibility(View.GONE);
        smallCompass.setVisibility(View.GONE);

        addLocationLayoutHeight = addLocationLayout.getLayoutParams().height;
        carLocationLayoutHeight = carLocationLayout.getLayoutParams().height;
        // Fetched here so it is ready before onResume registers the sensor listener.
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Runs after googleMap is assigned, since it may enable the my-location layer on it right
        // away.
        checkMapPermision();
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Taps place a marker only while no car position is saved.
                if (!blockMarker)
                    addMarkerToPosition(latLng);
            }
        });

        googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                lastKnownLocation = location;
                // Only the first fix moves the camera; the flag is then cleared for good.
                if (moveToMyLocations) {
                    final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    moveToPosition(latLng);
                    moveToMyLocations = false;
                }
            }
        });

        // Restores the saved position now that the map exists and a marker can be added.
        setCarPosition();
    }

    /**
     * Chooses between the saved-car panel, with marker, compass and blocked taps, and the
     * add-location panel; with nothing saved it centers on the coordinates from WSApp when
     * present.
     */
    private void setCarPosition() {
        carLocation = loadFromPreferences();

        if (carLocation != null) {
            addLocationLayout.setVisibility(View.GONE);
            carLocationLayout.setVisibility(View.VISIBLE);
            addMarkerToPosition(carLocation.location);
            updateCarLocationLayout();
            smallCompass.setVisibility(View.VISIBLE);
            blockMarker = true;

            moveToPosition(carLocation.location);
        } else {
            addLocationLayout.setVisibility(View.VISIBLE);
            carLocationLayout.setVisibility(View.GONE);
            blockMarker = false;

            double latitude = WSApp.getDoubleParametr("latitude", 0d);
            double longitude = WSApp.getDoubleParametr("longitude", 0d);

            // Treats the 0 defaults as no coordinates: for example latitude 0.005 and longitude
            // 0.004 add up to 0.009, so the camera stays put.
            if (Math.abs(latitude) + Math.abs(longitude) > 0.01) {
                LatLng latLng = new LatLng(latitude, longitude);
                moveToPosition(latLng);
            }
        }
    }

    /**
     * On API 23 and above, collects whichever location permissions are missing (0 is
     * PackageManager.PERMISSION_GRANTED) and requests them; otherwise it enables the my-location
     * layer directly.
     */
    private void checkMapPermision() {
        if (Build.VERSION.SDK_INT >= 23) {
            HashSet<String> reqPermission = new HashSet<String>();
            if (getActivity().checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != 0) {
                reqPermission.add("android.permission.ACCESS_COARSE_LOCATION");
            }
            if (getActivity().checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0) {
                reqPermission.add("android.permission.ACCESS_FINE_LOCATION");
            }
            if (reqPermission.size() > 0) {
                // My-location stays off until onRequestPermissionsResult sees both permissions
                // granted.
                requestPermissions(reqPermission.toArray(new String[reqPermission.size()]),
                        PERMISSION_REQUEST_COARSE_LOCATION);
            } else {
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                enableSaveMyPosition = true;
            }
        } else {
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            enableSaveMyPosition = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                // Checks the actual permission state rather than grantResults; both coarse and
                // fine must be granted before my-location is enabled.
                if ((getActivity().checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == 0)
                        && (getActivity().checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0)) {
                    googleMap.setMyLocationEnabled(true);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                    enableSaveMyPosition = true;
                }
                break;
            }
        }
    }

    /**
     * Animates to zoom level 15; does nothing before the map is ready.
     */
    void moveToPosition(LatLng latlon) {
        if (googleMap != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlon, 15);
            googleMap.animateCamera(cameraUpdate);
        }
    }

    @Override
    public void onDestroyView() {
        if (mapView != null) {
            mapView.onDestroy();
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        if (mapView != null)
            mapView.onResume();
        // Azimuth updates arrive only between onResume and onPause, because the listener is
        // removed again in onPause.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mapView != null)
            mapView.onPause();
        mSensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mapView != null)
            mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        if (mapView != null)
            mapView.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onClick(View v) {

        // Clicks during a fade carrying animListener are dropped entirely.
        if (!ignoreOnClick)
            switch (v.getId()) {
                case R.id.save_on_marker_position:
                    // Saving on the marker needs the user to have tapped the map first.
                    if (marker == null) {
                        showBarDialogMessage(R.string.info, R.string.no_map_pins);
                    } else {
                        collapse(addLocationLayout);
                        expand(carLocationLayout, carLocationLayoutHeight);
                        showSmallCompass();

                        carLocation = new CarLocation();
                        carLocation.saveTimestamp = System.currentTimeMillis();
                        carLocation.location = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                        blockMarker = true;

                        // Persists first, then refreshes the time label, which also re-adds the
                        // marker at the same spot.
                        saveToPreferences(carLocation);
                        updateCarLocationLayout();
                    }
                    break;
                case R.id.save_on_my_position:
                    if (googleMap != null) {
                        // Without location permission there is no my-location layer to read a
                        // position from.
                        if (!enableSaveMyPosition) {
                            showBarDialogMessage(0, R.string.no_location_service);
                        } else {
                            // getMyLocation can return null before the first fix, which the check
                            // below handles.
                            lastKnownLocation = googleMap.getMyLocation();
                            if (lastKnownLocation == null) {
                                showBarDialogMessage(0, R.string.no_location_service);
                            } else {
                                collapse(addLocationLayout);
                                expand(carLocationLayout, carLocationLayoutHeight);
                                showSmallCompass();
                                carLocation = new CarLocation();
                                carLocation.saveTimestamp = System.currentTimeMillis();
                                carLocation.location = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                                blockMarker = true;
                                saveToPreferences(carLocation);
                                updateCarLocationLayout();
                                // Replaces any tapped marker with one at the user's own location.
                                addMarkerToPosition(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()));
                            }
                        }
                    }
                    break;
                case R.id.small_compass:
                    showCompass();
                    break;
                case R.id.big_compass:
                    hideCompass();
                    break;
                case R.id.reset:

                    // Reset wipes the stored position, removes the marker, swaps the panels back
                    // and allows taps to place a marker again.
                    clearPreferences();
                    carLocation = null;

                    if (marker != null)
                        marker.remove();
                    marker = null;
                    expand(addLocationLayout, addLocationLayoutHeight);
                    collapse(carLocationLayout);
                    hideSmallCompass();
                    blockMarker = false;
                    break;
            }
    }

    private void showCompass() {
        showAlpha();
        showBigCompass();
        hideSmallCompass();
    }

    private void hideCompass() {
        hideAlpha();
        hideBigCompass();
        showSmallCompass();
    }

    private void showAlpha() {
        alpha.setVisibility(View.VISIBLE);
        alpha.startAnimation(inAnim);
    }

    /**
     * The listener blocks clicks until the fade-out ends.
     */
    private void hideAlpha() {
        outAnim.setAnimationListener(animListener);
        alpha.startAnimation(outAnim);
        alpha.setVisibility(View.GONE);
    }

    private void showSmallCompass() {
        smallCompass.setVisibility(View.VISIBLE);
        smallCompass.startAnimation(inAnim);
    }

    private void hideSmallCompass() {
        outAnim.setAnimationListener(animListener);
        smallCompass.startAnimation(outAnim);
        smallCompass.setVisibility(View.GONE);
    }

    private void showBigCompass() {
        bigCompass.setVisibility(View.VISIBLE);
        bigCompass.startAnimation(inAnim);
        distance.setVisibility(View.VISIBLE);
        distance.startAnimation(inAnim);
    }

    private void hideBigCompass() {
        bigCompass.startAnimation(outAnim);
        bigCompass.setVisibility(View.GONE);
        distance.setVisibility(View.GONE);
        distance.startAnimation(outAnim);
    }

    /**
     * Blocks clicks from the start to the end of any animation it is attached to; at the end it
     * also clears the alpha view's animation.
     */
    Animation.AnimationListener animListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            ignoreOnClick = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            alpha.clearAnimation();
            ignoreOnClick = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Grows the view from height 1 to targetHeight in 700 ms, linearly with interpolatedTime; for
     * a target of 200 the height is 100 at time 0.5. The last frame sets the exact target so int
     * truncation cannot leave it short.
     */
    private void expand(final View v, final int targetHeight) {

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height =
                        interpolatedTime == 1 ? targetHeight : (int) (targetHeight * 1d * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(700);
        v.startAnimation(a);
    }

    /**
     * Shrinks the view from its measured height to 0 in 700 ms, then hides it; for 300 at time
     * 0.25 the height is 300 - 75 = 225. The params keep a small leftover height, which is why
     * expand is given a target height.
     */
    private void collapse(final View v) {

        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height =
                            initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(700);
        v.startAnimation(a);
    }

    private void updateCarLocationLayout() {
        if (carLocation == null) {
            ((TextView) carLocationLayout.findViewById(R.id.date_time)).setText("");
        } else {
            // Day/month/year with a 12-hour clock; Locale.US fixes the AM/PM text.
            SimpleDateFormat dt = new SimpleDateFormat("d/M/yyyy, h:mm a", Locale.US);
            ((TextView) carLocationLayout.findViewById(R.id.date_time)).setText(dt.format(new Date(carLocation.saveTimestamp)));

            // Keeps the marker in step with carLocation whenever the label is refreshed.
            addMarkerToPosition(carLocation.location);
        }
    }

    /**
     * Replaces any existing marker so only one car marker is shown; does nothing before the map is
     * ready.
     */
    private void addMarkerToPosition(LatLng position) {
        if (googleMap != null) {
            if (marker != null) {
                marker.remove();
            }

            MarkerOptions markerOpt = new MarkerOptions()
                    .position(position)
                    .title("Your Car");
            marker = googleMap.addMarker(markerOpt);
        }
    }

    /**
     * Reads the "car_location" JSON from the "find_my_car" preferences. It returns null when the
     * key is absent or the JSON cannot be parsed or lacks lat, lng or timestamp.
     */
    private CarLocation loadFromPreferences() {
        SharedPreferences prefs = getActivity().getSharedPreferences("find_my_car", Context.MODE_PRIVATE);

        CarLocation loc;

        if (prefs.contains("car_location")) {
            loc = new CarLocation();
            try {
                JSONObject obj = new JSONObject(prefs.getString("car_location", null));
                loc.location = new LatLng(obj.getDouble("lat"), obj.getDouble("lng"));
                loc.saveTimestamp = obj.getLong("timestamp");
            } catch (JSONException error) {
                loc = null;
            }
        } else {
            loc = null;
        }
        return loc;
    }

    /**
     * Writes lat, lng and the epoch-millisecond timestamp as one JSON string; apply saves it in
     * the background. A null location is ignored.
     */
    private void saveToPreferences(CarLocation loc) {
        if (loc != null) {
            SharedPreferences prefs = getActivity().getSharedPreferences("find_my_car", Context.MODE_PRIVATE);
            SharedPreferences.Editor pref = prefs.edit();
            JSONObject obj = new JSONObject();
            try {
                obj.put("lat", loc.location.latitude);
                obj.put("lng", loc.location.longitude);
                obj.put("timestamp", loc.saveTimestamp);
            } catch (Exception e) {
                return;
            }
            pref.putString("car_location", obj.toString());
            pref.apply();
        }
    }

    private void clearPreferences() {
        // Clears the whole "find_my_car" file; commit writes it synchronously.
        getActivity().getSharedPreferences("find_my_car", Context.MODE_PRIVATE).edit().clear().commit();
    }

    float currentDegree = 0f;

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Negates heading minus bearing: with azimuth 90 (facing east) and bearing 45, the
        // rotation is -45, so the arrow turns 45 degrees counterclockwise toward the northeast.
        // The azimuth is rounded to whole degrees first.
        float degree = -(Math.round(event.values[0]) - (float) getCarBearing());
        bigCompass.setRotation(degree);
        smallCompass.setRotation(degree);
        currentDegree = degree;

        // Distance is shown only when both a device location and a marker exist; otherwise the
        // text is blanked.
        if (lastKnownLocation != null && marker != null && marker.getPosition() != null) {
            float[] dist = new float[1];
            Location.distanceBetween(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), marker.getPosition().latitude, marker.getPosition().longitude, dist);
            distance.setText(getDistanceString(dist[0]));
        } else {
            distance.setText("");
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Returns the bearing from the last known location to the marker, which distanceBetween writes
     * into results[2], or 0 when either is missing, so the compass then follows the raw heading.
     */
    private double getCarBearing() {
        double rotation = 0d;
        if (lastKnownLocation != null && marker != null) {
            float results[] = new float[3];
            Location.distanceBetween(lastKnownLocation.getLatitude(),
                    lastKnownLocation.getLongitude(),
                    marker.getPosition().latitude,
                    marker.getPosition().longitude,
                    results);
            rotation = results[2];
        }
        return rotation;
    }

    /**
     * Picks one of three formats. 150 m gives 0.15 km, below 0.3, so it reads "164 yds (150 m)".
     * 100 km is at or above 80.465, so it reads "62 miles (100 km)". 5 km falls between and reads
     * "3.1 miles (5.0 km)".
     */
    private String getDistanceString(double distanceInMeter) {
        double distanceInKilometer = distanceInMeter / 1000d;
        double distanceInMile = distanceInKilometer * 0.621371;
        String distanceStr;

        if (distanceInKilometer < MIN_MIL_KM_DISTANCE) {
            int yards = (int) (distanceInKilometer * 1093.61);
            int meters = (int) (distanceInKilometer * 1000);
            distanceStr = yards + (yards == 1 ? " yd" : " yds") + " (" + meters + " m)";
        } else if (distanceInKilometer >= MAX_DECIMAL_PLACES_DISTANCE) {
            int miles = (int) (distanceInKilometer * 0.621371);
            int km = (int) (distanceInKilometer);
            distanceStr = miles + (miles == 1 ? " mile" : " miles") + " (" + km + " km)";
        } else {
            String mile = " miles";
            // Uses the singular for any value strictly between 0 and 2 miles, so 1.5 reads "1.5
            // mile".
            if (distanceInMile > 0d && distanceInMile < 2d)
                mile = " mile";
            String miles = String.format(Locale.US, "%.1f", distanceInMile);
            String km = String.format(Locale.US, "%.1f", distanceInKilometer);

            // A rounded "1.0" is shortened to "1": 1.6 km is 0.994 miles, which reads "1 mile (1.6
            // km)".
            distanceStr = (miles.equals("1.0") || miles.equals("1,0") ? "1" : miles) + mile + " (" + km + " km)";
        }

        return distanceStr;
    }

    /**
     * The saved car position with the save time in epoch milliseconds, as stored in and read back
     * from preferences.
     */
    private class CarLocation {
        LatLng location;
        long saveTimestamp;
    }

}
