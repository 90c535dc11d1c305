// Stand-in for the author's own utility library (not published anywhere): UtilityMain,
// the logging switches the app sets; start() only keeps the context (no log upload here).
package com.niw.utility;

import android.content.Context;

public class UtilityMain {
    public static boolean isRecordLog;
    public static boolean CRASH_RECORD;
    public static boolean DEBUG_E;
    public static boolean DEBUG_D;
    public static boolean DEBUG_N;
    public static boolean isUpLog;

    static Context context;

    public static void start(Context context) {
        UtilityMain.context = context;
    }
}
