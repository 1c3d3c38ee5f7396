package com.estimote.coresdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Estimote SDK's BeaconManager (a beacon device SDK that is not rebuilt): it
 * scans no radio. The beacons it sees are read at each scan from the system property
 * "estimote.beacons", a comma-separated list of uuid:major:minor:rssi; unset, it reports nothing.
 * While monitoring or ranging it reports on the main thread once per scan period (1 s unless set).
 */
public class BeaconManager {
    public static final String BEACONS_PROPERTY = "estimote.beacons";

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface BeaconMonitoringListener {
        void onEnteredRegion(BeaconRegion region, List<Beacon> beacons);

        void onExitedRegion(BeaconRegion region);
    }

    public interface BeaconRangingListener {
        void onBeaconsDiscovered(BeaconRegion region, List<Beacon> beacons);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, BeaconRegion> monitored = new LinkedHashMap<>();
    private final Map<String, BeaconRegion> ranged = new LinkedHashMap<>();
    /** Identifiers of the monitored regions whose beacons were seen at the last scan. */
    private final Set<String> inside = new HashSet<>();
    private BeaconMonitoringListener monitoringListener;
    private BeaconRangingListener rangingListener;
    private long scanPeriodMillis = 1000;
    private boolean scanning;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            report();
            handler.postDelayed(this, scanPeriodMillis);
        }
    };

    public BeaconManager(Context context) {
    }

    public void setBackgroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
        this.scanPeriodMillis = Math.max(1, scanPeriodMillis + waitTimeMillis);
    }

    public void setMonitoringListener(BeaconMonitoringListener listener) {
        monitoringListener = listener;
    }

    public void setRangingListener(BeaconRangingListener listener) {
        rangingListener = listener;
    }

    public void connect(final ServiceReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onServiceReady();
            }
        });
    }

    /** Ends the scans and drops the regions and any callback not yet run. */
    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
        scanning = false;
        monitored.clear();
        ranged.clear();
        inside.clear();
    }

    public void startMonitoring(BeaconRegion region) {
        monitored.put(region.getIdentifier(), region);
        startScanning();
    }

    public void startRanging(BeaconRegion region) {
        ranged.put(region.getIdentifier(), region);
        startScanning();
    }

    private void startScanning() {
        if (scanning) return;
        scanning = true;
        handler.postDelayed(scan, scanPeriodMillis);
    }

    private void report() {
        String seen = System.getProperty(BEACONS_PROPERTY);
        boolean set = seen != null && !seen.trim().isEmpty();
        for (BeaconRegion region : new ArrayList<>(monitored.values())) {
            List<Beacon> beacons = set ? beaconsIn(region, seen) : new ArrayList<Beacon>();
            boolean wasInside = inside.contains(region.getIdentifier());
            if (!beacons.isEmpty() && !wasInside) {
                inside.add(region.getIdentifier());
                if (monitoringListener != null) monitoringListener.onEnteredRegion(region, beacons);
            } else if (beacons.isEmpty() && wasInside) {
                inside.remove(region.getIdentifier());
                if (monitoringListener != null) monitoringListener.onExitedRegion(region);
            }
        }
        if (!set) return;
        for (BeaconRegion region : new ArrayList<>(ranged.values())) {
            if (rangingListener != null) rangingListener.onBeaconsDiscovered(region, beaconsIn(region, seen));
        }
    }

    /** The beacons of the list that the region matches; malformed entries are skipped. */
    private static List<Beacon> beaconsIn(BeaconRegion region, String list) {
        List<Beacon> beacons = new ArrayList<>();
        for (String entry : list.split(",")) {
            String[] part = entry.trim().split(":");
            if (part.length != 4) continue;
            try {
                UUID uuid = UUID.fromString(part[0].trim());
                int major = Integer.parseInt(part[1].trim());
                int minor = Integer.parseInt(part[2].trim());
                int rssi = Integer.parseInt(part[3].trim());
                if ((region.getProximityUUID() == null || region.getProximityUUID().equals(uuid))
                        && (region.getMajor() == null || region.getMajor() == major)
                        && (region.getMinor() == null || region.getMinor() == minor)) {
                    beacons.add(new Beacon(major, minor, rssi));
                }
            } catch (IllegalArgumentException e) {
                // not a beacon entry
            }
        }
        return beacons;
    }
}
