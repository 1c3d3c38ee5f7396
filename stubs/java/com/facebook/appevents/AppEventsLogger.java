// Stand-in for Facebook's app events logger (an analytics service that is not rebuilt): it sends
// nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
