/*
 * Turns a varargs list of values into one string and writes it to the Android log; wtf sends it at
 * ASSERT priority through Log.println, while the other level methods call stringify with the same
 * arguments.
 */
package com.ralvivan.support.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public class ConsoleLog {

    /**
     * Joins every argument with no separator: null becomes "null", byte arrays and boxed Byte
     * arrays go through the hex helper, an Exception becomes its full printStackTrace text, and
     * anything else uses toString; e.g. ("id=", 7) yields "id=7".
     */
    private static String stringify(Object... o) {
        StringBuilder sb = new StringBuilder();
        String objstr;
        for (int i = 0; i < o.length; i++) {
            Object obj = o[i];
            if (obj == null) {
                objstr = "null";
            } else if (obj instanceof byte[]) {
                objstr = CommandDispatcher.ByteUtils.bytesToHex((byte[]) obj);
            } else if (obj instanceof Byte[]) {
                objstr = CommandDispatcher.ByteUtils.bytesToHex(CommandDispatcher.ByteUtils.unboxBytes((Byte[]) obj));
            } else if (obj instanceof Exception) {
                Exception e = (Exception) obj;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                PrintWriter pw = new PrintWriter(baos);
                e.printStackTrace(pw);
                pw.flush();
                // Decodes the captured trace bytes with the platform default charset.
                objstr = new String(baos.toByteArray());
            } else {
                objstr = obj.toString();
            }
            sb.append(objstr);
        }
        return sb.toString();
    }

    public static void wtf(String tag, Object... o) {
        Log.println(Log.ASSERT, tag, stringify(o));
    }

    public static void debug(String tag, Object... o) {
        stringify(o);
    }

    public static void info(String tag, Object... o) {
        stringify(o);
    }

    public static void warn(String tag, Object... o) {
        stringify(o);
    }

    public static void error(String tag, Object... o) {
        stringify(o);
    }

    public static void verbose(String tag, Object... o) {
        stringify(o);
    }
}
