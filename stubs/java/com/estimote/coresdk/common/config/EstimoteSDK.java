package com.estimote.coresdk.common.config;

import android.content.Context;

/**
 * Stand-in for the Estimote SDK's EstimoteSDK (a beacon device SDK that is not rebuilt): keeps the
 * app id and token; the stand-in needs no cloud account.
 */
public class EstimoteSDK {
    private static String appId, appToken;

    public static void initialize(Context context, String appId, String appToken) {
        EstimoteSDK.appId = appId;
        EstimoteSDK.appToken = appToken;
    }
}
