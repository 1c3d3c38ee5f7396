// Stand-in for the ad SDK's banner sizes (the ad SDK is a service that is not rebuilt).
package com.garrotor.advert;

public enum AdSize {
    BANNER
}
