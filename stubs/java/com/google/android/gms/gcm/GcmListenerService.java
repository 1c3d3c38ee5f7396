package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for Google Play services' GcmListenerService (a device host that is not rebuilt): the
 * host delivers a message by starting the service with an intent whose extras are the message:
 * "from" (the sender or "/topics/...") and the data keys; onMessageReceived gets the data without "from".
 */
public abstract class GcmListenerService extends Service {

    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null && extras.getString("from") != null) {
            Bundle data = new Bundle(extras);
            data.remove("from");
            onMessageReceived(extras.getString("from"), data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
