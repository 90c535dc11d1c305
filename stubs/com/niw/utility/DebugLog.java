// Stand-in for the author's own utility library (not published anywhere): DebugLog,
// writes the app's debug and error messages to android.util.Log.
package com.niw.utility;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "BatteryAlert";

    public static void logd(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void loge(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void loge(Throwable error) {
        Log.e(TAG, String.valueOf(error), error);
    }
}
