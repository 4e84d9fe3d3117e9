package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Fabric kit loader, which can't be had here: it logs which kits were started. */
public class Fabric {
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
        }
    }
}
