/*
 * Turns each incoming push message into a tappable system notification that opens MainActivity.
 * onMessageReceived reads the title, body and category from the message bundle and tries to parse
 * an optional "custom" JSON string for an id and a type. It then passes those values to
 * sendNotification, which adds id and type as extras on the launch intent and posts the
 * notification. Every message is posted under notification ID 0, so each new message replaces the
 * one still on screen.
 */
package com.syrato.museumibeacon.gcm_service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.syrato.museumibeacon.MainActivity;
import com.syrato.museumibeacon.R;

import org.json.JSONObject;

public class AppGcmListenerService extends GcmListenerService {
    private static final String TAG = "GCM LS";

    /**
     * Runs for each downstream or topic message; the sender path in from only chooses between two
     * empty branches, so every message ends in a notification.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        Intent i = new Intent();
        i.putExtras(data);
        // Bundle.getString returns null for a missing key, so title and body can reach the
        // notification as null; category is only logged.
        String title = data.getString("title");
        String body = data.getString("body");
        String category = data.getString("category");
        String custom_id = null;
        String custom_type = null;
        Log.d(TAG, "Data: " + data.toString());
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Title: " + title);
        Log.d(TAG, "Body: " + body);
        Log.d(TAG, "Category: " + category);
        // A missing or malformed "custom" value is caught and logged, which leaves the ids null.
        // Parsing is not atomic: for {"id":"5"} custom_id becomes "5", then getString("type")
        // throws and custom_type stays null.
        if (data.containsKey("custom")) {
            try {
                JSONObject custom = new JSONObject(data.getString("custom"));
                custom_id = custom.getString("id");
                custom_type = custom.getString("type");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            // normal downstream message.
        }

        sendNotification(title, body, custom_id, custom_type);
    }

    /**
     * Builds the launch intent and the notification; custom_id and custom_type may be null, and
     * MainActivity receives them as extras either way.
     */
    private void sendNotification(String title, String message, String custom_id, String custom_type) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("custom_id", custom_id);
        intent.putExtra("custom_type", custom_type);
        // CLEAR_TOP reuses a MainActivity already in the task by closing the activities above it,
        // instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire for one tap only; FLAG_UPDATE_CURRENT gives a
        // pending intent still unopened this message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // BigTextStyle lets the full body show when the notification is expanded, and auto-cancel
        // removes the notification once it is tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Because the ID is fixed, a new message overwrites the previous notification instead of
        // adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
