package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics crash reporter, which can't be had here: what it would report goes
 * to the log.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable e) {
        Log.e(TAG, "exception", e);
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
