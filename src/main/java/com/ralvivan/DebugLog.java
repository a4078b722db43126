package com.ralvivan;

import android.util.Log;

/**
 * The speed screens' debug log: error lines tagged with the calling class, and, when asked, the
 * caller's file and line in front of the message. Off until setLogEnabled(true).
 */
public class DebugLog {

    private static boolean logEnabled;
    private static boolean showLocation;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setShowLocation(boolean show) {
        showLocation = show;
    }

    public static void e(String message) {
        if (!logEnabled) {
            return;
        }
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String tag = caller.getClassName().substring(caller.getClassName().lastIndexOf('.') + 1);
        Log.e(tag, showLocation ? "(" + caller.getFileName() + ":" + caller.getLineNumber() + ") " + message : message);
    }
}
