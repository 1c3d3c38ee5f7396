package com.estimote.coresdk.recognition.packets;

/**
 * Stand-in for the Estimote SDK's Beacon (a beacon device SDK that is not rebuilt): one beacon as
 * a scan saw it.
 */
public class Beacon {
    private final int major, minor, rssi;

    public Beacon(int major, int minor, int rssi) {
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }
}
