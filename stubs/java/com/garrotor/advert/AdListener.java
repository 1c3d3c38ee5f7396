// Stand-in for the ad SDK's banner listener (the ad SDK is a service that is not rebuilt).
package com.garrotor.advert;

public interface AdListener {
    void onAdLoaded(AdResponse adResponse);

    void onAdError(AdError adError);

    void onNoAdReturned(AdResponse adResponse);

    void onAdPageFinished();
}
