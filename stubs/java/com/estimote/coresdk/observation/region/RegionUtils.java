package com.estimote.coresdk.observation.region;

import com.estimote.coresdk.recognition.packets.Beacon;

/**
 * Stand-in for the Estimote SDK's RegionUtils (a beacon device SDK that is not rebuilt): the
 * distance to a beacon from its signal strength.
 */
public class RegionUtils {
    /** Signal strength at 1 m, in dBm. */
    static final int MEASURED_POWER = -59;
    /** Path-loss exponent: 2 in free space. */
    static final double PATH_LOSS = 2.0;

    /** Log-distance model: metres = 10 ^ ((power at 1 m - rssi) / (10 * n)); -59 dBm is 1 m, -79 dBm 10 m. */
    public static double computeAccuracy(Beacon beacon) {
        return Math.pow(10d, (MEASURED_POWER - beacon.getRssi()) / (10d * PATH_LOSS));
    }
}
