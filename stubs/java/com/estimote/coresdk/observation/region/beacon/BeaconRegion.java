package com.estimote.coresdk.observation.region.beacon;

import java.util.UUID;

/**
 * Stand-in for the Estimote SDK's BeaconRegion (a beacon device SDK that is not rebuilt): the
 * beacons with a proximity UUID, major and minor; a null part matches any value.
 */
public class BeaconRegion {
    private final String identifier;
    private final UUID proximityUUID;
    private final Integer major, minor;

    public BeaconRegion(String identifier, UUID proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public String getIdentifier() {
        return identifier;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }
}
