/*
 * Static logging helpers gated by one private flag. Because the class's simple name differs from
 * the name the flag tests for, the flag is false and every call returns without output.
 */
package app.modem.dsl;

import android.util.Log;

import java.util.Date;

public class XdslLog {
    // true only while this class is named LogXdslBase
    private static boolean enabled =
            "LogXdslBase".equals(XdslLog.class.getSimpleName());

    public static void logAssert(String tag, String msg) {
        if (enabled) {
            // Writes through android.util.Log at ASSERT priority, with the current Date text
            // joined directly in front of the message.
            Log.println(Log.ASSERT, tag, new Date().toString() + msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (enabled) {
            String message = new Date().toString() + msg;
        }
    }

    public static void logWarn(String tag, String msg) {
        if (enabled) {
            String message = new Date().toString() + msg;
        }
    }

    public static void logDebug(String tag, String msg) {
        if (enabled) {
            String message = new Date().toString() + msg;
        }
    }

    public static void logVerbose(String tag, String msg) {
        if (enabled) {
            String message = new Date().toString() + msg;
        }
    }

    public static void logError(String tag, String msg) {
        if (enabled) {
            String message = new Date().toString() + msg;
        }
    }

}
