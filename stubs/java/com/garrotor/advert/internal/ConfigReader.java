// Stand-in for the ad SDK's ConfigReader (the ad SDK is a service that is not rebuilt). Its plain
// config is the CONFIG table below; getValue answers null for a key it does not hold.
package com.garrotor.advert.internal;

public class ConfigReader {
    private static final String[][] CONFIG = {
            {"tmp_fragment", "museum_guide_ads"},
    };

    public static String getValue(String key) {
        for (String[] entry : CONFIG) {
            if (entry[0].equals(key)) {
                return entry[1];
            }
        }
        return null;
    }
}
