// Stand-in for the ad SDK's ad error (the ad SDK is a service that is not rebuilt); the stand-in
// never reports one.
package com.garrotor.advert;

public class AdError {
}
