package com.ralvivan.speedtest.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

/**
 * The app's settings. They live in the same file as the box information that the ONU helpers save
 * ("ST327Seedtest": region, speetSoftVer, speedmoduleMac...), so the screens read those values too.
 */
public final class Prefs {

    private static final String FILE = "ST327Seedtest";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getPrefString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putPrefString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getPrefInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putPrefInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static Process exec(String command) throws IOException {
        return Runtime.getRuntime().exec(command);
    }
}
