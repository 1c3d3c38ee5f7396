package com.syrato.museumibeacon.gcm_service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.syrato.museumibeacon.config.AppConfig;
import com.syrato.museumibeacon.ws.WSDevice;

import java.util.UUID;

/**
 * Registers this device for push messages: sends its token to the server with WSDevice, records
 * in the default prefs whether that worked ("sentTokenToServer") and then broadcasts
 * "registrationComplete" locally. The token is made once and kept in the default prefs.
 */
public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";
    private static final String PREF_TOKEN = "gcmToken";
    private static final String PREF_SENT = "sentTokenToServer";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Context context = getApplicationContext();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String token = prefs.getString(PREF_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_TOKEN, token).apply();
        }
        AppConfig.gcm_reg = token;
        Log.i(TAG, "token: " + token);
        WSDevice.sendToken(context, token, new WSDevice.WSDeviceResponse() {
            @Override
            public void deviceResponse() {
                done(true);
            }

            @Override
            public void error() {
                done(false);
            }

            private void done(boolean sent) {
                prefs.edit().putBoolean(PREF_SENT, sent).apply();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("registrationComplete"));
            }
        });
    }
}
