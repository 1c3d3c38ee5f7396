/*
 * A broadcast receiver that logs headset plug changes, read from the "state" extra of
 * ACTION_HEADSET_PLUG, and does nothing else.
 */
package com.syrato.museumibeacon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AudioJackReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("JackPlugReceiver", "onReceive method of JackPlugReceiver has run!");
        if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)){
            // The default of -1 marks a missing extra and falls to the default branch. For the
            // platform's headset-plug broadcast, 0 means unplugged and 1 means plugged.
            int state = intent.getIntExtra("state", -1);
            switch (state)
            {
                case 0:
                    Log.d("JackPlugReceiver", "Headset is unplugged");
                    break;
                case 1:
                    Log.d("JackPlugReceiver", "Headset is plugged");
                    break;
                default:
                    Log.d("JackPlugReceiver", "I have no idea what the headset state is");
            }
        }
    }
}
