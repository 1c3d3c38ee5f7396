// Stand-in for Fabric's kit starter (a crash-reporting service that is not rebuilt): with()
// starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Kit... kits) {
    }
}
