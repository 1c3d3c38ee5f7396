// Stand-in for the ad SDK's ad response (the ad SDK is a service that is not rebuilt): it carries
// no ad.
package com.garrotor.advert;

public class AdResponse {
}
