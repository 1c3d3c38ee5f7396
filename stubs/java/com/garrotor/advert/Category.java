// Stand-in for the ad SDK's ad categories (the ad SDK is a service that is not rebuilt).
package com.garrotor.advert;

public enum Category {
    NEWS_AND_INFORMATION
}
